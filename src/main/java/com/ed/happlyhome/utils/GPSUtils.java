/*
 * Checks whether GPS or network location is turned on. Only when neither is does it show a prompt
 * that cannot be dismissed with Back, and its settings button opens the system location settings
 * with startActivityForResult.
 */
package com.ed.happlyhome.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.ed.happlyhome.R;

/**
 * @Detail：定位服务检查 (读取 WiFi 名称需要打开定位); 未打开时引导到系统定位设置,
 * 返回时 onActivityResult 收到 GPS_REQUEST_CODE
 */
public class GPSUtils {
    /**
     * The caller's onActivityResult must match this code. The call returns whatever the user
     * changed, so the providers should be checked again there.
     */
    public static final int GPS_REQUEST_CODE = 10;

    public static void openGPSSettings(final Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // If there is no LocationManager, location is treated as on and no prompt is shown.
        if (lm == null || lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.home_open_location_tips)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_REQUEST_CODE);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(false)
                .show();
    }
}
