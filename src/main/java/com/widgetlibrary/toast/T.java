/*
 * Shows a toast for a text, a string resource or a ready view, mapping the duration to one of the
 * two toast lengths. Every show overload ends in post, which builds and shows the toast on the
 * main thread, running it at once when already there.
 */
package com.widgetlibrary.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

/**
 * Toast helper. show() takes a text, a string resource or a ready view, and a duration that is
 * either Toast.LENGTH_SHORT / LENGTH_LONG (0 / 1) or a number of seconds (2 and less shows short,
 * more shows long). Safe to call from any thread.
 */
public class T {

    /**
     * A null context or message shows nothing.
     */
    public static void show(Context context, CharSequence message, int duration) {
        if (context != null && message != null) {
            post(context, message, null, length(duration));
        }
    }

    public static void show(Context context, int resId, int duration) {
        if (context != null) {
            // The resource is resolved on the calling thread, before the hop to the main thread.
            post(context, context.getText(resId), null, length(duration));
        }
    }

    public static void show(Context context, View view, int duration) {
        if (context != null && view != null) {
            post(context, null, view, length(duration));
        }
    }

    public static void showShort(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    /**
     * Maps a duration to a toast length. The two constants 0 and 1 pass through unchanged. Any
     * other number is treated as seconds: 2 gives LENGTH_SHORT, 3 gives LENGTH_LONG, and negative
     * values give LENGTH_SHORT.
     */
    private static int length(int duration) {
        if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG) {
            return duration;
        }
        return duration > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    private static void post(final Context context, final CharSequence message, final View view, final int length) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast toast;
                if (view != null) {
                    // makeText builds text toasts only, so a view toast is made empty and then
                    // given its view and duration.
                    toast = new Toast(context);
                    toast.setView(view);
                    toast.setDuration(length);
                } else {
                    toast = Toast.makeText(context, message, length);
                }
                toast.show();
            }
        };
        // On the main thread the toast is shown synchronously; from any other thread it is queued
        // on a Handler bound to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
