/*
 * Shows one sensor device passed in the launching intent as a Serializable "entity" extra. It
 * displays the device's name, alarm state and battery level, the live readings for
 * temperature/humidity or air quality sensors, and a list of log entries fetched through
 * DeviceAPI. After start, EventBus CloudEvent pushes update the readings, but only when they match
 * this device by gateway id and network address. Push toggling, renaming and deleting go through
 * the API classes. Each request gets a wrapper from handlerFor that writes its operation code into
 * the shared oper field before the shared mHandler reads the reply.
 */
package com.ed.happlyhome.activity;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.MessageAdapter;
import com.ed.happlyhome.api.DeviceAPI;
import com.ed.happlyhome.api.DeviceControlAPI;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.entity.PushContentEntity;
import com.ed.happlyhome.entity.PushEntity;
import com.ed.happlyhome.interfaces.IDeviceType;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
import com.privaria.cloud.CloudEvent;
import com.widgetlibrary.dialog.ConfirmListener;
import com.widgetlibrary.dialog.GlobalDialog;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is registered with EventBus from getLayoutId until onDestroy, so cloud pushes reach
 * it for its whole visible life.
 */
public class SensorActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.iv_right_img)
    ImageView ivRightImg;
    @BindView(R.id.rl_title_bar)
    RelativeLayout rlTitle;
    @BindView(R.id.ll_body)
    LinearLayout llBody;
    @BindView(R.id.rv_msg)
    RecyclerView rvMsg;
    @BindView(R.id.sv_title)
    NestedScrollView svTitle;
    @BindView(R.id.tv_electricity)
    TextView tvElectricity;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.tv_sensor_icon)
    ImageView ivSensorIcon;
    @BindView(R.id.ll_humiture)
    LinearLayout llHumiture;
    @BindView(R.id.tv_temperature)
    TextView tvTemperature;
    @BindView(R.id.tv_humidity)
    TextView tvHumidity;
    @BindView(R.id.tv_push)
    TextView tvPush;
    @BindView(R.id.tv_temperature_tips)
    TextView tvTTips;
    @BindView(R.id.tv_humidity_tips)
    TextView tvHTips;
    @BindView(R.id.ll_not_data)
    LinearLayout llNotData;


    private MessageAdapter adapter;
    private DeviceEntity entity;
    /**
     * Log entries behind rvMsg; the reply handler refills it in place with clear and addAll and
     * then notifies the adapter.
     */
    private List<DeviceEntity> aList;

    /**
     * Paging values sent with each log request; nothing here changes them, so every request asks
     * for page 1 of 20.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    private int position;

    /**
     * Starts from the entity and is flipped only when a push-setting reply comes back successful.
     */
    private boolean pushEnable = false;
    /**
     * Set by showPopWindow and reset to null by its dismiss listener, which is why each dismiss
     * call checks it first.
     */
    private PopupWindow popupWindow;

    private int oper = 1;//1=获取日志，2=设置推送，3=修改名称，4=删除设备
    /**
     * Name typed in the rename dialog, kept until the reply arrives so the title and the posted
     * event can use it.
     */
    private String deviceNames;
    /**
     * Rename dialog; exitActivity dismisses it and sets it back to null.
     */
    private Dialog dialog = null;


    /**
     * 初始化设备
     */
    private void initDevice() {
        // Needs entity to be non-null, because the adapter below is built with entity.getType().
        aList = new ArrayList<>();
        // Vertical scrolling is turned off so the list lays out at full height inside the
        // NestedScrollView, which does all the scrolling.
        LinearLayoutManager startManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                //重写方法 禁止滚动
                return false;
            }
        };
        rvMsg.setLayoutManager(startManager);
        rvMsg.setNestedScrollingEnabled(false);
        rvMsg.setHasFixedSize(true);
        rvMsg.setFocusable(false);
        adapter = new MessageAdapter(this, aList, entity.getType());
        rvMsg.setAdapter(adapter);

        svTitle.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when scrollY equals the child's height minus the viewport
                // height; for example, a 2000 px child in a 1200 px view reaches it at scrollY
                // 800. Only a console line is printed.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    System.out.println("滑动到底部 === 滑动到底部");
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // Registering here happens when the base class asks for the layout, before initView runs;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        return R.layout.activity_sensor;
    }

    @Override
    protected void initView() {
        position = getIntent().getIntExtra("position", -1);
        Bundle bundle = getIntent().getExtras();
        // initDevice and getLogs below read entity's type and addresses, so the intent must carry
        // this extra.
        entity = (DeviceEntity) bundle.getSerializable("entity");
        if (null != entity) {
            pushEnable = entity.isPushEnable();
            tvTitle.setText(entity.getDevicename());
            // When pushEnable is true the view shows icon_push_close, and when it is false it
            // shows icon_push_open; the push reply handler repeats the same mapping.
            Drawable drawable = getResources().getDrawable(R.drawable.icon_push_close);
            if (pushEnable) {
                tvPush.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            } else {
                drawable = getResources().getDrawable(R.drawable.icon_push_open);
                tvPush.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
            tvPush.setCompoundDrawablePadding(10);
            // Alarm state 0 reads as normal; any other value reads as abnormal.
            if (entity.getAlarmState() == 0) {
                tvState.setText(getString(R.string.alarm_state_normal));
            } else {
                tvState.setText(getString(R.string.alarm_state_abnormal));
            }
            showElectricity(entity.getElectricity());
            initData(entity.getType());
        }
        int screenHeight = ScreenUtils.getScreenHeight(this);
        // Top padding is 6% of the screen height; for example, 1920 px gives 115 px.
        llBody.setPadding(0, (int) (screenHeight * 0.06), 0, 0);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setTextColor(getResources().getColor(R.color.white));
        ivBack.setImageResource(R.drawable.selector_title_back_white);
        ivRightImg.setImageResource(R.drawable.icon_lock_more);
        int height2 = ScreenUtils.dip2px(this, 50);
        ScreenUtils.setStatusBar(SensorActivity.this, rlTitle, height2);
        ivBack.setOnClickListener(this);
        ivRightImg.setOnClickListener(this);
        tvPush.setOnClickListener(this);
        // initDevice must run before getLogs, because the log reply clears aList and notifies the
        // adapter that initDevice creates.
        initDevice();
        getLogs();
    }


    /**
     * Picks the icon and the readings by device type; a type not listed here leaves the layout
     * defaults unchanged.
     */
    private void initData(int tag) {
        switch (tag) {
            case IDeviceType.ZIGBEE_TEMPERATURE_HUMIDITY_SEBSOR://温湿度感应器
                ivSensorIcon.setImageResource(R.drawable.icon_humiture);
                llHumiture.setVisibility(View.VISIBLE);
                tvTemperature.setText(entity.getTemperature() + "℃");
                tvHumidity.setText(entity.getHumidity() + "%");
                break;
            case IDeviceType.ZIGBEE_INFRARED_BODY_SEBSOR://人体感应器
                ivSensorIcon.setImageResource(R.drawable.icon_somebody);
                llHumiture.setVisibility(View.GONE);
                break;
            case IDeviceType.ZIGBEE_SMOKE_SEBSOR://烟雾感应器
                ivSensorIcon.setImageResource(R.drawable.icon_smoke);
                llHumiture.setVisibility(View.GONE);
                break;
            case IDeviceType.ZIGBEE_CARBON_MONOXIDE_SEBSOR://一氧化碳感应器
                ivSensorIcon.setImageResource(R.drawable.icon_co);
                llHumiture.setVisibility(View.GONE);
                break;
            case IDeviceType.ZIGBEE_GAS_SEBSOR://可燃性气体感应器
                ivSensorIcon.setImageResource(R.drawable.icon_combustible_gas);
                llHumiture.setVisibility(View.GONE);
                break;
            // Air quality reuses the temperature and humidity views for the PM2.5 rating and the
            // PM10 value; llHumiture visibility is left as the layout sets it.
            case IDeviceType.ZIGBEE_AIR_QUALITY_SEBSOR://空气质量感应器
                tvTTips.setText("PM2.5");
                tvHTips.setText("PM10");
                int pm25 = entity.getPm250();
                int pm10 = entity.getPm10();
                showPm(pm10, pm25);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent cloudEvent) {
        if (cloudEvent == null) {
            return;
        }
        // Only Zigbee-type events are handled, and their data is cast to PushEntity, so any other
        // payload type here would throw ClassCastException.
        if (cloudEvent.getType() == CloudEvent.DEVICE_TYPE_ZIGBEE) {//mqtt消息
            Object object = cloudEvent.getData();
            PushEntity pushEntity = (PushEntity) object;
            if (pushEntity == null) {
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

    private void mqttMessqge(PushEntity pushEntity) {
        if (null == pushEntity) {
            return;
        }
        // These locals hide the oper and entity fields, so inside this block "entity" is the
        // pushed content and this.entity is the shown device.
        int type = pushEntity.getType();
        int oper = pushEntity.getOper();
        // Only pushes with type 2 and oper 13 carry sensor updates here; everything else is
        // ignored.
        if (2 == type && 13 == oper) {
            PushContentEntity entity = pushEntity.getContent();
            boolean sameDevice = false;
            // A push counts for this device only if both the gateway id and the network address
            // match.
            if (null != entity && null != this.entity && this.entity.getGatewaySnid().equals(entity.getGatewaySnid()) && this.entity.getNetaddr().equals(entity.getNetaddr())) {
                sameDevice = true;
            }
            if (sameDevice) {
                int sensorType = entity.getSensorType();
                switch (sensorType) {
                    case 1://报警状态
                        // Integer.parseInt throws NumberFormatException if the data string is not
                        // a whole number.
                        int alarmState = Integer.parseInt(entity.getData());
                        if (0 == alarmState) {
                            tvState.setText(getString(R.string.alarm_state_normal));
                        } else {
                            tvState.setText(getString(R.string.alarm_state_abnormal));
                        }
                        break;
                    // Type 2 reloads the log list and then runs on into case 4, so its data must
                    // also be a numeric battery level.
                    case 2:
                        getLogs();
                        // fall through: also refresh the electricity display
                    case 4:
                        showElectricity(Integer.parseInt(entity.getData()));
                        break;
                    case 5://温度
                        tvTemperature.setText(entity.getData() + "℃");
                        break;
                    case 6://湿度
                        tvHumidity.setText(entity.getData() + "%");
                        break;
                    case 7://空气质量

                        // The data is a JSON object with integer keys pm10 and pm250; getInteger
                        // gives null for a missing key, and unboxing that null throws.
                        JSONObject jsonObject = JSON.parseObject(entity.getData());
                        int pm10 = jsonObject.getInteger("pm10");
                        int pm25 = jsonObject.getInteger("pm250");
                        showPm(pm10, pm25);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Ratings are chosen by PM2.5, with the first matching band winning: 0 to 34 is excellent, 35
     * to 74 is good, 75 to 115 is light, 116 to 150 is mid and 151 and above is severe. For
     * example, 150 shows mid and a negative value changes nothing. PM10 is shown as a plain number
     * in the humidity view.
     */
    private void showPm(int pm10, int pm25) {
        if (pm25 >= 0 && pm25 < 35) {
            ivSensorIcon.setImageResource(R.drawable.icon_air_quality);
            tvTemperature.setText(getString(R.string.sensor_air_quility_excellent_des));
            tvHumidity.setText("" + pm10);
        } else if (35 <= pm25 && pm25 < 75) {
            ivSensorIcon.setImageResource(R.drawable.icon_good_air_quality);
            tvTemperature.setText(getString(R.string.sensor_air_quility_good_des));
            tvHumidity.setText("" + pm10);
        } else if (75 <= pm25 && pm25 <= 115) {
            ivSensorIcon.setImageResource(R.drawable.icon_light_pollution);
            tvTemperature.setText(getString(R.string.sensor_air_light_pollution_des));
            tvHumidity.setText("" + pm10);
        } else if (115 <= pm25 && pm25 <= 150) {
            ivSensorIcon.setImageResource(R.drawable.icon_high_pollution);
            tvTemperature.setText(getString(R.string.sensor_air_mid_pollution_des));
            tvHumidity.setText("" + pm10);
        } else if (150 <= pm25) {
            ivSensorIcon.setImageResource(R.drawable.icon_severe_pollution);
            tvTemperature.setText(getString(R.string.sensor_air_severe_pollution_des));
            tvHumidity.setText("" + pm10);
        }
    }

    /**
     * The icon bands are 0 to 39, 40 to 59, 60 to 89 and 90 to 99. Any other value, such as 100 or
     * a negative number, keeps the icon_electricity_04 set first.
     */
    private void showElectricity(int value) {
        tvElectricity.setText(getString(R.string.electricity) + " " + value + "%");
        Drawable drawableOn = getResources().getDrawable(R.drawable.icon_electricity_04);
        if (value >= 0 && 40 > value) {
            drawableOn = getResources().getDrawable(R.drawable.icon_electricity_01);
        } else if (40 <= value && 60 > value) {
            drawableOn = getResources().getDrawable(R.drawable.icon_electricity_02);
        } else if (60 <= value && 90 > value) {
            drawableOn = getResources().getDrawable(R.drawable.icon_electricity_03);
        } else if (90 <= value && 100 > value) {
            drawableOn = getResources().getDrawable(R.drawable.icon_electricity_04);
        }
        tvElectricity.setCompoundDrawablesWithIntrinsicBounds(drawableOn, null, null, null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right_img:
                showPopWindow();
                break;
            case R.id.tv_push:
                oper = 2;
                // The request asks for the opposite of the current state, and pushEnable flips
                // only when the reply succeeds.
                boolean push = !pushEnable;
                DeviceAPI.setPush(this, entity.getNetaddr(), entity.getGatewaySnid(), push, handlerFor(2));
                break;
            default:
                break;
        }
    }

    /**
     * 获取日志
     */
    private void getLogs() {
        // Every request passes its own handler, which sets oper as its reply arrives, because the
        // shared handler decodes each reply by the current oper value.
        oper = 1;
        DeviceAPI.getLogs(this, entity.getNetaddr(), entity.getGatewaySnid(), pageNum, pageSize, handlerFor(1));
    }


    /**
     * Shared reply handler for all four operations, which reads oper to decide what a successful
     * reply means. A non-success status shows the error text from ErrorCodeUtils instead.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int status = msg.what;
            if (HttpRequestCode.REQUEST_SUCCESS != status) {
                String errorTxt = ErrorCodeUtils.getErrorCode(SensorActivity.this, status);
                T.show(SensorActivity.this, errorTxt, 10);
            } else {
                String result = (String) msg.obj;
                if (1 == oper) {
                    // An empty log reply returns before the empty-state view is updated.
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }
                    //情報集合
                    try {
                        List<DeviceEntity> list = JSON.parseArray(result, DeviceEntity.class);
                        // Old entries are cleared once the reply parses, so a reply that parses to
                        // nothing leaves aList empty.
                        aList.clear();
                        if (null != list && list.size() > 0) {
                            aList.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (2 == oper) {//推送设置
                    // The reply body is not read; the flag is simply inverted, matching the
                    // inverted value the request sent.
                    pushEnable = !pushEnable;
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_push_close);
                    if (pushEnable) {
                        tvPush.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    } else {
                        drawable = getResources().getDrawable(R.drawable.icon_push_open);
                        tvPush.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    }
                } else if (3 == oper) {//修改名称
                    String success = getString(R.string.modify_success);
                    tvTitle.setText(deviceNames);
                    if (null != popupWindow) {
                        popupWindow.dismiss();
                    }
                    // exitActivity keeps the activity open; it only dismisses the rename dialog,
                    // posts the new name and shows the message.
                    exitActivity(success);
                } else if (4 == oper) {//删除设备
                    delUpdate();
                    T.show(SensorActivity.this, getString(R.string.del_success), 3);
                    finish();
                    return;
                }
                // For the log, push and rename replies, the empty-state view is shown whenever
                // aList has no entries.
                if (1 > aList.size()) {
                    llNotData.setVisibility(View.VISIBLE);
                } else {
                    llNotData.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Wraps mHandler for one request. The wrapper is created on the UI thread and so is bound to
     * its Looper, and it calls handleMessage directly without posting a second message.
     */
    private Handler handlerFor(final int op) {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                oper = op;
                mHandler.handleMessage(msg);
            }
        };
    }

    private void delUpdate(){
        // Posts an UPDATE_DEVICE event with no data before the activity finishes after a delete.
        CloudEvent event = new CloudEvent(CloudEvent.UPDATE_DEVICE);
        EventBus.getDefault().post(event);
    }

    private void exitActivity(String msg) {
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
        Map<String, Object> map = new HashMap<>();
        // Event payload: udid of this device, operType 1 and the new name from deviceNames.
        map.put("udid", entity.getUdid());
        map.put("operType", 1);
        map.put("devName", deviceNames);
        CloudEvent event = new CloudEvent(CloudEvent.UPDATE_COMMON_DEVICE_STATE);
        event.setData(map);
        EventBus.getDefault().post(event);
        T.show(SensorActivity.this, msg, 10);
    }

    // 设置屏幕背景透明参数
    public void backgroundAlpha(float f) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().setAttributes(lp);
    }

    private void showPopWindow() {

        // 一个自定义的布局，作为显示的内容
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_lock_oper, null);
        try {
            int width = ScreenUtils.getScreenWidth(this);
            int height = ScreenUtils.getScreenHeight(this);
            // Popup width is 29% of the screen and it is offset left by 20% of the width and up by
            // 2% of the height. For example, a 1080×1920 screen gives a width of 313, x −216 and y
            // −38.
            int popWidth = (int) (width * 0.29);
            popupWindow = new PopupWindow(view, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);// 可触摸
            popupWindow.setOutsideTouchable(true);// 点击外部消失
            // The colour has zero alpha, so this background is fully transparent.
            ColorDrawable dw = new ColorDrawable(0xFFFFFF);
            popupWindow.setBackgroundDrawable(dw);// 设置背景，点击PopupWindow外部framelayout部分时PopupWindow消失
            // 设置动画
            popupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);

            // 设置位置
            backgroundAlpha(0.5f);
            popupWindow.showAsDropDown(ivRightImg, -(int) (width * 0.2) , -(int) (height * 0.02));// 位置在v的下方
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Resetting the field here makes later dismiss calls skip a popup that is
                    // already closed.
                    popupWindow = null;
                    backgroundAlpha(1f);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listeners below are attached even if building the popup threw, because the inflated
        // view still exists.
        TextView tvUpdateName = (TextView) view.findViewById(R.id.tv_update_name);
        TextView tvUserMag = (TextView) view.findViewById(R.id.tv_user_mag);
        TextView tvAlarm = (TextView) view.findViewById(R.id.tv_alarm);
        // This reuses the dialog_lock_oper menu: the second item is relabelled as delete and the
        // alarm item is hidden.
        tvUserMag.setText(R.string.del_device_text);
        tvAlarm.setVisibility(View.GONE);
        tvUpdateName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != popupWindow) {
                    popupWindow.dismiss();
                }
                String label = getString(R.string.device_name);
                updateName(label);
            }
        });
        tvUserMag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                ConfirmListener listener = new ConfirmListener() {
                    @Override
                    public void isConfirm(int isConfirm) {
                        // Only confirm value 1 sends the delete request.
                        if (1 == isConfirm) {
                            oper = 4;
                            DeviceAPI.delDevice(SensorActivity.this, entity, handlerFor(4));
                        }
                    }
                };
                GlobalDialog.DeleteDialog(SensorActivity.this, getString(R.string.is_del_dev), listener);
            }
        });
    }

    /**
     * Rename dialog. It stays open after a request and is closed by exitActivity once the rename
     * reply succeeds.
     */
    private void updateName(String label) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_update_note, null);
        EditText etNote = (EditText) view.findViewById(R.id.et_note);
        TextView tvLable = (TextView) view.findViewById(R.id.tv_lable);
        tvLable.setText(label);
        Button btnCreate = (Button) view.findViewById(R.id.btn_confirm);
        dialog = new Dialog(this, R.style.mydialog);
        dialog.setContentView(view);

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etNote.getText().toString().trim();
                // Empty or whitespace-only input shows the device_name string as a toast and sends
                // nothing.
                if (TextUtils.isEmpty(content)) {
                    T.show(SensorActivity.this, getString(R.string.device_name), 10);
                    return;
                }
                // The name is stored before the request so that the reply handler can put it in
                // the title and the event.
                SensorActivity.this.deviceNames = content;
                oper = 3;
                DeviceControlAPI.modifyDeviceName(SensorActivity.this, entity.getNetaddr(), entity.getEndpoint(), entity.getGatewaySnid(), deviceNames, handlerFor(3));

            }
        });
        WindowManager wm = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);
        LinearLayout background = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        int miniHeight10 = ScreenUtils.dip2px(this, 100);
        // The dialog background is 90% of the display width, with a minimum height of 100 dp.
        FrameLayout.LayoutParams paramsBg = new FrameLayout.LayoutParams((int) (wm.getDefaultDisplay().getWidth() * 0.9), FrameLayout.LayoutParams.WRAP_CONTENT);
        background.setMinimumHeight(miniHeight10);
        background.setLayoutParams(paramsBg);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in getLayoutId.
        EventBus.getDefault().unregister(this);
    }


}
