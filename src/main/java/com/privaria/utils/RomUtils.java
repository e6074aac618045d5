/*
 * Matches the phone's manufacturer or brand, ignoring case, against exact names; isOppo also
 * accepts "oneplus" and "realme".
 */
package com.privaria.utils;

import android.os.Build;

/**
 * Phone maker checks for choosing the push channel.
 */
public class RomUtils {
    public static boolean isOppo() {
        return is("oppo") || is("oneplus") || is("realme");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    private static boolean is(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }
}
