package com.privaria.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.StatFs;

import java.io.File;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.regex.Pattern;

/**
 * General helpers of the camera part.
 */
public class Utils {
    private static final String CHARS_AND_NUMS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Pattern EMAIL =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final SecureRandom RANDOM = new SecureRandom();

    public static boolean isAppliedPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** A random string of letters and digits, e.g. an AES key. */
    public static String getCharAndNum(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS_AND_NUMS.charAt(RANDOM.nextInt(CHARS_AND_NUMS.length())));
        }
        return sb.toString();
    }

    /** MD5 of key as lower-case hex, safe as a file name. */
    public static String hashKey(String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(String.valueOf(key).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(String.valueOf(key).hashCode());
        }
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /** true when every character is a digit; "" counts (ChangePasswordActivity's first-time mode has no old password). */
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetType(context) != 0;
    }

    /** 0 no network, 1 Wi-Fi (or other), 2 mobile data. */
    public static int getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 1;
    }

    /** versionCode of an APK file, -1 if it cannot be read. */
    public static int getApkVersion(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? -1 : info.versionCode;
    }

    /** Free bytes on the volume of path (its nearest existing parent), 0 if unknown. */
    public static long getAvailableSpace(String path) {
        File f = path == null ? null : new File(path);
        while (f != null && !f.exists()) {
            f = f.getParentFile();
        }
        if (f == null) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(f.getPath());
            return stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return f.getUsableSpace();
        }
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Drops the "rotate<degrees>" suffix of a recording name so only its time stamp is left. */
    public static String stripNameRootRand(String name) {
        if (name == null) {
            return null;
        }
        return name.replaceAll("rotate\\d+", "");
    }

    /** Restarts the app at its launcher activity in a fresh process. */
    public static void restartAPP(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Keeps a dialog up after a button click (which dismisses it) by showing it again. */
    public static void tempNoDismiss(Handler handler, final Dialog dialog) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }
}
