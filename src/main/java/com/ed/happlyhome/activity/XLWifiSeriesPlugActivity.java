/*
 * Drives the control screen for a Wi-Fi plug: it shows on/off and online state, toggles the
 * switch, renames the device, and sets or shows a countdown. Each server request goes through
 * DeviceAPI or DeviceControlAPI with mHandler as the callback. Before each request, oper is set so
 * that the single handleMessage can tell which request a success reply belongs to. Countdown state
 * lives in seconds and action; countDownRunnable ticks it down once a second on mHandler and flips
 * the shown state at zero. Cloud pushes arrive through EventBus, are filtered by the device MAC,
 * and update the same views; registration happens in getLayoutId and is undone in onDestroy.
 */
package com.ed.happlyhome.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.api.DeviceAPI;
import com.ed.happlyhome.api.DeviceControlAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.entity.CountDownsEntity;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.entity.PushContentEntity;
import com.ed.happlyhome.entity.PushEntity;
import com.ed.happlyhome.eventListener.PreventRecurrentClickListener;
import com.ed.happlyhome.interfaces.DialogOnKeyDownListener;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
import com.ed.happlyhome.utils.TimeUtils;
import com.privaria.cloud.CloudEvent;
import com.widgetlibrary.datePicker.picker.TimePickerDialog;
import com.widgetlibrary.dialog.CustomDialog;
import com.widgetlibrary.imageView.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XLWifiSeriesPlugActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.tv_tips)
    TextView tvTips;
    @BindView(R.id.iv_edit)
    ImageView ivEdit;
    @BindView(R.id.civ_img)
    CircleImageView civImg;
    @BindView(R.id.rl_top)
    RelativeLayout rlTop;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_on_off)
    TextView tvOnOff;
    @BindView(R.id.tv_timing_task)
    TextView tvTimingTask;
    @BindView(R.id.tv_countdown)
    TextView tvCountdown;
    @BindView(R.id.tv_electricity)
    TextView tvElectricity;


    /**
     * Device passed in the "entity" extra. Its isOnOrOff value is kept in step with the screen and
     * is what toggles and countdowns read.
     */
    private DeviceEntity entity;
    /**
     * Only the most recent request's code is kept, so a reply is matched to whichever request was
     * started last. The initial 1 matches no success branch.
     */
    private int oper = 1; //2:开关 3:修改名称 4:查询倒记时 5:设置倒记时
    private String deviceName = null;
    private AlertDialog alertDialog = null;
    private Dialog timeDialog;
    /**
     * Remaining countdown in seconds, set from the server's end time and decremented by
     * countDownRunnable.
     */
    private int seconds = 0;
    private int isOnOrOff;
    private int action = 0;//0:倒计时完成后执行关   1:倒计时完成后执行开
    /**
     * Intent extras, kept so the battery page receives the same extras this screen got.
     */
    private Bundle bundle = null;

    /**
     * Handler for all request replies. HttpRequestCode.REQUEST_SUCCESS is dispatched on oper. Any
     * other what is treated as an error code, turned into text by ErrorCodeUtils and shown as a
     * toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case HttpRequestCode.REQUEST_SUCCESS:
                    if (2 == oper){
                        // A confirmed toggle ends any running countdown, so the timer cannot later
                        // overwrite the new state.
                        if (null != countDownRunnable) {
                            mHandler.removeCallbacks(countDownRunnable);
                        }
                        // The new state is the flip of the locally held one rather than a value
                        // read from the reply, e.g. a held 1 becomes 0.
                        if (1 == entity.getIsOnOrOff()) {
                            isOnOrOff = 0;
                            entity.setIsOnOrOff(0);
                            civImg.setImageResource(R.drawable.icon_device_close);
                            tvTips.setText(getString(R.string.close));
                        } else {
                            isOnOrOff = 1;
                            entity.setIsOnOrOff(1);
                            civImg.setImageResource(R.drawable.icon_device_open);
                            tvTips.setText(getString(R.string.open));
                        }

                        // Broadcast the change on the default bus. operType 3 carries a switch
                        // state, while the rename branch below uses operType 1 with devName.
                        Map<String, Object> map = new HashMap<>();
                        map.put("udid", entity.getUdid());
                        map.put("operType", 3);
                        map.put("isOnOrOff", isOnOrOff);

                        CloudEvent cloudEvent = new CloudEvent(CloudEvent.UPDATE_COMMON_DEVICE_STATE);
                        cloudEvent.setData(map);
                        EventBus.getDefault().post(cloudEvent);
                    }else if (3 == oper){
                        com.widgetlibrary.toast.T.show(XLWifiSeriesPlugActivity.this, getString(R.string.modify_success), 10);
                        tvTitle.setText(deviceName);
                        if (null != entity){
                            entity.setDevicename(deviceName);
                        }

                        Map<String, Object> map = new HashMap<>();
                        map.put("udid", entity.getUdid());
                        map.put("operType", 1);
                        map.put("devName", deviceName);

                        CloudEvent cloudEvent = new CloudEvent(CloudEvent.UPDATE_COMMON_DEVICE_STATE);
                        cloudEvent.setData(map);
                        EventBus.getDefault().post(cloudEvent);
                    }else if (4 == oper){
                        // For a countdown query the reply body arrives as a JSON string in
                        // msg.obj.
                        String str = (String) msg.obj;
                        analysisCountdown(str);
                    }else if (5 == oper){
                        com.widgetlibrary.toast.T.show(XLWifiSeriesPlugActivity.this, getString(R.string.set_succeed), 10);
                        // After a countdown is set, re-query it so the displayed time comes from
                        // the server; getCountDowns moves oper to 4.
                        getCountDowns();
                    }
                    break;
                default:
                    String msgContent = ErrorCodeUtils.getErrorCode(XLWifiSeriesPlugActivity.this, msg.what);
                    com.widgetlibrary.toast.T.show(XLWifiSeriesPlugActivity.this, msgContent, 10);
                    break;

            }

        }
    };

    /**
     * Reads the first entry of the JSON countdown array. An empty string or an empty list leaves
     * the display and the timer as they are.
     */
    private void analysisCountdown(String str){
        if (!TextUtils.isEmpty(str)){
            List<CountDownsEntity> list = JSON.parseArray(str, CountDownsEntity.class);
            if (null != list && 0 < list.size()){

                CountDownsEntity countDownsEntity = list.get(0);
                String countDownEndTime = TimeUtils.getLocalTime();
                String createTime = TimeUtils.utcToLocal(countDownsEntity.getCountDownEndTime());
                // seconds becomes the difference TimeUtils.timeDifference reports between the
                // local now and the entry's end time, which is converted from UTC first.
                seconds = TimeUtils.timeDifference(countDownEndTime, createTime);
                action = countDownsEntity.getAction();
                // Show the text at once, then let the runnable take over one second later.
                countDownsCalculate();
                // 避免重复投递导致每秒多次递减
                mHandler.removeCallbacks(countDownRunnable);
                mHandler.postDelayed(countDownRunnable, 1000);
            }
        }
    }

    /**
     * 倒记时换算
     */
    private void countDownsCalculate(){
        // Splits seconds into whole hours and leftover minutes, e.g. 3725 gives hour 1 and min 62
        // - 60 = 2. Zero parts are skipped, so 3725 shows as 1 hour 2 minutes with no seconds.
        int hour = seconds/3600;
        int min = seconds/60 - hour*60;

        StringBuffer sb = new StringBuffer();
        sb.append(getString(R.string.equipment_will_be));
        if (0 < hour){
            sb.append(hour+getString(R.string.time_hours));
        }

        if (0 < min){
            sb.append(min+getString(R.string.time_minutes));
        }

        // The seconds part is added only while the whole countdown is under 60 seconds. For
        // example, 45 gives hour 0, min 0 and "45" seconds.
        if (0 < seconds && 60 > seconds){
            sb.append(seconds+getString(R.string.time_seconds));
        }

        // Any action other than 1 is worded as turning off.
        if (1 == action){
            sb.append(getString(R.string.after_open));
        }else {
            sb.append(getString(R.string.after_close));
        }

        tvTips.setText(sb.toString());

    }

    /**
     * 查询倒记时情况
     */
    private void getCountDowns(){
        // Set before the call so the reply is routed to analysisCountdown.
        oper = 4;
        int did = entity.getDid();
        DeviceAPI.getCountDowns(XLWifiSeriesPlugActivity.this, mHandler, did);
    }

    private void initData() {
        // Expects the launching intent to carry extras with a serialized DeviceEntity under
        // "entity".
        bundle = getIntent().getExtras();
        entity = (DeviceEntity) bundle.getSerializable("entity");
        if (null != entity) {
            isOnOrOff = entity.getIsOnOrOff();
            if (TextUtils.isEmpty(entity.getDevicename())) {
                tvTitle.setText(entity.getEtypename());
            } else {
                tvTitle.setText(entity.getDevicename());
            }
            setBackgroundStyle(isOnOrOff);
        }

        // An offline device gets the full-screen not-online dialog right away, which only lets the
        // user leave.
        if (0 == entity.getIsOnline()) {
            operTips(true);
            tvTips.setText(getString(R.string.not_on_line));
        }

        ivEdit.setOnClickListener(new PreventRecurrentClickListener() {
            @Override
            protected void onSingleClick(View view) {
                tipUpdateDeviceName();
            }
        });

        // The countdown is queried on every open, so a timer set earlier resumes from the server's
        // end time.
        getCountDowns();
    }

    /**
     * Ticks once per second on mHandler. Above zero it redraws the text and reposts itself. Once
     * seconds drops below 1 it stops reposting and shows the state the countdown was meant to
     * produce.
     */
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            seconds--;
            if (1 > seconds) {
                // True only when action is 0, meaning the countdown ends by switching off; any
                // other action switches on.
                if (1 == (0 == action ? 1 : 0)) {
                    isOnOrOff = 0;
                    entity.setIsOnOrOff(0);
                    civImg.setImageResource(R.drawable.icon_device_close);
                    tvTips.setText(getString(R.string.close));
                } else {
                    isOnOrOff = 1;
                    entity.setIsOnOrOff(1);
                    civImg.setImageResource(R.drawable.icon_device_open);
                    tvTips.setText(getString(R.string.open));
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countDownsCalculate();
                    }
                });

                // Reposting is the only thing that keeps the countdown running, and
                // removeCallbacks elsewhere is what stops it.
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The parameter shadows the field, so this.entity is the screen's device and entity is the
     * push.
     */
    private void mqttMessqge(PushEntity entity) {
        PushContentEntity pushContent = null;
        if (null != entity && null != entity.getContent()) {
            pushContent = entity.getContent();
            // Only type 1 pushes for the device with the same MAC are used; anything else is
            // dropped.
            if (1 == entity.getType()) {
                if (null == pushContent) {
                    return;
                }

                if (!(this.entity.getMac().equals(pushContent.getMac()))) {
                    return;
                }

                switch (entity.getOper()) {
                    // Oper 0 and 1 carry a switch state: a running countdown is cancelled and the
                    // pushed state replaces the local one.
                    case 0:
                    case 1:
                        if (null != countDownRunnable) {
                            mHandler.removeCallbacks(countDownRunnable);
                        }
                        this.entity.setIsOnOrOff(pushContent.getIsOnOrOff());
                        setBackgroundStyle(pushContent.getIsOnOrOff());
                        break;
                    case 2:
                    // Oper 2 and 3 carry online state. Offline disables the image and raises the
                    // blocking dialog; online re-enables the image and dismisses the dialog.
                    case 3:
                        if (0 == pushContent.getIsOnline()) {
                            civImg.setEnabled(false);
                            operTips(true);
                        } else {
                            civImg.setEnabled(true);
                            operTips(false);
                        }
                        break;
                    // Oper 6 updates only the title; other oper values are ignored.
                    case 6:
                        tvTitle.setText(pushContent.getDevicename());
                        break;
                }
            }
        }
    }

    /**
     * Only 0 and 1 are recognised; any other value leaves the entity and the views untouched.
     */
    private void setBackgroundStyle(int isOnOrOff) {
        if (0 == isOnOrOff) {
            entity.setIsOnOrOff(0);
            civImg.setImageResource(R.drawable.icon_device_close);
            tvTips.setText(getString(R.string.close));
        } else if (1 == isOnOrOff) {
            entity.setIsOnOrOff(1);
            civImg.setImageResource(R.drawable.icon_device_open);
            tvTips.setText(getString(R.string.open));
        }
    }

    /**
     * With true, replaces any shown dialog with a full-screen one built from dialog_not_line_tip,
     * whose left icon closes the activity. With false, it only dismisses the current dialog.
     */
    private void operTips(boolean isOperTips) {
        if (isOperTips) {
            if (null != alertDialog) {
                alertDialog.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(XLWifiSeriesPlugActivity.this, R.style.Dialog);
            LayoutInflater inflater = LayoutInflater.from(XLWifiSeriesPlugActivity.this);
            View v = inflater.inflate(R.layout.dialog_not_line_tip, null);
            ImageView iv_left = (ImageView) v.findViewById(R.id.iv_left);
            iv_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            alertDialog = builder.create();
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {

                    if (null != keyDownListener) {
                        keyDownListener.onKeyDownListener(keyCode, event);
                    }

                    // Returning false leaves the key to the dialog's normal handling after the
                    // listener runs.
                    return false;
                }
            });
            alertDialog.show();

            Window dialogWindow = alertDialog.getWindow();
            WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
            int screenWidth = ScreenUtils.getScreenWidth(XLWifiSeriesPlugActivity.this);
            int screenHeight = ScreenUtils.getScreenHeight(XLWifiSeriesPlugActivity.this);

            // Sized to the whole screen, so the page beneath cannot be reached while the dialog
            // shows.
            lp.width = screenWidth; // 宽度
            lp.height = screenHeight; // 高度
            dialogWindow.setAttributes(lp);
            dialogWindow.setContentView(v);
        } else {
            if (null != alertDialog) {
                alertDialog.dismiss();
            }
        }
    }

    /**
     * The back key on the offline dialog closes the whole activity, not only the dialog.
     */
    DialogOnKeyDownListener keyDownListener = new DialogOnKeyDownListener() {
        @Override
        public void onKeyDownListener(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
        }
    };

    /**
     * Already delivered on the main thread, so runOnUiThread runs the body straight away. Only
     * DEVICE_TYPE_WIFI events with a PushEntity payload are passed on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (null != event) {
            if (event.getType() == CloudEvent.DEVICE_TYPE_WIFI) {
                final PushEntity pushEntity = (PushEntity) event.getData();
                if (null == pushEntity) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mqttMessqge(pushEntity);
                    }
                });
            }
        }
    }

    /**
     * 弹出修改设备名称对话框
     */
    private void tipUpdateDeviceName() {
        // The edit box is prefilled with the current name. An empty entry keeps the dialog open
        // and shows a prompt.
        View root = LayoutInflater.from(XLWifiSeriesPlugActivity.this).inflate(R.layout.item_update_name, null);
        Button btn_confim = (Button) root.findViewById(R.id.btn_confim);
        final EditText editName = (EditText) root.findViewById(R.id.ed_device_name);

        final CustomDialog customDialog = new CustomDialog(XLWifiSeriesPlugActivity.this,
                0,
                0,
                root,
                R.style.DialogTheme);

        customDialog.setCancelable(true);
        WindowManager.LayoutParams lp = customDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = (int) (ScreenUtils.getScreenWidth(XLWifiSeriesPlugActivity.this) * 0.8);
        lp.height = (int) (ScreenUtils.getScreenHeight(XLWifiSeriesPlugActivity.this) * 0.2);
        customDialog.getWindow().setAttributes(lp);
        customDialog.show();

        editName.setText(entity.getDevicename());

        btn_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deviceName = editName.getText().toString();
                if (TextUtils.isEmpty(deviceName)) {
                    com.widgetlibrary.toast.T.show(XLWifiSeriesPlugActivity.this, getString(R.string.input_device_name), 10);
                    return;
                }
                customDialog.cancel();
                // The request sends the name with a leading space, while the title and the entity
                // later get deviceName as typed.
                updateDeviceName(" " + deviceName);
            }
        });
    }

    /**
     * 修改设备名称
     */
    private void updateDeviceName(String deviceName) {
        // Set before the request so a success reply updates the title and broadcasts the rename.
        oper = 3;
        String serviceUrl = GlobalConfig.getServiceUrl("upDeviceName");
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", "" + GlobalApplication.getInstance().user.getUid());
        params.put("udid", "" + entity.getUdid());
        params.put("devicename", deviceName);
        DeviceControlAPI.updateDeviceName(XLWifiSeriesPlugActivity.this, params, serviceUrl, mHandler);
    }

    @Override
    protected int getLayoutId() {
        // The subscription is tied to the layout setup step and paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        return R.layout.activity_wifi_series_plug;
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void initView() {
        // initData reads the entity that the click handlers below depend on.
        initData();

        civImg.setOnClickListener(this);
        rlTop.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvOnOff.setOnClickListener(this);
        tvTimingTask.setOnClickListener(this);
        tvCountdown.setOnClickListener(this);
        tvElectricity.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_on_off:
            case R.id.civ_img:
                // Sends the opposite of the held state and leaves the views alone until the server
                // confirms. A state other than 0 or 1 sends nothing.
                int isOnOrOff = entity.getIsOnOrOff();
                if (1 == isOnOrOff) {
                    openSwitch(entity.getDid(), 0, entity.getType());
                } else if (0 == isOnOrOff) {
                    openSwitch(entity.getDid(), 1, entity.getType());
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_timing_task:  //定时任务
                timingTask();
                break;
            case R.id.tv_countdown:  //倒计时
                showTimePick();					//设定倒计定时器
                break;
            case R.id.tv_electricity: //耗电统计
                // Opens the battery page with the same extras this screen received.
                pageSwitch(XLWifiBatteryLeftActivity.class, bundle, false);

                break;
        }
    }

    /**
     * 显示设置定时器的界面
     */
    private void showTimePick() {
        // The picker is built once and reused on later taps.
        if(null == timeDialog){
            TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
            timeDialog = builder.setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
                @Override
                public void onTimeSelected(int[] time, int type) {
                    oper = 5;
                    // The countdown's final action is the opposite of the current state: a plug
                    // that is on gets 0 (off), and any other state gets 1 (on).
                    int oppose = 1;
                    if (0 != entity.getIsOnOrOff()){
                        oppose = 0;
                    }

                    // Picked hours and minutes become seconds, e.g. {1, 30} gives 3600 + 1800 =
                    // 5400.
                    long countDownEndTime = time[0]*60*60 + time[1]*60;
                    DeviceAPI.setCountDowns(XLWifiSeriesPlugActivity.this, mHandler, entity.getDid(), String.valueOf(countDownEndTime), 1, type, oppose);
                }
            }).create();
        }

        timeDialog.show();
    }

    /**
     * 进入定时任务
     */
    private void timingTask() {
        // Passes dtid, did and type as extras to the timing screen.
        Intent intent = new Intent(XLWifiSeriesPlugActivity.this, DeviceTimingActivity.class);
        intent.putExtra("dtid", entity.getDtid());
        intent.putExtra("did", entity.getDid());
        intent.putExtra("type", entity.getType());
        startActivity(intent);
    }

    /**
     * 切换开关
     */
    private void openSwitch(int did, int onOrOff, int type) {
        // Every parameter goes as a string; mode is fixed at 0 and value is the wanted state.
        oper = 2;
        String serviceUrl = GlobalConfig.getServiceUrl("v2operSwitch");
        HashMap<String, Object> params = new HashMap<>();
        params.put("did", did + "");
        params.put("type", type + "");
        params.put("mode", "" + 0);
        params.put("value", onOrOff + "");
        DeviceControlAPI.openSwitch(XLWifiSeriesPlugActivity.this, params, serviceUrl, mHandler);
    }

    @Override
    protected void onDestroy() {
        // Stops the tick, the push subscription and any offline dialog, so none of them touches
        // this activity after it is destroyed.
        super.onDestroy();
        if(null != countDownRunnable){
            mHandler.removeCallbacks(countDownRunnable);
        }
        EventBus.getDefault().unregister(this);
        if (null != alertDialog) {
            alertDialog.dismiss();
        }
    }
}
