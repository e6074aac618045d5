/*
 * Uses reflection to check whether the app may post notifications and, if it may not, shows a
 * dialog offering to open the system settings. isNotificationEnabled looks up a hidden
 * AppOpsManager field and method by name, calls the method for the app's uid and package, and
 * builds the dialog with AlertDialog.Builder. The Context passed in must therefore be able to show
 * a dialog. goToSet is reached only from the dialog's positive button.
 */
package com.ed.happlyhome.utils;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

import com.ed.happlyhome.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationUtils {
    /**
     * 判断通知是否打开并处理跳到设置
     */

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public boolean isNotificationEnabled(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;


        Class appOpsClass;

        try {
            // checkOpNoThrow and OP_POST_NOTIFICATION are looked up by name; if the platform lacks
            // either, the matching exception is caught below and the method returns false.
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // OP_POST_NOTIFICATION is a static field, so the argument passed to get is ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);
            try {
                // A result of 0 means the operation is allowed and any other mode shows the
                // dialog; the same check is invoked again below for the return value.
                if ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) != 0) {
                  //通知没打开，提示打开设置页面
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.is_setting));
                    builder.setTitle(context.getString(R.string.notify_title));
                    builder.setPositiveButton(context.getString(R.string.popup_chose_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                goToSet(context);
                                dialog.dismiss();
                              }
                            });
                        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                          }

                          });
                   AlertDialog alertDialog = builder.create();
                     alertDialog.show();
                  }
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                 }
            // show does not block, so this line runs before the user chooses, and false is
            // returned while the dialog is still open.
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == 0);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 跳到系统设置界面
     */
    private static void goToSet(Context context) {
        int apiVersion = Build.VERSION.SDK_INT;
        // Opens the general settings screen rather than an app-specific notification page, so the
        // user has to find the app from there.
        if (Build.VERSION.SDK_INT >= 1) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
        } else if (apiVersion >= 21) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
        }
    }
}
