/*
 * Wraps the cloudstoragejni native library. It loads the library on first use of the class, checks
 * the arguments for downloads and uploads, and hands each native transfer to the shared
 * PriorityThreadPool at HIGH priority, so the transfer runs off the caller's thread. Transfer
 * results come back through ICloudStorageCallback, while the hash helpers call native code
 * directly.
 */
package com.privaria.cloud;

import android.renderscript.RSRuntimeException;
import android.text.TextUtils;
import android.util.Log;

import com.privaria.utils.APPChannelManager;

public class CloudStorage {
    private static final String TAG = "VEyes_CloudStorage";

    private static native int nativeGetFile(String url, String aesKey, String name, ICloudStorageCallback callback);

    private static native int nativePutFile(String url, String aesKey, String name, ICloudStorageCallback callback);

    public static native String nativeGetStrMD5(String value);

    public static native String nativeGetDeviceIDHashValue(String deviceId);

    static {
        // A missing library becomes an RSRuntimeException thrown from class initialization, so the
        // first use of CloudStorage fails and later uses fail with NoClassDefFoundError.
        try {
            System.loadLibrary("cloudstoragejni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Error loading RS jni library: " + e);
            throw new RSRuntimeException("Error loading jni library: " + e);
        }
    }

    /**
     * This runs the native hash synchronously on the caller's thread, unlike getFile and putFile.
     */
    public static String getDeviceIDHashValue(String deviceId) {
        return nativeGetDeviceIDHashValue(deviceId);
    }

    public static void getFile(final String url, final String aesKey, final String name, final ICloudStorageCallback callback) {
        CloudConfig.curUser();
        // Any empty or null argument is rejected at once: nothing is queued, and a given callback
        // is called on the caller's thread with -1 and an empty name.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(aesKey) || TextUtils.isEmpty(name)) {
            if (APPChannelManager.gBDebugFlagSwitch) {
                Log.e(TAG, "##getFile fail as url: " + url + ", aesKey: " + aesKey + ", name: " + name);
            }
            if (callback != null) {
                callback.onFile(-1, "");
                return;
            }
            return;
        }
        // HIGH sorts ahead of NORMAL and LOW among waiting tasks, and the result reaches the
        // callback passed to the native call.
        PriorityThreadPool.inst().putRunnable(PriorityThreadPool.Priority.HIGH, new Runnable() {
            @Override
            public void run() {
                Log.i(CloudStorage.TAG, Thread.currentThread().getName() + ", getFile:[" + name + "]");
                CloudStorage.nativeGetFile(url, aesKey, name, callback);
            }
        });
    }

    @Deprecated
    public static void putFile(final String url, final String aesKey, final String name, final ICloudStorageCallback callback) {
        CloudConfig.curUser();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(aesKey) || TextUtils.isEmpty(name)) {
            if (APPChannelManager.gBDebugFlagSwitch) {
                Log.e(TAG, "##getFile fail as url: " + url + ", aesKey: " + aesKey + ", name: " + name);
            }
            if (callback != null) {
                callback.onFile(-1, "");
                return;
            }
            return;
        }
        PriorityThreadPool.inst().putRunnable(PriorityThreadPool.Priority.HIGH, new Runnable() {
            @Override
            public void run() {
                Log.i(CloudStorage.TAG, Thread.currentThread().getName() + ", putFile:[" + name + "]");
                CloudStorage.nativePutFile(url, aesKey, name, callback);
            }
        });
    }
}
