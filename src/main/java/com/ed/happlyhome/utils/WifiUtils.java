/*
 * Reports whether the WiFi radio is on and whether the active network is a connected WiFi one. It
 * also offers a dialog that opens the system WiFi settings.
 */
package com.ed.happlyhome.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.ed.happlyhome.R;

/**
 * @Detail：WiFi 状态检查, 未打开时引导到系统 WiFi 设置
 */
public class WifiUtils {

    public static boolean isWifiOpened(Context context) {
        // The manager is taken from the application context. A missing manager reads as off.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Being switched on is not enough. WiFi that is on but not connected, or a mobile active
        // network, gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 提示打开 WiFi, 确定后进入系统 WiFi 设置
     */
    public static void showWifiDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.please_open_wifi)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Unlike the location prompt, this does not wait for a result. The caller
                        // must check WiFi again itself, for example on resume.
                        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
