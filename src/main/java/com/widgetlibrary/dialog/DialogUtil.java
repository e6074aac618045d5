package com.widgetlibrary.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's one progress ("please wait") dialog. showDialog replaces any one still open;
 * closeDialog closes it. Both may be called from any thread; a context that is not a live
 * activity shows nothing.
 */
public class DialogUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Dialog sDialog;

    public static void showDialog(Context context, boolean cancelable) {
        showDialog(context, cancelable, null);
    }

    public static void showDialog(final Context context, final boolean cancelable, final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                    return;
                }
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
                layout.setPadding(pad, pad, pad, pad);
                layout.addView(new ProgressBar(context));
                if (message != null && message.length() > 0) {
                    TextView text = new TextView(context);
                    text.setText(message);
                    text.setPadding(pad, 0, 0, 0);
                    layout.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(layout);
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(false);
                sDialog = dialog;
                dialog.show();
            }
        });
    }

    public static void closeDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private static void dismiss() {
        if (sDialog != null) {
            try {
                if (sDialog.isShowing()) {
                    sDialog.dismiss();
                }
            } catch (RuntimeException e) {
                // the activity's window is already gone
            }
            sDialog = null;
        }
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
