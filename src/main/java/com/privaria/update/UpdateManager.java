/*
 * Checks a list of cloud devices for firmware upgrades and offers the first upgradable one to the
 * user. The constructor starts a worker HandlerThread and, two seconds later, mHandler asks that
 * worker to check connectivity. When a network is connected, the worker builds one JSON request
 * covering every device and sends it through HttpRequestManager. The response callback reports
 * each device result to UMListener and queues a dialog message for the first device that can
 * upgrade. mHandler then shows that dialog, whose OK button asks CloudUtil to start the upgrade.
 * destory() ends the worker thread, both after any response and on cancel.
 */
package com.privaria.update;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Html;
import android.util.Log;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudUtil;
import com.privaria.utils.APPChannelManager;
import com.privaria.utils.HttpRequestManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import welberia.com.general.mysafelock.lock.VIAMainActivity;

public class UpdateManager {
    private final static String TAG = UpdateManager.class.getSimpleName();
    private UMListener mListener;
    //concurrent control
    private Object mUpgradeCheckedSyncLock = new Object();
    /**
     * The last dialog created by showUpgradeDialog, checked so that a second dialog is not opened
     * while one is still showing.
     */
    private Dialog mUpgradeCheckedDlg;

    /**
     * Runs the connectivity check and builds the request off mHandler's thread; destory() quits
     * it.
     */
    private HandlerThread mWorkWebThread;
    private Handler mWorkWebHandler;
    /**
     * Message codes handled by mHandler: one opens the dialog for a device result, the other
     * starts the network check.
     */
    private static final int MSG_SHOW_UPGRADE_DIALOG = 100;
    private static final int MSG_START_CHECK_DEVICE_VEYESERVER = 101;
    private Context mContext;

    /**
     * Starts false; when true, the dialog's OK button starts no upgrade.
     */
    private boolean mBatteryLow = false;
    private ArrayList<CloudDeviceInfo> mDeviceList;

    /**
     * An empty list returns before any field is set, so no thread is started and no check is
     * scheduled. Otherwise the check is posted on mHandler after 2000 ms.
     */
    public UpdateManager(Context context, ArrayList<CloudDeviceInfo> deviceList, UMListener listener){
        Log.d(TAG,"UpdateManager()");
        if(deviceList.size() == 0)
            return;
        mContext = context;
        mListener = listener;
        mWorkWebThread = new HandlerThread("Web Thread");
        mWorkWebThread.start();
        mWorkWebHandler = new Handler(mWorkWebThread.getLooper());
        mDeviceList = deviceList;
        // mHandler already exists here because field initializers run before the constructor body,
        // so it is bound to the looper of the thread calling the constructor.
        mHandler.sendEmptyMessageDelayed(MSG_START_CHECK_DEVICE_VEYESERVER,2000);
    }

    /**
     * Asks for up to two running tasks but reads only the first, returning true when that task's
     * top activity is VIAMainActivity.
     */
    public static boolean isTopActivity(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(2);
        ComponentName cn = runningTaskInfos.get(0).topActivity;
        if((cn != null) && (VIAMainActivity.class.getName().equals(cn.getClassName()))){
            return true;
        }else{
            return false;
        }
    }

    private void setBatteryLow(boolean bLow){
        mBatteryLow = bLow;
    }

    /**
     * Returns 0 when the dialog is shown or one is already showing, -2 when VIAMainActivity is not
     * on top, and -1 when the message carries no device result.
     */
    private int showUpgradeDialog(Message msg){

        // An open dialog counts as success (0), so the handler does not call destory() for a
        // repeated message.
        if((mUpgradeCheckedDlg != null)&&(mUpgradeCheckedDlg.isShowing())){
            return 0;
        }

        if(!isTopActivity(mContext))
            return -2;
        if(msg.obj == null)
            return -1;
        if(mBatteryLow){
            Log.d(TAG,"Battery too low , upgrade???");
            String stateStr = mContext.getString(R.string.upgrade_battery_low);
        }
        // org.json optString returns "" for a missing key, so a missing or empty changelog becomes
        // one space in the message.
        String changelog = ((JSONObject)msg.obj).optString("changelog");
        if(changelog == null){
            changelog = " ";
        }else if(changelog.isEmpty()){
            changelog = " ";
        }

        String modulename = ((JSONObject)msg.obj).optString("devicename");
        final String deviceid = ((JSONObject)msg.obj).optString("deviceid");
        final String url = ((JSONObject)msg.obj).optString("url");
        final String url2 = ((JSONObject)msg.obj).optString("url2");
        // The last three decimal digits become the shown version: 123 gives middle 1, low 2, high
        // 3, so "1.2.3"; for 1234 the thousands digit is dropped and "2.3.4" is shown.
        final int  version = ((JSONObject)msg.obj).optInt("version");
        int firm_middle = version/100%10;
        int firm_low = version/10%10;
        int firm_high = version%10;
        String stateStr = String.valueOf(firm_middle+"."+firm_low+"."+firm_high);

        AlertDialog.Builder mUpgradeAlertDlg = new AlertDialog.Builder(mContext,2);
        mUpgradeAlertDlg.setTitle(R.string.msg_update_dlg_title);

        // Builds HTML from localized strings, the device name, the version and the changelog in a
        // white font. Html.fromHtml renders the br and font tags.
        String message = mContext.getString(R.string.msg_update_dlg_firmware)+ "<font color=#ffffff><br/><br/>"
                        +modulename+"<br/>"
                        +mContext.getString(R.string.new_version)
                        +stateStr+" "+mContext.getString(R.string.msg_upgrade_loginfo)
                        +"<br/>"+ changelog+"</font><br/>";
        mUpgradeAlertDlg.setMessage(Html.fromHtml(message));
        mUpgradeAlertDlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
                // With low battery, writes false to the mShowing field declared in the dialog's
                // superclass and sends no upgrade. Otherwise it writes true, shows a toast and
                // requests the upgrade with the device id, both URLs and the raw version number. A
                // failed reflective write is only printed.
                if (mBatteryLow)
                {
                    try {
                        Field field = dialog.getClass().getSuperclass()
                                .getDeclaredField("mShowing");
                        field.setAccessible(true);
                        field.set(dialog, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Field field = dialog.getClass().getSuperclass()
                                .getDeclaredField("mShowing");
                        field.setAccessible(true);
                        field.set(dialog, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GlobalApplication.getInstance().showToast(R.string.msg_update_preparing);
                    CloudUtil.getInstance().deviceUpgrade(deviceid, url, url2, version);
                }
            }
        });
        // Cancel only quits the worker thread. The dialog itself closes through the builder's
        // default button handling.
        mUpgradeAlertDlg.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
                destory();
            }
        });
        // Creation and show happen under the lock, so mUpgradeCheckedDlg is assigned only there.
        // Touches outside the dialog do not close it.
        synchronized (mUpgradeCheckedSyncLock) {
            mUpgradeCheckedDlg = mUpgradeAlertDlg.create();
            mUpgradeCheckedDlg.setCanceledOnTouchOutside(false);
            mUpgradeCheckedDlg.show();
        }
        return 0;
    }

    /**
     * Runs on the worker thread. It turns every device into one JSON object, sends a single
     * request, and hands the response to the callback below.
     */
    private void upgradeCheckFromVEyeServer(ArrayList<CloudDeviceInfo> deviceList){
        String language= "";
        Locale locale = mContext.getResources().getConfiguration().locale;
        language = locale.getLanguage();
        String country = locale.getCountry();
        // An empty language code from the locale is treated as English.
        if(language.isEmpty())
            language = "en";

        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            int firm_num = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONArray array = new JSONArray();
        // A JSONException while filling one device skips that device; the others are still sent.
        for(int i=0;i<deviceList.size();i++) {
            JSONObject device = new JSONObject();
            CloudDeviceInfo targetdev = deviceList.get(i);
            try {
                device.put("manufactory", targetdev.getManufacture());
                device.put("module", targetdev.getModule());
                device.put("version", targetdev.getFirmware());
                device.put("product", "VEyesBig");
                // The serial number stands in for the device name when the name is empty.
                if(targetdev.getDevicename().length() == 0)
                    device.put("devicename",targetdev.getSerialnum());
                else
                    device.put("devicename",targetdev.getDevicename());
                // isdiff is true only when the device category is exactly "panocam".
                if(targetdev.getCat().equals("panocam"))
                    device.put("isdiff",true);
                else
                    device.put("isdiff",false);
                device.put("sn", targetdev.getSerialnum());
                device.put("deviceid", targetdev.getDeviceid());
                device.put("mac",targetdev.getMacaddress());
                // Maps locale to a language code: zh with CN gives "sc", zh with TW gives "tc",
                // any other zh gives "sc", and anything else gives "en".
                if(language.contains("zh")) {
                    if (country.toUpperCase().contains("CN") )
                        device.put("language", "sc");
                    else if(country.toUpperCase().contains("TW") )
                        device.put("language", "tc");
                    else
                        device.put("language", "sc");
                }
                else
                    device.put("language", "en");
                array.put(device);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject body = new JSONObject();
        try {
            body.put("devices", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request is "deviceupgrade" followed by the body JSON, sent as the d query parameter,
        // for example ?d=deviceupgrade{"devices":[...]}. The base URI comes from the
        // privaria.firmware.api system property when that property is set.
        String urlString = "deviceupgrade";
        urlString = urlString+body.toString();
        String uri = System.getProperty("privaria.firmware.api", "https://iot-api.firmware.example/admin/api/");
        if(APPChannelManager.gBDebugFlagSwitch)
            Log.d(TAG, "url:" + uri);
        if(APPChannelManager.gBDebugFlagSwitch)
            Log.d(TAG, "body:" + urlString);
        try {
            HttpRequestManager.instance().requestHttps(uri + "?d=" + urlString, new HttpRequestManager.OnHttpResponseListener() {
                @Override
                public void onHttpResponse(String s) {
                    // A null response is logged as an error. Otherwise only a ret of 0 leads to
                    // reading the devices array.
                    if (s != null) {
                        if(APPChannelManager.gBDebugFlagSwitch)
                            Log.d(TAG, "VEyes check device body return ="+s);
                        try {
                            JSONObject retJson = new JSONObject(s);
                            if (retJson.optInt("ret") == 0) {
                                JSONArray resultArray = retJson.getJSONArray("devices");
                                for (int i = 0; i < resultArray.length(); i++) {
                                    JSONObject result = resultArray.getJSONObject(i);
                                    boolean canupgrade = result.optBoolean("canupgrade");
                                    // The listener receives each device result in order, up to and
                                    // including the first one with canupgrade true.
                                    if (mListener != null)
                                        mListener.onFinish(canupgrade, result);
                                    if (canupgrade) {
                                        Message msg = new Message();
                                        msg.what = MSG_SHOW_UPGRADE_DIALOG;
                                        msg.obj = result;
                                        Log.d(TAG,"firmware upgrade checked to show dialog");
                                        // Clearing pending dialog messages before sending leaves
                                        // at most one queued. The break means only the first
                                        // upgradable device gets a dialog.
                                        mHandler.removeMessages(MSG_SHOW_UPGRADE_DIALOG);
                                        mHandler.sendMessageDelayed(msg,1000);
                                        break;
                                    }
                                }
                            }
                        }catch (Exception e){
                            Log.e(TAG,e.getMessage());
                        }
                    }else
                        Log.d(TAG,"VEyes check device body return error");
                    // Runs after every response, successful or not, quitting the worker thread.
                    // The dialog is shown later on mHandler, so it does not need the worker.
                    destory();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The check is posted to the worker thread. The server request runs only when the active
     * network is connected. If no ConnectivityManager is available, the worker is quit. A
     * disconnected network ends here without a request.
     */
    private void upgradeCheckNetwork(){
        mWorkWebHandler.post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                        if(info!=null&&info.getState() == NetworkInfo.State.CONNECTED) {
                            upgradeCheckFromVEyeServer(mDeviceList);
                        }
                }else{
                    Log.d(TAG,"Error: network connectivity");
                    destory();
                }
            }});
    }

    public void destory(){
        Log.d(TAG,"destory()");
        // The null check covers the constructor's early return on an empty list, where no thread
        // was started.
        if(mWorkWebThread != null)
            mWorkWebThread.quit();
    }


    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_SHOW_UPGRADE_DIALOG:
                    // Drops any duplicate dialog messages before handling this one.
                    mHandler.removeMessages(MSG_SHOW_UPGRADE_DIALOG);
                    int result = showUpgradeDialog(msg);
                    // Of the codes showUpgradeDialog returns, only -1 (no device result) leads to
                    // destory().
                    if((result != -3)&&(result != -2)&&(result != 0)) {
                        destory();
                    }
                break;
                case MSG_START_CHECK_DEVICE_VEYESERVER:
                    // Removing pending start messages keeps a single network check per trigger.
                    mHandler.removeMessages(MSG_START_CHECK_DEVICE_VEYESERVER);
                    upgradeCheckNetwork();
                break;
            }
        }
    };


    /**
     * Receives each device's canupgrade flag and its raw result object from the server response.
     */
    public interface UMListener {
        /**
         * Callback when update check finished
         *
         * @param canupgrade Indicates if there is any update
         * @param result Update info
         */
        public void onFinish(boolean canupgrade, JSONObject result);
    }
}
