package com.widgetlibrary.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * One app-wide toast: a new message replaces the one still on screen instead of queueing
 * behind it. The caller shows the returned toast.
 */
public class GlobalToast {

    private static Toast sToast;

    public static Toast makeText(Context context, CharSequence text, int duration) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context.getApplicationContext(), text, duration);
        return sToast;
    }
}
