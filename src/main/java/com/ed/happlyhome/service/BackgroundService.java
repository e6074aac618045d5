/*
 * A started service with no work of its own. It asks the system to restart it after it is killed
 * (START_STICKY) and refuses binding by returning null.
 */
package com.ed.happlyhome.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * @Detail：后台常驻服务 (由 GlobalApplication.startServer/stopServer 启停), 不提供绑定
 */
public class BackgroundService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
