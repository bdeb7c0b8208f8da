package com.dranomex.leader.biot.system;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemInfo {

    /** The app's versionName, or "" when the package manager cannot tell it. */
    public static String getVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
