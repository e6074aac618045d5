/*
 * Records uncaught exceptions to a timestamped text file, then lets the previously installed
 * handler run. getInstance gives the one shared object. init must be called with a Context before
 * any crash, because uncaughtException reads its storage folders from it.
 */
package com.privaria;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught-exception handler: writes the stack trace to "crash/" under the app's external files
 * folder, then hands the exception on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "VEyes_CrashHandler";
    private static CrashHandler sInstance;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    public void init(Context context) {
        // Prefers the application context, so the handler doesn't hold on to the Context passed
        // in.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when already installed keeps mDefaultHandler from pointing at this object,
        // which would make uncaughtException call itself.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File root = mContext.getExternalFilesDir(null);
            if (root == null) {
                // getExternalFilesDir returns null when external storage is unavailable, so
                // internal storage is used instead.
                root = mContext.getFilesDir();
            }
            File dir = new File(root, "crash");
            dir.mkdirs();
            // Locale.US keeps the digits ASCII. Two crashes in the same second share a name, and
            // the later FileWriter overwrites the file.
            String name = "crash_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".txt";
            PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, name)));
            pw.println("thread: " + thread.getName());
            ex.printStackTrace(pw);
            pw.close();
        } catch (Exception e) {
            // Any failure while writing, a missing Context included, is only logged, so the
            // previous handler below still runs.
            Log.e(TAG, "cannot write crash log", e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
