/*
 * Interface languages the app can show, with a lookup that turns a stored language code into one
 * of them, falling back to RU.
 */
package com.dranomex.leader.biot.menu;

import android.content.Context;

import com.dranomex.leader.biot.utils.AuxManager;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum InterfaceLanguage {
    RU,
    EN,
    FR,
    DE;

    /**
     * Filled once in the static block with each constant's exact name, so lookups are
     * case-sensitive.
     */
    private static final Map<String, InterfaceLanguage> nameToValueMap =
            new HashMap<String, InterfaceLanguage>();

    static {
        for (InterfaceLanguage value : EnumSet.allOf(InterfaceLanguage.class)) {
            nameToValueMap.put(value.name(), value);
        }
    }

    public static boolean hasString(String str) {
        return nameToValueMap.containsKey(str);
    }

    /**
     * Example: "en" becomes "EN" and gives EN; "es" matches no name and leaves the RU default.
     */
    public static InterfaceLanguage initFromContext(Context context){
        String res = AuxManager.getInstance(context).getDesiredLanguage();
        InterfaceLanguage interfaceLanguage = InterfaceLanguage.RU;
        if (InterfaceLanguage.hasString(res.toUpperCase()))
            interfaceLanguage = InterfaceLanguage.valueOf(res.toUpperCase());
        return interfaceLanguage;
    }
}
