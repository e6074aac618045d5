/*
 * Shows an alert with the given title and message and two buttons whose labels come from string
 * resources. The result goes to a callback that may be null.
 */
package com.ed.happlyhome.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ed.happlyhome.R;
import com.ed.happlyhome.interfaces.IDialogCallback;

/**
 * @Detail：确认对话框. 确定 → callback.onOk, 取消或返回键 → callback.onDismiss; title 为 null 时不显示标题
 */
public class CustomDialogUtils {

    public static void tips(Context context, String title, String msg, final IDialogCallback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Passes the AlertDialog itself rather than d. AlertDialog buttons close the
                // dialog on their own after the listener runs.
                if (callback != null) callback.onOk(dialog);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (callback != null) callback.onDismiss(dialog);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // Pressing Back cancels the dialog and ends up here. Every way out except OK
                // therefore reaches onDismiss.
                if (callback != null) callback.onDismiss(dialog);
            }
        });
        dialog.show();
    }
}
