/*
 * Holds static folder paths and a preference-backed singleton. init rebases the paths under the
 * app's external files folder, falling back to internal files, creates the folders, and only then
 * builds the instance. instance() returns null until init has run. Player settings go through
 * mPrefs; the password choice reads the default preferences of whichever context is passed in.
 */
package welberia.com.general.privaria;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Storage folders of the camera part, the player preferences (interactive mode, projection
 * mode, VR) and the remember-Wi-Fi-password choice. The paths are usable before init(); init()
 * moves them under the app's own external files folder and creates them.
 */
public class Config {
    /**
     * Default paths sit under shared external storage and are used only until init reassigns them.
     */
    public static String WELBERIA_PATH = Environment.getExternalStorageDirectory().getPath() + "/welberia";
    public static String WELBERIA_CAMERA_PATH = WELBERIA_PATH + "/CAMERA";
    public static String WELBERIA_ALARM_PATH = WELBERIA_PATH + "/ALARM";
    public static String WELBERIA_THUMBNAIL_PATH = WELBERIA_PATH + "/THUMBNAIL";
    public static String WELBERIA_APK_PATH = WELBERIA_PATH + "/APK";
    public static String WELBERIA_VOICE_PATH = WELBERIA_PATH + "/VOICE";

    private static final String KEY_INTERACTIVE_MODE = "player_interactive_mode";
    private static final String KEY_PROJECTION_MODE = "player_projection_mode";
    private static final String KEY_VR = "player_vr";
    private static final String KEY_REMEMBER_PASSWORD = "wifi_remember_password";

    private static Config sInstance;
    private final SharedPreferences mPrefs;

    private Config(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // getExternalFilesDir returns null when external storage is unavailable, hence the
        // fallback to internal storage.
        File root = app.getExternalFilesDir(null);
        if (root == null) {
            root = app.getFilesDir();
        }
        // Every subfolder path is rebuilt from the new root. Paths that callers read before this
        // call keep the old location.
        WELBERIA_PATH = root.getPath() + "/welberia";
        WELBERIA_CAMERA_PATH = WELBERIA_PATH + "/CAMERA";
        WELBERIA_ALARM_PATH = WELBERIA_PATH + "/ALARM";
        WELBERIA_THUMBNAIL_PATH = WELBERIA_PATH + "/THUMBNAIL";
        WELBERIA_APK_PATH = WELBERIA_PATH + "/APK";
        WELBERIA_VOICE_PATH = WELBERIA_PATH + "/VOICE";
        String[] dirs = {WELBERIA_CAMERA_PATH, WELBERIA_ALARM_PATH, WELBERIA_THUMBNAIL_PATH,
                WELBERIA_APK_PATH, WELBERIA_VOICE_PATH};
        for (String d : dirs) {
            // The mkdirs result is not checked; folders that already exist are left as they are.
            new File(d).mkdirs();
        }
        // Each init call replaces the previous instance.
        sInstance = new Config(app);
    }

    public static Config instance() {
        return sInstance;
    }

    /** 1 = motion only, 2 = touch only, 3 = both. */
    public int getPlayerInteractiveMode() {
        // When nothing is stored the default is 3, meaning both motion and touch.
        return mPrefs.getInt(KEY_INTERACTIVE_MODE, 3);
    }

    public void setPlayerInteractiveMode(int mode) {
        mPrefs.edit().putInt(KEY_INTERACTIVE_MODE, mode).apply();
    }

    public int getProjectionMode() {
        // When nothing is stored the projection mode is 0.
        return mPrefs.getInt(KEY_PROJECTION_MODE, 0);
    }

    public void setProjectionMode(int mode) {
        mPrefs.edit().putInt(KEY_PROJECTION_MODE, mode).apply();
    }

    public void setVR(boolean vr) {
        mPrefs.edit().putBoolean(KEY_VR, vr).apply();
    }

    /** Whether the Wi-Fi password typed when adding a device is to be remembered. */
    public boolean isPasswordRemembered(Context context) {
        // Defaults to true when the choice was never saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_REMEMBER_PASSWORD, true);
    }

    public void rememberPassword(Context context, boolean remember) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_REMEMBER_PASSWORD, remember).apply();
    }
}
