/*
 * Reads the app's versionName from its own package info, returning an empty string when the name
 * is null or the package cannot be found.
 */
package com.ed.happlyhome.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * @Detail：本机应用信息
 */
public class LocalInfoUtils {
    /**
     * 当前应用的版本名, 取不到时返回 ""
     */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
