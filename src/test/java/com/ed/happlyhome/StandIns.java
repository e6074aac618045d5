package com.ed.happlyhome;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.privaria.cloud.CloudUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.admin.AdminApi;
import standin.camera.CameraCloud;
import standin.home.HomeServer;
import standin.home.LanDevices;

/**
 * Starts the stand-ins of stubs/server on loopback and points the app's settings at them.
 * Call {@link #start()} from a test class's @BeforeClass, before the app's first screen.
 */
public final class StandIns {
    private StandIns() {
    }

    public static void start() {
        try {
            HomeServer.start();
            CameraCloud.start(0);
            AdminApi.start();
            System.setProperty("happlyhome.server", HomeServer.getUrl());
            System.setProperty("happlyhome.mqtt", HomeServer.getMqttUrl());
            System.setProperty("stcp.host.cloud.example", "127.0.0.1");
            System.setProperty("happlyhome.lan.broadcast", "127.0.0.1");
            System.setProperty("happlyhome.lan.port", String.valueOf(LanDevices.start()));
            System.setProperty("happlyhome.upload", HomeServer.getUrl());
            System.setProperty("bugly.server", HomeServer.getUrl() + "/bugly");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Points the app's camera-cloud preferences at the stand-in cloud and restarts the cloud link,
     * as the app itself does after its server setting changes (TabMineFragment).
     */
    public static void connectCameraCloud() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("iot_home_ipaddr", "127.0.0.1")
                .putString("stcp_url", "127.0.0.1:" + CameraCloud.getPort())
                .commit();
        if (CloudUtil.getInstance() != null) CloudUtil.getInstance().destroy();
        CloudUtil.create(app);
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
