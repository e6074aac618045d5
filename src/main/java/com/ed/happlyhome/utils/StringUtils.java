/*
 * Checks, after trimming, whether text looks like a phone number or an email address. Null never
 * matches.
 */
package com.ed.happlyhome.utils;

import java.util.regex.Pattern;

/**
 * @Detail：字符串校验 (手机号/邮箱)
 */
public class StringUtils {
    private static final Pattern MOBILE = Pattern.compile("^\\+?[0-9]{5,15}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * 手机号: 5-15 位数字, 可带前导 '+' (各国号码长度不同)
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && MOBILE.matcher(mobiles.trim()).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
