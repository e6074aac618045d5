/*
 * Converts pixels to dp by dividing by display density; 3 px at density 1.5 gives 2.
 */
package com.privaria.utils;

import android.content.Context;

/**
 * Dimension conversions.
 */
public class UIUtils {
    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
