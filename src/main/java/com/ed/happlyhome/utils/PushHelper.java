/*
 * Keeps the Activity passed to initPush and clears it in exitPush. The constructor ignores its
 * context.
 */
package com.ed.happlyhome.utils;

import android.app.Activity;
import android.content.Context;

/**
 * @Detail：推送初始化/解绑. 本应用不带厂商推送 SDK, 实时消息走 MQTT, 这里只记录绑定的界面
 */
public class PushHelper {
    private Activity activity;

    public PushHelper(Context context) {
    }

    public void initPush(Activity activity) {
        this.activity = activity;
    }

    public void exitPush() {
        activity = null;
    }
}
