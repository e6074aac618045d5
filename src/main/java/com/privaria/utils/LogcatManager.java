/*
 * Runs one logcat child process that writes this process's log lines, with timestamps, into a new
 * file named after the start time. Start and stop are synchronized on the single instance, and
 * isOnLogcat mirrors whether the process is running.
 */
package com.privaria.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes this app's logcat to a file under the app's external files folder ("log/") while on.
 */
public class LogcatManager {
    private static final String TAG = "VEyes_LogcatManager";
    public static boolean isOnLogcat = false;
    private static LogcatManager sInstance;
    private Process mProcess;

    public static synchronized LogcatManager getInstance() {
        if (sInstance == null) {
            sInstance = new LogcatManager();
        }
        return sInstance;
    }

    public synchronized void startLogcatToFile(Context context) {
        // A second start while logging is running does nothing, so only one file is written at a
        // time.
        if (mProcess != null) {
            return;
        }
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // folder is used then.
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, "log");
        dir.mkdirs();
        String name = "logcat_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".txt";
        File file = new File(dir, name);
        try {
            mProcess = new ProcessBuilder("logcat", "-v", "time", "-f", file.getPath(),
                    "--pid=" + android.os.Process.myPid()).redirectErrorStream(true).start();
            isOnLogcat = true;
        } catch (Exception e) {
            Log.w(TAG, "cannot start logcat: " + e);
            mProcess = null;
            isOnLogcat = false;
        }
    }

    public synchronized void stopLogcatToFile() {
        if (mProcess != null) {
            mProcess.destroy();
            mProcess = null;
        }
        isOnLogcat = false;
    }
}
