/*
 * Checks a server for a newer build of the installed app, then walks the user through downloading
 * and installing it with dialogs. checkVersion either reuses the result cached in the default
 * SharedPreferences for up to an hour or sends the installed version code and a language tag to
 * the server. When the version code is newer, it calls upgradeAPK, which shows an install dialog
 * if a usable APK is already on disk and a download dialog otherwise. Download progress comes back
 * through the HttpDownloadManager listener callbacks, which drive the progress dialog and finally
 * the install dialog. The single instance must be set up with create before instance returns
 * anything but null.
 */
package com.privaria.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.privaria.cloud.CloudConfig;
import com.privaria.widget.dialogs.CustomDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import welberia.com.general.privaria.Config;

/**
 * Implements the download listener so the DownloadTask it starts reports back here; mDownloading
 * and mUpgradeTask link those callbacks to the dialogs built in the constructor.
 */
public class OnlineUpgradeManager implements
        HttpDownloadManager.OnDownloadListener {
    private final static String TAG = "VEyes_"
            + OnlineUpgradeManager.class.getSimpleName();

    /**
     * Base address of the version-check endpoint; a JVM system property of that name overrides the
     * built-in default, and checkVersion appends the query string to it.
     */
    private final static String UPGRADE_INFO_URL = System.getProperty("privaria.app.api", "https://iot-api.example/admin/api/");
    /**
     * Fixed file name, so the download button and both install paths agree on one location without
     * storing it anywhere.
     */
    private final static String UPGRADE_APK_NAME = "sxys.apk";
    /**
     * Static and overwritten by the constructor with a cache-directory path; it keeps this initial
     * value only when the context reports neither an external nor an internal cache directory.
     */
    private static String UPGRADE_APK_SAVE_PATH = Config.WELBERIA_APK_PATH; // change on create

    /**
     * One hour in milliseconds: 1 * 60 * 60 * 1000 = 3,600,000. For that span after a stored
     * server answer, checkVersion uses the cached result instead of asking the server.
     */
    private final static long CHECK_INTERVAL = 1 * 60 * 60 * 1000;

    /**
     * Set only by create and read by instance and destory; stays null until create runs.
     */
    private static OnlineUpgradeManager sIns = null;

    private Context mContext;

    private Handler mHandler;

    private Dialog mInstallDialog;
    private CustomDialog.Builder mInstallBuilder;

    private Dialog mDownloadDialog;
    private CustomDialog.Builder mDownloadBuilder;

    private Dialog mTipDialog;

    private ProgressDialog mProgressDialog;

    /**
     * The download currently requested, kept so it can be cancelled before a new one starts, from
     * the progress dialog, or on destory; cleared when the download ends.
     */
    private DownloadTask mUpgradeTask;

    /**
     * Set by onDownloadStart and cleared by onDownloadEnd; while true, checkVersion only re-shows
     * the progress dialog.
     */
    private boolean mDownloading;

    /**
     * Set by destory; once true, each of the three download callbacks returns at once without
     * touching state or dialogs.
     */
    private boolean mDestroyed;

    /**
     * Installed version code, or 0 if the package lookup failed, in which case any positive server
     * version code counts as newer.
     */
    private int mVersionCode;

    private String mCurLanguage;

    /**
     * Latest result that was newer than the installed build; the download dialog's button reads
     * its url.
     */
    private UpgradeInfo mUpgradeInfo;

    /**
     * Keys in the default SharedPreferences for the time of the last server answer and the last
     * parsed result, which checkVersion reads back during the cache interval.
     */
    private final static String LAST_CHECK_TIME = "last_check_time";
    private final static String LAST_VERSION_NAME = "last_version_name";
    private final static String LAST_VERSION_CODE = "last_version_code";
    private final static String LAST_URL = "last_url";
    private final static String LAST_CHANGELOG = "last_changelog";

    /**
     * Version record as returned by the server and as cached in preferences.
     */
    static class UpgradeInfo {
        String versionName;
        int versionCode;
        String url;
        String changelog;

        /**
         * Maps the keys latestversion, latestversioncode, url and changelog onto the fields.
         * Missing keys give an empty string or 0 rather than failing, so null comes back only when
         * the text is not a valid JSON object.
         */
        static UpgradeInfo fromJson(String jsonStr) {
            try {
                UpgradeInfo info = new UpgradeInfo();
                JSONObject jsonObject = new JSONObject(jsonStr);
                info.versionName = jsonObject.optString("latestversion");
                info.versionCode = jsonObject.optInt("latestversioncode");
                info.url = jsonObject.optString("url");
                info.changelog = jsonObject.optString("changelog");

                return info;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public String toString() {
            String info = "[versionName = " + versionName + ", ";
            info += "versionCode = " + versionCode + ", ";
            info += "url = " + url + ", ";
            info += "log = " + changelog + "]";
            return info;
        }
    }

    private OnlineUpgradeManager(Context context) {
        mHandler = new Handler();
        mContext = context;
        mDownloading = false;
        mUpgradeTask = null;
        mDestroyed = false;
        mVersionCode = 0;
        mCurLanguage = "";

        // Prefers the external cache directory and falls back to the internal one; either way the
        // APK goes into its download subfolder.
        File obbDir = mContext.getExternalCacheDir();
        if (null == obbDir) {
            obbDir = mContext.getCacheDir();
        }
        if (null != obbDir) {
            UPGRADE_APK_SAVE_PATH = obbDir.getAbsolutePath() + "/download";
        }

        // Both values are computed once here and sent with every server check for the life of this
        // instance.
        mVersionCode = getVersionCode();
        mCurLanguage = getmCurLanguage();

        // Install dialog, whose OK button hands the downloaded APK to the installer; upgradeAPK
        // later replaces its message and rebuilds the dialog from this builder.
        mInstallBuilder = new CustomDialog.Builder(mContext);
        mInstallBuilder.setTitle(R.string.upgrade);
        mInstallBuilder.setMessage(R.string.install_message);
        mInstallBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Checks the file again at click time, because the file may have changed
                        // since the dialog appeared. A file whose package name or signer set
                        // differs from the installed app is deleted and reported as a failed
                        // download.
                        String apkPath = UPGRADE_APK_SAVE_PATH + "/"
                                + UPGRADE_APK_NAME;
                        if (!hasMatchingSignature(apkPath)) {
                            Log.w(TAG, "package signature does not match:" + apkPath);
                            new File(apkPath).delete();
                            GlobalApplication.showToast(R.string.tip_newversion_download_fail);
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri apkUri = FileProvider.getUriForFile(mContext,
                                    "com.ed.happlyhome.fileprovider", new File(
                                            apkPath));
                            intent.setDataAndType(apkUri,
                                    "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            intent.setDataAndType(Uri.parse("file://" + apkPath),
                                    "application/vnd.android.package-archive");
                        }
                        // From API 26 the app needs the user's permission to install packages.
                        // Without it, the user goes to the unknown-sources settings screen instead
                        // of the installer, via startActivityForResult with request code 10003,
                        // which requires mContext to be an Activity.
                        if (Build.VERSION.SDK_INT >= 26) {
                            PackageManager pm = mContext.getPackageManager();
                            boolean isInstallGranted = pm.canRequestPackageInstalls();
                            if (isInstallGranted) {
                                Log.d(TAG, "start direct install:" + apkPath);
                                try {
                                    mContext.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.d(TAG, "start install:" + apkPath);
                                Intent i = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                ((Activity) mContext).startActivityForResult(i, 10003);
                            }
                        } else {
                            Log.d(TAG, "start direct install:" + apkPath);
                            try {
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        mInstallBuilder.setNeutralButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Each of the three message dialogs reports its dismissal to the optional external
        // listener; the progress dialog does not.
        mInstallBuilder.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDismissListener != null) {
                    mDismissListener.OnDismiss();
                }
            }
        });
        mInstallDialog = mInstallBuilder.create();

        // Tip dialog, shown when no newer version is found or the check fails and the caller asked
        // for feedback.
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle(R.string.upgrade);
        builder.setMessage(R.string.lastest_version);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDismissListener != null) {
                    mDismissListener.OnDismiss();
                }
            }
        });
        mTipDialog = builder.create();

        // Download dialog offering a newer version; upgradeAPK fills in the version name and
        // changelog.
        mDownloadBuilder = new CustomDialog.Builder(mContext);
        mDownloadBuilder.setTitle(mContext
                .getString(R.string.tip_newversion_title));
        mDownloadBuilder.setMessage(mContext
                .getString(R.string.tip_newversion_message));

        mDownloadBuilder.setPositiveButton(mContext
                        .getString(R.string.download_file),
                new DialogInterface.OnClickListener() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The folder must exist before free space can be measured there and before
                        // the download writes into it.
                        new File(UPGRADE_APK_SAVE_PATH).mkdirs();
                        long space = Utils
                                .getAvailableSpace(UPGRADE_APK_SAVE_PATH);
                        // Requires 300 * 1000 * 1000 = 300,000,000 bytes free, measured at
                        // UPGRADE_APK_SAVE_PATH.
                        if (space < 300 * 1000 * 1000) {
                            GlobalApplication
                                    .showToast(R.string.download_low_storage);

                            return;
                        }

                        // Cancels any earlier task before the reference is replaced, since
                        // afterwards it could no longer be cancelled from here.
                        if (mUpgradeTask != null) {
                            HttpDownloadManager.instance().cancelDownload(
                                    mUpgradeTask);
                        }

                        SharedPreferences preferences = PreferenceManager
                                .getDefaultSharedPreferences(mContext);
                        String url = mUpgradeInfo.url;
                        Log.i(TAG, "url = " + url);
                        // Progress and completion of this task come back through this manager's
                        // onDownloadStart, onDownloadProgress and onDownloadEnd.
                        mUpgradeTask = new DownloadTask(
                                UPGRADE_APK_NAME, url,
                                OnlineUpgradeManager.this,
                                UPGRADE_APK_SAVE_PATH);
                        HttpDownloadManager.instance()
                                .requestDownloadWithNoAddToList(mUpgradeTask);
                    }
                });

        mDownloadBuilder.setNegativeButton(
                mContext.getString(R.string.cancle_file),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        mDownloadBuilder.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDismissListener != null) {
                    mDismissListener.OnDismiss();
                }
            }
        });
        mDownloadDialog = mDownloadBuilder.create();

        // Progress dialog with a maximum of 100, so the values passed to onDownloadProgress are
        // shown as percentages.
        mProgressDialog = new ProgressDialog(mContext,
                ProgressDialog.THEME_HOLO_DARK);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setTitle(mContext
                .getString(R.string.tip_newversion_downloading));
        // The positive button stops the download. The negative button only hides the dialog while
        // the download goes on, and a later checkVersion shows it again.
        mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                mContext.getString(R.string.cancel_download),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mUpgradeTask != null) {
                            HttpDownloadManager.instance().cancelDownload(
                                    mUpgradeTask);
                        }
                    }
                });
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                mContext.getString(R.string.tip_newversion_download_quiet),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Each call builds a new instance and replaces the previous one; every dialog is built against
     * the given context.
     */
    public static void create(Context context) {
        sIns = new OnlineUpgradeManager(context);
    }

    /**
     * Marks the instance destroyed and cancels a pending download; the instance itself stays in
     * place, so instance still returns it.
     */
    public static void destory() {
        if (null == sIns) {
            return;
        }

        sIns.mDestroyed = true;
        if (sIns.mUpgradeTask != null) {
            HttpDownloadManager.instance().cancelDownload(sIns.mUpgradeTask);
        }
    }

    public static OnlineUpgradeManager instance() {
        return sIns;
    }

    /**
     * Returns the folder, not the APK file; the file inside it is named by UPGRADE_APK_NAME.
     */
    public static String getUpgradeAPKPath() {
        return UPGRADE_APK_SAVE_PATH;
    }

    /**
     * Accepts an APK only when it parses, has the same package name as the running app, and has
     * exactly the same set of signing certificates as the installed copy. Sets ignore order and
     * duplicates: archive signers {A, B} match installed {B, A}, but {A} does not match {A, B}.
     * Any exception, such as an unreadable file, gives false.
     */
    private boolean hasMatchingSignature(String apkPath) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
                    PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null
                    || archive.signatures.length == 0
                    || !mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns 0 when the package lookup throws.
     */
    private int getVersionCode() {
        int versionCodeResult = 0;

        PackageInfo pm = null;
        try {
            pm = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            versionCodeResult = pm.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCodeResult;
    }

    /**
     * Maps the device locale to the server's language tag: zh_CN gives sc, zh_TW gives tc and
     * zh_HK gives hk. Every other locale, including zh_SG or fr_FR, gives en. Matching uses
     * contains on upper-cased text.
     */
    @SuppressLint("LongLogTag")
    private String getmCurLanguage() {
        String curLanguage = "en";

        Resources resources = mContext.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        Log.d(TAG, "language: " + language + ", country:" + country);
        if (null == language || null == country){
            return curLanguage;
        }

        if (language.toUpperCase().contains("ZH")) {
            if (country.toUpperCase().contains("CN")) {
                curLanguage = "sc";
            } else if (country.toUpperCase().contains("TW")) {
                curLanguage = "tc";
            } else if (country.toUpperCase().contains("HK")) {
                curLanguage = "hk";
            }
        }
        return curLanguage;
    }

    /**
     * showTip decides whether the tip dialog appears when no update is found or the check fails;
     * ignoreCloudServer skips the cached result and always asks the server.
     */
    @SuppressLint("LongLogTag")
    public void checkVersion(final boolean showTip, boolean ignoreCloudServer) {
        Log.i(TAG, "start check new package...");
        boolean needUpdate = false;

        // A running download comes first: the progress dialog reappears and no check is made.
        if (mDownloading) {
            mProgressDialog.show();
            return;
        }

        long now = new Date().getTime();
        if (!ignoreCloudServer) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            long last = preferences.getLong(LAST_CHECK_TIME, 0);
            // within CHECK_INTERVAL the cached result is used, unless the debug switch is on
            if (!APPChannelManager.gBDebugFlagSwitch
                    && (now < last + CHECK_INTERVAL)) {
                // Rebuilds the last result from preferences; absent keys read as empty strings or
                // 0, which the next test treats as no update.
                UpgradeInfo info = new UpgradeInfo();
                info.versionName = preferences.getString(LAST_VERSION_NAME, "");
                info.versionCode = preferences
                        .getInt(LAST_VERSION_CODE, 0);
                info.url = preferences.getString(LAST_URL, "");
                info.changelog = preferences.getString(LAST_CHANGELOG, "");

                // The cached result is used only if every field is filled and its version is
                // newer, for example installed 12 and cached 13. Otherwise the method returns
                // without asking the server until the interval runs out.
                if (info.versionName.equals("") || info.versionCode == 0
                        || info.url.equals("") || info.changelog.equals("")
                        || info.versionCode <= mVersionCode) {
                    if (showTip) {
                        showLastestVersion();
                    }
                    Log.d(TAG, "now < last + 1 hour, no check and return");
                    return;
                }

                // needUpdate skips the server request below, so a cached hit shows the dialog with
                // no network round trip.
                needUpdate = true;
                mUpgradeInfo = info;
                upgradeAPK(info);
            }
        }

        // Reached when the cache was ignored or the interval has passed.
        if (!needUpdate) {
            JSONObject postData = new JSONObject();
            try {
                postData.put("version", mVersionCode);
                postData.put("language", mCurLanguage);
                postData.put("module", "via");

                if (CloudConfig.curUser().isSocialLogin()) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                    postData.put("deviceid", preferences.getString("userid", ""));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The query is the prefix appcheck followed directly by the JSON text, for example
            // ?d=appcheck followed by an object holding version 12, language en and module via.
            String postURL = "appcheck" + postData.toString();
            Log.i(TAG, "check start:" + UPGRADE_INFO_URL + "?d=" + postURL);
            HttpRequestManager.instance().requestHttps(
                    UPGRADE_INFO_URL + "?d=" + postURL,
                    new HttpRequestManager.OnHttpResponseListener() {
                        @Override
                        public void onHttpResponse(String response) {
                            Log.i(TAG, "response:" + response);
                            // A null response counts as a failed check and is reported the same
                            // way as no update.
                            if (response == null) {
                                if (showTip) {
                                    showLastestVersion();
                                }
                            } else {
                                // A non-null response is processed only for social-login users;
                                // otherwise nothing is stored or shown.
                                if (CloudConfig.curUser().isSocialLogin()) {
                                    SharedPreferences preferences = PreferenceManager
                                            .getDefaultSharedPreferences(mContext);
                                    Editor editor = preferences.edit();
                                    // The check time is stored before parsing, so even an
                                    // unparseable answer holds off server checks for an hour; the
                                    // cached fields from earlier stay in place in that case.
                                    editor.putLong(LAST_CHECK_TIME,
                                            new Date().getTime());
                                    editor.commit();

                                    UpgradeInfo info = UpgradeInfo.fromJson(response);
                                    Log.i(TAG, "info = " + info);

                                    if (null != info) {
                                        editor = preferences.edit();
                                        editor.putString(LAST_VERSION_NAME,
                                                info.versionName);
                                        editor.putInt(LAST_VERSION_CODE,
                                                info.versionCode);
                                        editor.putString(LAST_URL, info.url);
                                        // An empty changelog is replaced with a default text
                                        // before caching, because the cached path treats an empty
                                        // changelog as no update.
                                        if (info.changelog == null || info.changelog.isEmpty()){
                                            info.changelog = mContext.getString(R.string.upgrade_log);
                                        }
                                        editor.putString(LAST_CHANGELOG, info.changelog);
                                        editor.commit();

                                        // Only a strictly greater version code counts as an
                                        // update; an equal code shows the tip.
                                        if (info.versionCode > mVersionCode) {
                                            mUpgradeInfo = info;
                                            upgradeAPK(info);
                                        } else {
                                            if (showTip) {
                                                showLastestVersion();
                                            }
                                        }
                                    } else {
                                        if (showTip) {
                                            showLastestVersion();
                                        }
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Dialog work is posted to mHandler, which belongs to the thread that constructed this
     * manager, so this can be called from a response callback on any thread.
     */
    private void showLastestVersion() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTipDialog.show();
            }
        });
    }

    @SuppressLint("LongLogTag")
    private void upgradeAPK(final UpgradeInfo info) {
        String filePath = UPGRADE_APK_SAVE_PATH + "/" + UPGRADE_APK_NAME;
        File file = new File(filePath);
        Log.i(TAG, "upgradeAPK file.exists:" + file.exists());
        Log.i(TAG, "upgradeAPK Utils.getApkVersion(mContext, filePath):" + Utils.getApkVersion(mContext, filePath));
        Log.i(TAG, "upgradeAPK info.versionCode:" + info.versionCode);
        // An APK already in the save folder is reused when its version code is at least the
        // offered one and its signers match. For example, a stored 14 satisfies an offer of 13.
        // Otherwise a fresh download is offered.
        if (file.exists()
                && Utils.getApkVersion(mContext, filePath) >= info.versionCode
                && hasMatchingSignature(filePath)) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mInstallBuilder.setMessage(mContext
                            .getString(R.string.install_message)
                            + "\n\n" + info.versionName + " "
                            + mContext.getString(R.string.msg_upgrade_loginfo)
                            + "\n"
                            + info.changelog
                            + "\n");

                    // A dialog that is already showing is left as it is; otherwise the dialog is
                    // rebuilt so the new message takes effect.
                    if (!mInstallDialog.isShowing()) {
                        mInstallDialog = mInstallBuilder.create();
                        mInstallDialog.show();
                    }
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDownloadBuilder.setMessage(mContext
                            .getString(R.string.tip_newversion_message)
                            + "\n\n"
                            + info.versionName
                            + " "
                            + mContext
                            .getString(R.string.msg_upgrade_loginfo)
                            + "\n"
                            + info.changelog
                            + "\n");

                    if (!mDownloadDialog.isShowing()) {
                        mDownloadDialog = mDownloadBuilder.create();
                        mDownloadDialog.show();
                    }
                }
            });
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onDownloadEnd(DownloadTask task, boolean success) {
        Log.i(TAG, "onDownloadEnd:succeed = " + success);
        // After destory this callback changes nothing, including mDownloading.
        if (mDestroyed) {
            return;
        }

        // State is cleared before the UI updates are posted, so a checkVersion call made in
        // between already runs a normal check.
        mDownloading = false;
        mUpgradeTask = null;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
            }
        });

        if (success) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Shows the install dialog as last built, so its message comes from the
                    // constructor or the latest upgradeAPK call.
                    mInstallDialog.show();
                }
            });
        } else {
            GlobalApplication.showToast(R.string.tip_newversion_download_fail);
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onDownloadProgress(DownloadTask task, final int progress) {
        Log.i(TAG, "onDownloadProgress:progress = " + progress);
        if (mDestroyed) {
            return;
        }

        // Posted so the dialog is updated on the handler's thread rather than on the thread that
        // reports progress.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.setProgress(progress);
            }
        });
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onDownloadStart(DownloadTask task) {
        Log.i(TAG, "onDownloadStart");
        if (mDestroyed) {
            return;
        }

        // Set at once rather than inside the posted runnable, so checkVersion sees the running
        // download straight away.
        mDownloading = true;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reset to 0 so a dialog reused from an earlier download does not start at its old
                // value.
                mProgressDialog.setProgress(0);
                mProgressDialog.show();
            }
        });
    }

    /**
     * Lets the caller learn when the install, tip or download dialog closes, whether by a button
     * or otherwise.
     */
    public interface OnUpgradeMsgDialogDismissListener {
        void OnDismiss();
    }

    private OnUpgradeMsgDialogDismissListener mDismissListener;

    public void setOnUpgradeMsgDialogDismissListener(
            OnUpgradeMsgDialogDismissListener listener) {
        mDismissListener = listener;
    }

    /**
     * Counts Play services as present both when ready and when only an update is needed; every
     * other status gives false.
     */
    @SuppressLint("LongLogTag")
    private boolean hasGoogleService(){
        boolean result = false;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(mContext);
        Log.d(TAG, "hasGoogleService available=" + status);
        if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || status == ConnectionResult.SUCCESS) {
            result = true;
        }

        return result;
    }

    /**
     * Opens the app's store page. It prefers an explicit launch of the Play Store activity
     * resolved for the market URI, and falls back to the web page in a browser when no such
     * activity is found.
     */
    private void gotoGooglePlay(){
        String mPackageName = mContext.getPackageName();
        String url = "market://details?id=" + mPackageName;
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        boolean marketExist = false;
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(viewIntent, 0);
        for(ResolveInfo info: list) {
            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")){
                marketExist = true;
                ActivityInfo activity = info.activityInfo; //找到google市场
                ComponentName cn = new ComponentName(activity.applicationInfo.packageName, activity.name);
                // NEW_TASK lets the start work from a context that is not an Activity.
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                viewIntent.setComponent(cn);
                mContext.startActivity(viewIntent);
                break;
            }
        }
        //找不到google市场
        if(!marketExist) {
            String urlStr = "https://play.google.com/store/apps/details?id=" + mPackageName;
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)));
        }
    }
}
