/*
 * Drives the home screen's device management: setup wires an advertising banner, a horizontal
 * gateway strip, a horizontal room strip and a swipeable pull-to-refresh device list, then asks
 * DeviceAPI for the home data. Replies, cloud socket events and MQTT pushes all come back through
 * the EventBus handler on the main thread. That handler rebuilds or patches the shared lists data,
 * gList and roomList and notifies their adapters. devSliding and pageNum carry paging state from a
 * request to its reply, and rid carries the selected room into every device-list request.
 * Cloud-side locks and cameras are merged into the same device list by getE8Info on each full
 * reload.
 */
package com.ed.happlyhome.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.ed.happlyhome.R;
import com.ed.happlyhome.activity.AirConditionersActivity;
import com.ed.happlyhome.activity.LogisticsActivity;
import com.ed.happlyhome.activity.ChooseDeviceTypeActivity;
import com.ed.happlyhome.activity.ColorLightActivity;
import com.ed.happlyhome.activity.CurtainActivity;
import com.ed.happlyhome.activity.DeviceInfoActivity;
import com.ed.happlyhome.activity.GatewayInfoActivity;
import com.ed.happlyhome.activity.InfraredActivity;
import com.ed.happlyhome.activity.MultipositionSwitchActivity;
import com.ed.happlyhome.activity.RoomManagerActivity;
import com.ed.happlyhome.activity.SensorActivity;
import com.ed.happlyhome.activity.SmartLockActivity;
import com.ed.happlyhome.activity.SwitchInfoActivity;
import com.ed.happlyhome.activity.TVActivity;
import com.ed.happlyhome.activity.XLWifiSeriesPlugActivity;
import com.ed.happlyhome.adapter.DeviceMagAdapter;
import com.ed.happlyhome.adapter.GalleryAdapter;
import com.ed.happlyhome.adapter.RoomAdapter;
import com.ed.happlyhome.api.DeviceAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.entity.AdvEntity;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.entity.GatewayEntity;
import com.ed.happlyhome.entity.HomeDataEntity;
import com.ed.happlyhome.entity.PushContentEntity;
import com.ed.happlyhome.entity.PushEntity;
import com.ed.happlyhome.entity.RoomEnity;
import com.ed.happlyhome.entity.UserInfoEntity;
import com.ed.happlyhome.interfaces.IDeviceType;
import com.ed.happlyhome.utils.PicassoImageLoade;
import com.ed.happlyhome.utils.ScreenUtils;
import com.ed.happlyhome.utils.SharedPreferencesUtils;
import com.ed.happlyhome.viewHolder.RecyclerViewDivider;
import com.squareup.picasso.Picasso;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudShareInfo;
import com.privaria.cloud.CloudUtil;
import com.privaria.utils.DateTimeUtils;
import com.privaria.utils.VPaiPicasso;
import com.widgetlibrary.banner.Banner;
import com.widgetlibrary.banner.listener.OnBannerListener;
import com.widgetlibrary.dialog.ConfirmListener;
import com.widgetlibrary.dialog.GlobalDialog;
import com.widgetlibrary.imageView.CircleImageView;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshBase;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;
import com.widgetlibrary.pulltorefresh.library.sideslip.OnSwipeMenuItemClickListener;
import com.widgetlibrary.pulltorefresh.library.sideslip.Openable;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenu;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuCreator;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuItem;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuRecyclerView;
import com.widgetlibrary.toast.T;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import welberia.com.general.mysafelock.lock.VIAMainActivity;

/**
 * Serves as the banner's click listener itself; view clicks reach it through the onClick override
 * below, which BaseFragment routes.
 */
public class DeviceManagerFragment extends BaseFragment implements OnBannerListener {
    @BindView(R.id.civ_img_left)
    CircleImageView civImgLeft;
    @BindView(R.id.rv_gateway)
    RecyclerView rvGateway;
    @BindView(R.id.rv_msg_room)
    RecyclerView rvMsgRoom;  //房间
    @BindView(R.id.prv_msg_device)
    PullToRefreshSwipeRecyclerView prvMsgDevice;
    /**
     * Gateway strip adapter backed by gList; notified after each home-data load or gateway rename.
     */
    private GalleryAdapter mAdapter;
    /**
     * The share-request dialog last created; checked so a second request arriving while one is
     * open is dropped instead of stacking dialogs.
     */
    private AlertDialog mShareManageDialog;
    private RoomAdapter roomAdapter;
    /**
     * Gateways from the last home data; the same instance is handed to GalleryAdapter, so it is
     * cleared and refilled in place rather than replaced.
     */
    private List<GatewayEntity> gList;
    /**
     * Rooms, with the synthetic default room at index 0 after each load; shared with RoomAdapter
     * and mutated in place.
     */
    private List<RoomEnity> roomList;
    /**
     * Rows of the device list, shared with DeviceMagAdapter; server pages are appended here, cloud
     * rows added by getE8Info, and every click and event handler indexes into it by adapter
     * position.
     */
    private List<DeviceEntity> data;
    /**
     * Adverts from the last home data, in the same order as the banner images, so a banner
     * position indexes straight into it.
     */
    private List<AdvEntity> advList;
    @BindView(R.id.b_publicity)
    Banner bPublicity;
    /**
     * Current 1-based page of the device list; reset to 1 on each full reload, advanced on pull-up
     * and stepped back when a load-more page comes back empty.
     */
    private int pageNum = 1;
    private int pageNum1 = 1;
    /**
     * Rows per page requested; REFRESH_HOME_DATA sets it back to 20.
     */
    private int pageSize = 20;
    /**
     * devSliding tells handlerData what the pending reply is: 1 a full reload that replaces the
     * list, 2 a load-more page that appends and skips cloud rows, 3 a cloud refresh with no server
     * items that only rebuilds the cloud rows.
     */
    public int devSliding = 1, roomSliding = 0;
    /**
     * positions holds the row index of the last switch toggled from the list, which
     * UPDATE_SOCKET_OPER flips once the command is acknowledged; it is -1 until the first toggle.
     */
    private int oper = 1, rOper = 1, positions = -1;
    @BindView(R.id.rl_gateway)
    RelativeLayout rlGateway;
    @BindView(R.id.rl_top)
    RelativeLayout rlTop;
    @BindView(R.id.tv_end_tips)
    TextView tvEndTips;
    @BindView(R.id.tv_find)
    TextView tvFind;
    @BindView(R.id.tv_gateway_right)
    TextView tvGatewayRight;
    @BindView(R.id.rl_all)
    RelativeLayout rlAll;
    @BindView(R.id.tv_add_gateway)
    TextView tvAddGateway;
    @BindView(R.id.iv_add)
    ImageView ivAddRoom;
    @BindView(R.id.iv_add_device)
    ImageView ivAdd;
    /**
     * Row index of the last opened device, recorded on item tap.
     */
    private int itemPosition = 0;
    /**
     * Entity chosen in the swipe delete dialog; the DELETE_DEVICE event removes this object from
     * data.
     */
    private DeviceEntity delEntity = null;
    private SwipeMenuRecyclerView rvSwipe;
    /**
     * Target index saved by smoothMoveToPosition when the target lay past the visible items;
     * initGateway and initRoom pass it back in, and it starts at 0.
     */
    private int mToPosition;
    @BindView(R.id.ll_not_data)
    LinearLayout llNotData;
    private DeviceMagAdapter adapter;
    /**
     * When another caller sets this to 2, the next upShowUI leaves the empty/list visibility
     * untouched and resets it to 0.
     */
    public int checkFlag = 0;
    @Override
    protected void setupViews(View view) {
        // Both image views and the three text views report to this fragment's onClick.
        ivAdd.setOnClickListener(this);
        civImgLeft.setOnClickListener(this);
        tvAddGateway.setOnClickListener(this);
        tvGatewayRight.setOnClickListener(this);
        tvFind.setOnClickListener(this);
        ivAddRoom.setOnClickListener(this);
        // The lists are created before initGateway, initDevice and initRoom build their adapters,
        // so each adapter shares these instances.
        data = new ArrayList<>();
        roomList = new ArrayList<>();
        gList = new ArrayList<>();
        // Outside simplified Chinese the find entry and end tips are hidden; initBanner applies
        // the matching banner layout.
        if (!GlobalApplication.getInstance().simplifiedChinese) {
            tvFind.setVisibility(View.GONE);
            tvEndTips.setVisibility(View.GONE);
        }
        UserInfoEntity user = GlobalApplication.getInstance().user;
        if (user != null) {
            // The avatar URL is the user's base url followed by the image path; icon_head shows
            // while loading and on failure.
            String url = user.getUrl() + user.getImg();
            Picasso.get().load(url).placeholder(R.drawable.icon_head).error(R.drawable.icon_head).into(civImgLeft);
        }
        // Order matters: initDevice builds the device adapter that getE8Info notifies, so the
        // cloud-row load at the end can only run after it.
        initBanner(null);
        initGateway();
        initDevice();  //设备列表
        initRoom();

        //E8信息获取
        if (CloudConfig.curUser().isSocialLogin()) {
            // Social-login users get their cloud locks and cameras listed right away, before the
            // home data reply arrives.
            getE8Info();
        }
    }

    @Override
    public void initData() {
        // The reply comes back as an UPDATE_HOME_PAGE_DATA event, handled by UpdateHomeData.
        DeviceAPI.getHomeData(getActivity());
        // isFirst is false only on the first run, when it also stores the flag, so the tips show
        // once: a fresh install reads 0, stores 1 and shows them; later runs read 1 and skip them.
        if (!isFirst()) {
            operTips();
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup group) {
        // Registration here pairs with the unregister in onDestroy; every event case in
        // EventOnCloudSocketEvent depends on it.
        EventBus.getDefault().register(this);
        // Inflated without a parent, so the layout's root parameters are not resolved against a
        // container.
        return inflater.inflate(R.layout.fragment_device_manager, null);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Bundle bundle;
        switch (view.getId()) {
            case R.id.civ_img_left:
                // The avatar opens the main activity's side drawer.
                GlobalApplication.getInstance().mainActivity.openLeftLayout();
                break;
            case R.id.iv_add:
                openActivity(RoomManagerActivity.class, null);
                break;
            case R.id.iv_add_device:
            // Adding a device and adding a gateway both open the type chooser with the current
            // gateway list; the Serializable cast relies on gList being the ArrayList created in
            // setupViews.
            case R.id.tv_add_gateway:
                bundle = new Bundle();
                bundle.putSerializable("gatewayList", (Serializable) gList);
                openActivity(ChooseDeviceTypeActivity.class, bundle);
                break;
            case R.id.tv_find:
                if (null != GlobalApplication.getInstance().mainActivity) {
                    // The find entry hands off to the main activity only when one is set.
                    GlobalApplication.getInstance().mainActivity.uiCallback();
                }
                break;
            case R.id.tv_gateway_right:
                // The right arrow on the gateway strip scrolls it toward index 4 through
                // smoothMoveToPosition.
                smoothMoveToPosition(rvGateway, 4);
                break;
            default:
                break;
        }
    }

    /**
     * Pull down reloads page 1 of the selected room and pull up requests the next page; both
     * replies arrive as REFRESH_DEVICE_LIST and pass through handlerData, which reads devSliding
     * to replace or append.
     */
    private PullToRefreshBase.OnRefreshListener2 refreshListener2 = new PullToRefreshBase.OnRefreshListener2<SwipeMenuRecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuRecyclerView> refreshView) {
            devSliding = 1;
            pageNum = 1;
            DeviceAPI.getUserDeviceList(getActivity(), pageNum, pageSize, rid);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuRecyclerView> refreshView) {
            devSliding = 2;
            // pageNum is advanced before the reply comes back; handlerData undoes the step if the
            // page turns out empty.
            pageNum++;
            DeviceAPI.getUserDeviceList(getActivity(), pageNum, pageSize, rid);
        }
    };
    /**
     * Room id sent with every device-list request; set to 0 on each home-data load, when the
     * default room is the selected one.
     */
    private int rid = 0;
    /**
     * 设备列表 点击监听
     */
    private DeviceMagAdapter.ClickListener click = new DeviceMagAdapter.ClickListener() {
        // The toggle button sends the opposite of the row's isOnOrOff (0 sends 1, 1 sends 0); any
        // other value sends nothing. The row itself is flipped later by UPDATE_SOCKET_OPER through
        // positions.
        @Override
        public void OnClick(int position) {
            positions = position;
            DeviceEntity devEntity = data.get(position);
            int isOnOrOff = devEntity.getIsOnOrOff();
            oper = 2;
            /*开关*/
            if (0 == isOnOrOff) {
                DeviceAPI.openSwitch(getActivity(), 1, devEntity);
            } else if (1 == isOnOrOff) {
                DeviceAPI.openSwitch(getActivity(), 0, devEntity);
            }
        }

        @Override
        public void onItemClick(View v, int position) {
            // Opens the detail screen for the tapped device type; every intent carries the row
            // index as "position", and all cases except the E8 lock and solar camera also carry
            // the entity under "entity".
            Intent intent = new Intent();
            Bundle bundle;
            itemPosition = position;
            DeviceEntity devEntity = data.get(position);
            if (null == devEntity) {
                return;
            }
            bundle = new Bundle();
            bundle.putSerializable("entity", devEntity);
            intent.putExtra("position", position);
            int tp = devEntity.getType();
            switch (tp) {
                case IDeviceType.WIFI_OUTLET_EP100:
                case IDeviceType.WIFI_DESK_LAMP_EA200:
                case IDeviceType.ZIGBEE_OUTLET:
                case IDeviceType.WIFI_OUTLET_EP100S:
                case IDeviceType.WIFI_OUTLET_EP1:
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), DeviceInfoActivity.class);
                    startActivity(intent);
                    break;
                case IDeviceType.ZIGBEE_DOOR_LOCK_E6:
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), SmartLockActivity.class);
                    startActivity(intent);
                    break;
                case IDeviceType.ZIGBEE_SWITCH_PANEL:
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), SwitchInfoActivity.class);
                    startActivity(intent);
                    break;
                case IDeviceType.ZIGBEE_COLOURFUL_LIGHTS:
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), ColorLightActivity.class);
                    startActivity(intent);
                    break;
                case IDeviceType.ZIGBEE_CURTAIN_MOTOR:
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), CurtainActivity.class);
                    startActivity(intent);
                    break;
                case IDeviceType.WIFI_DOOR_LOCK_E8:
                case IDeviceType.WIFI_SOLAR_CAMERA:
                    // These two screens read the device from GlobalApplication.devEntity instead
                    // of the intent extras.
                    GlobalApplication.getInstance().devEntity = devEntity;
                    intent.setClass(getActivity(), VIAMainActivity.class);
                    startActivity(intent);
                    break;
                case IDeviceType.WIFI_OUTLET_EP500:
                case IDeviceType.WIFI_OUTLET_EP300:
                case IDeviceType.WIFI_OUTLET_EP200:
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), MultipositionSwitchActivity.class);
                    startActivity(intent);
                    break;
                case IDeviceType.ZIGBEE_TEMPERATURE_HUMIDITY_SEBSOR:
                case IDeviceType.ZIGBEE_INFRARED_BODY_SEBSOR:
                case IDeviceType.ZIGBEE_SMOKE_SEBSOR:
                case IDeviceType.ZIGBEE_CARBON_MONOXIDE_SEBSOR:
                case IDeviceType.ZIGBEE_GAS_SEBSOR:
                case IDeviceType.ZIGBEE_AIR_QUALITY_SEBSOR:
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), SensorActivity.class);
                    startActivity(intent);
                    break;
                case IDeviceType.WIFI_OUTLET_EP1_S:
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), XLWifiSeriesPlugActivity.class);
                    startActivity(intent);
                    break;
                case IDeviceType.SMART_CABINET_LOCK:
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), SmartLockActivity.class);
                    startActivity(intent);
                    break;
                case IDeviceType.INFRARED_TV:
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), TVActivity.class);
                    startActivity(intent);
                    break;
                case IDeviceType.INFRARED_AIR_CONDITIONING:
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), AirConditionersActivity.class);
                    startActivity(intent);
                    break;
                // Types without a detail screen ignore the tap.
                default:
                    break;
            }
        }
    };

    private void initDevice() {
        /*PullToListView 设置*/
        prvMsgDevice.setMode(PullToRefreshBase.Mode.BOTH);
        // One listener serves both ends of the list, which the pull mode set above lets the user
        // drag from either end.
        prvMsgDevice.setOnRefreshListener(refreshListener2);
        rvSwipe = prvMsgDevice.getRefreshableView();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvSwipe.setLayoutManager(mLayoutManager);

        // Rows are separated by a white 5 dp divider, converted to pixels for the current screen
        // density.
        int space = ScreenUtils.dip2px(getActivity(), 5);
        rvSwipe.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.VERTICAL, space,
                ContextCompat.getColor(getActivity(),R.color.white)));
        rvSwipe.setSwipeMenuItemClickListener(menuItemClickListener);
        rvSwipe.setSwipeMenuCreator(swipeMenuCreator);
        // The adapter is built on data itself, so every later change to data needs a notify on
        // this adapter to show.
        adapter = new DeviceMagAdapter(getActivity(), data);
        adapter.setClickListener(click);
        rvSwipe.setAdapter(adapter);
    }

    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Openable closeable, final int adapterPosition, int menuPosition) {
            // The menu is closed first so the row slides back while the confirmation dialog is up.
            closeable.smoothCloseMenu();
            final DeviceEntity devEntity = data.get(adapterPosition);
            ConfirmListener listener = new ConfirmListener() {
                @Override
                public void isConfirm(int which) {
                    // A which of 1 is the confirm choice; anything else keeps the device. E8 locks
                    // are refused here with the nonsupport message and never sent for deletion.
                    if (1 == which) {
                        if (IDeviceType.WIFI_DOOR_LOCK_E8 == devEntity.getType()) {
                            T.show(getActivity(), getString(R.string.nonsupport), 3);
                            return;
                        }
                        // Remembered so the DELETE_DEVICE event can remove exactly this entity
                        // once the server replies.
                        delEntity = devEntity;
                        DeviceAPI.delDevice(getActivity(), devEntity);
                    }
                }
            };
            GlobalDialog.DeleteDialog(getActivity(), getString(R.string.is_del_dev), listener);
        }
    };

    SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeMenu, int viewType) {
            // Each row gets one square delete item, d80 wide and high, with an icon and text.
            int width = getResources().getDimensionPixelSize(R.dimen.d80);
            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
                    .setBackgroundDrawable(R.color.left_sliding_bg_color)
                    .setImage(R.drawable.icon_delete)
                    .setTextColor(getActivity().getResources().getColor(R.color.text_color_9))
                    .setText(getString(R.string.delete))
                    .setTextSize(16)
                    .setWidth(width)
                    .setHeight(width);
            swipeMenu.addMenuItem(deleteItem);// 添加一个删除按钮
        }
    };

    private RoomAdapter.ClickListener rClick = new RoomAdapter.ClickListener() {
        @Override
        public void OnClick(int position) {
            // Tapping the room that is already selected (oper 1) does nothing; otherwise every
            // room's oper is cleared, the tapped one set to 1, and page 1 of that room's devices
            // requested.
            RoomEnity entity = roomList.get(position);
            if (null == entity) {
                return;
            }
            if (1 == entity.getOper()) {
                return;
            }
            int i = 0;
            for (RoomEnity bl : roomList) {
                roomList.get(i).setOper(0);
                i++;
            }
            roomList.get(position).setOper(1);
            roomAdapter.notifyDataSetChanged();
            // Stored so later paging, refreshes and pushes keep requesting this room.
            rid = entity.getId();
            devSliding = 1;
            pageNum = 1;
            DeviceAPI.getUserDeviceList(getActivity(), pageNum, pageSize, rid);
        }
    };

    /**
     * 设备列表显示
     */
    private void handlerData(List<DeviceEntity> items) {
        // A full reload (devSliding 1) empties the list and resets the page; for 2 and 3 new items
        // are appended to what is already there.
        if (1 == devSliding) {
            data.clear();
            pageNum = 1;
        }
        //E8设备
        getE8Info();
        // getE8Info has just run before the server items are added, so after a full reload the
        // cloud rows sit ahead of the server rows.
        if (null != items && 1 <= items.size()) {
            data.addAll(items);
        } else if (2 == devSliding) {
            if (1 < pageNum) {
                pageNum--;
            }
        }
        // Notify first, then upShowUI picks between the list and the no-data layout.
        adapter.notifyDataSetChanged();
        upShowUI();
    }

    private void getE8Info() {
        // Load-more replies skip this, so cloud rows are added once per full list rather than once
        // per page.
        if (2 == devSliding) {
            return;
        }
        // Existing E8 lock and solar camera rows are removed first so repeated calls replace them
        // instead of duplicating; the iterator's remove is used because removing from data inside
        // a for-each loop throws ConcurrentModificationException.
        Iterator<DeviceEntity> iterator = data.iterator();
        while (iterator.hasNext()) {
            DeviceEntity entity = iterator.next();
            if (IDeviceType.WIFI_DOOR_LOCK_E8 != entity.getType() && IDeviceType.WIFI_SOLAR_CAMERA != entity.getType()) {
                continue;
            }
            iterator.remove();
        }
        // One row is appended per cloud device, named and typed by its cat; image URLs start from
        // the happlyhome.upload system property or its built-in default.
        List<CloudDeviceInfo> list = CloudConfig.getCloudStorage().getAllDeviceinfo();
        // The adapter is notified whether or not any cloud devices were found, so the removals
        // above show up either way.
        if (null != list && 1 <= list.size()) {
            for (CloudDeviceInfo cd : list) {
                DeviceEntity entity = new DeviceEntity();
                String cat = cd.cat;
                entity.setCat(cat);
                switch (cat) {
                    case "lock":
                        entity.setDevicename(getString(R.string.camera_title));
                        entity.setImg(System.getProperty("happlyhome.upload", "http://upload.homeapp.example:8033") + "/type/e8_lock.png");
                        entity.setType(IDeviceType.WIFI_DOOR_LOCK_E8);
                        entity.setCount(1);
                        break;
                    case "batcam":
                        entity.setDevicename(getString(R.string.camera));
                        entity.setImg(System.getProperty("happlyhome.upload", "http://upload.homeapp.example:8033") + "/type/camera.png");
                        // batcam and doorbell rows both get type 15 and the camera image,
                        // differing only in name and cat.
                        entity.setType(15);
                        entity.setCount(1);
                        break;
                    case "doorbell":
                        entity.setDevicename(getString(R.string.dev_type_idr));
                        entity.setImg(System.getProperty("happlyhome.upload", "http://upload.homeapp.example:8033") + "/type/camera.png");
                        entity.setType(15);
                        entity.setCount(1);
                        break;
                    case "solar":
                        entity.setDevicename(getString(R.string.solar_cameras));
                        entity.setImg(System.getProperty("happlyhome.upload", "http://upload.homeapp.example:8033") + "/type/camera.png");
                        entity.setType(IDeviceType.WIFI_SOLAR_CAMERA);
                        entity.setCount(1);
                        break;
                }
                data.add(entity);
            }
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 网关列表显示
     */
    private void initGateway() {
        // Gateways scroll horizontally in a single row.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvGateway.setLayoutManager(mLayoutManager);
        mAdapter = new GalleryAdapter(getActivity(), gList);
        mAdapter.setOnClieck(new GalleryAdapter.Callback() {
            @Override
            public void onClieck(int position) {
                // A cable, cells or wireless Zigbee gateway opens the gateway screen, an infrared
                // hub opens the infrared screen, and other types ignore the tap.
                GatewayEntity entity = gList.get(position);
                if (null == entity) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("entity", entity);
                if (IDeviceType.ZIGBEE_CABLE_GATEWAY == entity.getType() || IDeviceType.CELLS_ZIGBEE_GATEWAY == entity.getType() || IDeviceType.ZIGBEE_WIRELESS_GATEWAY == entity.getType()) {
                    openActivity(GatewayInfoActivity.class, bundle);
                } else if (IDeviceType.ZIGBEE_INFRARED == entity.getType()) {
                    openActivity(InfraredActivity.class, bundle);
                }
            }
        });
        rvGateway.setAdapter(mAdapter);

        // Re-applies any scroll target that smoothMoveToPosition saved earlier.
        smoothMoveToPosition(rvGateway, mToPosition);
    }

    private void initRoom() {
        // The default room is added before the adapter exists, so it starts at index 0 and
        // selected.
        addDefaultRoom(0);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvMsgRoom.setLayoutManager(mLayoutManager);
        roomAdapter = new RoomAdapter(getActivity(), roomList);
        roomAdapter.setClickListener(rClick);
        rvMsgRoom.setAdapter(roomAdapter);

        smoothMoveToPosition(rvGateway, mToPosition);
    }

    /**
     * Appends a synthetic, selected (oper 1) default room with the given device count, creating
     * the list if it is null; callers clear roomList first so it lands at index 0.
     */
    private void addDefaultRoom(int deviceCount) {
        if (null == roomList) {
            roomList = new ArrayList<>();
        }
        RoomEnity entity = new RoomEnity();
        entity.setName(getString(R.string.room_default));
        entity.setIcon("icon_room_custom_default");
        entity.setDeviceCount(deviceCount);
        entity.setDefault(true);
        entity.setOper(1);
        roomList.add(entity);
    }

    private boolean isFirst() {
        // Reads the "first" preference, defaulting to 0 when it was never stored.
        int first = (int) SharedPreferencesUtils.getParam(getActivity(), "first", 0);
        if (1 == first) {
            return true;
        } else {
            SharedPreferencesUtils.setParam(getActivity(), "first", 1);
            return false;
        }
    }

    /**
     * 根据第一个可见的item的位置和最后一个可见的item的位置和传人的position比较,来判断。移动到目标项是在屏幕的顶部还是底部
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, int position) {
        //第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        //最后一个可见位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        // Example on a horizontal strip showing items 2 to 6: position 1 scrolls there directly;
        // position 4 gives movePosition 2 and scrolls by child 2's left edge so item 4 starts the
        // row; position 9 scrolls toward it and is saved in mToPosition.
        if (position < firstItem) {
            // 如果跳转位置在第一个可视项之前，则smoothScrollToPosition可以直接跳转
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // 跳转位置在第一个可视项之后，且在最后一个可视项之前
            // smoothScrollBy来滑动到指定位置
            int movePosition = position - firstItem;
            // Keeps getChildAt within the currently attached children.
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int left = mRecyclerView.getChildAt(movePosition).getLeft();
                // Only the x offset is scrolled, so this branch moves horizontal lists.
                mRecyclerView.smoothScrollBy(left, 0);
            }
        } else {
            // 如果要跳转的位置在最后可视项之后，则先调用smoothScrollToPosition将要跳转的位置滚动到可见位置
            mRecyclerView.smoothScrollToPosition(position);
            mToPosition = position;
        }
    }

    @Override
    public void OnBannerClick(int position) {
        // Nothing opens until home data has supplied the adverts.
        if (null == advList) {
            return;
        }
        // The index is valid for advList because the banner images were built from advList in
        // order.
        AdvEntity entity = advList.get(position);
        Intent intent = new Intent(getActivity(), LogisticsActivity.class);
        intent.putExtra("title", getString(R.string.goods_details));
        intent.putExtra("url", entity.getUrl());
        startActivity(intent);
    }

    private void initBanner(List<String> imgUrl) {
        // Outside simplified Chinese the banner is hidden and the gateway row is anchored below the top
        // bar to take its place. This runs before the null check, so the call from setupViews with
        // null only applies the layout.
        if (!GlobalApplication.getInstance().simplifiedChinese) {
            bPublicity.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) rlGateway.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.rl_top);
            return;
        }
        // Null means no images yet; the banner starts only when UpdateHomeData passes the advert
        // image list.
        if (null == imgUrl) {
            return;
        }
        //设置图片集合
        bPublicity.setImages(imgUrl).setImageLoader(new PicassoImageLoade())
                .setOnBannerListener(this).start();
    }

    /**
     * 首页数据更新
     */
    private void UpdateHomeData(String jsonData) {
        // Ends any pull-refresh spinner whether or not the payload parses.
        prvMsgDevice.onRefreshComplete();
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                // fastjson maps the payload into HomeDataEntity; a malformed payload throws its
                // JSONException, which is logged and leaves all lists as they were.
                HomeDataEntity hEntity = JSON.parseObject(jsonData, HomeDataEntity.class);
                if (null != hEntity) {
                    if (null != advList) {
                        // The previous advert list is emptied before the field is pointed at the
                        // new one.
                        advList.clear();
                    }
                    advList = hEntity.getAdv();
                    if (null != advList) {
                        List<String> imgUrl = new ArrayList<>();
                        for (AdvEntity entity : advList) {
                            imgUrl.add(entity.getImg());
                        }
                        initBanner(imgUrl);
                    }
                    List<GatewayEntity> gateway = hEntity.getGateway();
                    // Gateways are replaced in place; the add-gateway prompt shows only when the
                    // reply has none.
                    gList.clear();
                    if (null != gateway && 0 < gateway.size()) {
                        gList.addAll(gateway);
                        tvAddGateway.setVisibility(View.GONE);
                    } else {
                        tvAddGateway.setVisibility(View.VISIBLE);
                    }
                    mAdapter.notifyDataSetChanged();
                    List<RoomEnity> room = hEntity.getRoom();
                    // Rooms are rebuilt only when the reply includes a room list: default room
                    // first, then the server rooms, with rid reset to 0 to match the selected
                    // default room.
                    if (null != room) {
                        roomList.clear();
                        addDefaultRoom(0);
                        rid = 0;
                        roomList.addAll(room);
                        roomAdapter.notifyDataSetChanged();
                    }
                    // The device list is always replaced by the reply's default devices, through a
                    // full-reload pass of handlerData that also re-adds cloud rows.
                    data.clear();
                    devSliding = 1;
                    handlerData(hEntity.getDafaultDevice());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 数据是否展示
     */
    private void upShowUI() {
        // A pending skip is consumed once, leaving the current visibility as it is.
        if (2 == checkFlag) {
            checkFlag = 0;
            return;
        }
        // An empty or null list shows the no-data layout in place of the list.
        if (null != data && 1 <= data.size()) {
            llNotData.setVisibility(View.GONE);
            prvMsgDevice.setVisibility(View.VISIBLE);
        } else {
            llNotData.setVisibility(View.VISIBLE);
            prvMsgDevice.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a single-device update keyed by udid: operType 1 renames and 3 sets on/off. Switch
     * panels update the child at position, multi-outlets go through setMultipositionSwitch, other
     * types change the row itself. The map values must be Integer and String for the casts; a
     * missing or differently typed value throws, is caught and logged, and the adapter is still
     * notified.
     */
    private void updateDeviceState(Map<String, Object> map) {
        /*
         * 1.device name
         * 3.device status
         */
        try {
            int id = (int) map.get("udid");
            int operType = (int) map.get("operType");
            int i = 0;
            for (DeviceEntity entity : data) {
                // The loop goes on after a match, so every row with this udid is updated; i tracks
                // the row index used by data.get(i).
                if (id == entity.getUdid()) {
                    int type = entity.getType();
                    if (1 == operType) {
                        String name = (String) map.get("devName");
                        if (IDeviceType.ZIGBEE_SWITCH_PANEL == type) {
                            int position = (int) map.get("position");
                            entity.getList().get(position).setDevicename(name);
                        } else {
                            data.get(i).setDevicename(name);
                        }
                    } else if (3 == operType) {
                        int status = (int) map.get("isOnOrOff");
                        if (IDeviceType.ZIGBEE_SWITCH_PANEL == type) {
                            int position = (int) map.get("position");
                            entity.getList().get(position).setIsOnOrOff(status);
                        } else if ((IDeviceType.WIFI_OUTLET_EP500 == type) || (IDeviceType.WIFI_OUTLET_EP300 == type) || (IDeviceType.WIFI_OUTLET_EP200 == type)) {
                            int position = (int) map.get("position");
                            setMultipositionSwitch(i, position, status);
                        } else {
                            data.get(i).setIsOnOrOff(status);
                        }
                    }
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The event handler runs on the main thread, where runOnUiThread executes the notify
        // immediately.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Gateway counterpart keyed by id: operType 1 renames each matching gateway, and 2 requests
     * the home data again, whose reply rebuilds gList through UpdateHomeData.
     */
    private void updateGatewayDeviceState(Map<String, Object> map) {
        /*
         * 1.device name
         * 2.reload home data
         */
        try {
            int id = (int) map.get("id");
            int operType = (int) map.get("operType");
            int i = 0;
            for (GatewayEntity entity : gList) {
                if (id == entity.getId()) {
                    if (1 == operType) {
                        String name = (String) map.get("devName");
                        gList.get(i).setName(name);
                    } else if (2 == operType) {
                        DeviceAPI.getHomeData(getActivity());
                    }
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets the outlet flags of row i: position 0 stands for the whole strip and sets isOnOrOff and
     * flags 1 to 5 together, 1 to 5 set one outlet, other positions change nothing. Example:
     * position 3 with opt 1 turns only flag 3 on.
     */
    private void setMultipositionSwitch(int i, int position, int opt) {
        switch (position) {
            case 0:
                data.get(i).setIsOnOrOff(opt);
                data.get(i).setIsOnOrOff1(opt);
                data.get(i).setIsOnOrOff2(opt);
                data.get(i).setIsOnOrOff3(opt);
                data.get(i).setIsOnOrOff4(opt);
                data.get(i).setIsOnOrOff5(opt);
                break;
            case 1:
                data.get(i).setIsOnOrOff1(opt);
                break;
            case 2:
                data.get(i).setIsOnOrOff2(opt);
                break;
            case 3:
                data.get(i).setIsOnOrOff3(opt);
                break;
            case 4:
                data.get(i).setIsOnOrOff4(opt);
                break;
            case 5:
                data.get(i).setIsOnOrOff5(opt);
                break;
        }
    }

    /**
     * Every event posted to the default EventBus of type CloudEvent lands here on the main thread;
     * each case does its own handling and returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (null == event) {
            return;
        }
        switch (event.getType()) {
            case CloudEvent.UPDATE_COMMON_DEVICE_STATE: {
                // The payload is a map of field names to values, checked only for null before use.
                Map<String, Object> map1 = (Map<String, Object>) event.getData();
                if (null == map1) {
                    return;
                }
                updateDeviceState(map1);
                return;
            }
            case CloudEvent.GETBONDLIST_TYPE:
                // GETBONDLIST and GETDEVICESTATUS set devSliding 3, so handlerData keeps the
                // server rows and page and only rebuilds the cloud rows.
                devSliding = 3;
                this.handlerData(null);
                return;
            case CloudEvent.GETDEVICESTATUS_TYPE:
                devSliding = 3;
                this.handlerData(null);
                return;
            case CloudEvent.BONDREQ_TYPE: {//E8收到BONDTYPITY(ED_DATA)
                JSONObject jso = event.getJso();
                // bondtype says which side of a share this message is about; bondstatus gives the
                // result for the requester's side.
                int bondtype = jso.optInt("bondtype");
                int bondstatus = jso.optInt("bondstatus");
                switch (bondtype) {
                    case CloudUtil.BOND_TYPE_ATTACH: // 1 表示申请方操作的结果
                        if (CloudUtil.BOND_STATUS_INBOND == bondstatus) {//收到3表示申请共享被确认
                            GlobalApplication.getInstance().showToast(R.string.share_device_confirmed);
                        } else if (CloudUtil.BOND_STATUS_REJECT == bondstatus) {//收到1表示申请共享被拒绝
                            new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK).setTitle(getString(R.string.app_name))
                                    .setMessage(getString(R.string.share_device_denied)).setIcon(R.drawable.ic_launcher)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        } else if (CloudUtil.BOND_STATUS_PENDING == bondstatus) {//收到2表示申请等待被审核
                            new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK).setTitle(getString(R.string.app_name))
                                    .setMessage(getString(R.string.share_devcie_pending)).setIcon(R.drawable.ic_launcher)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                        break;
                    case CloudUtil.BOND_TYPE_DETACH:// 收到分享的设备被删除
                        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK).setTitle(getString(R.string.app_name))
                                .setMessage(getString(R.string.bond_detach_device)).setIcon(R.drawable.ic_launcher)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                        break;
                    case CloudUtil.BOND_TYPE_ACK: // 3 表示被申请方收到的申请，通知被申请方进行处理
                        //弹出框
                        if (mShareManageDialog != null && mShareManageDialog.isShowing()) {
                            return;
                        }
                        final CloudShareInfo shareInfo = CloudShareInfo.fromJson(jso);
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View vRequestView = inflater.inflate(R.layout.dialog_device_share_confirm, null);
                        de.hdodenhof.circleimageview.CircleImageView imageview = (de.hdodenhof.circleimageview.CircleImageView) vRequestView.findViewById(R.id.imgview_user_header_req);
                        String url = shareInfo.getFriendimg();
                        // A blank image URL is turned into null so Picasso shows the placeholder
                        // instead of requesting it.
                        if (null == url || url.trim().length() == 0) {
                            url = null;
                        }
                        VPaiPicasso.networkPicasso(getActivity()).load(url).resize(150, 150).centerCrop().placeholder(R.drawable.me_selected).into(imageview);
                        TextView shareUser = (TextView) vRequestView.findViewById(R.id.share_user);
                        TextView shareRequestDevice = (TextView) vRequestView.findViewById(R.id.share_request_device);
                        TextView shareRequestTime = (TextView) vRequestView.findViewById(R.id.share_request_time);
                        shareUser.setText(shareInfo.getFriendname());
                        shareRequestDevice.setText(String.format(getString(R.string.share_request_device), shareInfo.getDevicesn()));
                        // The share time is multiplied by 1000 after widening to long; an int
                        // product would overflow past 2,147,483,647, as 3,000,000 × 1000 =
                        // 3,000,000,000 does.
                        shareRequestTime.setText(String.format(getString(R.string.share_request_time), DateTimeUtils.getTime((long) shareInfo.getTime() * 1000)));
                        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
                        bld.setTitle(R.string.quit_title);
                        // Not cancelable, so the host must answer: OK accepts with
                        // BOND_STATUS_INBOND, Cancel rejects with BOND_STATUS_REJECT, both echoing
                        // the request's msgidx.
                        bld.setCancelable(false);
                        bld.setView(vRequestView);
                        bld.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                CloudUtil.getInstance().hostConfirmDeviceShareReq(shareInfo.getDeviceid(), shareInfo.getFrienduuid(), CloudUtil.BOND_STATUS_INBOND, shareInfo.getMsgidx());
                                dialog.dismiss();
                            }
                        });
                        bld.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                CloudUtil.getInstance().hostConfirmDeviceShareReq(shareInfo.getDeviceid(), shareInfo.getFrienduuid(), CloudUtil.BOND_STATUS_REJECT, shareInfo.getMsgidx());
                                dialog.dismiss();
                            }
                        });
                        mShareManageDialog = bld.create();
                        mShareManageDialog.show();
                        break;
                }
                return;
            }
            case CloudEvent.DEVICE_TYPE_ZIGBEE:
            case CloudEvent.DEVICE_TYPE_WIFI: {//Mqtt服务设备消息
                PushEntity entity = (PushEntity) event.getData();
                if (null == entity) {
                    return;
                }
                // MQTT pushes for Zigbee and Wi-Fi devices are patched into data by mqttMessqge.
                mqttMessqge(entity);                            //Mqtt消息处理
                return;
            }
            case CloudEvent.UPDATE_DEVICE:    //刷新设备数据
                // A device change reloads page 1 of the selected room as a full reload.
                devSliding = 1;
                pageNum = 1;
                DeviceAPI.getUserDeviceList(getActivity(), pageNum, pageSize, rid);
                return;
            case CloudEvent.REFRESH_DEVICE_LIST: {
                // Device-list reply: the spinner always stops, an empty payload leaves the list
                // unchanged, and handlerData replaces or appends by devSliding.
                prvMsgDevice.onRefreshComplete();
                String list = (String) event.getData();
                if (!TextUtils.isEmpty(list)) {
                    try {
                        List<DeviceEntity> data1 = JSON.parseArray(list, DeviceEntity.class);
                        handlerData(data1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            case CloudEvent.UPDATE_SOCKET_OPER:
                // Flips the row of the last toggle, found through positions set by the list's
                // toggle click.
                if (1 == data.get(positions).getIsOnOrOff()) {
                    data.get(positions).setIsOnOrOff(0);
                } else {
                    data.get(positions).setIsOnOrOff(1);
                }
                adapter.notifyDataSetChanged();
                return;
            case CloudEvent.DELETE_DEVICE: //设备删除后移除列表项
                // delEntity is the entity of the row whose delete was confirmed last, taken when its
                // swipe menu was clicked, so a reload in between cannot shift this onto another row.
                data.remove(delEntity);
                // The no-data layout appears if this was the last row.
                adapter.notifyDataSetChanged();
                upShowUI();
                return;
            case CloudEvent.UPDATE_HOME_PAGE_DATA: //首页数据
                UpdateHomeData((String) event.getData());
                return;
            case CloudEvent.REFRESH_HOME_DATA: //重新获取首页数据
                // Paging defaults are restored before the home data is fetched again.
                pageNum = 1;
                pageSize = 20;
                DeviceAPI.getHomeData(getActivity());
                return;
            case CloudEvent.UPDATE_GATEWAY_DEVICE_STATE: {
                Map<String, Object> map2 = (Map<String, Object>) event.getData();
                if (null == map2) {
                    return;
                }
                updateGatewayDeviceState(map2);
                return;
            }
            case CloudEvent.USER_INFO: {//更新用户头像
                UserInfoEntity user = GlobalApplication.getInstance().user;
                // Reloads the avatar the same way setupViews does.
                String url = user.getUrl() + user.getImg();
                Picasso.get().load(url).placeholder(R.drawable.icon_head).error(R.drawable.icon_head).into(civImgLeft);
                return;
            }
            case CloudEvent.UPDATE_ROOM_DATA: {//删除房间
                // Removes the first room with a matching id; breaking right after the removal
                // keeps the loop from reading past the shortened list.
                int id = (int) event.getData();
                int len = roomList.size();
                for (int i = 0; i < len; i++) {
                    if (id == roomList.get(i).getId()) {
                        roomList.remove(i);
                        roomAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                return;
            }
            default:
                // Other event types are ignored.
                return;
        }
    }

    /**
     * MQTT 数据收到以及处理
     */
    private void mqttMessqge(PushEntity entity) {
        // Operations 4 and 5 reload page 1 of the selected room instead of patching rows.
        PushContentEntity content = entity.getContent();
        int operation = entity.getOper();
        if (4 == operation || 5 == operation) {
            devSliding = 1;
            pageNum = 1;
            DeviceAPI.getUserDeviceList(getActivity(), pageNum, pageSize, rid);
            return;
        }
        // Otherwise operation 0 and 1 set on/off, 2 marks the row online, 3 offline and 6 renames
        // it.
        int i = 0;
        for (DeviceEntity dev : data) {
            // With no content nothing can match; the loop only walks the rows and the adapter is
            // still notified.
            if (null == content) {
                i++;
                continue;
            }
            // Type 1 messages match by MAC and stop at the first matching row; multi-outlets apply
            // the operation to the content's endpoint, so endpoint 2 with operation 1 turns only
            // outlet 2 on.
            if (1 == entity.getType()) {
                if (TextUtils.isEmpty(dev.getMac()) || !dev.getMac().equals(content.getMac())) {
                    i++;
                    continue;
                }
                int tp = data.get(i).getType();
                if (0 == operation || 1 == operation) {
                    if (IDeviceType.WIFI_OUTLET_EP500 == tp || IDeviceType.WIFI_OUTLET_EP300 == tp || IDeviceType.WIFI_OUTLET_EP200 == tp) {
                        setMultipositionSwitch(i, content.getEndpoint(), operation);
                    } else {
                        data.get(i).setIsOnOrOff(operation);
                    }
                } else if (2 == operation) {
                    data.get(i).setIsOnline(1);
                } else if (3 == operation) {
                    data.get(i).setIsOnline(0);
                } else if (6 == operation) {
                    data.get(i).setDevicename(content.getDevicename());
                }
                break;
            } else if (2 == entity.getType()) {
                // For type 2 messages a device or content without gateway snid or netaddr (a
                // Wi-Fi row) is skipped.
                if (TextUtils.isEmpty(dev.getGatewaySnid()) ||
                        TextUtils.isEmpty(content.getGatewaySnid()) ||
                        TextUtils.isEmpty(dev.getNetaddr()) ||
                        TextUtils.isEmpty(content.getNetaddr())) {
                    i++;
                    continue;
                }
                // Type 2 messages match on both gateway snid and netaddr and keep looping, so
                // every matching row is patched.
                if (dev.getGatewaySnid().equals(content.getGatewaySnid())
                        && dev.getNetaddr().equals(content.getNetaddr())) {
                    if (0 == operation || 1 == operation) {
                        data.get(i).setIsOnOrOff(operation);
                    } else if (2 == operation) {
                        data.get(i).setIsOnline(1);
                    } else if (3 == operation) {
                        data.get(i).setIsOnline(0);
                    } else if (6 == operation) {
                        data.get(i).setDevicename(content.getDevicename());
                    }
                }
            }
            i++;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the usage-tip layout as a full-screen dialog with a transparent background and window
     * alpha 0.5; it is not cancelable, so only the OK button closes it.
     */
    private void operTips() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.activity_use_tip, null);
        Button btnSure = (Button) layout.findViewById(R.id.btn_ok);
        final AlertDialog tipDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
        tipDialog.setCancelable(false);
        tipDialog.setView(layout);
        Window window = tipDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.5f;
        window.setAttributes(lp);
        tipDialog.show();
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != tipDialog) {
                    tipDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cloud connection is started again on every resume.
        CloudUtil.getInstance().startConn();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in initView; after this no events reach the handler.
        EventBus.getDefault().unregister(this);
    }
}
