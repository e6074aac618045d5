/*
 * Reports whether the configured locale is mainland Chinese and finds an upper-case country code,
 * preferring the SIM's.
 */
package com.ed.happlyhome.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * @Detail：系统语言与所在国家
 */
public class SystemUtils {

    /**
     * 当前是否为简体中文
     */
    public static boolean isSimplifiedChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (!"zh".equals(locale.getLanguage())) {
            return false;
        }
        String country = locale.getCountry();
        // zh-TW and zh-HK give false, and zh with no country counts as simplified.
        return TextUtils.isEmpty(country) || "CN".equalsIgnoreCase(country);
    }

    /**
     * 所在国家 ISO 代码 (如 "CN"): 先取 SIM 卡国家, 没有则取系统语言的国家; 都没有时返回 ""
     */
    public static String getCountry(Context context) {
        String country = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getSimCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        // Upper-cased with Locale.US so the result does not depend on locale rules such as the
        // Turkish dotless i.
        return country == null ? "" : country.toUpperCase(Locale.US);
    }
}
