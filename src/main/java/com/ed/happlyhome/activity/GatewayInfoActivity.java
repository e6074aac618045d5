/*
 * Shows one gateway's details and the devices behind it, and runs gateway actions: allowing
 * devices onto the network, factory reset, delete and rename. The gateway arrives as a serialized
 * extra; initView fills the header and asks for the device list. Server replies come back on
 * mHandler, which picks its reaction from the shared oper field, so oper must be set just before
 * each request. EventBus events and pushed messages edit the same list in place or start reloads
 * through listHandler, and the adapter redraws from that list.
 */
package com.ed.happlyhome.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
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

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.GatewayDeviceAdapter;
import com.ed.happlyhome.api.GatewayAPI;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.entity.GatewayEntity;
import com.ed.happlyhome.entity.PushContentEntity;
import com.ed.happlyhome.entity.PushEntity;
import com.ed.happlyhome.entity.SwitchEntity;
import com.ed.happlyhome.interfaces.IDeviceType;
import com.ed.happlyhome.interfaces.IDialogCallback;
import com.ed.happlyhome.utils.CustomDialogUtils;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
import com.ed.happlyhome.viewHolder.SpaceItemDecoration;
import com.privaria.cloud.CloudEvent;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshBase;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuRecyclerView;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GatewayInfoActivity extends BaseActivity {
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
    @BindView(R.id.tv_gv)
    TextView tvGv;
    @BindView(R.id.tv_snid)
    TextView tvSnid;
    @BindView(R.id.tv_decice_total)
    TextView tvDeciceTotal;
    @BindView(R.id.tv_time_total)
    TextView tvTimeTotal;
    @BindView(R.id.tv_scena_total)
    TextView tvScenaTotal;
    @BindView(R.id.tv_allow_net)
    TextView tvAllowNet;
    @BindView(R.id.tv_factory_reset)
    TextView tvFactoryReset;
    @BindView(R.id.ll_not_data)
    LinearLayout llNotData;
    @BindView(R.id.prv_msg_device)
    PullToRefreshSwipeRecyclerView prvMsgDevice;
    /**
     * Inner recycler view of prvMsgDevice; initDeviceList gives it its layout manager, spacing and
     * adapter.
     */
    private SwipeMenuRecyclerView rvSwipe;
    /**
     * Backing list shared with the adapter; it is assigned once in initDeviceList and afterwards
     * only changed in place, so the adapter keeps seeing the same object.
     */
    private List<DeviceEntity> list;
    private GatewayDeviceAdapter adapter;
    /**
     * Gateway serial from the intent; list, allow-net and reset requests pass it, and it stays
     * null when no entity was given.
     */
    private String snid;
    private PopupWindow popupWindow;
    /**
     * Which request mHandler's next reply belongs to: 0 list load, 1 allow net, 2 factory reset, 3
     * delete, 4 rename. Only the latest value counts, so two requests in flight share one code.
     */
    private int oper = 0;
    private BroadcastReceiver receiver = null;
    /**
     * Gateway from the intent extras; delete, rename and the push filter read it.
     */
    private GatewayEntity entity = null;
    /**
     * Rename dialog from updateLockName, kept so exitActivity can close it after a successful
     * rename.
     */
    private Dialog dialog = null;
    /**
     * Name typed in the rename dialog, saved before the request so the reply can put it in the
     * title and in the posted event.
     */
    private String lockNames = null;
    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * creates the activity, and its callbacks touch views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ends any refresh spinner for every reply, success or not.
            prvMsgDevice.onRefreshComplete();
            if (msg.what == HttpRequestCode.REQUEST_SUCCESS) {
                String purse = (String) msg.obj;
                // The branch follows oper as it stands when the reply arrives, not when the
                // request left.
                if (oper == 0) {
                    showDeviceList(purse);
                    return;
                } else if (1 == oper) {
                    T.show(GatewayInfoActivity.this, getString(R.string.gateway_allot_net), 10);
                    return;
                } else if (2 == oper) {
                    T.show(GatewayInfoActivity.this, getString(R.string.restored_factory_value), 10);
                    CloudEvent cloudEvent = new CloudEvent(CloudEvent.UPDATE_DEVICE);
                    EventBus.getDefault().post(cloudEvent);
                    // After a reset, UPDATE_DEVICE is posted for subscribers and the screen
                    // closes.
                    finish();
                    return;
                } else if (3 == oper) {
                    T.show(GatewayInfoActivity.this, R.string.del_success, 10);
                    CloudEvent cloudEvent = new CloudEvent(CloudEvent.REFRESH_HOME_DATA);
                    EventBus.getDefault().post(cloudEvent);
                    // After a delete, REFRESH_HOME_DATA is posted and the screen closes, since the
                    // gateway no longer exists.
                    finish();
                    return;
                } else if (4 == oper) {
                    String tips = getString(R.string.modify_success);
                    tvTitle.setText(lockNames);
                    // Operation type 1 marks a rename in the posted event; the screen stays open.
                    exitActivity(tips, 1);
                    return;
                }

            }

            // Reached by every failed reply; msg.what carries the error code that picks the toast
            // text.
            String content = ErrorCodeUtils.getErrorCode(GatewayInfoActivity.this, msg.what);
            T.show(GatewayInfoActivity.this, content, 10);

        }
    };

    /**
     * Serves list reloads started by pushes and reload events, so a pending reply on mHandler
     * keeps its oper.
     */
    private Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            prvMsgDevice.onRefreshComplete();
            if (msg.what == HttpRequestCode.REQUEST_SUCCESS) {
                showDeviceList((String) msg.obj);
                return;
            }

            String content = ErrorCodeUtils.getErrorCode(GatewayInfoActivity.this, msg.what);
            T.show(GatewayInfoActivity.this, content, 10);
        }
    };

    /** Shows a list reply's devices; the empty view is re-checked even when the body is empty. */
    private void showDeviceList(String purse) {
        // An empty body skips parsing, so the old rows stay.
        if (!TextUtils.isEmpty(purse))
            updateDevice(purse);

        if (list == null || 1 > list.size()) {
            llNotData.setVisibility(View.VISIBLE);
        } else {
            llNotData.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes a rename: closes the rename dialog, posts UPDATE_GATEWAY_DEVICE_STATE with the
     * gateway id, type and new name, then toasts tip. This activity subscribes to that event too,
     * so updateGatewayDeviceState also renames any list row whose id equals the gateway id.
     */
    private void exitActivity(String tip, int type) {
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }

        Map<String, Object> map = new HashMap<>();
        // entity is non-null here, since the rename request itself already read entity.getId().
        map.put("id", entity.getId());
        map.put("operType", type);
        map.put("devName", lockNames);
        CloudEvent cloudEvent = new CloudEvent(CloudEvent.UPDATE_GATEWAY_DEVICE_STATE);
        cloudEvent.setData(map);
        EventBus.getDefault().post(cloudEvent);

        T.show(GatewayInfoActivity.this, tip, 10);

    }

    @Override
    protected int getLayoutId() {
        // Registers for bus events while supplying the layout; onDestroy unregisters, so the two
        // must stay paired.
        EventBus.getDefault().register(this);
        return R.layout.activity_gateway_info;
    }

    @Override
    protected void initView() {
        // Turns the title bar transparent with a white back icon and title, and swaps the text
        // action for the more-options icon that opens the popup menu.
        rlTitle.setBackgroundColor(getResources().getColor(R.color.transparent_background));
        ivBack.setImageResource(R.drawable.selector_title_back_white);
        tvTitle.setTextColor(getResources().getColor(R.color.white));
        ivRight.setVisibility(View.GONE);
        ivRightImg.setVisibility(View.VISIBLE);
        ivRightImg.setImageResource(R.drawable.icon_lock_more);
        vLine.setVisibility(View.INVISIBLE);

        ivBack.setOnClickListener(this);
        tvAllowNet.setOnClickListener(this);
        tvFactoryReset.setOnClickListener(this);
        ivRightImg.setOnClickListener(this);

        // Must run before the first request below, since the reply writes into list and adapter.
        initDeviceList();


        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // Without an entity extra nothing is loaded, snid stays null and the header keeps its
            // layout defaults.
            entity = (GatewayEntity) bundle.getSerializable("entity");
            if (null != entity) {
                // Falls back to the type name when the gateway has no name.
                if (TextUtils.isEmpty(entity.getName())) {
                    tvTitle.setText(entity.getEtypename());
                } else {
                    tvTitle.setText(entity.getName());
                }

                snid = entity.getSnid();

                if (TextUtils.isEmpty(entity.getVersion())) {
                    tvGv.setText(getString(R.string.unknown));
                } else {
                    tvGv.setText(getString(R.string.version) + entity.getVersion());
                }

                tvSnid.setText(getString(R.string.gateway_sind) + entity.getUsername());
                tvDeciceTotal.setText(entity.getDevicecount() + "");
                tvTimeTotal.setText(entity.getTimecount() + "");
                tvScenaTotal.setText(entity.getScenecount() + "");
                // oper 0 routes the list reply to showDeviceList.
                oper = 0;
                GatewayAPI.getGatewayDeviceList(GatewayInfoActivity.this, snid, mHandler);
            }
        }
    }

    private void initDeviceList() {
        list = new ArrayList<>();


        // Pull gestures are off; the list only reloads through code.
        prvMsgDevice.setMode(PullToRefreshBase.Mode.DISABLED);
        // 获取SwipeMenuRecyclerView
        rvSwipe = prvMsgDevice.getRefreshableView();
        // 使用默认的布局管理器
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvSwipe.setLayoutManager(manager);
        // Item spacing of 10 dp, converted to pixels for this screen.
        int width = ScreenUtils.dip2px(this, 10);
        rvSwipe.addItemDecoration(new SpaceItemDecoration(width));


        adapter = new GatewayDeviceAdapter(GatewayInfoActivity.this, list);
        adapter.setClickListener(deviceClickListener);
        rvSwipe.setAdapter(adapter);
    }


    /**
     * Opens the detail screen matching the tapped device's type, passing the device as the entity
     * extra. Types not listed do nothing.
     */
    GatewayDeviceAdapter.ClickListener deviceClickListener = new GatewayDeviceAdapter.ClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // position indexes list directly, so the adapter must show list in the same order.
            DeviceEntity entity = list.get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("entity", entity);

            int deviceType = entity.getType();

            if (deviceType == IDeviceType.WIFI_OUTLET_EP100 || deviceType == IDeviceType.WIFI_DESK_LAMP_EA200 || deviceType == IDeviceType.ZIGBEE_OUTLET || deviceType == IDeviceType.WIFI_OUTLET_EP100S) {
                Intent intent = new Intent(GatewayInfoActivity.this, DeviceInfoActivity.class);
                // Only the outlet and lamp screens also receive the row position.
                intent.putExtra("position", position);
                intent.putExtras(bundle);
                startActivity(intent);
                return;
            } else if (deviceType == IDeviceType.ZIGBEE_DOOR_LOCK_E6) {       //智能门锁
                pageSwitch(SmartLockActivity.class, bundle, false);
                return;
            } else if (deviceType == IDeviceType.ZIGBEE_SWITCH_PANEL) {      //开关
                Intent intent = new Intent(GatewayInfoActivity.this, SwitchInfoActivity.class);
                intent.putExtra("flag", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                return;
            } else if (deviceType == IDeviceType.ZIGBEE_COLOURFUL_LIGHTS) {    //彩灯
                pageSwitch(ColorLightActivity.class, bundle, false);
                return;
            } else if (deviceType == IDeviceType.ZIGBEE_CURTAIN_MOTOR) {    //窗帘
                pageSwitch(CurtainActivity.class, bundle, false);
                return;
            } else if (deviceType == IDeviceType.ZIGBEE_TEMPERATURE_HUMIDITY_SEBSOR || deviceType == IDeviceType.ZIGBEE_INFRARED_BODY_SEBSOR || deviceType == IDeviceType.ZIGBEE_SMOKE_SEBSOR || deviceType == IDeviceType.ZIGBEE_CARBON_MONOXIDE_SEBSOR
                    || deviceType == IDeviceType.ZIGBEE_GAS_SEBSOR || deviceType == IDeviceType.ZIGBEE_AIR_QUALITY_SEBSOR) {  //传感器
                pageSwitch(SensorActivity.class, bundle, false);
                return;
            } else if (deviceType == IDeviceType.INFRARED_TV) {    //电视
                pageSwitch(TVActivity.class, bundle, false);
                return;
            } else if (deviceType == IDeviceType.INFRARED_AIR_CONDITIONING) { //空调
                pageSwitch(AirConditionersActivity.class, bundle, false);
                return;
            }


        }
    };


    @Override
    public void onClick(View v) {
        // Lets the base class see the click first; the ids below include the popup's menu items,
        // which showPopWindow wires to this method.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right_img:
                showPopWindow();
                break;
            case R.id.tv_update_name:
                // Dismissing also fires the popup's dismiss listener, which restores full window
                // alpha.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                String updateNameState = getString(R.string.update_gateway_name);
                updateLockName(updateNameState);
                break;
            case R.id.tv_user_mag:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                String delete = getString(R.string.is_delete_gateway);
                tips(3, delete);
                break;
            case R.id.tv_allow_net:
                String allowNet = getString(R.string.confirm_allow_net);
                tips(1, allowNet);
                break;
            case R.id.tv_factory_reset:
                String factoryReset = getString(R.string.factory_data_reset);
                tips(2, factoryReset);
                break;
        }
    }

    /**
     * Asks for confirmation, then on OK sets oper and sends the matching request to mHandler: type
     * 1 allows devices onto the network, 2 factory-resets, 3 deletes by gateway id. The delete
     * prompt is shown with a null title.
     */
    private void tips(final int type, String tip) {
        String title = getString(R.string.gateway);
        if (3 == type)
            title = null;
        CustomDialogUtils.tips(this, title, tip, new IDialogCallback() {
            @Override
            public void onDismiss(Dialog dialog) {
                if (null != dialog) dialog.dismiss();
            }

            @Override
            public void onOk(Dialog dialog) {
                if (null != dialog) dialog.dismiss();

                // oper is set before each call so its reply takes the matching branch in mHandler.
                if (1 == type) {
                    oper = 1;
                    GatewayAPI.allowNet(GatewayInfoActivity.this, snid, mHandler);
                } else if (2 == type) {
                    oper = 2;
                    GatewayAPI.factoryReset(GatewayInfoActivity.this, snid, mHandler);
                } else if (3 == type) {
                    oper = 3;
                    GatewayAPI.delGateway(GatewayInfoActivity.this, entity.getId(), mHandler);
                }
            }
        });
    }

    /**
     * Parses a JSON array of devices into list and redraws. A parse failure is only logged,
     * leaving the old rows in place.
     */
    private void updateDevice(String json) {
        try {
            List<DeviceEntity> deviceEntityList = JSON.parseArray(json, DeviceEntity.class);
            // Parsed devices replace whatever list held.
            list.clear();
            list.addAll(deviceEntityList);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread for each posted CloudEvent while the activity is registered; a null
     * event or a null payload is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent cloudEvent) {
        if (null != cloudEvent) {
            final int requestCode = cloudEvent.getType();
            switch (requestCode) {
                case CloudEvent.UPDATE_COMMON_DEVICE_STATE:   //设备修改
                    // The payload must be a Map; its entries are read and cast inside
                    // updateDeviceState.
                    Map<String, Object> deviceMap = (Map<String, Object>) cloudEvent.getData();
                    if (null == deviceMap) return;
                    updateDeviceState(deviceMap);
                    break;
                case CloudEvent.UPDATE_GATEWAY_DEVICE_STATE: //网关设备修改
                    Map<String, Object> map = (Map<String, Object>) cloudEvent.getData();
                    if (null == map) return;
                    updateGatewayDeviceState(map);
                    break;
                case CloudEvent.DEVICE_TYPE_ZIGBEE:   //MQtt推送消息
                    final PushEntity pushEntity = (PushEntity) cloudEvent.getData();
                    if (null == pushEntity) return;
                    // Already on the main thread here, so runOnUiThread runs the update at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mqttMessqge(pushEntity);
                        }
                    });
                    break;
                case CloudEvent.UPDATE_DEVICE:   //重新获取设备列表
                    // Reloads with the stored snid through listHandler.
                    GatewayAPI.getGatewayDeviceList(GatewayInfoActivity.this, snid, listHandler);
                    break;

            }
        }
    }

    /**
     * Applies a pushed gateway message to list. Only push type 2 is handled: operations 0 and 1
     * store the on/off value, 2 and 3 mark online and offline, 6 sets nothing but still redraws,
     * and 4 or 5 reload the whole list. Pushes naming another gateway's serial are ignored.
     */
    private void mqttMessqge(PushEntity pushEntity) {
        if (null == pushEntity) return;
        int pushType = pushEntity.getType();
        if (2 == pushType) {
            PushContentEntity contentEntity = pushEntity.getContent();
            // This local oper is the push operation. It hides the field oper, which the reload
            // branch below leaves alone.
            int oper = pushEntity.getOper();
            if (oper == 0 || 1 == oper ||
                    2 == oper || 3 == oper ||
                    6 == oper) {  //开/关/在线/离线/网关上下线
                GatewayEntity gatewayEntity = entity;
                // Matches only when the push names this screen's gateway serial.
                if (null != gatewayEntity && null != contentEntity && gatewayEntity.getSnid().equals(contentEntity.getGatewaySnid())) {
                    if (pushEntity.getContent() == null) return;
                    int index = 0;
                    for (DeviceEntity item : list) {
                        List<SwitchEntity> switchEntities = item.getList();
                        // Rows without sub-switches, and any push whose device type is not a
                        // switch panel, match on netaddr plus the row's own endpoint.
                        if (null == switchEntities
                                || 0 >= switchEntities.size()
                                || IDeviceType.ZIGBEE_SWITCH_PANEL != contentEntity.getDeviceType()) {
                            if (item.getNetaddr().equals(contentEntity.getNetaddr()) && item.getEndpoint() == contentEntity.getEndpoint()) {
                                if (oper == 0 || 1 == oper) {
                                    // The push operation 0 or 1 is stored directly as the on/off
                                    // value.
                                    list.get(index).setIsOnOrOff(oper);
                                } else if (2 == oper) {
                                    list.get(index).setIsOnline(1);
                                } else if (3 == oper) {
                                    list.get(index).setIsOnline(0);
                                }
                            }

                            // Redraws after each row checked, matched or not, and the scan goes on
                            // through all rows.
                            adapter.notifyDataSetChanged();
                        } else {
                            // j tracks the switch index for the write-back below. Example:
                            // switches with endpoints 1, 2, 3 and a push for endpoint 2 match at j
                            // = 1, so the second switch changes.
                            int j = 0;
                            for (SwitchEntity switchEntity : switchEntities) {
                                // The push names the switch by its endpoint; the first match
                                // ends the whole scan.
                                if (item.getNetaddr().equals(contentEntity.getNetaddr())
                                        && switchEntity.getEndpoint() == contentEntity.getEndpoint()) {
                                    if (oper == 0 || 1 == oper) {
                                        list.get(index).getList().get(j).setIsOnOrOff(oper);
                                    } else if (2 == oper) {
                                        list.get(index).getList().get(j).setIsOnline(1);
                                    } else if (3 == oper) {
                                        list.get(index).getList().get(j).setIsOnline(0);
                                    }

                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                                j++;
                            }
                        }
                        index++;
                    }
                }
            } else if (4 == oper || 5 == oper) {    //新增/删除设备
                // Added or removed devices change the row set, so the list is fetched again.
                GatewayAPI.getGatewayDeviceList(this, snid, listHandler);
            }
        }
    }

    /**
     * 更新设备状态
     */
    private void updateDeviceState(Map<String, Object> map) {
        // Unboxing casts: a missing udid or operType key, or a non-int value, throws into the
        // catch and skips the update.
        try {
            int udid = (int) map.get("udid");
            int operType = (int) map.get("operType");

            int index = 0;
            // Every row with a matching udid is updated, not just the first.
            for (DeviceEntity item : list) {
                if (udid == item.getUdid()) {
                    int deviceType = item.getType();
                    switch (operType) {
                        case 1: //修改别名
                            String devicename = (String) map.get("devName");

                            if (IDeviceType.ZIGBEE_SWITCH_PANEL == deviceType) {       //开关
                                // Switch panels name one sub-switch by position; an out-of-range
                                // position throws and ends the loop through the catch.
                                int position = (int) map.get("position");
                                list.get(index).getList().get(position).setDevicename(devicename);
                            } else {                                            //非开关
                                list.get(index).setDevicename(devicename);
                            }
                            break;
                        case 3: //开/关
                            int isOnOrOff = (int) map.get("isOnOrOff");

                            if (IDeviceType.ZIGBEE_SWITCH_PANEL == deviceType) {       //开关
                                int position = (int) map.get("position");
                                list.get(index).getList().get(position).setIsOnOrOff(isOnOrOff);
                            } else {                                            //非开关
                                list.get(index).setIsOnOrOff(isOnOrOff);
                            }
                            break;
                    }
                }
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Redraws even when the update threw.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 更新网关设备状态
     */
    private void updateGatewayDeviceState(Map<String, Object> map) {
        try {
            // Same unboxing rules as updateDeviceState; a missing id or operType skips the update.
            int id = (int) map.get("id");
            int operType = (int) map.get("operType");

            Iterator<DeviceEntity> entityIterator = list.iterator();
            int index = 0;
            while (entityIterator.hasNext()) {
                DeviceEntity item = entityIterator.next();
                if (id == item.getId()) {
                    switch (operType) {
                        case 1: //修改别名
                            String devicename = (String) map.get("devName");
                            list.get(index).setDevicename(devicename);
                            break;
                        case 2: //重新获取设备列表
                            // Type 2 reloads through listHandler once per matching row.
                            GatewayAPI.getGatewayDeviceList(this, snid, listHandler);
                            break;
                    }
                }
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 弹出修改名称
     */
    private void updateLockName(String title) {
        // Shows the rename dialog. Confirm stores the trimmed text in lockNames, sets oper 4 and
        // sends the rename; the dialog stays open until a successful reply reaches exitActivity.
        LayoutInflater inflater = LayoutInflater.from(this);
        // 获取自定义布局文件的视图
        View purseView = inflater.inflate(R.layout.dialog_update_note, null);
        final EditText editNote = (EditText) purseView.findViewById(R.id.et_note);
        TextView tvLable = (TextView) purseView.findViewById(R.id.tv_lable);
        tvLable.setText(title);
        Button btConfirm = (Button) purseView.findViewById(R.id.btn_confirm);

        dialog = new Dialog(this, R.style.mydialog);
        dialog.setContentView(purseView);
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed input is sent even when it is empty.
                String editName = editNote.getText().toString().trim();
                lockNames = editName;
                oper = 4;
                GatewayAPI.updateGatewayName(GatewayInfoActivity.this, entity.getId(), editName, mHandler);
            }
        });

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LinearLayout lLayoutBg = (LinearLayout) purseView.findViewById(R.id.lLayout_bg);
        // 定义Dialog布局和参数
        int height = ScreenUtils.dip2px(this, 100);
        Display display = windowManager.getDefaultDisplay();
        // Dialog width is 90% of the display width, for example 972 px on a 1080 px display;
        // height wraps content with a 100 dp minimum.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (display
                .getWidth() * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
        lLayoutBg.setMinimumHeight(height);
        lLayoutBg.setLayoutParams(lp);
        dialog.show();
    }


    /***
     * 弹窗菜单
     */
    private void showPopWindow() {
        // Shows the options popup under the more icon, dims the window while it is open and
        // restores it on dismiss.
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.dialog_lock_oper, null);

        try {
            int screenWith = ScreenUtils.getScreenWidth(this);

            // Popup width is 28% of the screen, for example 302 px on a 1080 px screen after
            // truncation.
            int width = (int) (screenWith * 0.28);
            popupWindow = new PopupWindow(view, width, LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);// 取得焦点
            //注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
            popupWindow.setOutsideTouchable(true);

            // The int is read as ARGB with a zero alpha byte, so this background draws nothing
            // visible.
            ColorDrawable dw = new ColorDrawable(0xFFFFFF);
            popupWindow.setBackgroundDrawable(dw);

            int[] popLoc = new int[2];

            ivRightImg.getLocationOnScreen(popLoc);
            popupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);  // 动画视图
            backgroundAlpha(0.5f);//0.0-1.0
            popupWindow.showAsDropDown(ivRightImg);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the field here keeps the dismiss-and-null in onClick harmless.
                    popupWindow = null;
                    backgroundAlpha(1f);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These listeners are attached after the try, so they are set even if showing the popup
        // failed.
        TextView tvEdit = (TextView) view.findViewById(R.id.tv_update_name);
        TextView tvDel = (TextView) view.findViewById(R.id.tv_user_mag);
        TextView tvAlarm = (TextView) view.findViewById(R.id.tv_alarm);

        // The shared menu layout is relabelled for gateway delete, and the alarm item is hidden.
        tvDel.setText(R.string.del_gateway);
        tvAlarm.setVisibility(View.GONE);

        tvEdit.setOnClickListener(this);
        tvDel.setOnClickListener(this);
    }

    /**
     * Sets the whole window's alpha: 0.5 dims it while the popup shows, 1 restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in getLayoutId, so no more events reach this destroyed
        // screen.
        EventBus.getDefault().unregister(GatewayInfoActivity.this);
        if (null != receiver) unregisterReceiver(receiver);
    }
}
