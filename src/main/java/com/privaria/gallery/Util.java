package com.privaria.gallery;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Gallery helpers: dp to px, the time in a media file name, file sizes as text. */
public class Util {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The time of day ("HH:mm:ss") stamped in a media file name, e.g. "P_2019_07_15_10_20_30_123.jpg"
     * or "livestream-20190715102030rotate90.mp4"; null when the name holds no such stamp.
     */
    public static String name2TimeString(String name) {
        if (name == null) {
            return null;
        }
        String base = name;
        int slash = base.lastIndexOf('/');
        if (slash >= 0) {
            base = base.substring(slash + 1);
        }
        int dot = base.indexOf('.');
        if (dot >= 0) {
            base = base.substring(0, dot);
        }
        // "rotate<deg>" follows the stamp in rotated recordings; its digits are not part of it.
        int rotate = base.indexOf("rotate");
        if (rotate >= 0) {
            base = base.substring(0, rotate);
        }
        String digits = base.replaceAll("[^0-9]", "");
        if (digits.length() < 14) {
            return null;
        }
        SimpleDateFormat in = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        in.setLenient(false);
        try {
            Date date = in.parse(digits.substring(0, 14));
            return new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Size as text with one decimal, cut not rounded: 1536 gives "1.5KB", 900 gives "900B". */
    public static String fileSizeMsg(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        long tenths = (long) (value * 10);
        return (tenths / 10) + "." + (tenths % 10) + units[unit];
    }
}
