/*
 * Screen that drives an infrared-controlled air conditioner. It keeps a mode index, a fan level
 * and a temperature, redraws them in showUI and sends a numeric command string through
 * DeviceControlAPI for each change. Every request reports to mHandler, which reads the field oper,
 * set just before each call, to decide what success means: close the power-on dialog, apply a
 * rename, or start waiting for a rematch result. During that wait, pollTask counts seconds in
 * timer while Receiver watches for a matching push, and whichever finishes first closes the
 * progress dialog and resets timer to 0.
 */
package com.ed.happlyhome.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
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

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.api.DeviceControlAPI;
import com.ed.happlyhome.entity.AirConditionersEntity;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.entity.PushContentEntity;
import com.ed.happlyhome.entity.PushEntity;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
import com.privaria.cloud.CloudEvent;
import com.widgetlibrary.dialog.DialogUtil;
import com.widgetlibrary.dialog.GlobalDialog;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * @description 空调控制
 */

public class AirConditionersActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.iv_right_img)
    ImageView ivRightImg;
    @BindView(R.id.v_title_line)
    View vLine;

    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;

    @BindView(R.id.tv_cel)
    TextView tvCel;
    @BindView(R.id.tv_mode)
    TextView tvMode;
    @BindView(R.id.tv_speed)
    TextView tvSpeed;
    @BindView(R.id.iv_reduction)
    ImageView ivReduction;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.tv_cooling)
    TextView tvCooling;
    @BindView(R.id.tv_heat)
    TextView tvHeat;
    @BindView(R.id.tv_wind)
    TextView tvWind;
    @BindView(R.id.ll_circle_bg)
    LinearLayout llCircleBg;

    /**
     * The five modes in cycling order; index selects one, and showUI copies it into airEntity.
     */
    private List<AirConditionersEntity> aList = null;
    /**
     * Set temperature, kept between 16 and 30 by the add and reduce buttons and sent as its offset
     * from 16.
     */
    private int temperature = 26;
    /**
     * Fan level 0 to 3, cycled by the wind button; level 0 shows the wind_velocity label with no
     * icon.
     */
    private int level = 0;
    /**
     * Position in aList, cycled 0 to 4 by the cooling button.
     */
    private int index = 0;
    /**
     * Rename dialog built by updateName, dismissed and cleared by exitActivity after a successful
     * rename.
     */
    private Dialog dialog = null;
    /**
     * Kind of the last request, read by mHandler on success: 1 infrared command, 2 rename, 3
     * rematch. It must be set before each DeviceControlAPI call, because the handler reads it only
     * when the reply arrives.
     */
    private int oper = 0;
    private DeviceEntity entity;
    private PopupWindow popupWindow;
    private AirConditionersEntity airEntity;
    private BroadcastReceiver receiver = null;
    /**
     * Seconds waited for a rematch result; 0 means no wait is running, and Receiver ignores
     * broadcasts while it is 0.
     */
    private int timer = 0;
    /**
     * Name sent in the last rename request, kept so the success branch can show it in the title
     * and post it.
     */
    private String deviceNames;
    /**
     * Receives the outcome of every DeviceControlAPI call; msg.what is either REQUEST_SUCCESS or
     * an error code.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int code = msg.what;
            switch (code) {
                case HttpRequestCode.REQUEST_SUCCESS:
                    // Rename succeeded: show the new name in the title and notify the rest of the
                    // app.
                    if (2 == oper) {
                        String success = getString(R.string.modify_success);
                        tvTitle.setText(deviceNames);
                        exitActivity(success);
                    } else if (3 == oper) {
                        // Rematch request accepted: the result arrives later as a push, so show a
                        // progress dialog and start the one-second pollTask with timer at 1.
                        DialogUtil.showDialog(AirConditionersActivity.this, true, getString(R.string.updating_code_library));
                        timer = 1;
                        mHandler.postDelayed(pollTask, 1000);
                    } else if(1 == oper){
                        // An infrared command succeeded; the first success closes the power-on
                        // dialog, and later ones dismiss an already closed dialog, which has no
                        // effect.
                        if(null != aDialog) aDialog.dismiss();
                    }
                    break;
                default:
                    // Any other code is turned into a message by ErrorCodeUtils and shown as a
                    // toast, whatever oper was.
                    String desc = ErrorCodeUtils.getErrorCode(AirConditionersActivity.this, code);
                    T.show(AirConditionersActivity.this, desc, 10);
                    break;
            }
        }
    };

    /**
     * Runs every second until a matching push arrives or the wait ends. Timer 1 to 17 is 17 runs,
     * so failure shows about 17 s after the request succeeds.
     */
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // 退出程序
            if (isFinishing()) {
                // The activity is closing, so stop rescheduling.
                mHandler.removeCallbacks(pollTask);
                return;
            }
            if (16 < timer) {
                // Timed out: close the progress dialog and reset timer so the receiver ignores a
                // late push.
                DialogUtil.closeDialog();
                timer = 0;
                T.show(AirConditionersActivity.this, getString(R.string.code_library_update_failed), 3);
                return;
            }
            // Reschedule before counting, so the check above sees timer values 1 through 17.
            mHandler.postDelayed(pollTask, 1000);
            timer++;
        }
    };
    /**
     * Closes the rename dialog, then posts an UPDATE_COMMON_DEVICE_STATE CloudEvent on EventBus
     * carrying the device udid, operType 1 and the new name, and shows msg. The activity stays
     * open.
     */
    private void exitActivity(String msg) {
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("udid", entity.getUdid());
        map.put("operType", 1);
        map.put("devName", deviceNames);
        CloudEvent event = new CloudEvent(CloudEvent.UPDATE_COMMON_DEVICE_STATE);
        event.setData(map);
        EventBus.getDefault().post(event);
        T.show(this, msg, 10);
    }

    /**
     * Handles device push broadcasts and ends a rematch wait when a push for this device arrives.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A push matters only while a rematch wait is running, that is while timer is
            // non-zero.
            if (intent == null || null == entity || 0 == timer) return;

                Bundle extras = intent.getExtras();
                PushEntity pushBean = (PushEntity) extras.getSerializable("entity");
                // Only type 3 pushes are considered.
                if (null != pushBean && 3 == pushBean.getType()) {
                    PushContentEntity pce = pushBean.getContent();
                    // The push belongs to this device only if both its gateway snid and its
                    // network address match the loaded entity.
                    boolean flag = (null != pce && null != entity)
                            && (entity.getGatewaySnid().equals(pce.getGatewaySnid()))
                            && (entity.getNetaddr().equals(pce.getNetaddr()));

                    // This local oper is the push's operation and hides the field of the same
                    // name.
                    int oper = pushBean.getOper();
                    // A matching push with operation 12 or 9 ends the wait: close the menu and
                    // progress dialog, stop pollTask and reset timer so later pushes are ignored.
                    if ((12 == oper || 9 == oper) && flag) {
                        if (null != popupWindow) popupWindow.dismiss();
                        DialogUtil.closeDialog();
                        mHandler.removeCallbacks(pollTask);
                        timer = 0;
                        int result = pce.getResult();
                        // Result 0 reports success and 1 or 2 failure; any other result ends the
                        // wait without a message.
                        switch (result) {
                            case 0:
                                T.show(AirConditionersActivity.this, getString(R.string.code_library_update_success), 3);
                                break;
                            case 1:
                            case 2:
                                T.show(AirConditionersActivity.this, getString(R.string.code_library_update_failed), 3);
                                break;
                            default:
                                break;
                        }
                    }
                }

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_air_condtioners;
    }

    @Override
    protected void initView() {
        // Sets up the title bar with a back button and a more menu and routes all control clicks
        // to onClick. It then loads the device data and registers the receiver.
        ivBack.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
        rlTitle.setBackgroundColor(Color.parseColor("#f7f7f7"));
        tvTitle.setText(getString(R.string.air_conditioners));
        vLine.setVisibility(View.INVISIBLE);
        ivRightImg.setVisibility(View.VISIBLE);
        ivRightImg.setImageResource(R.drawable.e8_more);
        ivRightImg.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvCooling.setOnClickListener(this);
        tvHeat.setOnClickListener(this);
        tvWind.setOnClickListener(this);
        ivReduction.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        initData();
        rReceiver();
    }

    private void initData() {
        // Reads the DeviceEntity passed under the key entity and uses its name as the title when
        // it has one.
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            entity = (DeviceEntity) extras.getSerializable("entity");
            if (null != entity && !TextUtils.isEmpty(entity.getDevicename()))
                tvTitle.setText(entity.getDevicename());
        }

        // Builds the fixed mode list; its order is the order the cooling button cycles through.
        aList = new ArrayList<>();
        aList.add(new AirConditionersEntity(getString(R.string.refrigeration), 3, R.drawable.icon_ring_refrigeration, R.drawable.icon_refrigeration, 1, 0));
        aList.add(new AirConditionersEntity(getString(R.string.automatic), 48 + 75, R.drawable.icon_ring_automatic, R.drawable.icon_automatic, 2, 0));
        aList.add(new AirConditionersEntity(getString(R.string.heating), 48 + 75 * 2, R.drawable.icon_ring_heating, R.drawable.icon_heating, 3, 0));
        aList.add(new AirConditionersEntity(getString(R.string.wetted), 48 + 75 * 3, R.drawable.icon_ring_wetted, R.drawable.icon_wetted, 4, 0));
        aList.add(new AirConditionersEntity(getString(R.string.air_supply), 48 + 75 * 4, R.drawable.icon_ring_supply_air, R.drawable.icon_supply_air, 5, 0));
        // Draws the initial state (first mode, 26 degrees, level 0), then opens the power-on
        // dialog over the screen.
        showUI();
        turnOnAirConditioning();

    }

    private void rReceiver() {
        // Listens for the device push action while the activity lives; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("mqtt.broadcast.device.OTHER_OPRR");
        receiver = new Receiver();
        registerReceiver(receiver, filter);
    }
    /**
    * @description 显示popWindow
    */
    private void showPopWindow() {
        // Builds the more menu with rename and rematch entries; the alarm entry of the shared
        // layout is hidden.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_lock_oper, null);
        try {
            int screenW = ScreenUtils.getScreenWidth(this);
            double temp = screenW * 0.29;
            // Popup width is 29 percent of the screen, for example 313 px on a 1080 px wide
            // screen.
            int popW = (int) (temp);
            popupWindow = new PopupWindow(view, popW, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // 0xffffff has a zero alpha byte, so this background is fully transparent.
            ColorDrawable cd = new ColorDrawable(0xffffff);
            popupWindow.setBackgroundDrawable(cd);
            int[] location = new int[2];
            ivRightImg.getLocationOnScreen(location);
            popupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
            // Dims the activity while the menu shows. The dismiss listener restores full opacity
            // and clears popupWindow, so the receiver does not dismiss a stale popup.
            backgroundAlpha(0.5f);
            popupWindow.showAsDropDown(ivRightImg);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                    backgroundAlpha(1f);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView tvUpdateName = (TextView) view.findViewById(R.id.tv_update_name);
        TextView tvMatch = (TextView) view.findViewById(R.id.tv_user_mag);
        TextView tvAlarm = (TextView) view.findViewById(R.id.tv_alarm);
        tvMatch.setText(R.string.rematch);
        tvAlarm.setVisibility(View.GONE);

        tvUpdateName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.device_name);
                updateName(title);
            }
        });
        tvMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.infrared_match_title);
                String content = getString(R.string.automatic_air_tips);
                GlobalDialog.tipDialog(AirConditionersActivity.this, title, content, new GlobalDialog.DialogCallback() {
                    @Override
                    public void callback(int position) {
                        // Only callback position 1 sends the rematch request, and it sets oper to
                        // 3 first so mHandler starts the wait on success.
                        if (1 == position) {
                            oper = 3;
                            DeviceControlAPI.infrareMatch(AirConditionersActivity.this, entity, mHandler);
                        }
                    }
                });
            }
        });
    }

    private void showUI() {
        // Renders the current index, temperature and level. It also refreshes airEntity, which
        // onClick reads for the mode code, so it must run after index changes.
        airEntity = aList.get(index);
        tvCel.setText("" + temperature);
        llCircleBg.setBackgroundResource(airEntity.getmImg());
        Drawable top_icon = getResources().getDrawable(airEntity.getsImg());
        // Icons get fixed 90 by 90 pixel bounds because setCompoundDrawables uses each drawable's
        // bounds as they are.
        top_icon.setBounds(0, 0, 90, 90);
        tvMode.setCompoundDrawables(null, null, top_icon, null); //设置右图标
        tvMode.setText(airEntity.getmName());
        switch (level) {
            case 0:
                tvSpeed.setCompoundDrawables(null, null, null, null);
                tvSpeed.setText(getResources().getString(R.string.wind_velocity));
                break;
            case 1:
                top_icon = getResources().getDrawable(R.drawable.icon_wind_speed_1);
                top_icon.setBounds(0, 0, 90, 90);
                tvSpeed.setCompoundDrawables(null, null, top_icon, null); //设置右图标
                tvSpeed.setText(getResources().getString(R.string.wind_speed));
                break;
            case 2:
                top_icon = getResources().getDrawable(R.drawable.icon_wind_speed_2);
                top_icon.setBounds(0, 0, 90, 90);
                tvSpeed.setCompoundDrawables(null, null, top_icon, null); //设置右图标
                tvSpeed.setText(getResources().getString(R.string.wind_speed));
                break;
            case 3:
                top_icon = getResources().getDrawable(R.drawable.icon_wind_speed_3);
                top_icon.setBounds(0, 0, 90, 90);
                tvSpeed.setCompoundDrawables(null, null, top_icon, null); //设置右图标
                tvSpeed.setText(getResources().getString(R.string.wind_speed));
                break;
            default:
                break;
        }

    }

    private AlertDialog aDialog = null;
    /**
     * Shows a dialog with an open button over the screen. The button sends command 13 as an
     * infrared command, and mHandler closes the dialog when that request succeeds.
     */
    private void turnOnAirConditioning() {
        View view = getLayoutInflater().inflate(R.layout.dialog_turn_air_conditioners,null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_open);
        View v = view.findViewById(R.id.v_bg);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oper = 1;
                DeviceControlAPI.infrarControl(AirConditionersActivity.this,entity.getLid(),entity.getNetaddr(),entity.getGatewaySnid(),"13",mHandler);
            }
        });
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // The spacer's height is 11 percent of the screen height, for example 211 px on a 1920 px
        // tall screen.
        layoutParams.height = (int)(ScreenUtils.getScreenHeight(this) * 0.11);
        v.setLayoutParams(layoutParams);

        aDialog = GlobalDialog.tipDialog(this,view);
        // Pressing back on this dialog leaves the whole screen instead of only closing the dialog.
        aDialog.setOnKeyListener(onKeyListener);
        aDialog.show();
    }

    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
            // Finishes only on the back key press-down, so the matching key-up does nothing;
            // returning false lets the dialog also handle the key as usual.
            if(KeyEvent.KEYCODE_BACK ==  i){
                if(KeyEvent.ACTION_DOWN == keyEvent.getAction()){
                    finish();
                }
            }
            return false;
        }
    };

    private void updateDeviceName(String lockName) {
        // An empty name only shows a toast and sends nothing.
        if (TextUtils.isEmpty(lockName)) {
            T.show(this, getString(R.string.device_name), 10);
            return;
        }
        // Saved before the call so the success branch of mHandler can apply it.
        deviceNames = lockName;
        oper = 2;
        DeviceControlAPI.updateDeviceName(this, entity.getNetaddr(), entity.getLid(), entity.getGatewaySnid(), lockName, mHandler);
    }
    /**
    * @description 更新设备名称
    */
    private void updateName(String lable) {
        // Opens a rename dialog whose confirm button passes the trimmed text to updateDeviceName.
        // The dialog is kept in the dialog field and is closed only after a successful rename.
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_update_note, null);
        final EditText etName = (EditText) v.findViewById(R.id.et_note);
        TextView tvLable = (TextView) v.findViewById(R.id.tv_lable);
        tvLable.setText(lable);
        final Button upDate = (Button) v.findViewById(R.id.btn_confirm);
        dialog = new Dialog(this, R.style.mydialog);
        dialog.setContentView(v);
        upDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nickName = etName.getText().toString().trim();
                updateDeviceName(nickName);
            }
        });
        WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.lLayout_bg);
        // The content gets a minimum height of 100 dp and a width of 90 percent of the display,
        // for example 972 px on a 1080 px wide display.
        int viewH = ScreenUtils.dip2px(AirConditionersActivity.this, 100);
        double dialogWidth = mWindowManager.getDefaultDisplay().getWidth() * 0.9;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (dialogWidth), FrameLayout.LayoutParams.WRAP_CONTENT);
        layout.setMinimumHeight(viewH);
        layout.setLayoutParams(lp);
        dialog.show();
    }
    /** 设置窗口背景透明度 */
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the activity window, from 0 for transparent to 1 for opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);

    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_cooling:
                // Advances to the next mode, wrapping from 4 back to 0, then redraws so that
                // airEntity holds the new mode before its code is read.
                if(4 < ++index) index = 0;
                showUI();
                int mode = airEntity.getMode();
                // The command value is the mode code, plus the degrees above 16, plus 15 per fan
                // level. For example, mode code 1 at 26 degrees and level 2 gives 1 + 10 + 30 =
                // 41.
                String airSpeed = "" + (mode + (temperature - 16) + level * 15);
                oper = 1;
                DeviceControlAPI.infrarControl(this, entity.getLid(), entity.getNetaddr(), entity.getGatewaySnid(), airSpeed, mHandler);

                break;
            case R.id.tv_heat:
                oper = 1;
                // The heat button sends the fixed command 1 and changes no local state.
                DeviceControlAPI.infrarControl(this, entity.getLid(), entity.getNetaddr(), entity.getGatewaySnid(), "1", mHandler);
                break;
            case R.id.tv_wind:
                // Advances the fan level, wrapping from 3 back to 0. airEntity does not change
                // here, so reading the mode before showUI gives the same code.
                if(3 < ++level) level = 0;
                mode = airEntity.getMode();
                airSpeed = "" + (mode + (temperature - 16) + level * 15);
                showUI();
                oper = 1;
                DeviceControlAPI.infrarControl(this, entity.getLid(), entity.getNetaddr(), entity.getGatewaySnid(), airSpeed, mHandler);
                break;
            case R.id.iv_reduction:
                // At 16 or below the value is pinned to 16 and nothing is sent. From 17 it drops
                // one degree and the new value is sent.
                if (17 > temperature) {
                    temperature = 16;
                    return;
                } else {
                    temperature--;
                }
                showUI();
                mode = airEntity.getMode();
                airSpeed = "" + (mode + (temperature - 16) + level * 15);
                oper = 1;
                DeviceControlAPI.infrarControl(this, entity.getLid(), entity.getNetaddr(), entity.getGatewaySnid(), airSpeed, mHandler);
                break;
            case R.id.iv_add:
                // At 30 or above the value is pinned to 30 and nothing is sent. At 29 it rises to
                // 30 and is sent.
                if (29 < temperature) {
                    temperature = 30;
                    return;
                } else {
                    temperature++;
                }
                showUI();
                mode = airEntity.getMode();
                airSpeed = "" + (mode + (temperature - 16) + level * 15);
                oper = 1;
                DeviceControlAPI.infrarControl(this, entity.getLid(), entity.getNetaddr(), entity.getGatewaySnid(), airSpeed, mHandler);
                break;
            case R.id.iv_right_img:
                showPopWindow();
                break;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the power-on dialog so it is not left attached to the destroyed window, and
        // unregisters the receiver registered in initView.
        if(null != aDialog) aDialog.dismiss();
        if (null != receiver) unregisterReceiver(receiver);
    }
}
