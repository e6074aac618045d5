/*
 * Shows a blocking dark-themed alert with the app name, icon and one OK button, and can finish the
 * activity when OK is pressed.
 */
package com.privaria.widget.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ed.happlyhome.R;

public class AlertDialogUtil {
    public static void showAlertDialog(final Activity activity, String message, final boolean finish) {
        // A null activity makes the call a no-op.
        if(null == activity){
            return;
        }
        try {
            // Not cancelable, so OK is the only way to close it; any exception while building or
            // showing is printed and swallowed.
            new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK)
                    .setTitle(activity.getString(R.string.app_name))
                    .setMessage(message)
                    .setIcon(R.drawable.ic_launcher)
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            if (finish && activity != null) {
                                activity.finish();
                            }
                        }
                    }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
