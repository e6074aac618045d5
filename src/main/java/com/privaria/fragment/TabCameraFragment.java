/*
 * Shows the cloud camera devices of the signed-in account as a list, keeps that list in step with
 * cloud socket events, and sends taps on to the preview, log, album, binding, QR scan and sign-in
 * screens. Cloud events arrive through EventBus on the main thread and change the shared
 * mDataDeviceList in place. Most of them then post MSG_CODE_SHOW_DEVLST to messageHandler, which
 * redraws the changed rows through showDeviceListPage and reports firmware changes gathered in
 * fwUpDownDeviceList. EventBus registration in onCreate is paired with unregistering, and with
 * clearing pending handler messages, in onDestroy.
 */
package com.privaria.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ed.happlyhome.R;
import com.ed.happlyhome.activity.LoginActivity;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.entity.DeviceEntity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mysafelock.zxing.scan.activity.CaptureActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.privaria.camera.AlbumManageActivity;
import com.privaria.camera.LogManageActivity;
import com.privaria.camera.PreviewActivity;
import com.privaria.camera.SetNickActivity;
import com.privaria.camera.adapter.DeviceAdapter;
import com.privaria.camera.library.RefreshBitmapEvent;
import com.privaria.camera.qrcode.BondDeviceActivity;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.update.UpdateManager;
import com.privaria.utils.LogUtil;
import com.privaria.utils.Utils;
import com.privaria.widget.dialogs.CustomDialog;
import com.privaria.widget.dialogs.DeviceOnlineListDialog;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TabCameraFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "VEyes_" + TabCameraFragment.class.getSimpleName();

    /**
     * Request code for the QR scan activity; onActivityResult parses a result only when it returns
     * with this code and RESULT_OK.
     */
    public static final int REQUEST_CODE_CAP_QRCODE = 1000;

    /**
     * Message codes for messageHandler. MSG_CODE_TIMEOUT only drops pending MSG_CODE_FOUND_DEVICE
     * messages, and MSG_CODE_FOUND_DEVICE has no case of its own in the handler.
     */
    public static final int MSG_CODE_TIMEOUT = 1001;
    public static final int MSG_CODE_FOUND_DEVICE = 1002;
    public static final int MSG_CODE_SHOW_DEVLST = 1003;
    public static final int MSG_CODE_LOGOUT = 1004;
    public static final int MSG_UPGRADE_FIRMWARE_FAIL = 1005;

    /**
     * Intent extra key under which the tapped CloudDeviceInfo is passed to PreviewActivity.
     */
    public static final String DEVICE_INFO = "CloudDeviceInfo";
    /**
     * Bundle key for the row indexes that a MSG_CODE_SHOW_DEVLST message asks showDeviceListPage
     * to redraw.
     */
    public static final String REFRESH_INDEX = "refresh_index";

    private Context mContext;

    private View mViewNoDevice;
    private ImageView mBtnAddDevice;
    private ImageView mScanCode;
    private ImageButton mBtnDirectBond;
    private ListView mViewDeviceList;
    private RelativeLayout mStatusView;
    private TextView mStatusText;
    private ImageView mLoading;
    private TextView mReconnect;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvLog;
    private TextView tvVideo;
    private LinearLayout llOper;

    /**
     * Rows shown by the list. The adapter is built over this same object and the field is never
     * reassigned, so every update clears, adds to or edits it in place and then notifies the
     * adapter.
     */
    private ArrayList<CloudDeviceInfo> mDataDeviceList = new ArrayList<CloudDeviceInfo>();
    /**
     * Last device list from a GETDEVICEONLINELIST_TYPE event; it is handed to the direct-bond
     * dialog.
     */
    private ArrayList<CloudDeviceInfo> onlineDeviceList = new ArrayList<CloudDeviceInfo>();
    /**
     * Scratch list rebuilt by checkFirmwareUpgrade each time it runs.
     */
    private ArrayList<CloudDeviceInfo> adminDeviceList = new ArrayList<CloudDeviceInfo>();
    /**
     * Devices whose firmware differs from the stored copy, collected by GETBONDLIST_TYPE events;
     * the MSG_CODE_SHOW_DEVLST handler reports them in one toast and then empties the list.
     */
    private ArrayList<CloudDeviceInfo> fwUpDownDeviceList = new ArrayList<CloudDeviceInfo>();

    private DeviceAdapter mDeviceListAdapter;

    private UpdateManager mUpdateManager;
    /**
     * Device id taken from the latest firmware upgrade or relay event; it picks the row whose
     * status or percent is updated.
     */
    private String mUpgradeID;

    /**
     * Makes the firmware check and push token registration run only on the first
     * GETDEVICESTATUS_TYPE event this fragment sees.
     */
    private Boolean mStartCheck = true;

    /**
     * Set from GlobalApplication in showAddDevicePage. When not null, it filters the shown devices
     * by category, titles the screen and is passed to the log, album and bind screens.
     */
    private DeviceEntity devEntity = null;
    private DeviceOnlineListDialog mOnlineDialog;

    /**
     * Handles a tap on a device row. Preview opens only when the cloud socket is connected and the
     * device is neither offline nor in any upgrade state; otherwise a toast explains why and
     * nothing opens.
     */
    DeviceAdapter.ItemClickListener itemClickListener = new DeviceAdapter.ItemClickListener() {
        public void onItemClick(int index) {
            // The index comes from the adapter built over mDataDeviceList, so it addresses the
            // same list.
            CloudDeviceInfo device = mDataDeviceList.get(index);
            if (CloudUtil.getInstance().getSTCPConn() == null || !CloudUtil.getInstance().getSTCPConn().isConnected()) {
                GlobalApplication.getInstance().showToast(R.string.network_error);
                return;
            }
            if (CloudDeviceInfo.DEVICE_STATUS_OFFLINE == device.getStatus()) {
                GlobalApplication.getInstance().showToast(R.string.cloud_device_offline);
                return;
            }
            if (CloudDeviceInfo.DEVICE_STATUS_UPGRADE_PREPARING == device.getStatus() ||
                    CloudDeviceInfo.DEVICE_STATUS_UPGRADING == device.getStatus() ||
                    CloudDeviceInfo.DEVICE_STATUS_UPGRADING_OK == device.getStatus()) {
                GlobalApplication.getInstance().showToast(R.string.msg_push_usb_camera_tip);
                return;
            }
            Intent previewIntent = new Intent(getActivity(), PreviewActivity.class);
            previewIntent.putExtra(DEVICE_INFO, device);
            // Tap time in milliseconds, passed so the preview screen can work from when the live
            // view was requested.
            previewIntent.putExtra("LiveTriggerStart", System.currentTimeMillis());

            // For a suspended device, a 1280x720 preview request goes to the cloud before the
            // activity starts, and the livespeedup extra marks that this request was already sent.
            if (device.getStatus() == CloudDeviceInfo.DEVICE_STATUS_SUSPEND) {
                CloudUtil.getInstance().previewVideo(device.getDeviceid(), 0, 1280, 720);
                previewIntent.putExtra("livespeedup", true);
            }
            getActivity().startActivity(previewIntent);
        }
    };

    /**
     * Builds adminDeviceList from the rows whose usertype is 1 and whose status is online or
     * suspend, then starts an UpdateManager over them. With no rows, or no matching device, no
     * UpdateManager is created. It is called once, from the first device status event.
     */
    private void checkFirmwareUpgrade() {
        if (null == mDataDeviceList || null == adminDeviceList) {
            return;
        }
        if (mDataDeviceList.size() == 0) {
            return;
        }
        adminDeviceList.clear();
        for (int i = 0; i < mDataDeviceList.size(); i++) {
            if (mDataDeviceList.get(i).getUsertype() == 1 &&
                    (mDataDeviceList.get(i).getStatus() == CloudDeviceInfo.DEVICE_STATUS_ONLINE ||
                            mDataDeviceList.get(i).getStatus() == CloudDeviceInfo.DEVICE_STATUS_SUSPEND))
                adminDeviceList.add(mDataDeviceList.get(i));
        }
        if (adminDeviceList.size() != 0) {
            Log.d(TAG, "start get body upgrade check...");
            mUpdateManager = new UpdateManager(mContext, adminDeviceList, null);
        }
    }

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * fragment. Every sender in this class runs on the main thread (EventBus MAIN mode or
     * lifecycle calls), so the handler runs there too.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_TIMEOUT:
                    messageHandler.removeMessages(MSG_CODE_FOUND_DEVICE);
                    break;
                case MSG_CODE_SHOW_DEVLST:
                    // Null when the message was sent with sendEmptyMessage; showDeviceListPage
                    // then redraws the rows flagged with refresh instead.
                    ArrayList<Integer> updateIndexList = msg.getData().getIntegerArrayList(REFRESH_INDEX);
                    showDeviceListPage(updateIndexList);
                    // The redraw happens first, so the list is current even when there is no
                    // firmware change to report.
                    if (fwUpDownDeviceList.size() == 0)
                        return;
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(getString(R.string.app_name) + ":");
                    for (int i = 0; i < fwUpDownDeviceList.size(); i++) {
                        // firmware is encoded as three decimal digits: major, minor, revision
                        int firmware = fwUpDownDeviceList.get(i).getFirmware();
                        // Worked example: firmware 235 gives major 2, minor (235 - 200) / 10 = 3
                        // and revision 5, shown as 2.3.5.
                        int major = firmware / 100;
                        int minor = (firmware - major * 100) / 10;
                        int revision = firmware % 10;
                        // Falls back to the serial number when the device has no name.
                        String devName = fwUpDownDeviceList.get(i).getDevicename().length() != 0 ? fwUpDownDeviceList.get(i).getDevicename() : fwUpDownDeviceList.get(i).getSerialnum();
                        stringBuffer.append("\n" + devName + "\n" + getString(R.string.msg_update_finished) + "\n"
                                + getString(R.string.new_version) + ":" + major + "." + minor + "." + revision + "\n");
                    }
                    // Cleared after the message is built, so each change is reported once; the
                    // next bond list event collects changes again.
                    fwUpDownDeviceList.clear();
                    GlobalApplication.getInstance().sVEyesToast.show(stringBuffer.toString(), Toast.LENGTH_LONG);
                    break;
                case MSG_CODE_LOGOUT:
                    showAddDevicePage();
                    break;
                case MSG_UPGRADE_FIRMWARE_FAIL:
                    // arg1 carries the negative progress value from the relay event that reported
                    // the failure.
                    int status = msg.arg1;
                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                    builder.setTitle(android.R.string.dialog_alert_title);
                    if (status == -6) {//Battery not enough will stop upgrade firmware, show battery no enough msg
                        builder.setMessage(R.string.msg_update_battery_notenough);
                    } else {
                        builder.setMessage(R.string.msg_update_fail);
                    }
                    // The OK button has an empty listener; the dialog closes on a button press,
                    // and touching outside is turned off below.
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog tempAlertDialog = builder.create();
                    tempAlertDialog.setCanceledOnTouchOutside(false);
                    tempAlertDialog.show();
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the context held by the base class; later intents, dialogs and preferences use it.
        mContext = context;
        // Registration must come before any cloud event can be delivered; onDestroy removes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the layout's root element are not
        // applied.
        View v = inflater.inflate(R.layout.fragment_tab_camera,
                null);
        initViews(v);
        // Starts on the no-device view; showAddDevicePage switches to the list once a stored
        // device matches.
        showAddDevicePage();
        return v;
    }

    private void initViews(View view) {
        mViewNoDevice = view.findViewById(R.id.layout_camera_no_device);
        mBtnAddDevice = (ImageView) view.findViewById(R.id.ibtn_camera_add_device);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        mScanCode = (ImageView) view.findViewById(R.id.ibtn_camera_scan);
        mBtnDirectBond = (ImageButton) view.findViewById(R.id.ibtn_camera_config_net);

        mViewDeviceList = ((ListView) view.findViewById(R.id.lv_camera_device_list));
        mStatusView = (RelativeLayout) view.findViewById(R.id.connect_status_view);
        mStatusText = (TextView) view.findViewById(R.id.connect_status);
        mLoading = (ImageView) view.findViewById(R.id.loading_image);
        mReconnect = (TextView) view.findViewById(R.id.reconnect_to_sever);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvLog = (TextView) view.findViewById(R.id.tv_log);
        tvVideo = (TextView) view.findViewById(R.id.tv_video);
        llOper = (LinearLayout) view.findViewById(R.id.ll_oper);

        // Underlines the reconnect link text. A tap reaches onClick, which has no case for this
        // view id.
        mReconnect.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mReconnect.setOnClickListener(this);

        mBtnAddDevice.setOnClickListener(this);
        mBtnDirectBond.setOnClickListener(this);
        mScanCode.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvLog.setOnClickListener(this);
        tvVideo.setOnClickListener(this);

        // The adapter is made only once per fragment instance and wraps mDataDeviceList, so rows
        // added later show up after a notify call.
        if (mDeviceListAdapter == null) {
            mDeviceListAdapter = new DeviceAdapter(mViewDeviceList, mDataDeviceList);
            mViewDeviceList.setAdapter(mDeviceListAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ibtn_camera_add_device:
                onClickAddDevice();
                break;
            case R.id.ibtn_camera_config_net:
                onClickDirectBond();
                break;
            case R.id.ibtn_camera_scan:
                onClickScanCode();
                break;
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.tv_log:
                // The log and album screens both receive devEntity under the key entity; it can be
                // null if showAddDevicePage has not found one.
                intent = new Intent(mContext, LogManageActivity.class);
                Bundle bundlelog = new Bundle();
                bundlelog.putSerializable("entity", devEntity);
                intent.putExtras(bundlelog);
                mContext.startActivity(intent);
                break;
            case R.id.tv_video:
                intent = new Intent(mContext, AlbumManageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("entity", devEntity);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                break;
        }
    }

    /**
     * Opens a fresh dialog each time and keeps a reference, so a later GETDEVICEONLINELIST_TYPE
     * event can refill the dialog while it is open.
     */
    private void onClickDirectBond() {
        mOnlineDialog = new DeviceOnlineListDialog(mContext);
        // This shows the list last filled by case 8 events; the reply to its request replaces it.
        mOnlineDialog.setList(onlineDeviceList);
        mOnlineDialog.show();
    }

    /**
     * Scanning needs a signed-in user and the camera permission. Without sign-in the login screen
     * opens. Without the permission a request is made, and the scanner opens from its callback
     * only if permission is granted.
     */
    private void onClickScanCode() {
        if (!CloudConfig.curUser().isSocialLogin()) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        if (!Utils.isAppliedPermission(getActivity(), Manifest.permission.CAMERA)) {
            requestRxPermissions(Manifest.permission.CAMERA);
            return;
        }
        Intent intent = new Intent(mContext, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CAP_QRCODE);
    }

    /**
     * Without sign-in this opens the login screen instead of binding. The bind screen gets the
     * device type only when devEntity is known; otherwise the bundle is empty.
     */
    private void onClickAddDevice() {
        if (!CloudConfig.curUser().isSocialLogin()) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, BondDeviceActivity.class);
            Bundle bundle = new Bundle();
            if (devEntity != null) {
                bundle.putInt("type", devEntity.getType());
            }
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult : requestCode : " + requestCode + "...resultCode : " + resultCode);
        // Starts as "0", which the fallback path below reads as no device id parsed.
        String strDeviceid = "0";
        String strTime;
        String strKey;
        if (requestCode == REQUEST_CODE_CAP_QRCODE && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            Log.d(TAG, "onActivityResult : result : " + result);
            if (result.contains("deviceid=") && result.contains("t=") && result.contains("time=")) {
                try {
                    // The device id is the text between the first '=' and the first '?' after it.
                    // Example: a result that begins "id=42?..." gives "42".
                    String subResult = result.substring(result.indexOf("="));
                    strDeviceid = subResult.substring(subResult.indexOf("=") + 1, subResult.indexOf("?"));

                    // Ten characters after the last "?time=" form the time field, and sixteen
                    // characters after the last "?deviceid=" form the key. Too short a string
                    // throws here and goes to the fallback.
                    int startIndex = result.lastIndexOf("?time=") + 6;
                    int endIndex = startIndex + 10;

                    strTime = result.substring(startIndex, endIndex);
                    startIndex = result.lastIndexOf("?deviceid=") + 10;
                    endIndex = startIndex + 16;

                    strKey = result.substring(startIndex, endIndex);
                    CloudUtil.getInstance().clientDeviceShareReq(Long.valueOf(strDeviceid), Long.valueOf(strTime), strKey);
                } catch (Exception e) {
                    try {
                        // If parsing failed before the device id was set, it is still "0" and the
                        // code is rejected. Otherwise the share request is retried with time 0 and
                        // an empty key. A device id that is not numeric throws
                        // NumberFormatException, which the inner catch turns into the same toast.
                        if (Long.valueOf(strDeviceid) == 0) {
                            GlobalApplication.getInstance().showToast(R.string.msg_wrong_format_qrcode);
                            e.printStackTrace();
                            return;
                        }
                        CloudUtil.getInstance().clientDeviceShareReq(Long.valueOf(strDeviceid), 0, "");
                    } catch (Exception ex) {
                        GlobalApplication.getInstance().showToast(R.string.msg_wrong_format_qrcode);
                        ex.printStackTrace();
                    }
                }
            } else {
                GlobalApplication.getInstance().showToast(R.string.msg_wrong_format_qrcode);
            }
        }
    }

    /**
     * Asks for the given permissions through RxPermissions and opens the QR scanner once they are
     * granted. A denial does nothing; the user must tap scan again.
     */
    private void requestRxPermissions(String... permissions) {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(permissions).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean granted4) throws Exception {
                if (granted4) {
                    Intent intent = new Intent(mContext, CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_CAP_QRCODE);
                }
            }
        });
    }

    /**
     * Resets to the no-device view, then reloads stored devices for a signed-in user. With a known
     * devEntity, only devices whose cat matches its category (ignoring case) are kept, and a
     * redraw is posted. Without devEntity, all stored devices are added but no redraw is posted,
     * so the no-device view stays until a later event calls showDeviceListPage.
     */
    private void showAddDevicePage() {
        mViewNoDevice.setVisibility(View.VISIBLE);
        llOper.setVisibility(View.GONE);
        // A user who is not signed in keeps the no-device view and an unchanged device list.
        if (!CloudConfig.curUser().isSocialLogin()) {
            return;
        }
        List<CloudDeviceInfo> list = CloudConfig.getCloudStorage().getAllDeviceinfo();
        devEntity = GlobalApplication.getInstance().devEntity;
        if (devEntity != null) {
            tvTitle.setText(devEntity.getDevicename());
        }

        mDataDeviceList.clear();
        if (list.size() != 0 && devEntity != null) {
            for (CloudDeviceInfo info : list) {
                if (devEntity.getCat().equalsIgnoreCase(info.cat)) {
                    mDataDeviceList.add(info);
                }
            }
            // Sent with no data, so the handler passes null indexes and showDeviceListPage redraws
            // by refresh flags.
            messageHandler.sendEmptyMessage(MSG_CODE_SHOW_DEVLST);
        } else if (list.size() != 0) {
            for (CloudDeviceInfo info : list) {
                mDataDeviceList.add(info);
            }


        }
    }

    /**
     * Switches between the no-device view and the list. An empty list always shows the no-device
     * view. Otherwise it redraws only the given indexes, or, when none are given, the rows whose
     * refresh flag is set. It also sets the item click listener again on each call.
     */
    private void showDeviceListPage(ArrayList<Integer> updateIndex) {
        if (mDataDeviceList.size() == 0) {
            mViewNoDevice.setVisibility(View.VISIBLE);
            llOper.setVisibility(View.GONE);
            return;
        } else {
            if (mDeviceListAdapter == null) {
                mDeviceListAdapter = new DeviceAdapter(mViewDeviceList, mDataDeviceList);
                mViewDeviceList.setAdapter(mDeviceListAdapter);
            } else {
                if (updateIndex != null && updateIndex.size() > 0) {
                    for (int i = 0; i < updateIndex.size(); i++) {
                        // Each index must be within mDataDeviceList; callers build the indexes
                        // from that list, or from stored device info in the login case.
                        mDeviceListAdapter.notifyItemChanged(updateIndex.get(i));
                    }
                } else {
                    for (int i = 0; i < mDataDeviceList.size(); i++) {
                        if (mDataDeviceList.get(i).refresh) {
                            mDeviceListAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
            mDeviceListAdapter.setOnItemClickListener(itemClickListener);
            mViewNoDevice.setVisibility(View.GONE);
            llOper.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDeactivate() {
        super.onDeactivate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters and drops all pending handler messages, including a delayed upgrade failure
        // dialog, so nothing reaches this fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
        messageHandler.removeCallbacksAndMessages(null);
        // The UpdateManager exists only if checkFirmwareUpgrade found an admin device; it is
        // released and the field cleared.
        if (mUpdateManager != null) {
            mUpdateManager.destory();
            mUpdateManager = null;
        }
    }

    /**
     * Redraws every row when a RefreshBitmapEvent arrives; it does nothing before the adapter
     * exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnRefreshBitmapEvent(RefreshBitmapEvent event) {
        if (event != null && mDeviceListAdapter != null) {
            mDeviceListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Main dispatcher for cloud socket events. Each case updates the connection banner, or changes
     * mDataDeviceList and then redraws. Most list changes post MSG_CODE_SHOW_DEVLST instead of
     * redrawing directly; several cases call the adapter directly and so expect initViews to have
     * run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event != null) {
            System.out.println("TabCameraFragment event.getType() == " + event.getType());
            switch (event.getType()) {
                case CloudEvent.CONNETED_TYPE:
                    mStatusText.setVisibility(View.GONE);
                    mLoading.setVisibility(View.GONE);
                    mStatusView.setVisibility(View.GONE);
                    mReconnect.setVisibility(View.GONE);
                    break;
                // The network error banner is shown only to a signed-in user and only while
                // CloudUtil is not destroyed; otherwise the banner is hidden.
                case CloudEvent.DISCONNETED_TYPE:
                    if (CloudConfig.curUser().isSocialLogin()) {
                        mStatusText.setText(getResources().getString(R.string.network_error));
                        mLoading.setVisibility(View.GONE);
                        if (!CloudUtil.getInstance().isDestroy()) {
                            mStatusText.setVisibility(View.VISIBLE);
                            mStatusView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mStatusText.setVisibility(View.GONE);
                        mLoading.setVisibility(View.GONE);
                        mStatusView.setVisibility(View.GONE);
                    }
                    break;
                case CloudEvent.SERVER_PORT_BLOCKED:
                    if (CloudConfig.curUser().isSocialLogin()) {
                        mStatusText.setText(getResources().getString(R.string.server_blocked));
                        mLoading.setVisibility(View.GONE);
                        mStatusView.setVisibility(View.VISIBLE);
                    }
                    break;
                case CloudEvent.OPENNING_TYPE:
                    mStatusText.setText(getResources().getString(R.string.connecting_server));
                    mStatusText.setVisibility(View.VISIBLE);
                    mLoading.setVisibility(View.VISIBLE);
                    mStatusView.setVisibility(View.VISIBLE);
                    mReconnect.setVisibility(View.GONE);
                    break;
                case CloudEvent.GETBONDLIST_TYPE: {
                    // In AP mode, only the first device in the event is merged into the current
                    // list. Otherwise the list is replaced by the event's list, after the adapter
                    // is notified of the cleared state and set on the list view again.
                    if (event.apmode && (null != event.getDeviceList()) && event.getDeviceList().size() > 0) {
                        CloudDeviceInfo info = event.getDeviceList().get(0);
                        CloudDeviceInfo.updateDeviceList(mDataDeviceList, info);
                        mDeviceListAdapter.setDataSource(mDataDeviceList);
                    } else {
                        mDataDeviceList.clear();
                        if (mDeviceListAdapter != null) {
                            mDeviceListAdapter.notifyDataSetChanged();
                            mViewDeviceList.setAdapter(mDeviceListAdapter);
                        }
                        mDataDeviceList.addAll(event.getDeviceList());
                    }
                    // Compares each shown device with stored info by serial number. A changed
                    // status marks that row for redraw, and a changed firmware value adds the
                    // device to fwUpDownDeviceList. The comparison runs before updateAllDeviceInfo
                    // is handed the new list.
                    ArrayList<Integer> devIndexList = new ArrayList<> ();
                    List<CloudDeviceInfo> list = CloudConfig.getCloudStorage().getAllDeviceinfo();
                    for (int i = 0; i < mDataDeviceList.size(); i++) {
                        CloudDeviceInfo tempDevice = mDataDeviceList.get(i);
                        for (int j = 0; j < list.size(); j++) {
                            if (tempDevice.serialnum.equals(list.get(j).serialnum)) {
                                if (tempDevice.status != list.get(j).status) {
                                    devIndexList.add(i);
                                }
                                Log.d(TAG, "fw bondlist info.firmware: " + tempDevice.firmware + " local.firmware: " + list.get(j).firmware);
                                if (tempDevice.firmware != list.get(j).firmware) {
                                    fwUpDownDeviceList.add(tempDevice);
                                }
                            }
                        }
                    }
                    CloudConfig.getCloudStorage().updateAllDeviceInfo(mDataDeviceList);
                    Message msg = new Message();
                    msg.what = MSG_CODE_SHOW_DEVLST;
                    Bundle bundle = new Bundle();
                    bundle.putIntegerArrayList(REFRESH_INDEX, devIndexList);
                    msg.setData(bundle);
                    messageHandler.sendMessage(msg);
                    break;
                }
                case CloudEvent.LOGIN_TYPE: {
                    // Rebuilds the list from stored devices after sign-in. With a devEntity, only
                    // devices whose module matches its category (ignoring case) are kept. Every
                    // stored index is queued for redraw; with no stored device, the add-device
                    // view is shown instead.
                    List<CloudDeviceInfo> list = CloudConfig.getCloudStorage().getAllDeviceinfo();
                    if (list.size() != 0) {
                        mDataDeviceList.clear();
                        for (CloudDeviceInfo info : list) {
                            if (devEntity == null || devEntity.getCat().equalsIgnoreCase(info.module)) {
                                mDataDeviceList.add(info);
                            }
                        }
                        ArrayList<Integer> devIndexList = new ArrayList<> ();
                        for (int i = 0; i < list.size(); i++)
                            devIndexList.add(i);
                        Message msg = new Message();
                        msg.what = MSG_CODE_SHOW_DEVLST;
                        Bundle bundle = new Bundle();
                        bundle.putIntegerArrayList(REFRESH_INDEX, devIndexList);
                        msg.setData(bundle);
                        messageHandler.sendMessage(msg);
                    } else {
                        showAddDevicePage();
                    }
                    mStatusText.setVisibility(View.GONE);
                    mLoading.setVisibility(View.GONE);
                    mStatusView.setVisibility(View.GONE);
                    break;
                }
                case CloudEvent.LOGOUT_TYPE:
                    // After logout the emptied list makes showDeviceListPage show the no-device
                    // view.
                    mDataDeviceList.clear();
                    messageHandler.sendEmptyMessage(MSG_CODE_SHOW_DEVLST);
                    break;
                case CloudEvent.NOTIFYLOWBATTERY_TYPE: {
                    ArrayList<Integer> devIndexList = new ArrayList<> ();
                    List<CloudDeviceInfo> list = CloudConfig.getCloudStorage().getAllDeviceinfo();
                    // A row is marked when its lasttime is not later than the stored lastlowbatt
                    // for the same device id; the stored low-battery time is then copied onto the
                    // row. If no row matches, no redraw is posted.
                    for (int i = 0; i < mDataDeviceList.size(); i++) {
                        CloudDeviceInfo tempDevice = mDataDeviceList.get(i);
                        for (int j = 0; j < list.size(); j++) {
                            if (tempDevice.deviceid.equals(list.get(j).deviceid)) {
                                if (tempDevice.lasttime <= list.get(j).lastlowbatt) {
                                    tempDevice.setLastlowbatt(list.get(j).lastlowbatt);
                                    devIndexList.add(i);
                                }
                            }
                        }
                    }
                    if (devIndexList.size() == 0)
                        break;
                    Message msg = new Message();
                    msg.what = MSG_CODE_SHOW_DEVLST;
                    Bundle bundle = new Bundle();
                    bundle.putIntegerArrayList(REFRESH_INDEX, devIndexList);
                    msg.setData(bundle);
                    messageHandler.sendMessage(msg);
                    break;
                }
                case CloudEvent.UPDATEDEVICE_TYPE: {
                    // Renames the first row whose device id matches the event; a missing or
                    // unknown id changes nothing, and the whole list is then redrawn.
                    JSONObject jso = event.getJso();
                    String deviceid = jso.optString("deviceid");
                    String nickname = jso.optString("nick");
                    for (int i = 0; i < mDeviceListAdapter.getDataSource().size(); i++) {
                        if (mDataDeviceList.get(i).getDeviceid().equals(deviceid)) {
                            mDataDeviceList.get(i).setDevicename(nickname);
                            break;
                        }
                    }
                    mDeviceListAdapter.setDataSource(mDataDeviceList);
                    mDeviceListAdapter.notifyDataSetChanged();
                    break;
                }
                case CloudEvent.GETDEVICEONLINELIST_TYPE:
                    // Refills the list in place, so an open direct-bond dialog that already holds
                    // this list sees the new contents.
                    onlineDeviceList.clear();
                    onlineDeviceList.addAll(event.getDeviceList());
                    if (mOnlineDialog != null) mOnlineDialog.setList(onlineDeviceList);
                    break;
                case CloudEvent.BONDREQ_TYPE: {
                    // Opens the nickname screen for a newly attached device. An event with no
                    // device id, a bond type other than attach, a pending or rejected status, or
                    // arriving in AP mode stops here without opening it.
                    JSONObject jso = event.getJso();
                    String deviceid = jso.optString("deviceid");
                    int bondtype = jso.optInt("bondtype");
                    if (deviceid.length() == 0) {
                        Log.e(TAG, "no device id get, error and return!");
                        return;
                    }
                    if (bondtype != CloudUtil.BOND_TYPE_ATTACH)
                        return;
                    int bondStatus = jso.optInt("bondstatus");
                    Log.d(TAG, "debug try to set nick status:" + bondStatus);
                    if (bondStatus == CloudUtil.BOND_STATUS_PENDING || bondStatus == CloudUtil.BOND_STATUS_REJECT) {
                        return;
                    }
                    if (CloudUtil.getInstance().isApMode()) {
                        return;
                    }
                    Intent setNickIntent = new Intent(mContext, SetNickActivity.class);
                    setNickIntent.putExtra("deviceid", deviceid);
                    startActivity(setNickIntent);
                    break;
                }
                case CloudEvent.UPGRADEFIRMWARE_TYPE: {
                    // Only the preparing and upgrading statuses are applied to the matching row;
                    // other statuses leave the list unchanged, though mUpgradeID is still updated.
                    JSONObject jso = event.getJso();
                    int status = jso.optInt("status");
                    mUpgradeID = jso.optString("deviceid");
                    if (CloudDeviceInfo.DEVICE_STATUS_UPGRADE_PREPARING != status
                            && CloudDeviceInfo.DEVICE_STATUS_UPGRADING != status) {
                        break;
                    }
                    for (int i = 0; i < mDeviceListAdapter.getDataSource().size(); i++) {
                        if (mDataDeviceList.get(i).getDeviceid().equals(mUpgradeID)) {
                            mDataDeviceList.get(i).setStatus(status);
                            break;
                        }
                    }
                    mDeviceListAdapter.setDataSource(mDataDeviceList);
                    mDeviceListAdapter.notifyDataSetChanged();
                    break;
                }
                case CloudEvent.RELAY_TYPE: {
                    JSONObject jso = event.getJso();
                    // A getbattery relay updates the matching rows' battery and sets their refresh
                    // flag, so the redraw with no indexes picks them up. Example: percent 40 with
                    // state 0 shows 40; any nonzero state shows 100.
                    String msg = jso.optString("msg");
                    if (msg.equals("getbattery")) {
                        String peer = jso.optString("peer");
                        int percent = jso.optInt("percent");
                        int charge = jso.optInt("state", 0);
                        for (int i = 0; i < mDataDeviceList.size(); i++) {
                            CloudDeviceInfo info = mDataDeviceList.get(i);
                            if (peer.equals(info.deviceid)) {
                                info.battery = charge == 0 ? percent : 100;
                                info.refresh = true;
                            }
                        }
                        messageHandler.sendEmptyMessage(MSG_CODE_SHOW_DEVLST);
                        return;
                    }
                    mUpgradeID = jso.optString("peer");
                    int ret = jso.optInt("ret");
                    int percent = jso.optInt("progress");
                    // A negative progress in any other relay message schedules the failure dialog
                    // one second later, replacing any one still pending, so a burst of failures
                    // shows one dialog.
                    if (percent < 0) {
                        messageHandler.removeMessages(MSG_UPGRADE_FIRMWARE_FAIL);
                        Message better_msg = new Message();
                        better_msg.what = MSG_UPGRADE_FIRMWARE_FAIL;
                        better_msg.arg1 = percent;
                        messageHandler.sendMessageDelayed(better_msg, 1000);
                        break;
                    }
                    // On a successful upgrade status, progress 100 marks the row as upgraded and
                    // any other value as upgrading, and the percent is stored for display.
                    if (ret == 0 && msg.equals("deviceupgradestatus")) {
                        for (int i = 0; i < mDeviceListAdapter.getDataSource().size(); i++) {
                            if (mDataDeviceList.get(i).getDeviceid().equals(mUpgradeID)) {
                                if (percent == 100)
                                    mDataDeviceList.get(i).setStatus(CloudDeviceInfo.DEVICE_STATUS_UPGRADING_OK);
                                else
                                    mDataDeviceList.get(i).setStatus(CloudDeviceInfo.DEVICE_STATUS_UPGRADING);
                                mDataDeviceList.get(i).setPercent(percent);
                                break;
                            }
                        }
                        mDeviceListAdapter.setDataSource(mDataDeviceList);
                        mDeviceListAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case CloudEvent.GETDEVICESTATUS_TYPE: {
                    List<CloudDeviceInfo> cloudDeviceList = event.getDeviceList();
                    // Applies the reported statuses to the shown rows, then posts a redraw with no
                    // indexes.
                    CloudDeviceInfo.updateStatus(mDataDeviceList, cloudDeviceList);
                    mDeviceListAdapter.setDataSource(mDataDeviceList);

                    messageHandler.sendEmptyMessage(MSG_CODE_SHOW_DEVLST);
                    // Runs once per fragment: the firmware check, then push token registration.
                    if (mStartCheck) {
                        mStartCheck = false;
                        checkFirmwareUpgrade();
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                        String pushtoken = FirebaseInstanceId.getInstance().getToken();
                        int pushType = prefs.getInt("pushtype", -1);
                        // The push token is sent with an "A:" prefix and saved when the user is
                        // signed in and pushtype is unset (-1) or at most 0.
                        if (pushtoken != null && CloudConfig.curUser().isSocialLogin() && pushType <= 0) {
                            Log.d(TAG, "Refreshed token");
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("pushtoken", "A:" + pushtoken);
                            editor.commit();
                            CloudUtil.getInstance().pushTokenUpdate(CloudConfig.curUser(), "A:" + pushtoken);
                        }
                        // Reads the saved token after any rewrite above, so a stored "M:" or "H:"
                        // token is resent only when the "A:" branch did not replace it.
                        String previousFcmToken = prefs.getString("pushtoken", "");
                        if (previousFcmToken.startsWith("M:") || previousFcmToken.startsWith("H:")) {
                            CloudUtil.getInstance().pushTokenUpdate(CloudConfig.curUser(), previousFcmToken);
                        }
                    }
                    break;
                }
                case CloudEvent.LOGIN_TOKEN_EXPIRED: {
                    LogUtil.d("token expired, startLoginActivity");
                    // Opens the login screen; the case then runs on into default, which does
                    // nothing.
                    Intent intent_tokenExpired = new Intent(mContext, LoginActivity.class);
                    startActivity(intent_tokenExpired);
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivate() {
        super.onActivate();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Invalidates the list view so its rows redraw on return to this screen, picking up data that
     * changed while it was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mViewDeviceList != null) {
            mViewDeviceList.invalidate();
        }
    }
}
