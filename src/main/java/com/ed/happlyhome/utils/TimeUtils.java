package com.ed.happlyhome.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * @Detail：时间转换. 服务器的定时/倒计时时间为 UTC, 界面显示本地时间.
 * 日期时间格式 "yyyy-MM-dd HH:mm:ss", 时刻格式 "HH:mm:ss" (也接受 "HH:mm")
 */
public class TimeUtils {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private static SimpleDateFormat format(String pattern, TimeZone zone) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        sdf.setTimeZone(zone);
        return sdf;
    }

    /**
     * 解析 "HH:mm:ss" 或 "HH:mm" 为今天的该时刻 (按 zone), 失败返回 null
     */
    private static Date parseClock(String time, TimeZone zone) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        String[] parts = time.trim().split(":");
        try {
            Calendar cal = Calendar.getInstance(zone);
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
            cal.set(Calendar.MINUTE, parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
            cal.set(Calendar.SECOND, parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0);
            cal.set(Calendar.MILLISECOND, 0);
            return cal.getTime();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 当前本地时间 "yyyy-MM-dd HH:mm:ss"
     */
    public static String getLocalTime() {
        return format(DATE_TIME, TimeZone.getDefault()).format(new Date());
    }

    /**
     * UTC 日期时间转本地日期时间 (同为 "yyyy-MM-dd HH:mm:ss"), 无法解析时返回 null
     */
    public static String utcToLocal(String utcTime) {
        if (TextUtils.isEmpty(utcTime)) {
            return null;
        }
        try {
            Date date = format(DATE_TIME, UTC).parse(utcTime.trim());
            return format(DATE_TIME, TimeZone.getDefault()).format(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 两个 "yyyy-MM-dd HH:mm:ss" 本地时间相差的秒数 (end - start); 无法解析时为 0
     */
    public static int timeDifference(String startTime, String endTime) {
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            return 0;
        }
        try {
            SimpleDateFormat sdf = format(DATE_TIME, TimeZone.getDefault());
            long diff = sdf.parse(endTime.trim()).getTime() - sdf.parse(startTime.trim()).getTime();
            return (int) (diff / 1000);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * UTC 时刻 ("HH:mm[:ss]") 转本地时刻, 按 pattern 输出; 无法解析时返回 null
     */
    public static String getUTCToLocalTime(String utcTime, String pattern) {
        Date date = parseClock(utcTime, UTC);
        return date == null ? null : format(pattern, TimeZone.getDefault()).format(date);
    }

    /**
     * 本地时刻 ("H:m:s") 转 UTC 时刻 "HH:mm:ss"; 无法解析时原样返回
     */
    public static String getHandlerUTC(String localTime) {
        Date date = parseClock(localTime, TimeZone.getDefault());
        return date == null ? localTime : format("HH:mm:ss", UTC).format(date);
    }

    /**
     * 时刻 ("HH:mm[:ss]") 按 pattern 重新格式化, 不换算时区; 无法解析时原样返回
     */
    public static String conversionTime(String time, String pattern) {
        Date date = parseClock(time, TimeZone.getDefault());
        return date == null ? time : format(pattern, TimeZone.getDefault()).format(date);
    }

    /**
     * 把 "yyyy-MM-dd HH:mm:ss" 本地时间文字解析成时间点 (Date 本身不带时区); 无法解析时返回 null
     */
    public static Date localToUTC(String localTime) {
        if (TextUtils.isEmpty(localTime)) {
            return null;
        }
        try {
            return format(DATE_TIME, TimeZone.getDefault()).parse(localTime.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Date 按 pattern 格式化为本地时间; date 为 null 时返回 ""
     */
    public static String dateToString(Date date, String pattern) {
        return date == null ? "" : format(pattern, TimeZone.getDefault()).format(date);
    }
}
