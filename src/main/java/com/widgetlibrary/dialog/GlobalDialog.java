package com.widgetlibrary.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Ready-made dialogs: a confirm dialog (DeleteDialog), a titled tip with OK/Cancel (tipDialog with
 * a callback) and a modal dialog around the caller's view (tipDialog(context, view), not shown).
 * OK reports 1, Cancel reports 0.
 */
public class GlobalDialog {

    public interface DialogCallback {
        void callback(int which);
    }

    public static AlertDialog DeleteDialog(Context context, String message, final ConfirmListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.isConfirm(1);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.isConfirm(0);
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog tipDialog(Context context, String title, String content, final DialogCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.callback(1);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.callback(0);
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /** Modal dialog holding the view: neither outside touches nor back close it. */
    public static AlertDialog tipDialog(Context context, View view) {
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
