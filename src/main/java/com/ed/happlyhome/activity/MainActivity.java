/*
 * Runs the home screen. A bottom radio group switches between a device fragment, a scene fragment
 * and, for simplified Chinese only, a shop fragment. A side drawer shows the signed-in user's
 * avatar and contact details and links to other screens. Setup starts in getLayoutId, which starts
 * MQTT and registers with EventBus, and continues in initView, which builds the fragments, fills
 * the drawer, logs into the cloud service, asks for storage permissions and starts crash
 * reporting, logging and push. Cloud events arrive on the main thread and raise doorbell or tamper
 * screens, refresh the profile or force a logout; onDestroy undoes the setup.
 */
package com.ed.happlyhome.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.entity.UserInfoEntity;
import com.ed.happlyhome.fragment.DeviceManagerFragment;
import com.ed.happlyhome.fragment.MallsFragment;
import com.ed.happlyhome.fragment.SceneFragment;
import com.ed.happlyhome.utils.PushHelper;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.bugly.crashreport.CrashReport;
import com.privaria.CrashHandler;
import com.privaria.camera.DoorRingActivity;
import com.privaria.camera.PreviewActivity;
import com.privaria.camera.TamperAlertActivity;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudMsgInfo;
import com.privaria.cloud.CloudUtil;
import com.privaria.utils.APPChannelManager;
import com.privaria.utils.DateTimeUtils;
import com.privaria.utils.LogcatManager;
import com.privaria.utils.OnlineUpgradeManager;
import com.privaria.utils.Utils;
import com.privaria.widget.dialogs.CustomDialog;
import com.widgetlibrary.imageView.CircleImageView;
import com.widgetlibrary.toast.T;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welberia.com.general.privaria.Config;

/**
 * 主页面 有设备 场景 商城
 */

public class MainActivity extends BaseActivity{

    @BindView(R.id.rg_group)
    RadioGroup rgroup;
    @BindView(R.id.main_drawer_layout)
    DrawerLayout dLayout;
    @BindView(R.id.rl_content)
    RelativeLayout rlContent;
    @BindView(R.id.tv_exit)
    TextView tvExit;
    @BindView(R.id.tv_set)
    TextView tvSet;
    @BindView(R.id.civ_img)
    CircleImageView civImg;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.rl_notice)
    RelativeLayout rlNotice;
    @BindView(R.id.rl_authorization)
    RelativeLayout rlAuthorization;
    @BindView(R.id.rl_share)
    RelativeLayout rlShare;
    @BindView(R.id.rl_orders)
    RelativeLayout rlOrders;
    @BindView(R.id.rl_addr)
    RelativeLayout rlAddr;
    @BindView(R.id.img_protruding)
    ImageView imgProtruding;
    @BindView(R.id.rb_shop)
    RadioButton rbShop;

    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast.
     */
    private long exitTime = 0;
    private DeviceManagerFragment dmFragment;//设备管理
    private SceneFragment sFragment;//场景
    private MallsFragment mFragment;//商店

    /**
     * The fragment now shown in fl_container. switchFragment hides it before showing another, so
     * it must always name a fragment that has already been added.
     */
    private Fragment tmpFragment;
    /**
     * Read by exit(): only the value 3 lets the back key first step back inside the shop web view.
     */
    private int isShowPage = 1;//1:device 2:scene 3:shop
    private UserInfoEntity userInfo = null;

    private final static String APPID_BUGLY_VEYES = "YOUR_BUGLY_APP_ID";
    public static final String ACTION_MSG_ALERTS = "android.intent.action.MSG.Alerts";
    private static final String ACTION_MAIN_HANDLED = "android.intent.action.MAIN.handled";

    /**
     * Created in initVia; onDestroy checks it for null before calling exitPush.
     */
    private PushHelper helper = null;


    @Override
    protected int getLayoutId() {
        // These run as part of the layout lookup, so MQTT starts and this activity is subscribed
        // to EventBus before any view setup; onDestroy unregisters it.
        GlobalApplication.getInstance().startMQTT();
        EventBus.getDefault().register(this);//添加订阅者
        return R.layout.activity_main_oper;
    }

    @Override
    protected void initView() {
        dmFragment = new DeviceManagerFragment();
        sFragment = new SceneFragment();
        // Outside simplified Chinese, mFragment stays null and the shop tab and its raised button
        // are hidden. switchFragment ignores a null target.
        if(GlobalApplication.getInstance().simplifiedChinese){
            mFragment = new MallsFragment();
        }else{
            rbShop.setVisibility(View.GONE);
            imgProtruding.setVisibility(View.GONE);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.fl_container, dmFragment);
        transaction.commit();
        // The device fragment is added and recorded as current before the listener is attached.
        // Checking rb_device next therefore finds it already current and adds no second copy.
        tmpFragment = dmFragment;
        rgroup.setOnCheckedChangeListener(checkListener);
        rgroup.check(R.id.rb_device);
        initData();
        // 重新启动后引导获取相应权限
        loginVia();
        // Storage permission is requested only if either read or write is missing;
        // requestEachRxPermission reports each denial.
        boolean writeExternalStorage =
                Utils.isAppliedPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean readExternalStorage =
                Utils.isAppliedPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!writeExternalStorage || !readExternalStorage) {
            requestEachRxPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // initVia does not wait for the permission results, because requestEach reports them
        // later.
        initVia();
        // The application registers this activity as its main activity only after every setup step
        // above has run.
        GlobalApplication.getInstance().mainActivity = this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_exit:
                finish();
                break;
            case R.id.tv_set:
                pageSwitch(SettingActivity.class, null, false);
                break;
            case R.id.civ_img:
                pageSwitch(UserInfoActivity.class, null, false);
                break;
            case R.id.rl_notice:
                pageSwitch(MessageActivity.class, null, false);
                break;
            case R.id.rl_authorization:
                pageSwitch(AuthorizationActivity.class, null, false);
                break;
            case R.id.rl_share:
                pageSwitch(FamilyShareActivity.class, null, false);
                break;
            case R.id.rl_orders:
                // The orders and address pages both open LoadWebActivity, which receives its
                // target page under the "url" key.
                Bundle otData = new Bundle();
                otData.putString("url", GlobalConfig.SHOP_ORDERS);
                pageSwitch(LoadWebActivity.class, otData, false);
                break;
            case R.id.rl_addr:
                Bundle adddata = new Bundle();
                adddata.putString("url", GlobalConfig.SHOP_ADDRESS);
                pageSwitch(LoadWebActivity.class, adddata, false);
                break;
            case R.id.img_protruding:
                // Checking rb_shop fires checkListener, which also sets isShowPage to 3 and
                // switches to the shop fragment.
                isShowPage = 3;
                rgroup.check(R.id.rb_shop);
                imgProtruding.setImageResource(R.drawable.icon_found_p);
                break;
        }
    }

    private void initData(){
        tvExit.setOnClickListener(this);
        tvSet.setOnClickListener(this);
        civImg.setOnClickListener(this);
        rlNotice.setOnClickListener(this);
        rlAuthorization.setOnClickListener(this);
        rlShare.setOnClickListener(this);
        rlOrders.setOnClickListener(this);
        rlAddr.setOnClickListener(this);
        imgProtruding.setOnClickListener(this);
        if(GlobalApplication.getInstance().user != null){
            userInfo = GlobalApplication.getInstance().user;
            if(userInfo != null){
                // The avatar address is the user's base URL joined directly to the image path. The
                // head icon shows while loading and if loading fails.
                String url =  userInfo.getUrl() + userInfo.getImg();
                Picasso.get().load(url).placeholder(R.drawable.icon_head).error(R.drawable.icon_head).into(civImg);
                tvNickname.setText(userInfo.getNickname());
                String phone = userInfo.getMphone();
                String email = userInfo.getEmail();
                if(!TextUtils.isEmpty(phone)){
                    tvPhone.setText(phone);
                }else {
                    if(!TextUtils.isEmpty(email)){
                        tvPhone.setText(email);
                    }
                }
            }
        }
    }

    /**
     * Maps each tab to its isShowPage value, the fragment to show and the raised button's icon,
     * which is highlighted only for the shop tab.
     */
    private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId){
                case R.id.rb_device://设备管理页面
                    isShowPage = 1;
                    switchFragment(dmFragment);
                    imgProtruding.setImageResource(R.drawable.icon_found_n);
                    break;
                case R.id.rb_scene://场景管理页面
                    isShowPage = 2;
                    switchFragment(sFragment);
                    imgProtruding.setImageResource(R.drawable.icon_found_n);
                    break;
                case R.id.rb_shop://商城页面
                    isShowPage = 3;
                    switchFragment(mFragment);
                    imgProtruding.setImageResource(R.drawable.icon_found_p);
                    break;
            }
        }
    } ;


    // 应用创建目录
    private void initDir() {
        // Creates the app directory tree if it is missing, then an empty via.nomedia file inside
        // it. A failure to create the file is only printed.
        File f = new File(Config.WELBERIA_PATH);
        if (!f.exists()) {
            f.mkdirs();
        }

        File noMeida = new File(f, "via.nomedia");
        if (!noMeida.exists()) {
            try {
                noMeida.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initVia(){
        // 异常捕捉
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);

        // The crash server is a setting (system property bugly.server); runs point it at this machine.
        if (System.getProperty("bugly.server") != null)
            CrashReport.setServerUrl(System.getProperty("bugly.server"));
        // Crash reports are sent under APPID_BUGLY_VEYES, and the last argument turns off the
        // library's debug mode.
        CrashReport.initCrashReport(getApplicationContext(), APPID_BUGLY_VEYES, false);

        // 创建配置文件存储目录
        initDir();

        // 启动logcat日志捕捉
        if (APPChannelManager.gBDebugFlagSwitch) {
            // Logcat is written to a file only when the debug flag is on, and then unless the
            // enable_logcat preference has been set to false.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            if (preferences.getBoolean("enable_logcat", true)) {
                LogcatManager.getInstance().startLogcatToFile(this);
            }
        }
        // 启动推送
        helper = new PushHelper(getApplicationContext());
        // Push is set up with this activity as its context; onDestroy closes it with exitPush.
        helper.initPush(this);
    }

    /**
     * Builds the cloud login user from the account, saves it and logs in with it; with no
     * signed-in user nothing happens. For the account alice, the unionid becomes ID:EM_alice.
     */
    private void loginVia(){
        if (GlobalApplication.getInstance().user == null) {
            return;
        }
        String unionid = "ID:EM_" + GlobalApplication.getInstance().user.getAccount();
        CloudConfig.LoginUser loginUser = CloudConfig.curUser();
        loginUser.appname = "edoai";
        loginUser.nickname = GlobalApplication.getInstance().user.getAccount();
        loginUser.unionid = unionid;
        loginUser.save();
        CloudUtil.getInstance().userLogin(loginUser, null, null, null,
                0L, 0L, true);
    }



    /**
     * requestEach emits one result per permission, so denying both storage permissions shows the
     * toast twice. A denial with "don't ask again" clears the rationale flag and shows no toast.
     */
    private void requestEachRxPermission(String... permissions) {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(@NonNull Permission permission) throws Exception {
                        if (!permission.granted && permission.shouldShowRequestPermissionRationale) {
                            // 权限拒绝
                            if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    || permission.name.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                GlobalApplication.getInstance().showToast(R.string.please_open_storage_permission);
                            }
                        }
                    }
                });

    }

    /**
     * Fragments are hidden rather than replaced, so each keeps its state. A fragment is added on
     * first use and only shown after that; choosing the current fragment or a null one does
     * nothing.
     */
    private void switchFragment(Fragment targetFragment){
        if (targetFragment == null)
            return;
        if (tmpFragment != targetFragment) {
            if (!targetFragment.isAdded()){
                getFragmentManager().beginTransaction().hide(tmpFragment).add(R.id.fl_container, targetFragment).commit();
            }  else {
                getFragmentManager().beginTransaction().hide(tmpFragment).show(targetFragment).commit();
            }
            tmpFragment = targetFragment;
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the setup: closes the activity in the application, ends the EventBus subscription
        // taken in getLayoutId, stops logcat capture, releases the upgrade manager and stops push
        // if it was started.
        super.onDestroy();
        GlobalApplication.getInstance().closeActivity();
        EventBus.getDefault().unregister(this);
        LogcatManager.getInstance().stopLogcatToFile();
        OnlineUpgradeManager.destory();
        if (null != helper) {
            helper.exitPush();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is skipped for the back key. exit() instead decides whether to step back
        // in the shop page, show the warning or quit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // On the shop tab, a web view with history goes back one page and leaves the exit timer
        // untouched.
        if(isShowPage == 3){
            if(mFragment != null && mFragment.getWebView() != null){
                if (mFragment.getWebView().canGoBack()){
                    mFragment.getWebView().goBack();
                    return;
                }
            }
        }
        // Two back presses within 2000 ms quit the app. A press at 10000 ms shows the toast and
        // stores 10000; a press at 11500 ms differs by 1500 and ends the process.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            T.show(getApplicationContext(), getString(R.string.exit_app), 0);
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event != null) {
            if (event.getType() == CloudEvent.MSGLIST_TYPE) {
                int count = event.getMsgList().size();
                // The whole batch is stored before any alert is shown, so it is kept even when a
                // message is skipped.
                CloudConfig.getMsgStorage().insertMsginfo(event.getMsgList());
                for (int i = 0; i < count; i++) {
                    CloudMsgInfo.MsgContent msg = event.getMsgList().get(i);
                    if (msg.getType().equals("event_battery")) {

                    }
                    // 处理消息进行的通知
                    long timediff = Math.abs(System.currentTimeMillis() / 1000 - msg.getTime());
                    // Message times are in seconds, so a doorbell counts only within 60 s either
                    // side of now. With now at 1000, time 950 gives 50 and rings, while time 900
                    // gives 100 and is ignored.
                    if (msg.getType().equals("event_doorbell") && timediff < 60) {
                        // 来自门锁的门铃消息
                        CloudDeviceInfo devicePre = PreviewActivity.sPreviewDevice;
                        // With a live preview open, PreviewActivity is told whether the ring comes
                        // from its own device. A ring from that device skips the DoorRingActivity
                        // screen and, for the first message, the tamper check too.
                        if (devicePre != null) {
                            boolean prevDevice = devicePre.deviceid.equals(msg.deviceid);
                            PreviewActivity.onBellRing(prevDevice);
                            // This skips only the current message; later messages in the same
                            // batch are still handled.
                            if (prevDevice) {
                                continue;
                            }
                        }
                        Intent intent = new Intent(this, DoorRingActivity.class);
                        intent.putExtra("key_door_data", msg);
                        try {
                            // Start failures are only printed, so one message that can't open its
                            // screen does not stop the rest of the batch.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Only the first message in a batch can raise the tamper alert. An unknown
                    // device gives an empty name, and the alert text puts time, name and title on
                    // three lines.
                    if (i == 0) {
                        if (msg.getType().equals("event_tamper")) {
                            // 门锁撬匙alert
                            CloudDeviceInfo tamperDevice = CloudConfig.getCloudStorage()
                                    .getDeviceinfoFromMacDeviceid(msg.getDeviceid());
                            String name = tamperDevice != null ? tamperDevice.getDevicename() : "";
                            String timeStr = DateTimeUtils.getTime(msg.getTime() * 1000L)
                                    + "\n" + name + "\n"
                                    + getString(R.string.tamper_alarm_push_title);
                            Intent intent = new Intent(this, TamperAlertActivity.class);
                            intent.putExtra("key_tamper_time",
                                    timeStr);
                            intent.putExtra("key_tamper_device", msg.getDeviceid());
                            startActivity(intent);
                        }
                    }
                }
            }else if(event.getType() == CloudEvent.USER_INFO){//刷新头像和昵称
                // Reloads the avatar and nickname from the application's current user after a
                // profile change.
                userInfo = GlobalApplication.getInstance().user;
                String url =  userInfo.getUrl() + userInfo.getImg();
                Picasso.get().load(url).placeholder(R.drawable.icon_head).error(R.drawable.icon_head).into(civImg);
                tvNickname.setText(GlobalApplication.getInstance().user.getNickname());
            }else if(event.getType() == CloudEvent.DUPLICATE_LOGIN_TYPE){//账户复用
                // A LOGOUT event is posted at once. The dialog can't be dismissed by touching
                // outside it, and its OK button logs out of both the cloud service and the app.
                EventBus.getDefault().post(new CloudEvent(CloudEvent.LOGOUT_TYPE));
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(android.R.string.dialog_alert_title);
                builder.setMessage(R.string.msg_duplicate_login);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CloudUtil.getInstance().userLogout();
                        GlobalApplication.getInstance().exitLogin();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    /**
     * 打开左边抽屉
     */
    public void openLeftLayout(){
        // Toggles the drawer: closes it if open, otherwise opens it. Does nothing when the drawer
        // view is not bound.
        if(dLayout == null){
            return;
        }
        if(dLayout.isDrawerOpen(rlContent)){
            dLayout.closeDrawer(rlContent);
        }else {
            dLayout.openDrawer(rlContent);
        }
    }

    public void uiCallback(){
        // Checking the shop button goes through checkListener, which switches to the shop fragment
        // if one exists.
        rgroup.check(R.id.rb_shop);
    }


}
