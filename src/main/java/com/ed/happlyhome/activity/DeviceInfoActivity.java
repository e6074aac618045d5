/*
 * Shows the details of one smart device, passed in as a serialized DeviceEntity extra, and lets
 * the user switch it, rename it, delete it, check and start a firmware update, and open its timing
 * tasks. Before each network request the shared `oper` field is set. Every request reports back to
 * mHandler, whose success branch reads `oper` to pick the UI update and the EventBus notice to the
 * device list. Cloud push events come in through the EventBus subscriber, are turned into
 * PushEntity, and mqttMessqge applies them to the on/off look, the offline overlay or the title.
 * The subscription starts in getLayoutId and ends in onDestroy.
 */
package com.ed.happlyhome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.entity.FirmwareEnity;
import com.ed.happlyhome.entity.PushContentEntity;
import com.ed.happlyhome.entity.PushEntity;
import com.ed.happlyhome.interfaces.DialogOnKeyDownListener;
import com.ed.happlyhome.interfaces.IDeviceType;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
import com.privaria.cloud.CloudEvent;
import com.widgetlibrary.dialog.ConfirmListener;
import com.widgetlibrary.dialog.CustomDialog;
import com.widgetlibrary.dialog.DialogUtil;
import com.widgetlibrary.dialog.GlobalDialog;
import com.widgetlibrary.imageView.CircleImageView;
import com.widgetlibrary.toast.T;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for its own views and for the popup menu items. onClick tells them
 * apart by view id.
 */
public class DeviceInfoActivity extends BaseActivity {
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;

    @BindView(R.id.tv_decice_mac)
    TextView tvDeciceMac;

    @BindView(R.id.tv_on_off)
    TextView tvOnOff;

    @BindView(R.id.iv_back)
    ImageView ivBack;

    @BindView(R.id.tv_timing_task)
    TextView tvTimingTask;

    @BindView(R.id.rl_device_info)
    RelativeLayout rlInfo;

    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;

    @BindView(R.id.rl_top)
    RelativeLayout rlTop;

    @BindView(R.id.civ_img)
    CircleImageView civImg;

    @BindView(R.id.iv_lock_more)
    ImageView ivLockMore;


    @BindView(R.id.tv_belong_to)
    TextView tvBelongTo;

    /**
     * Switch state kept next to entity (1 on, 0 off). The toggle branch of mHandler writes it, and
     * it is the value sent in the state-change event.
     */
    private int isOnOrOff;
    private DeviceEntity entity;

    /**
     * Is -1 when the launching intent has no "position" extra.
     */
    private int position;
    /**
     * Non-null only while the more-menu popup is showing, because its dismiss listener sets it
     * back to null. Other actions check it before calling dismiss.
     */
    private PopupWindow popupWindow;
    /**
     * Request kind: 2 switch, 3 rename, 4 firmware version query, 5 start OTA. It is set just
     * before each request. The starting value 1 matches no success branch, so a success that
     * arrives before any request only breaks out.
     */
    private int oper = 1;
    /**
     * Name typed in the rename dialog, without the leading space added when it is sent. mHandler
     * shows it and stores it in entity once the rename succeeds.
     */
    private String deviceName = null;

    /**
     * Full-screen offline notice. It is kept so that a new notice replaces the old one and so it
     * can be closed when the device comes back online or the activity is destroyed.
     */
    private AlertDialog alertDialog = null;

    /**
     * Receives results from DeviceControlAPI. Only REQUEST_SUCCESS is sorted by `oper`. Any other
     * msg.what is turned into a message by ErrorCodeUtils and shown as a toast, whatever request
     * was pending.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str;
            switch (msg.what) {
                case HttpRequestCode.REQUEST_SUCCESS:
                    // The new state is the inverse of entity's current value, not a value read
                    // from the response. For example, if entity holds 1, a success sets the field
                    // and entity to 0, shows the off icon and shows the "close" text.
                    if (2 == oper) {
                        if (1 == entity.getIsOnOrOff()) {
                            isOnOrOff = 0;
                            entity.setIsOnOrOff(0);
                            // EP1 and EP1_S outlets use their own on/off icon pair. Every other
                            // type uses the generic device icons.
                            if (IDeviceType.WIFI_OUTLET_EP1 == entity.getType() || IDeviceType.WIFI_OUTLET_EP1_S == entity.getType()) {
                                civImg.setImageResource(R.drawable.icon_ep1_off);
                            } else {
                                civImg.setImageResource(R.drawable.icon_device_close);
                            }

                            Drawable drawable = getResources().getDrawable(R.drawable.selector_on_off_btn);
                            tvOnOff.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                            tvOnOff.setTextColor(getResources().getColor(R.color.font_text_blue));
                            tvDeciceMac.setText(getString(R.string.close));
                        } else {
                            isOnOrOff = 1;
                            entity.setIsOnOrOff(1);
                            if (IDeviceType.WIFI_OUTLET_EP1 == entity.getType() || IDeviceType.WIFI_OUTLET_EP1_S == entity.getType()) {
                                civImg.setImageResource(R.drawable.icon_ep1_on);
                            } else {
                                civImg.setImageResource(R.drawable.icon_device_open);
                            }
                            Drawable drawable = getResources().getDrawable(R.drawable.icon_switch_open);
                            tvOnOff.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                            tvOnOff.setTextColor(getResources().getColor(R.color.red));
                            tvDeciceMac.setText(getString(R.string.open));
                        }
                        //更新列表分页界面设备状态
                        Map<String, Object> map = new HashMap<>();
                        // operType 3 tells listeners this is a switch-state change. The payload is
                        // udid plus the new isOnOrOff.
                        map.put("udid", entity.getUdid());
                        map.put("operType", 3);//1修改名字，2删除，3改变开关状态
                        map.put("isOnOrOff", isOnOrOff);
                        CloudEvent evnetUpdateName = new CloudEvent(CloudEvent.UPDATE_COMMON_DEVICE_STATE);
                        evnetUpdateName.setData(map);
                        EventBus.getDefault().post(evnetUpdateName);
                    } else if (3 == oper) {


                        // Rename success: shows a toast, then updates the title and entity from
                        // the deviceName field.
                        T.show(DeviceInfoActivity.this, getString(R.string.modify_success), 10);

                        tvTitle.setText(deviceName);
                        if (entity != null) {
                            entity.setDevicename(deviceName);
                        }
                        //更新列表分页界面设备状态
                        Map<String, Object> map = new HashMap<>();
                        // operType 1 marks a rename. devName carries the new name for the list
                        // screen.
                        map.put("udid", entity.getUdid());
                        map.put("operType", 1);//1修改名字，2删除，3改变开关状态
                        map.put("devName", deviceName);
                        CloudEvent evnetUpdateName = new CloudEvent(CloudEvent.UPDATE_COMMON_DEVICE_STATE);
                        evnetUpdateName.setData(map);
                        EventBus.getDefault().post(evnetUpdateName);
                    } else if (4 == oper) {

                        // For oper 4 the response body is expected to be a JSON string that maps
                        // to FirmwareEnity. An empty body is ignored without any message.
                        String obj = (String) msg.obj;
                        System.out.println("obj = " + obj);
                        if (!TextUtils.isEmpty(obj)) {

                            FirmwareEnity enity = JSON.parseObject(obj, FirmwareEnity.class);
                            // isOkVer true means the device is current. Otherwise the new version
                            // is put into the is_update text and a confirm dialog is shown.
                            // Position 1 there means confirm and starts the OTA request through
                            // getFirmwareVersion(5).
                            if (enity.isOkVer()) {
                                T.show(DeviceInfoActivity.this, getString(R.string.not_need_update), 3);
                            } else {
                                ConfirmListener listener = new ConfirmListener() {

                                    @Override
                                    public void isConfirm(int position) {
                                        if (1 == position) {//do action
                                            getFirmwareVersion(5);
                                        }
                                    }
                                };
                                String content = String.format(getResources().getString(R.string.is_update), enity.getNewVersion());

                                GlobalDialog.DeleteDialog(DeviceInfoActivity.this, content, listener);

                            }
                        }
                    } else if (5 == oper) {
                        // Success of the OTA request only shows a dialog. The response body is not
                        // read in this branch.
                        DialogUtil.showDialog(DeviceInfoActivity.this, true);
                    }
                    break;
                default:
                    str = ErrorCodeUtils.getErrorCode(DeviceInfoActivity.this, msg.what);
                    T.show(DeviceInfoActivity.this, str, 10);
            }
        }
    };

    /**
     * Reads the intent extras and draws the starting screen. The title falls back to the type name
     * when the device name is empty. isgive 0 means an own device, 1 authorized and 2 shared; any
     * other value leaves the label untouched.
     */
    private void initData() {
        position = getIntent().getIntExtra("position", -1);
        entity = (DeviceEntity) getIntent().getExtras().getSerializable("entity");
        if (entity != null) {
            isOnOrOff = entity.getIsOnOrOff();
            if (TextUtils.isEmpty(entity.getDevicename())) {
                tvTitle.setText(entity.getEtypename());
            } else {
                tvTitle.setText(entity.getDevicename());
            }
            setBackgroundStyle(isOnOrOff);
        }

        // Timing tasks stay disabled unless the device is the user's own (isgive 0).
        tvTimingTask.setEnabled(false);
        if (entity.getIsgive() == 0) {
            tvBelongTo.setText(getString(R.string.oneself_dev));
            tvTimingTask.setEnabled(true);
        } else if (1 == entity.getIsgive()) {
            tvBelongTo.setText(getString(R.string.authorization_dev));
        } else if (2 == entity.getIsgive()) {
            tvBelongTo.setText(getString(R.string.share_dev));
        }
        // An offline device (isOnline 0) gets the full-screen notice at once. That notice only
        // offers leaving the screen.
        if (entity.getIsOnline() == 0) {
            operTips(true);
        }
    }

    /**
     * Applies a cloud push to this screen. Type 1 pushes are matched by MAC: oper 0/1 redraw the
     * switch state, 2/3 re-check isOnline to show or hide the offline notice and enable the image,
     * and 6 updates the title. Type 2 pushes are matched by netaddr plus gatewaySnid and act only
     * for deviceType 7.
     */
    private void mqttMessqge(PushEntity pushEntity) {
        if (pushEntity != null && pushEntity.getContent() != null) {
            // This local `entity` is the push content and hides the field. `this.entity` is the
            // device on screen.
            PushContentEntity entity = pushEntity.getContent();
            if (1 == pushEntity.getType()) {
                if (entity == null) {
                    return;
                }
                if (this.entity.getMac().equals(entity.getMac())) {

                    if (pushEntity.getOper() == 0 || pushEntity.getOper() == 1) {//动作变化(0关,1开)
                        setBackgroundStyle(entity.getIsOnOrOff());
                    } else if (pushEntity.getOper() == 2 || pushEntity.getOper() == 3) {
                        if (entity.getIsOnline() == 0) {
                            civImg.setEnabled(false);
                            operTips(true);
                        } else {
                            civImg.setEnabled(true);
                            operTips(false);
                        }
                    } else if (6 == pushEntity.getOper()) {//名称修改
                        tvTitle.setText(entity.getDevicename());
                    }

                }

            } else if (2 == pushEntity.getType()) {
                if (this.entity.getNetaddr().equals(entity.getNetaddr())
                        && this.entity.getGatewaySnid().equals(entity.getGatewaySnid())) {
                    if (7 == entity.getDeviceType()) {
                        // For type 2 pushes, oper 2 and 3 mean online and offline. Any other oper
                        // is passed on as a switch state, and setBackgroundStyle ignores values
                        // other than 0 and 1.
                        if (2 == pushEntity.getOper()) {
                            operTips(false);
                        } else if (3 == pushEntity.getOper()) {
                            operTips(true);
                        } else {
                            setBackgroundStyle(pushEntity.getOper());
                        }
                    }
                }
            }
        }
    }


    /**
     * Sends a switch request for WiFi devices with oper 2, so the shared toggle branch handles
     * success. The listed types use the v2operSwitch endpoint with type, mode 0 and value. Others
     * use the "oper" endpoint with the user id and isOnOrOff. All values are sent as strings.
     */
    private void openSwitch(int did, int statue, int type) {
        oper = 2;
        String url = GlobalConfig.getServiceUrl("oper");
        HashMap<String, Object> urlParams = new HashMap<>();
        urlParams.put("did", "" + did);
        // WIFI_OUTLET_EP100 is sent here by onClick but is not in this list. It therefore takes
        // the "oper" URL with the uid parameter.
        if (IDeviceType.WIFI_OUTLET_EP100S == type || IDeviceType.WIFI_DESK_LAMP_EA200 == type || IDeviceType.WIFI_OUTLET_EP1 == type || IDeviceType.WIFI_OUTLET_EP1_S == entity.getType()) {
            url = GlobalConfig.getServiceUrl("v2operSwitch");
            urlParams.put("type", "" + type);
            urlParams.put("mode", "0");
            urlParams.put("value", "" + statue);
        } else {
            urlParams.put("uid", "" + GlobalApplication.getInstance().user.getUid());
            urlParams.put("isOnOrOff", "" + statue);
        }
        DeviceControlAPI.openSwitch(this, urlParams, url, mHandler);

    }

    /**
     * Switches a device addressed by network address, endpoint and gateway SNID. It also uses oper
     * 2, so success flips the UI the same way as openSwitch. It does nothing while entity is null.
     */
    private void operSwitch(int value, int endpoint) {
        if (entity == null) {
            return;
        }
        oper = 2;
        DeviceControlAPI.operSwitch(this, entity.getNetaddr(), endpoint, entity.getGatewaySnid(), value, mHandler);
    }

    //操作提示信息
    private void operTips(boolean isTips) {
        // true replaces any existing notice with a new full-screen dialog. false only dismisses
        // the current one, if there is one.
        if (isTips) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog);
            final View view = LayoutInflater.from(this).inflate(
                    R.layout.dialog_not_line_tip, null);
            ImageView iv_left = (ImageView) view.findViewById(R.id.iv_left);

            // The left image in the notice closes the whole activity, not just the dialog.
            iv_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            alertDialog = builder.create();
            // Key events are passed to keyDownListener, which closes the activity on Back.
            // Returning false leaves the dialog's default key handling in place.
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

                    if (keyDownListener != null) {
                        keyDownListener.onKeyDownListener(keyCode, event);
                        return false;
                    }
                    return false;
                }
            });
            alertDialog.show();
            Window dialogWindow = alertDialog.getWindow();

            WindowManager.LayoutParams params = alertDialog.getWindow()
                    .getAttributes();
            int width = ScreenUtils.getScreenWidth(this);
            int height = ScreenUtils.getScreenHeight(this);
            // Width and height are set to the full screen size, so the notice covers the whole
            // screen.
            params.width = width;
            params.height = height;
            dialogWindow.setAttributes(params);
            dialogWindow.setContentView(view);
        } else if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /*根据开关状态设置背景*/
    private void setBackgroundStyle(int isOnOrOff2) {
        // Only 0 and 1 change anything. Unlike the toggle branch in mHandler, this does not touch
        // the isOnOrOff field and posts no list event.
        if (isOnOrOff2 == 0) {
            entity.setIsOnOrOff(0);
            if (IDeviceType.WIFI_OUTLET_EP1 == entity.getType() || IDeviceType.WIFI_OUTLET_EP1_S == entity.getType()) {
                civImg.setImageResource(R.drawable.icon_ep1_off);
            } else {
                civImg.setImageResource(R.drawable.icon_device_close);
            }
            Drawable drawable = getResources().getDrawable(R.drawable.selector_on_off_btn);
            tvOnOff.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            tvOnOff.setTextColor(getResources().getColor(R.color.font_text_blue));
            tvDeciceMac.setText(getString(R.string.close));
        } else if (1 == isOnOrOff2) {
            entity.setIsOnOrOff(1);
            if (IDeviceType.WIFI_OUTLET_EP1 == entity.getType() || IDeviceType.WIFI_OUTLET_EP1_S == entity.getType()) {
                civImg.setImageResource(R.drawable.icon_ep1_on);
            } else {
                civImg.setImageResource(R.drawable.icon_device_open);
            }
            Drawable drawable = getResources().getDrawable(R.drawable.icon_switch_open);
            tvOnOff.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            tvOnOff.setTextColor(getResources().getColor(R.color.red));
            tvDeciceMac.setText(getString(R.string.open));
        }
    }

    /**
     * 弹出pop选择提交
     */
    private void showPopWindow() {
        // 加载弹出框的布局
        final View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_lock_oper, null);
        try {
            // The popup is 28% of the screen width. For example, 1080 px × 0.28 = 302.4, which is
            // cast to 302.
            int width = (int) (ScreenUtils.getScreenWidth(this) * 0.28);

            popupWindow = new PopupWindow(view, width,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // 这里如果不设为true，点击外面和返回按钮都不能使其消失
            popupWindow.setFocusable(true);
            // 在哪些地方消失
            popupWindow.setOutsideTouchable(true);
            // 弹出窗的背景
            ColorDrawable dw = new ColorDrawable(0x00FFFFFF);
            // A see-through background drawable is set together with setOutsideTouchable so that
            // touches outside the popup close it.
            popupWindow.setBackgroundDrawable(dw);
            int[] mLocation = new int[2];
            ivLockMore.getLocationOnScreen(mLocation);
            // 设置动画,可以自定义
            popupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
            // 设置背景色
            backgroundAlpha(0.5f);
            // 设置在底部显示
            popupWindow.showAsDropDown(ivLockMore);
            // The listener is attached after showAsDropDown. When the popup closes it clears
            // popupWindow and undoes the 0.5 dimming applied just before.
            popupWindow
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popupWindow = null;
                            backgroundAlpha(1f);
                        }

                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // These lookups run after the try block, so the items get their labels and listeners even
        // if popup setup threw. The lock menu layout is reused: tv_user_mag is relabeled as delete
        // and tv_alarm as OTA update, and onClick handles both by those ids.
        TextView updateName = (TextView) view.findViewById(R.id.tv_update_name);
        TextView demandForm = (TextView) view.findViewById(R.id.tv_user_mag);
        TextView editForm = (TextView) view.findViewById(R.id.tv_alarm);
        demandForm.setText(getString(R.string.del_device_text));
        editForm.setText(getString(R.string.ota_update));
        updateName.setOnClickListener(this);
        editForm.setOnClickListener(this);
        demandForm.setOnClickListener(this);
    }


    /**
     * For type 7 devices the gateway addressing extras (snid, netaddr, endpoint, gatewayId) are
     * added. Other types pass only dtid, did and type.
     */
    private void timingTask() {
        Intent intent = new Intent(this, DeviceTimingActivity.class);
        if (7 == entity.getType()) {
            intent.putExtra("dtid", entity.getDtid());
            intent.putExtra("did", entity.getDid());
            intent.putExtra("snid", entity.getGatewaySnid());
            intent.putExtra("netaddr", entity.getNetaddr());
            intent.putExtra("endpoint", entity.getEndpoint());
            intent.putExtra("gatewayId", entity.getGatewayId());
            intent.putExtra("type", entity.getType());
        } else {
            intent.putExtra("dtid", entity.getDtid());
            intent.putExtra("did", entity.getDid());
            intent.putExtra("type", entity.getType());
        }
        startActivity(intent);
    }

    /**
     * Closes the activity when Back is pressed while the offline notice has focus.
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
     * Devices with isgive 1 cannot be renamed. The dialog is centered, 80% of the screen wide and
     * 23% high, and prefilled with the current name. An empty entry shows a toast and leaves the
     * dialog open.
     */
    private void tipUpdateDeviceName() {
        if (1 == entity.getIsgive()) {
            T.show(this, getString(R.string.unauthorized_modification), 10);
            return;
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.item_update_name, null);
        final Button btnConfirm = (Button) view.findViewById(R.id.btn_confim);
        final EditText nameEdit = (EditText) view.findViewById(R.id.ed_device_name);
        final CustomDialog dialog = new CustomDialog(this, 0, 0, view,
                R.style.DialogTheme);
        dialog.setCancelable(true);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        params.gravity = Gravity.CENTER;
        params.width = (int) (ScreenUtils.getScreenWidth(this) * 0.8);
        params.height = (int) (ScreenUtils.getScreenHeight(this) * 0.23);
        dialog.getWindow().setAttributes(params);
        dialog.show();
        nameEdit.setText(entity.getDevicename());

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceName = nameEdit.getText().toString();
                if (TextUtils.isEmpty(deviceName)) {
                    T.show(DeviceInfoActivity.this, getString(R.string.input_device_name), 10);
                } else {
                    dialog.cancel();
                    // The request gets the name with a space in front of it. The deviceName field
                    // keeps the typed text, and that is what the UI shows on success.
                    updateDeviceName(" " + deviceName);
                }
            }
        });
    }

    /**
     * Sets oper 3 before sending. ZIGBEE_OUTLET devices use the updateDeviceName URL, addressed by
     * netaddr, endpoint and gatewaySnid. Every other type uses upDeviceName with uid and udid.
     */
    private void updateDeviceName(String ndevicename) {
        oper = 3;

        String url = GlobalConfig.getServiceUrl("upDeviceName");
        HashMap<String, Object> urlParams = new HashMap<>();
        if (IDeviceType.ZIGBEE_OUTLET == entity.getType()) {
            url = GlobalConfig.getServiceUrl("updateDeviceName");
            urlParams.put("netaddr", entity.getNetaddr());
            urlParams.put("endpoint", "" + entity.getEndpoint());
            urlParams.put("gatewaySnid", entity.getGatewaySnid());
            urlParams.put("devicename", ndevicename);
        } else {
            urlParams.put("uid", "" + GlobalApplication.getInstance().user.getUid());
            urlParams.put("udid", "" + entity.getUdid());
            urlParams.put("devicename", ndevicename);
        }
        DeviceControlAPI.updateDeviceName(this, urlParams, url, mHandler);

    }

    /**
     * After the user confirms, closes the popup and calls DeviceAPI.delDevice without mHandler.
     * The screen closes only when a DELETE_DEVICE CloudEvent reaches the subscriber.
     */
    private void delDevice() {
        ConfirmListener listener = new ConfirmListener() {

            @Override
            public void isConfirm(int position) {
                if (1 == position) {//do action
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    DeviceAPI.delDevice(DeviceInfoActivity.this, entity);
                }
            }
        };
        GlobalDialog.DeleteDialog(DeviceInfoActivity.this, getString(R.string.is_del_dev), listener);
    }

    //获取固件版本或者升级现固件 oper =4获取版本信息，oper=5下载升级包
    private void getFirmwareVersion(final int oper) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        String url = GlobalConfig.getServiceUrl("firmwareUpdate");
        if (5 == oper) {
            url = GlobalConfig.getServiceUrl("updateOta");
        }

        HashMap<String, Object> urlParams = new HashMap<>();

        urlParams.put("did", "" + entity.getDid());
        this.oper = oper;
        DeviceControlAPI.getFirmwareVersion(this, url, urlParams, mHandler);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window. showPopWindow uses 0.5 to dim behind the
        // popup and 1 to restore it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }


    @Override
    protected int getLayoutId() {
        // The EventBus subscription is made here, while the layout id is supplied. onDestroy
        // removes it.
        EventBus.getDefault().register(this);
        return R.layout.activity_device_info;
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void initView() {

        // The info panel is set to 70% of the screen height, for example 1920 px × 0.7 = 1344 px.
        // initData runs before the listeners are attached.
        int screenHeight = ScreenUtils.getScreenHeight(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlInfo.getLayoutParams();
        params.height = (int) (screenHeight * 0.7);
        rlInfo.setLayoutParams(params);

        initData();

        // 设置监听
        civImg.setOnClickListener(this);
        rlTop.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvOnOff.setOnClickListener(this);
        ivLockMore.setOnClickListener(this);
        tvTimingTask.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.civ_img:
            case R.id.tv_on_off:
                // The listed WiFi types toggle through openSwitch with the opposite of the stored
                // state. A stored value other than 0 or 1 sends nothing.
                int isOnOrOff = entity.getIsOnOrOff();

                if (IDeviceType.WIFI_OUTLET_EP100 == entity.getType() || IDeviceType.WIFI_DESK_LAMP_EA200 == entity.getType() ||
                        IDeviceType.WIFI_OUTLET_EP100S == entity.getType() || IDeviceType.WIFI_OUTLET_EP1 == entity.getType() || IDeviceType.WIFI_OUTLET_EP1_S == entity.getType()) {
                    if (1 == isOnOrOff) {
                        openSwitch(entity.getDid(), 0, entity.getType());
                    } else if (isOnOrOff == 0) {
                        openSwitch(entity.getDid(), 1, entity.getType());
                    }

                } else {
                    int val = entity.getIsOnOrOff();
                    // Other types must be online. The request sends 1 only when the stored value
                    // is 0, so any non-zero value counts as on and sends 0.
                    if (1 == entity.getIsOnline()) {
                        if (val == 0) {
                            operSwitch(1, entity.getEndpoint());
                        } else {
                            operSwitch(0, entity.getEndpoint());
                        }
                    } else {
                        T.show(this, getString(R.string.not_on_line), 10);
                    }

                }
                break;

            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_lock_more:

                showPopWindow();
                break;
            case R.id.tv_timing_task:
                timingTask();
                break;
            // tv_update_name, tv_user_mag and tv_alarm are the popup menu items registered in
            // showPopWindow.
            case R.id.tv_update_name:
                tipUpdateDeviceName();
                break;
            case R.id.tv_user_mag:
                delDevice();
                break;
            case R.id.tv_alarm:
                getFirmwareVersion(4);
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event != null) {
            if (CloudEvent.REFRESH_DEVICE_LIST == event.getType()) {
                return;
            } else if (CloudEvent.DELETE_DEVICE == event.getType()) {
                finish();
                return;
            }

            Object obj = event.getData();
            if (obj == null) {
                return;
            }
            String jsonString = JSON.toJSONString(obj);
            if (TextUtils.isEmpty(jsonString)) {
                return;
            }
            final PushEntity pushEntity = JSON.parseObject(jsonString, PushEntity.class);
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

    @Override
    protected void onDestroy() {
        // Ends the EventBus subscription so no more push events reach the destroyed screen, and
        // closes any offline notice that is still showing.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
