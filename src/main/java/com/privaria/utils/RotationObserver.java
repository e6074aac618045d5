/*
 * Keeps an Activity's orientation in step with the system auto-rotate setting. After startObserver
 * registers for that setting, each change sets sensor-driven orientation when auto-rotate is on
 * and portrait otherwise, until stopObserver unregisters.
 */
package com.privaria.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

/**
 * The context given to the constructor must be an Activity, because onChange casts it.
 */
public class RotationObserver extends ContentObserver {
    public static final String TAG = "RotationObserver";
    private ContentResolver mResolver;
    private Context mContext;

    public RotationObserver(Context context){
        super(new Handler());
        mResolver = context.getContentResolver();
        mContext = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // A missing setting reads as 0 and so locks portrait; only the value 1 turns rotation on.
        int rotate = Settings.System.getInt(mResolver,"accelerometer_rotation",0);
        Log.d(TAG,"onConfigurationChanged: "+rotate);
        if (rotate == 1){
            ((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        }else{
            ((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

    }

    public void startObserver(){
        mResolver.registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"),false,this);
    }

    public void stopObserver(){
        mResolver.unregisterContentObserver(this);
    }
}
