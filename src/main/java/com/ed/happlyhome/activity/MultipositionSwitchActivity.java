/*
 * Shows a multi-channel Wi-Fi switch as a list with one row for the master switch and one row per
 * channel. From this list the user can toggle a row, open a per-channel timer screen, rename or
 * delete the device, and check for or start a firmware update. Every network request reports back
 * through one Handler. The operType field, set just before each request, tells resultReduction how
 * to read the success reply. initData rebuilds the rows from the DeviceEntity's on/off fields, and
 * push messages from the event bus update that entity and rebuild the rows.
 */
package com.ed.happlyhome.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.MulttipositionSwitchAdapter;
import com.ed.happlyhome.api.DeviceAPI;
import com.ed.happlyhome.api.DeviceControlAPI;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.entity.FirmwareEnity;
import com.ed.happlyhome.entity.MultipositionSwitchEnity;
import com.ed.happlyhome.entity.PushContentEntity;
import com.ed.happlyhome.entity.PushEntity;
import com.ed.happlyhome.interfaces.IDeviceType;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
import com.ed.happlyhome.viewHolder.RecyclerViewDivider;
import com.privaria.cloud.CloudEvent;
import com.widgetlibrary.dialog.ConfirmListener;
import com.widgetlibrary.dialog.DialogUtil;
import com.widgetlibrary.dialog.GlobalDialog;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshBase;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuRecyclerView;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Desc: 二路、三路、五路开关
 */
public class MultipositionSwitchActivity extends BaseActivity {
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
    /**
     * Menu opened from the right title icon; it is non-null only while showing, because each menu
     * action and the dismiss listener set it back to null.
     */
    private PopupWindow popupWindow;
    @BindView(R.id.prv_msg)
    PullToRefreshSwipeRecyclerView prvMsg;
    private SwipeMenuRecyclerView rvSwipe;
    private MulttipositionSwitchAdapter adapter;
    /**
     * Rows shown by the adapter: index 0 is the master switch and index k is channel k, as built
     * by initData.
     */
    private List<MultipositionSwitchEnity> list;
    /**
     * Device received through the intent extras; it supplies the per-channel on/off values and is
     * updated in place by push messages.
     */
    private DeviceEntity entity;
    private int position;
    private Dialog dialog = null;
    /**
     * Last name typed in the rename dialog; it is shown in the title and posted on the event bus
     * once the rename succeeds.
     */
    private String lockNames = null;
    /**
     * Selects how a successful reply is handled: 1 switch toggle, 2 rename, 3 delete, 4 firmware
     * check, 5 firmware update start. Set it before every request, because the handler's success
     * branch reads only the reply text.
     */
    private int operType = 1;
    /**
     * Row index of the last tapped switch; resultReduction flips this row when the toggle request
     * succeeds.
     */
    private int positions;
    /**
     * Labels for row 0 (master) through row 5; the array length caps the list at six rows.
     */
    private int[] switchNameIds = new int[]{R.string.main_switch, R.string.switch1, R.string.switch2, R.string.switch3, R.string.switch4, R.string.switch5};

    @Override
    protected int getLayoutId() {
        // Registers for push events before the view is built; onDestroy unregisters.
        EventBus.getDefault().register(this);
        return R.layout.activity_multiposition_switch;
    }

    /**
     * 加载数据
     */
    @SuppressLint("ResourceAsColor")
    @Override
    protected void initView() {
        ivRight.setVisibility(View.GONE);
        tvTitle.setTextColor(Color.parseColor("#ffffff"));
        rlTitle.setBackgroundColor(Color.parseColor("#00000000"));
        ivBack.setImageDrawable(getResources().getDrawable(R.drawable.back_btn));
        ivRightImg.setImageResource(R.drawable.icon_lock_more);
        ivRightImg.setVisibility(View.VISIBLE);
        vLine.setVisibility(View.INVISIBLE);
        ivBack.setOnClickListener(this);
        ivRightImg.setOnClickListener(this);
        // The list must exist before initData fills it and before initDevice hands it to the
        // adapter.
        list = new ArrayList<>();
        position = getIntent().getIntExtra("position", -1);
        // Requires the launching intent to carry extras with a Serializable device under "entity".
        entity = (DeviceEntity) getIntent().getExtras().getSerializable("entity");
        // initData runs first so the adapter is created with the filled list.
        initData();
        initDevice();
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
            // Each menu action closes the menu and clears the reference before acting.
            case R.id.tv_update_name://编辑名字
                if (null != popupWindow) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                updateName(getString(R.string.update_device_name));
                break;
            case R.id.tv_user_mag://删除设备
                if (null != popupWindow) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                ConfirmListener confirmLis = new ConfirmListener() {
                    @Override
                    public void isConfirm(int type) {
                        // Type 1 is the confirm choice; operType 3 makes a successful reply close
                        // this screen.
                        if (1 == type) {
                            operType = 3;
                            DeviceAPI.delDevice(MultipositionSwitchActivity.this, entity, mHandler);
                        }
                    }
                };
                GlobalDialog.DeleteDialog(this, getString(R.string.is_del_dev), confirmLis);
                break;
            case R.id.tv_alarm://固件版本升级
                if (null != popupWindow) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                // Type 4 only asks whether an update is needed; the answer is handled in
                // resultReduction.
                getFirmwareVersion(4);
                break;
        }
    }

    /**
     * 是否需要UI固件
     */
    private void getFirmwareVersion(int type) {
        // Type 4 queries the version endpoint and type 5 the OTA start endpoint. Both send just
        // the device id, and the type is kept in operType so the reply is read correctly.
        String url = GlobalConfig.getServiceUrl("firmwareUpdate");
        if (5 == type) {
            url = GlobalConfig.getServiceUrl("updateOta");
        }
        HashMap<String, Object> mapParam = new HashMap<>();
        mapParam.put("did", "" + entity.getDid());
        operType = type;
        DeviceControlAPI.getFirmwareVersion(this, url, mapParam, mHandler);
    }

    private void initData() {
        if (null != entity) {
            list.clear();
            // The title falls back to the type name when the device has no name of its own.
            if (TextUtils.isEmpty(entity.getDevicename())) {
                tvTitle.setText(entity.getEtypename());
            } else {
                tvTitle.setText(entity.getDevicename());
            }
            int channels = 0;
            switch (entity.getType()) {
                case IDeviceType.WIFI_OUTLET_EP200://二路开关
                    channels = 2;
                    break;
                case IDeviceType.WIFI_OUTLET_EP300://三口开关
                    channels = 3;
                    break;
                case IDeviceType.WIFI_OUTLET_EP500://五路开关
                    channels = 5;
                    break;
            }
            // Rows 0 through channels are added. For a two-channel type, j runs 0, 1, 2 and the
            // loop stops at 3, giving the master plus two channels. A five-channel type uses all
            // six labels, and an unmatched type leaves channels at 0, so only the master row is
            // added.
            int j = 0;
            for (int k : switchNameIds) {
                if (channels < j) {
                    break;
                }
                MultipositionSwitchEnity enity = new MultipositionSwitchEnity();
                enity.setName(getString(k));
                // Row j takes the entity's matching on/off field, with row 0 reading the master
                // value.
                switch (j) {
                    case 0:
                        enity.setIsOnOrOff(entity.getIsOnOrOff());
                        break;
                    case 1:
                        enity.setIsOnOrOff(entity.getIsOnOrOff1());
                        break;
                    case 2:
                        enity.setIsOnOrOff(entity.getIsOnOrOff2());
                        break;
                    case 3:
                        enity.setIsOnOrOff(entity.getIsOnOrOff3());
                        break;
                    case 4:
                        enity.setIsOnOrOff(entity.getIsOnOrOff4());
                        break;
                    case 5:
                        enity.setIsOnOrOff(entity.getIsOnOrOff5());
                        break;
                }
                // val holds the channel number sent with switch and timer requests.
                enity.setVal(j);
                list.add(enity);
                j++;
            }
        }
    }

    /**
     * 初始化设备
     */
    private void initDevice() {
        /**下拉刷新滑动事件*****/
        prvMsg.setMode(PullToRefreshBase.Mode.DISABLED);
        // Pull-to-refresh is disabled, so only the inner recycler view is used.
        rvSwipe = prvMsg.getRefreshableView();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvSwipe.setLayoutManager(linearLayoutManager);
        // Rows are separated by 5dp white dividers.
        int px = ScreenUtils.dip2px(MultipositionSwitchActivity.this, 5);
        rvSwipe.addItemDecoration(new RecyclerViewDivider(MultipositionSwitchActivity.this, 1, px, ContextCompat.getColor(MultipositionSwitchActivity.this, R.color.white)));
        adapter = new MulttipositionSwitchAdapter(this, list);
        adapter.setClickListener(new MulttipositionSwitchAdapter.ClickListener() {
            @Override
            public void onClick(int position) {
                // Taps on an offline device are ignored without a message, whereas the timer
                // action below shows a toast.
                if (0 == entity.getIsOnline()) {
                    return;
                }
                // Recorded before the request so that resultReduction knows which row to flip.
                positions = position;
                MultipositionSwitchEnity enity = list.get(position);
                if (null == enity) {
                    return;
                }
                // Requests the opposite of the row's current state; the row itself changes only
                // when the request succeeds.
                if (enity.getIsOnOrOff() == 0) {
                    openSwitch(enity.getVal(), 1);
                } else {
                    openSwitch(enity.getVal(), 0);
                }
            }

            @Override
            public void onTimer(int positions) {
                MultipositionSwitchEnity enitys = list.get(positions);
                if (0 == entity.getIsOnline()) {
                    T.show(MultipositionSwitchActivity.this, getString(R.string.device_not_online), 3);
                    return;
                }
                // Passes the row's channel value to the timer screen as its endpoint.
                timingTask(enitys.getVal());
            }
        });
        rvSwipe.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the event-bus registration made in getLayoutId.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 修改编辑框内容
     *
     * @param mode
     */

    private void updateName(String mode) {
        // Builds a rename dialog whose label shows mode; the entered name is sent only on save.
        LayoutInflater inflater1 = LayoutInflater.from(MultipositionSwitchActivity.this);
        View view = inflater1.inflate(R.layout.dialog_update_note,
                null);
        final EditText etNote = (EditText) view.findViewById(R.id.et_note);
        TextView txt = view.findViewById(R.id.tv_lable);
        txt.setText(mode);
        Button btnSave = (Button) view.findViewById(R.id.btn_confirm);
        dialog = new Dialog(MultipositionSwitchActivity.this,
                R.style.mydialog);
        dialog.setContentView(view);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = etNote.getText().toString().trim();
                lockNames = str;
                // Empty or whitespace-only input keeps the dialog open and shows a prompt.
                if (TextUtils.isEmpty(lockNames)) {
                    T.show(MultipositionSwitchActivity.this, getString(R.string.input_device_name), 10);
                    return;
                }
                // The dialog closes before the request, and operType 2 sends the success reply to
                // the title update.
                dialog.cancel();
                operType = 2;
                DeviceControlAPI.updateDeviceName(MultipositionSwitchActivity.this, entity.getUdid(), lockNames, mHandler);
            }
        });
        WindowManager winManager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
        LinearLayout lLayout_bg = (LinearLayout) view
                .findViewById(R.id.lLayout_bg);
        // The dialog body is 90% of the screen width (for example 972px on a 1080px-wide display)
        // with a minimum height of 100dp.
        final int lay_width = 100;
        int layout_height = ScreenUtils.dip2px(this, lay_width);
        int width = winManager.getDefaultDisplay().getWidth();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (width * 0.9), FrameLayout.LayoutParams.WRAP_CONTENT);
        lLayout_bg.setMinimumHeight(layout_height);
        lLayout_bg.setLayoutParams(params);
        dialog.show();
    }

    private void openSwitch(int val, int operType) {
        // The parameter is the target state (1 on, 0 off) and shadows the field; the field is set
        // to 1 so the reply is handled as a toggle.
        this.operType = 1;
        DeviceControlAPI.openSwitch(this, entity.getDid(), entity.getType(), val, operType, mHandler);
    }

    /**
     * Receives every request result: success passes the reply text to resultReduction, and any
     * other what code is turned into a message through ErrorCodeUtils.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpRequestCode.REQUEST_SUCCESS:
                    String result = (String) msg.obj;
                    resultReduction(result);
                    break;
                default:
                    String errorCode = ErrorCodeUtils.getErrorCode(MultipositionSwitchActivity.this, msg.what);
                    T.show(MultipositionSwitchActivity.this, errorCode, 10);
                    break;
            }

        }
    };

    private void resultReduction(String result) {
        // Flips the tapped row. Row 0 is the master switch, so flipping it sets every row to the
        // new value; any other row changes alone.
        if (1 == operType) {
            // Read before the flip, so the isOnOrOff posted below is its inverse, which is the new
            // state.
            int isOnOrOff = list.get(positions).getIsOnOrOff();
            if (isOnOrOff == 0) {
                if (0 == positions) {
                    setMainSwitchOnOff(1);
                } else {
                    list.get(positions).setIsOnOrOff(1);
                }
            } else {
                if (0 == positions) {
                    setMainSwitchOnOff(0);
                } else {
                    list.get(positions).setIsOnOrOff(0);
                }
            }
            // Tells other screens about the new state, using operType 3 and the row index.
            CloudEvent tevent = new CloudEvent(CloudEvent.UPDATE_COMMON_DEVICE_STATE);
            Map<String, Object> mapParam = new HashMap<>();
            mapParam.put("udid", entity.getUdid());
            mapParam.put("operType", 3);
            mapParam.put("isOnOrOff", 0 == isOnOrOff ? 1 : 0);
            mapParam.put("position", positions);
            tevent.setData(mapParam);
            EventBus.getDefault().post(tevent);
            adapter.notifyDataSetChanged();
        } else if (2 == operType) {
            if (null != dialog) {
                dialog.dismiss();
                dialog = null;
            }
            T.show(MultipositionSwitchActivity.this, getString(R.string.modify_success), 3);
            tvTitle.setText(lockNames);
            CloudEvent cloudEvent = new CloudEvent(CloudEvent.UPDATE_COMMON_DEVICE_STATE);
            Map<String, Object> mapParam = new HashMap<>();
            mapParam.put("udid", entity.getUdid());
            mapParam.put("operType", 1);
            mapParam.put("devName", lockNames);
            cloudEvent.setData(mapParam);
            EventBus.getDefault().post(cloudEvent);
        } else if (3 == operType) {
            T.show(MultipositionSwitchActivity.this, getString(R.string.del_success), 3);
            CloudEvent cloudEvent = new CloudEvent(CloudEvent.UPDATE_DEVICE);
            EventBus.getDefault().post(cloudEvent);
            finish();
        } else if (4 == operType) {
            // An empty reply is ignored. Otherwise isOkVer chooses between a no-update toast and a
            // confirm dialog, and accepting that dialog starts the update with type 5.
            if (!TextUtils.isEmpty(result)) {
                FirmwareEnity firmwareEnity = JSON.parseObject(result, FirmwareEnity.class);
                if (firmwareEnity.isOkVer()) {
                    T.show(MultipositionSwitchActivity.this, getString(R.string.not_need_update), 3);
                } else {
                    ConfirmListener confirm = new ConfirmListener() {
                        @Override
                        public void isConfirm(int execute) {
                            if (1 == execute) {
                                getFirmwareVersion(5);
                            }
                        }
                    };
                    GlobalDialog.DeleteDialog(MultipositionSwitchActivity.this, String.format(getResources().getString(R.string.is_update), firmwareEnity.getNewVersion()), confirm);
                }
            }
        } else if (5 == operType) {
            // Starting the update only opens a progress dialog; push messages with oper 10 or 11
            // close it.
            DialogUtil.showDialog(MultipositionSwitchActivity.this, true);
        }
    }

    /**
     * 设置所有开关值
     *
     * @param isOpen
     */
    private void setMainSwitchOnOff(int isOpen) {
        // Sets every row, including the master row, to the same value.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            MultipositionSwitchEnity enity = list.get(i);
            enity.setIsOnOrOff(isOpen);
        }
    }

    private void showPopWindow() {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_lock_oper, null);
        try {
            // The menu is 28% of the screen width, for example 302px on 1080px.
            int width = (int) (ScreenUtils.getScreenWidth(this) * 0.28);
            popupWindow = new PopupWindow(v, width, FrameLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            ColorDrawable dw = new ColorDrawable(0x00FFFFFF);
            popupWindow.setBackgroundDrawable(dw);
            int[] location = new int[2];
            ivRightImg.getLocationOnScreen(location);
            popupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
            // The window dims to half alpha while the menu shows; the dismiss listener restores
            // full alpha.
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
        // Items are wired after the try block and route taps to onClick by view id; the delete and
        // alarm entries are relabelled for this device.
        TextView tvUpdateName = v.findViewById(R.id.tv_update_name);
        TextView tvDelDev = v.findViewById(R.id.tv_user_mag);
        TextView tvAlarm = v.findViewById(R.id.tv_alarm);
        tvDelDev.setText(R.string.del_device_text);
        tvAlarm.setText(R.string.firmware_update);
        tvUpdateName.setOnClickListener(this);
        tvDelDev.setOnClickListener(this);
        tvAlarm.setOnClickListener(this);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window: 0.5 dims it and 1 restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 打开设备定时界面
     *
     * @param type 开关路数
     */
    private void timingTask(int type) {
        // Opens the timer screen with the device ids, the device type and the chosen channel as
        // endpoint.
        Intent intent = new Intent(this, DeviceTimingActivity.class);
        intent.putExtra("dtid", entity.getDtid());
        intent.putExtra("did", entity.getDid());
        intent.putExtra("type", entity.getType());
        intent.putExtra("endpoint", type);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event != null) {
            if (event.getType() == CloudEvent.DEVICE_TYPE_WIFI) {
                PushEntity pushEntity = (PushEntity) event.getData();
                if (null == pushEntity) {
                    return;
                }
                mqttMessqge(pushEntity);
            }
        }
    }

    private void mqttMessqge(PushEntity push) {
        // Ignores pushes that have no content, whose type is not 1, or that belong to another
        // device, matched by MAC.
        if (null == push || null == push.getContent()) {
            return;
        }
        PushContentEntity mPush = push.getContent();
        if (null == mPush || (1 != push.getType())) {
            return;
        }
        if (!(entity.getMac().equals(mPush.getMac()))) {
            return;
        }
        int endpoint = mPush.getEndpoint();
        // oper 2 and 3 carry online state, 6 a new name, 0 and 1 the off/on state for the channel
        // in endpoint, and 10 and 11 the end of a firmware update.
        switch (push.getOper()) {
            case 2:
                entity.setIsOnline(mPush.getIsOnline());
                break;
            case 3:
                entity.setIsOnline(mPush.getIsOnline());
                break;
            case 6:
                tvTitle.setText(mPush.getDevicename());
                break;
            case 0:
            case 1:
                switch (endpoint) {
                    case 0:
                        // The oper value itself is stored as the new state: 0 off, 1 on.
                        entity.setIsOnOrOff(push.getOper());
                        break;
                    case 1:
                        entity.setIsOnOrOff1(push.getOper());
                        break;
                    case 2:
                        entity.setIsOnOrOff2(push.getOper());
                        break;
                    case 3:
                        entity.setIsOnOrOff3(push.getOper());
                        break;
                    case 4:
                        entity.setIsOnOrOff4(push.getOper());
                        break;
                    case 5:
                        entity.setIsOnOrOff5(push.getOper());
                        break;
                }
                // Rebuilds all rows from the updated entity instead of editing a single row.
                initData();
                adapter.notifyDataSetChanged();
                break;
            case 10:
                // Closes the progress dialog opened after the update started.
                T.show(MultipositionSwitchActivity.this, getString(R.string.update_success), 3);
                DialogUtil.closeDialog();
                break;
            case 11:
                T.show(MultipositionSwitchActivity.this, getString(R.string.update_failed), 3);
                DialogUtil.closeDialog();
                break;
        }

    }

}
