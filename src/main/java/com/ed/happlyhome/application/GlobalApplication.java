/*
 * Runs once per process as the Android Application: it installs MultiDex, starts a fixed series of
 * SDK singletons, picks the push channel type from Play services availability and device maker,
 * and creates the notification channels. A static self-reference lets the static toast and
 * foreground helpers reach the running instance. Activities registered through setActivity are
 * kept in a list so that logout can finish them all and then open the login screen. Once startMQTT
 * has been called, each MQTT message is parsed into a PushEntity and posted as a CloudEvent on the
 * default EventBus. Other code reads and writes the public fields user, mainActivity, entity and
 * devEntity as shared session state.
 */
package com.ed.happlyhome.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.multidex.MultiDex;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.activity.LoginActivity;
import com.ed.happlyhome.activity.MainActivity;
import com.ed.happlyhome.activity.NotifiActivity;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.entity.DeviceTypeEntity;
import com.ed.happlyhome.entity.PushEntity;
import com.ed.happlyhome.entity.UserInfoEntity;
import com.ed.happlyhome.interfaces.MqttNotifiInterfaces;
import com.ed.happlyhome.mqtt.MqttClients;
import com.ed.happlyhome.service.BackgroundService;
import com.ed.happlyhome.utils.SharedPreferencesUtils;
import com.ed.happlyhome.utils.SystemUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.cloud.PriorityThreadPool;
import com.privaria.common.ThumbnailCacheManager;
import com.privaria.utils.APPChannelManager;
import com.privaria.utils.RomUtils;
import com.privaria.utils.SoundPoolUtil;
import com.privaria.utils.weixin.WXManager;
import com.privaria.widget.VEyesToast;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import welberia.com.general.privaria.Config;
import welberia.com.general.privaria.InitWelbeRia;

/**
 * @Detail：项目全局配置类
 */
public class GlobalApplication extends Application {
    public final String TAG = "GlobalApplication";
    /**
     * Assigned in onCreate, so it is null until then; getInstance and the foreground-checking
     * toast overloads need onCreate to have run.
     */
    private static GlobalApplication instance;
    /**
     * Created in initVIA; until then every showToast overload shows nothing.
     */
    public static VEyesToast sVEyesToast;

    public Context mContext;
    /**
     * Cleared by exitLogin together with the persisted "user" entry.
     */
    public UserInfoEntity user = null;
    /**
     * exitLogin finishes this separately from atyList, so it is closed even if it was never passed
     * to setActivity.
     */
    public MainActivity mainActivity = null;
    public DeviceTypeEntity entity = null;
    /**
     * Holds only activities passed to setActivity; entries leave the list only through the
     * closeActivity methods, not when an activity finishes on its own.
     */
    private List<Activity> atyList = new ArrayList<>();
    private InitWelbeRia initWelbeRia = null;
    public DeviceEntity devEntity = null;

    /**
     * MultiDex 初始化
     *
     * @param newBase context
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // This must run in attachBaseContext, before onCreate, so that classes in secondary dex
        // files can load before any initialisation touches them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initVIA so that anything reached during initialisation can already call
        // getInstance.
        instance = this;
        initVIA();
        registerPush();
        // Computed after initVIA, so during initialisation the field still reads its default of
        // false.
        simplifiedChinese = SystemUtils.isSimplifiedChinese(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes; on real devices the process is
        // killed without it, so this cleanup cannot be relied on there.
        if (initWelbeRia != null)
            initWelbeRia.onTerminate();
    }

    public boolean simplifiedChinese = false;

    private void initVIA() {
        mContext = getApplicationContext();
        sVEyesToast = new VEyesToast(this);
        initWelbeRia = new InitWelbeRia(this);
        initWelbeRia.initVIA();

        new APPChannelManager(this);

        ThumbnailCacheManager.initialize(this);
        //初始化业务层的环境配置
        Config.init(this);
        //初始化CloudUtil的环境配置
        CloudUtil.create(this);
        CloudConfig.initialize(this);

        SoundPoolUtil.init(this);

        PriorityThreadPool.initialize(this);

        WXManager.initialize(this);
        // Sets InitWelbeRia.mPushType, after initWelbeRia.initVIA() has already run.
        initPushInApplication();

        // Runs on every start; creating a channel whose id already exists does not change its
        // importance once it exists, so changed importance values only affect fresh installs.
        createNotifyChannel();
    }


    /**
     * Reached only through createNotifyChannel's SDK_INT check, because NotificationChannel does
     * not exist below Android O.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void makeChannel(String channelId, String channelName, int importance) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
    }

    private void createNotifyChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notifications must name one of these ids to use the channel; HIGH allows heads-up
            // display for alarms, while LOW posts the recommendation channel without sound.
            makeChannel("vpaihome_event_alarm", getString(R.string.notify_channelname_alarm), NotificationManager.IMPORTANCE_HIGH);
            makeChannel("vpaihome_event_private_letter", getString(R.string.notify_channelname_private_letter), NotificationManager.IMPORTANCE_DEFAULT);
            makeChannel("vpaihome_event_recommand", getString(R.string.notify_channelname_recommand), NotificationManager.IMPORTANCE_LOW);
        }
    }

    /**
     * 设置activity
     */
    public void setActivity(Activity activity) {
        // Finishing activities are skipped; registering the same activity twice adds it twice, and
        // closeActivity(Activity) removes every copy.
        if (activity != null && activity.isFinishing() == false) {
            this.atyList.add(activity);
        }
    }

    /**
     * 关闭所有activity
     */
    public void closeActivity() {
        // finish only asks each activity to close; the list is cleared afterwards so the next
        // session starts empty.
        for (Activity aty : atyList) {
            aty.finish();
        }
        this.atyList.clear();
    }

    /**
     * 关闭指定的activity
     *
     * @param a
     */
    public void closeActivity(Activity a) {
        if (a == null) {
            return;
        }
        // Removal goes through the iterator so the list can shrink mid-traversal without a
        // ConcurrentModificationException; matching is by reference, and the loop does not stop at
        // the first match.
        Iterator<Activity> iterator = atyList.iterator();
        while (iterator.hasNext()) {
            Activity aty = iterator.next();
            if (aty == a) {
                aty.finish();
                iterator.remove();
            }
        }
    }

    /**
     * 注册MQTT通知回调
     */
    public void startMQTT() {
        // Nothing in onCreate calls startMQTT; until it runs, no MQTT data reaches realTimeData.
        MqttNotifiInterfaces notifiInterfaces = new MqttNotifiInterfaces() {
            @Override
            public void notifi(String data) {
                realTimeData(data);
            }
        };
        MqttClients.setMqttClient(notifiInterfaces);
    }

    /**
     * 实时数据
     */
    private void realTimeData(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // A JSON literal null parses to null and is dropped by the check below; fastjson throws on
        // malformed text, and nothing here catches it.
        PushEntity pushEntity = JSON.parseObject(data, PushEntity.class);
        if (pushEntity == null) {
            return;
        }
        CloudEvent cloudEvent = null;
        // Type 1 becomes event 1001, 2 becomes 1000 and 3 becomes 1002 plus the OTHER_OPRR broadcast the
        // infrared and lock screens wait for. Any other type is dropped
        // and nothing is posted.
        switch (pushEntity.getType()) {
            case 1:
                cloudEvent = new CloudEvent(CloudEvent.DEVICE_TYPE_WIFI);
                break;
            case 2:
                cloudEvent = new CloudEvent(CloudEvent.DEVICE_TYPE_ZIGBEE);
                break;
            case 3:
                cloudEvent = new CloudEvent(CloudEvent.DEVICE_TYPE_INFRARED);
                // setPackage keeps the broadcast inside this app; the entity goes as an extra, so
                // PushEntity must be a type that putExtra accepts.
                sendBroadcast(new Intent("mqtt.broadcast.device.OTHER_OPRR").setPackage(getPackageName()).putExtra("entity", pushEntity));
                break;
        }
        if (cloudEvent != null) {
            cloudEvent.setData(pushEntity);
            // With EventBus's default thread mode, subscribers run on the thread that called
            // notifi, which MqttClients decides.
            EventBus.getDefault().post(cloudEvent);
        }
    }

    /**
     * APP 退出
     */
    public void exitApp() {
        // Ends the whole process, including services; activities are not finished first, so their
        // onDestroy callbacks are not delivered.
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 退出登录
     */
    public void exitLogin() {
        user = null;
        // Clearing the stored copy as well as the field keeps the next launch from finding the old
        // user.
        SharedPreferencesUtils.saveObject(GlobalApplication.this, "user", null);
        closeActivity();
        if (mainActivity != null)
            mainActivity.finish();
        Intent intent = new Intent(GlobalApplication.this, LoginActivity.class);
        // Required because startActivity is called on the Application context, not an Activity;
        // without it Android throws when starting the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Android UI Toast 消息
     *
     * @param id
     */
    public static void showToast(int id) {
        if (sVEyesToast != null) {
            sVEyesToast.show(id);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void showToast(int id, boolean ifInForeground) {
        if (sVEyesToast != null) {
            // With ifInForeground false the toast always shows; with true it needs the process
            // importance to be FOREGROUND, so a paused app only logs the message.
            if (!ifInForeground || isRunningForeground(instance)) {
                sVEyesToast.show(id);
                return;
            }
        }
        Log.e("VEyesApplication", "showToast ignored as " + (sVEyesToast == null ? "NULL object" : "NOT in foreground"));
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void showToast(int id, String targetActivityName) {
        showToast(id, targetActivityName, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void showToast(int id, String targetActivityName, int length) {
        if (sVEyesToast != null) {
            // An empty name shows the toast without checking; otherwise the named activity must be
            // the top activity and the process must be in the foreground.
            if (TextUtils.isEmpty(targetActivityName) || isRunningForeground(instance, targetActivityName)) {
                sVEyesToast.show(id, length);
                return;
            }
        }
        Log.e("VEyesApplication", "showToast ignored as " + (sVEyesToast == null ? "NULL object" : "activity [" + targetActivityName + "] not in foreground"));
    }


    /**
     * Android UI Toast 消息
     *
     * @param msg
     */
    public static void showToast(String msg) {
        if (sVEyesToast != null) {
            sVEyesToast.show(msg);
        }
    }

    /**
     * Returns true when this app's process is neither FOREGROUND nor VISIBLE, or when the keyguard
     * is restricting input. For example, a VISIBLE process on an unlocked screen gives false. If
     * no process matches the package name, it also returns false.
     */
    public static boolean isRunningBackground(final Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (final ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
            if (appProcess.processName.equals(context.getPackageName())) {
                boolean appPro = appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                boolean locked = mKeyguardManager.inKeyguardRestrictedInputMode();
                if (appPro || locked)
                    return true;
                else {
                    return false;
                }
            }
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static boolean isRunningForeground(Context context) {
        // 取本进程的前台状态
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills info for the calling process only, so the context argument is not
        // consulted.
        ActivityManager.getMyMemoryState(info);

        // Only FOREGROUND counts; a VISIBLE process gives false here, whereas isRunningBackground
        // does not treat VISIBLE as background.
        boolean ifRunning = info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

        return ifRunning;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static boolean isRunningForeground(Context context, String activityName) {
        ActivityManager activityManager
                = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        // Since Android 5, getRunningTasks returns only the caller's own tasks, so this is the top
        // task of this app.
        ActivityManager.RunningTaskInfo info = activityManager.getRunningTasks(1).get(0);
        ComponentName componentName = info.topActivity;
        // The name is compared with the full class name, so
        // "com.ed.happlyhome.activity.MainActivity" matches and "MainActivity" does not; a null
        // name gives false.
        boolean iftargetRunning = (activityName != null && activityName.equals(componentName.getClassName()) && isRunningForeground(context));

        if(!iftargetRunning)
            Log.e("VEyesApplication", "RunningForeground: " + info.topActivity.getClassName());
        return iftargetRunning;
    }


    /**
     * Returns null if called before onCreate has assigned instance.
     */
    public static GlobalApplication getInstance() {
        return instance;
    }

    public boolean isGooglePlayServiceAvailable() {
        GoogleApiAvailability mGoogleApiAvailability = GoogleApiAvailability.getInstance();
        int status = mGoogleApiAvailability.isGooglePlayServicesAvailable(this);
        System.out.println("isGooglePlayServiceAvailable  status: " + status);
        // Only SUCCESS counts; any other ConnectionResult code, such as one asking for a Play
        // services update, gives false.
        if (status == ConnectionResult.SUCCESS) {
            System.out.println("GooglePlayServicesUtil service is available.");
            return true;
        }
        System.out.println("GooglePlayServicesUtil service is NOT available.");
        return false;
    }

    private void initPushInApplication() {
        System.out.println("开始判断google服务是否开启");
        boolean isGoogleAvailable = isGooglePlayServiceAvailable();
        System.out.println("判断结束, isGooglePlayServiceAvailable:" + isGoogleAvailable);
        // Without Play services this leaves mPushType unchanged; the maker checks below then read
        // whatever value it already holds.
        if (isGoogleAvailable) {
            InitWelbeRia.mPushType = InitWelbeRia.PushType.FCM_PUSH;
        }
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        System.out.println("brand: " + brand + " ,...carrier: " + manufacturer);
        if (manufacturer.equalsIgnoreCase("xiaomi")) {
            // When Google services are absent this relies on InitWelbeRia.mPushType already holding a
            // value, otherwise equals would throw. On a Xiaomi device with Play services the
            // result is MI_OR_FCM_PUSH and initMi is not called; without them it is MI_PUSH and Mi
            // registration runs.
            if (InitWelbeRia.mPushType.equals(InitWelbeRia.PushType.FCM_PUSH)) {
                InitWelbeRia.mPushType = InitWelbeRia.PushType.MI_OR_FCM_PUSH;
            } else {
                initMi();
                InitWelbeRia.mPushType = InitWelbeRia.PushType.MI_PUSH;
            }
        }
        // These maker checks are independent ifs, each comparing case-insensitively or through
        // RomUtils. If more than one matched, a later check would see the combined value, which no
        // longer equals FCM_PUSH, and would set its maker-only type.
        if (manufacturer.equalsIgnoreCase("huawei")) {
            if (InitWelbeRia.mPushType.equals(InitWelbeRia.PushType.FCM_PUSH)) {
                InitWelbeRia.mPushType = InitWelbeRia.PushType.HMS_OR_FCM_PUSH;
            } else {
                InitWelbeRia.mPushType = InitWelbeRia.PushType.HMS_PUSH;
            }
            // Unlike Mi registration, initHMS is called in both branches, with or without Play
            // services.
            initHMS();
        }
        if (RomUtils.isOppo()) {
            System.out.println("isOppo == ");
            if (InitWelbeRia.mPushType.equals(InitWelbeRia.PushType.FCM_PUSH)) {
                InitWelbeRia.mPushType = InitWelbeRia.PushType.OPPO_OR_FCM_PUSH;
            } else {
                InitWelbeRia.mPushType = InitWelbeRia.PushType.OPPO_PUSH;
            }
        }
        if (RomUtils.isVivo()) {
            if (InitWelbeRia.mPushType.equals(InitWelbeRia.PushType.FCM_PUSH)) {
                InitWelbeRia.mPushType = InitWelbeRia.PushType.VIVO_OR_FCM_PUSH;
            } else {
                InitWelbeRia.mPushType = InitWelbeRia.PushType.VIVO_PUSH;
            }
        }



    }

    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String data = (String) msg.obj;
                    Intent intent = new Intent(instance, NotifiActivity.class);
                    intent.putExtra("data", data);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    instance.startActivity(intent);
                    break;
                case 1:
                    String token = (String) msg.obj;
                    break;
            }
        }
    };

    private void initHMS() {
    }

    private void initMi() {
        //小米推送
        if (shouldInit()) {
            MiPushClient.registerPush(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        }

    }

    /**
     * 判断当前进程是否主进程
     */
    private boolean shouldInit() {
        // Returns true only when a running process has this pid and a name equal to the package
        // name. A secondary process such as "<package>:remote" gets false, so Mi registration is
        // skipped there.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void registerPush() {
    }

    //开启后台服务
    private void startServer() {
        startService(new Intent(this, BackgroundService.class));
    }

    //关闭后台服务
    private void stopServer() {
        stopService(new Intent(this, BackgroundService.class));
    }
}
