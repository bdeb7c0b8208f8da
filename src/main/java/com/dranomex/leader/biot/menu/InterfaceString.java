/*
 * Localized text that prefers values received from the server for each interface language and
 * falls back to an Android string resource.
 */
package com.dranomex.leader.biot.menu;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class InterfaceString {
    private int mStringResourceId = -1;
    private HashMap<InterfaceLanguage, String> mValues = new HashMap<InterfaceLanguage, String>();

    public InterfaceString(int stringId){
        mStringResourceId = stringId;
    }

    /**
     * Replaces all previous values; keys that are absent or null in the response are skipped, and
     * if reading fails midway the languages already read are kept.
     */
    public void processApiResponse(final JSONObject response){
        mValues.clear();

        InterfaceLanguage [] languages = {
                InterfaceLanguage.RU,
                InterfaceLanguage.EN,
                InterfaceLanguage.DE,
                InterfaceLanguage.FR
        };

        try {
            for (InterfaceLanguage language : languages) {

                if (!response.has(language.name()) || response.isNull(language.name()))
                    continue;

                String value = response.getString(language.name());

                mValues.put(language, value);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Server text is used only when present and non-empty; otherwise the resource is read, and
     * null is returned if that lookup fails.
     */
    public String get(final InterfaceLanguage desiredLanguage, Context context){

        if (mValues.containsKey(desiredLanguage) && !TextUtils.isEmpty( mValues.get(desiredLanguage) ))
            return mValues.get(desiredLanguage);

        try{
            return context.getResources().getString(mStringResourceId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
