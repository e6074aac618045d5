/*
 * Shows a device's timer tasks in a swipe list and lets the user add, edit or delete them through
 * a dialog. initView reads the device identity (type, did, netaddr, endpoint, gatewayId, snid)
 * from the launching intent and then requests the list. Each request sets flag (0 query, 1 add, 2
 * update, 3 delete) and passes mHadler as callback; the handler reads flag to decide what a
 * success reply means. The dialog built in setTime keeps the chosen weekdays in tList, the time in
 * hour/minute and the action in isOpen, and setTaskTime turns these into an add or update request.
 * Types 5 and 7 use one set of service keys and fields; every other type uses the "or" keys with
 * times converted by TimeUtils.getHandlerUTC.
 */
package com.ed.happlyhome.activity;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.AddDeviceSceneAdapter;
import com.ed.happlyhome.api.DeviceControlAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.entity.SceneEntity;
import com.ed.happlyhome.entity.TextViewEntity;
import com.ed.happlyhome.interfaces.IDeviceType;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
import com.ed.happlyhome.utils.TimePickerUtils;
import com.ed.happlyhome.utils.TimeUtils;
import com.ed.happlyhome.viewHolder.RecyclerViewDivider;
import com.widgetlibrary.dialog.ConfirmListener;
import com.widgetlibrary.dialog.CustomDialog;
import com.widgetlibrary.dialog.GlobalDialog;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshBase;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;
import com.widgetlibrary.pulltorefresh.library.sideslip.OnSwipeMenuItemClickListener;
import com.widgetlibrary.pulltorefresh.library.sideslip.Openable;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenu;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuCreator;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuItem;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuRecyclerView;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 设备定时
 */
public class DeviceTimingActivity extends BaseActivity {

    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.ll_add_scene)
    LinearLayout llAddScene;
    @BindView(R.id.prv_msg)
    PullToRefreshSwipeRecyclerView prvMsg;
    @BindView(R.id.tv_not_data)
    TextView tvNotData;
    @BindView(R.id.tv_not_data_bottom)
    TextView tvNotDataBottom;
    /**
     * The RecyclerView inside prvMsg; initView gives it the divider, the swipe menu, the layout
     * manager and the adapter.
     */
    private SwipeMenuRecyclerView rvSwipe;
    private AddDeviceSceneAdapter adapter;

    /**
     * The same list instance is handed to the adapter, so the handler must clear, fill or remove
     * in place and then call notifyDataSetChanged for rows to change.
     */
    private List<SceneEntity> seList = null;
    /**
     * Set just before each request and read by mHadler only when the reply arrives, so whichever
     * request was started last decides how a reply is treated.
     */
    private int flag = 0;//0:查询定时列表、 1:添加、 2:修改、 3:删除
    private int dtid;
    private int did;//设备id
    private int type;//1:排插  2:夜灯  3：窗帘 4：灯  5:空调面板  6：空调开关 （btsig标准设备）
    //8点灯 12智能开关  13智能墙插 14廊灯 23智能球泡灯 24智能球泡灯
    private String snid, netaddr;//类型5、7添加定时时使用
    /**
     * Sent with the list query and with add and update requests.
     */
    private int endpoint;
    /**
     * Seven entries, Monday (day 1) to Sunday (day 7), rebuilt each time setTime opens the dialog;
     * isShow 1 marks a selected day.
     */
    private List<TextViewEntity> tList = null;
    /**
     * These day views are looked up again from each new dialog; chooseWeek matches them against
     * tList by object identity.
     */
    private TextView tvMon = null;//--周一
    private TextView tvTue = null;//--周二
    private TextView tvWed = null;//--周三
    private TextView tvThu = null;//--周四
    private TextView tvFri = null;//--周五
    private TextView tvSat = null;//--周六
    private TextView tvSun = null;//--周日
    private TextView tvOpen = null;//--开
    private TextView tvColse = null;//--关
    private TimePicker timePicker;
    /**
     * Set from the clock when adding and from the stored task time when editing, then kept current
     * by the picker listener; formatData reads them.
     */
    private int hour = 0;//小时
    private int minute = 0;//分钟
    private int isvModify = 0;//是否为编辑定时 【isvModify=0:添加定时 1：编辑定时】
    /**
     * Two-digit strings from formatData, e.g. hour 7 becomes "07".
     */
    private String hours, min;//格式化后的小时、分钟
    private StringBuffer sBuffer;
    /**
     * Id of the timer being edited or deleted, taken from the tapped or swiped row.
     */
    private int id;//场景id
    private int taskId;//任务id
    /**
     * Adapter position of the swiped row; after a successful delete the handler removes this index
     * from seList.
     */
    private int delFlag;//删除列表删除标示
    /**
     * For types 5 and 7 this becomes data1 (1 when on, else 0); for other types it decides whether
     * the time goes into openTime or closeTime.
     */
    private int isOpen = 0;//1:开, 2:关
    /**
     * Passed only to the list query.
     */
    private int gatewayId;
    /**
     * The timer dialog currently open; replaced on each setTime call and dismissed by setTaskTime
     * after it sends a request.
     */
    private CustomDialog tDialog;

    /**
     * Handles every reply: it ends the refresh indicator, then on success branches on flag, and on
     * any other code shows the message ErrorCodeUtils gives for msg.what.
     */
    private Handler mHadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            prvMsg.onRefreshComplete();
            int what = msg.what;
            if (HttpRequestCode.REQUEST_SUCCESS == what) {
                if (0 == flag) {
                    // The query reply arrives as JSON array text in msg.obj; an empty string skips
                    // parsing and leaves the current rows.
                    String jsonObject = (String) msg.obj;
                    if (!TextUtils.isEmpty(jsonObject)) {
                        try {
                            // The list is cleared before parsing, so an empty or unparsable reply
                            // leaves no rows. An empty result still reaches the adapter refresh
                            // and the no-data check below.
                            seList.clear();
                            List<SceneEntity> getList = JSON.parseArray(jsonObject, SceneEntity.class);
                            if (getList != null && 0 < getList.size()) {
                                seList.addAll(getList);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (1 == flag) {
                    T.show(DeviceTimingActivity.this, getString(R.string.save_success), 3);
                    // Re-querying sets flag back to 0, so the next reply is parsed as the list
                    // rather than treated as another save.
                    getDeviceTiming();
                } else if (2 == flag) {
                    T.show(DeviceTimingActivity.this, getString(R.string.modify_success), 3);
                    getDeviceTiming();
                } else if (3 == flag) {
                    T.show(DeviceTimingActivity.this, getString(R.string.del_success), 3);
                    // A delete removes only the local row at delFlag instead of re-querying, so
                    // that position must still refer to the deleted row.
                    seList.remove(delFlag);
                    adapter.notifyDataSetChanged();
                }
            } else {
                String errorInfo = ErrorCodeUtils.getErrorCode(DeviceTimingActivity.this, what);
                T.show(DeviceTimingActivity.this, errorInfo, 10);
            }

            // Runs after success and failure alike: one or more rows shows the list; otherwise the
            // list is hidden and both no-data texts appear.
            if (null != seList && 1 <= seList.size()) {
                tvNotData.setVisibility(View.GONE);
                tvNotDataBottom.setVisibility(View.GONE);
                prvMsg.setVisibility(View.VISIBLE);
            } else {
                tvNotData.setVisibility(View.VISIBLE);
                tvNotDataBottom.setVisibility(View.VISIBLE);
                prvMsg.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Tapping a row records its id and taskId, then opens the dialog in edit mode with that row's
     * values.
     */
    private AddDeviceSceneAdapter.ClickListener click = new AddDeviceSceneAdapter.ClickListener() {

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void OnClick(int position) {
            SceneEntity mlEntity = seList.get(position);
            id = mlEntity.getId();
            taskId = mlEntity.getTaskId();
            String storedTime = mlEntity.getTasktime();
            // 这些类型的定时时间以UTC保存，显示前转为本地时间
            if ((IDeviceType.WIFI_OUTLET_EP100 == type || IDeviceType.WIFI_DESK_LAMP_EA200 == type || IDeviceType.WIFI_OUTLET_EP100S == type || IDeviceType.WIFI_OUTLET_EP500 == type || IDeviceType.WIFI_OUTLET_EP300 == type
                    || IDeviceType.WIFI_OUTLET_EP200 == type || IDeviceType.WIFI_OUTLET_EP1 == type || IDeviceType.WIFI_OUTLET_EP1_S == type) && null != mlEntity && !TextUtils.isEmpty(mlEntity.getTasktime())) {
                String timeStr = TimeUtils.getUTCToLocalTime(mlEntity.getTasktime(), "HH:mm");
                // An empty conversion result ends the tap without opening the dialog; the entity's
                // time has not been overwritten yet at this point.
                if (TextUtils.isEmpty(timeStr)) return;
                mlEntity.setTasktime(timeStr);
            }
            // The entity holds the local time only while setTime reads it; the stored time is put
            // back into the list item afterwards.
            setTime(mlEntity);
            mlEntity.setTasktime(storedTime);
        }
    };

    /**
     * Closes the swiped menu, stores the row position in delFlag and asks for confirmation before
     * anything is deleted.
     */
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Openable closeable, int adapterPosition, final int menuPosition) {
            closeable.smoothCloseMenu();// 关闭被点击的菜单。
            delFlag = adapterPosition;
            ConfirmListener listener = new ConfirmListener() {

                @Override
                public void isConfirm(int selectedItem) {
                    if (1 == selectedItem) {
                        // The id is read when the user confirms, from whatever row is at delFlag
                        // then; only choice 1 sends the delete.
                        id = seList.get(delFlag).getId();
                        delTiming();
                    }
                }
            };

            GlobalDialog.DeleteDialog(DeviceTimingActivity.this, getString(R.string.del_timing_task), listener);


        }
    };

    // 侧滑删除菜单的创建者。
    SwipeMenuCreator deleteMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, int viewType) {

            // The single delete item uses dimension d70 for both width and height, so it is
            // square.
            int width = getResources().getDimensionPixelSize(R.dimen.d70);

            SwipeMenuItem deleteItem = new SwipeMenuItem(DeviceTimingActivity.this)
                    .setBackgroundDrawable(R.color.left_sliding_bg_color)
                    .setImage(R.drawable.icon_delete)
                    .setTextColor(getResources().getColor(R.color.text_color_9))
                    .setText(getString(R.string.delete))
                    .setTextSize(16)
                    .setWidth(width).setHeight(width);
            swipeLeftMenu.addMenuItem(deleteItem); // 添加删除按钮。
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_scene;
    }

    @Override
    protected void initView() {
        tvTitle.setText(getString(R.string.timing_set));
        ivBack.setOnClickListener(this);
        llAddScene.setOnClickListener(this);
        ivRight.setVisibility(View.GONE);
        // Missing int extras default to 0 and missing strings to null; a type of 0 matches neither
        // 5/7 nor the WIFI types listed in the click handler.
        dtid = getIntent().getIntExtra("dtid", 0);
        did = getIntent().getIntExtra("did", 0);
        snid = getIntent().getStringExtra("snid");
        netaddr = getIntent().getStringExtra("netaddr");
        endpoint = getIntent().getIntExtra("endpoint", 0);
        gatewayId = getIntent().getIntExtra("gatewayId", 0);

        type = getIntent().getIntExtra("type", 0);
        // Must exist before the adapter is built and before the first request, since the handler
        // clears and fills it.
        seList = new ArrayList<>();
        // Pull-to-refresh is off; the handler still calls onRefreshComplete, which does not depend
        // on a refresh having started.
        prvMsg.setMode(PullToRefreshBase.Mode.DISABLED);//禁止下拉刷新

        rvSwipe = prvMsg.getRefreshableView();
        // Rows are separated by a 10 dp white divider.
        int itemHeight = ScreenUtils.dip2px(DeviceTimingActivity.this, 10);//设置item的间距
        rvSwipe.addItemDecoration(new RecyclerViewDivider(DeviceTimingActivity.this, LinearLayoutManager.VERTICAL, itemHeight, ContextCompat.getColor(DeviceTimingActivity.this, R.color.white)));

        rvSwipe.setSwipeMenuItemClickListener(menuItemClickListener);
        rvSwipe.setSwipeMenuCreator(deleteMenuCreator);

        rvSwipe.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddDeviceSceneAdapter(DeviceTimingActivity.this, seList, type);

        adapter.setClickListener(click);
        rvSwipe.setAdapter(adapter);
        // The list is queried once here; afterwards it is refreshed only after a successful add or
        // update.
        getDeviceTiming();
        GlobalApplication.getInstance().setActivity(DeviceTimingActivity.this);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_mon:
                chooseWeek(tvMon);
                break;
            case R.id.tv_tue:
                chooseWeek(tvTue);
                break;
            case R.id.tv_wed:
                chooseWeek(tvWed);
                break;
            case R.id.tv_thu:
                chooseWeek(tvThu);
                break;
            case R.id.tv_fri:
                chooseWeek(tvFri);
                break;
            case R.id.tv_sat:
                chooseWeek(tvSat);
                break;
            case R.id.tv_sun:
                chooseWeek(tvSun);
                break;
            case R.id.tv_open:
                isOpen = 1;
                chooseAction();
                break;
            case R.id.tv_colse:
                isOpen = 2;
                chooseAction();
                break;
            case R.id.btn_commit:
                setTaskTime();
                break;
            case R.id.ll_add_scene:
                // A null entity puts setTime in add mode.
                setTime(null);
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void setTime(SceneEntity entity) {
        // Adding starts with "on" selected. Editing starts with the timer's own action (operation
        // 1 on, 2 off).
        if (null == entity) {//空--表示为添加定时,不为空的是编辑定时
            isOpen = 1;
            isvModify = 0;
        } else {
            isOpen = entity.getOperation();
            isvModify = 1;
        }
        View view = LayoutInflater.from(DeviceTimingActivity.this).inflate(R.layout.item_device_timing_dialog, null);
        tDialog = new CustomDialog(DeviceTimingActivity.this, 0, 0, view, R.style.DialogTheme);
        tDialog.setCancelable(true);//点击外部可消失

        int height = ScreenUtils.dip2px(DeviceTimingActivity.this, 530);
        int width = ScreenUtils.dip2px(DeviceTimingActivity.this, 280);
        WindowManager.LayoutParams params = tDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;//显示的位置
        params.width = width;
        params.height = height;
        tDialog.getWindow().setAttributes(params);
        tDialog.show();

        Calendar cal = Calendar.getInstance();
        if (null == tList) {
            tList = new ArrayList<>();
        }
        // tList is reused but cleared, so views from an earlier dialog do not stay in it.
        tList.clear();

        tvOpen = tDialog.getWindow().findViewById(R.id.tv_open);//--开
        tvColse = tDialog.getWindow().findViewById(R.id.tv_colse);//--关
        tvMon = tDialog.getWindow().findViewById(R.id.tv_mon);
        tvTue = tDialog.getWindow().findViewById(R.id.tv_tue);
        tvWed = tDialog.getWindow().findViewById(R.id.tv_wed);
        tvThu = tDialog.getWindow().findViewById(R.id.tv_thu);
        tvFri = tDialog.getWindow().findViewById(R.id.tv_fri);
        tvSat = tDialog.getWindow().findViewById(R.id.tv_sat);
        tvSun = tDialog.getWindow().findViewById(R.id.tv_sun);

        Button btnCommit = tDialog.getWindow().findViewById(R.id.btn_commit);

        // Each entry is (view, day number, 0 = unselected); these day numbers are what setTaskTime
        // sends.
        TextViewEntity entityMon = new TextViewEntity(tvMon, 1, 0);
        TextViewEntity entityTue = new TextViewEntity(tvTue, 2, 0);
        TextViewEntity entityWed = new TextViewEntity(tvWed, 3, 0);
        TextViewEntity entityThu = new TextViewEntity(tvThu, 4, 0);
        TextViewEntity entityFri = new TextViewEntity(tvFri, 5, 0);
        TextViewEntity entitySat = new TextViewEntity(tvSat, 6, 0);
        TextViewEntity entitySun = new TextViewEntity(tvSun, 7, 0);

        tList.add(entityMon);
        tList.add(entityTue);
        tList.add(entityWed);
        tList.add(entityThu);
        tList.add(entityFri);
        tList.add(entitySat);
        tList.add(entitySun);

        tvMon.setOnClickListener(this);
        tvTue.setOnClickListener(this);
        tvWed.setOnClickListener(this);
        tvThu.setOnClickListener(this);
        tvFri.setOnClickListener(this);
        tvSat.setOnClickListener(this);
        tvSun.setOnClickListener(this);
        tvOpen.setOnClickListener(this);
        tvColse.setOnClickListener(this);
        btnCommit.setOnClickListener(this);

        // Called only after tvOpen and tvColse are found, because it recolors them from the isOpen
        // value set above.
        chooseAction();

        if (null != timePicker) {
            timePicker = null;
        }

        if (1 == isvModify) {//修改
            if (null != entity) {
                String bDay = entity.getWeek();
                if (!TextUtils.isEmpty(bDay)) {
                    String[] arr = bDay.split(",");
                    if (null != arr) {
                        int length = arr.length;
                        for (int a = 0; a < length; a++) {
                            // A non-numeric entry throws NumberFormatException and numbers outside
                            // 1 to 7 are ignored; because chooseWeek toggles, a day listed twice
                            // ends up unselected.
                            int week = Integer.parseInt(arr[a]);
                            switch (week) {
                                case 1:
                                    chooseWeek(tvMon);
                                    break;
                                case 2:
                                    chooseWeek(tvTue);
                                    break;
                                case 3:
                                    chooseWeek(tvWed);
                                    break;
                                case 4:
                                    chooseWeek(tvThu);
                                    break;
                                case 5:
                                    chooseWeek(tvFri);
                                    break;
                                case 6:
                                    chooseWeek(tvSat);
                                    break;
                                case 7:
                                    chooseWeek(tvSun);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                String fTime = entity.getTasktime();
                if (!TextUtils.isEmpty(fTime)) {
                    // Only exactly two parts are accepted; e.g. "07:30:00" has three and returns
                    // here, before the picker below gets its values or its listener.
                    String[] as = fTime.split(":");
                    if (null == as) {
                        return;
                    }
                    if (2 != as.length) {
                        return;
                    }
                    hour = Integer.parseInt(as[0]);
                    minute = Integer.parseInt(as[1]);
                }
            }
        } else if (0 == isvModify) {//添加
            // Add mode starts from the current local hour and minute.
            hour = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);
        }
        timePicker = tDialog.getWindow().findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        // The listener keeps hour and minute in step with the picker; setTaskTime reads these
        // fields, not the picker.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minuteF) {
                hour = hourOfDay;
                minute = minuteF;
            }
        });
        TimePickerUtils.setTimepickerTextColour(DeviceTimingActivity.this, timePicker);
    }

    /**
     * Finds the tList entry whose view is the same object, flips isShow between 0 and 1 and swaps
     * its look between the red filled oval and the plain one. The counter a follows the loop so
     * tList.get(a) is that same entry. A null view or tList returns before any change.
     */
    private void chooseWeek(TextView tView) {
        if (null == tView || null == tList) {
            return;
        }
        int a = 0;
        for (TextViewEntity entity : tList) {
            if (tView == entity.getTvView()) {
                if (0 == entity.getIsShow()) {//1:选中 0:未选择
                    tView.setBackgroundResource(R.drawable.shape_oval_50_red_bg);
                    tView.setTextColor(getResources().getColor(R.color.white));
                    tList.get(a).setIsShow(1);
                } else {
                    tView.setBackgroundResource(R.drawable.shape_oval_50_bg);
                    tView.setTextColor(getResources().getColor(R.color.main_text_color));
                    tList.get(a).setIsShow(0);
                }
            }
            a++;
        }
    }

    /**
     * Any isOpen other than 1, including 0 or another operation value from a list entry, paints
     * "close" as the selected action.
     */
    private void chooseAction() {
        if (1 == isOpen) {//1:开,2:关
            tvOpen.setBackgroundResource(R.drawable.shape_rectangular_check_bg);
            tvOpen.setTextColor(getResources().getColor(R.color.white));

            tvColse.setBackgroundResource(R.drawable.shape_rectangular_bg);
            tvColse.setTextColor(getResources().getColor(R.color.text_color));
        } else {
            tvOpen.setBackgroundResource(R.drawable.shape_rectangular_bg);
            tvOpen.setTextColor(getResources().getColor(R.color.text_color));

            tvColse.setBackgroundResource(R.drawable.shape_rectangular_check_bg);
            tvColse.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Joins the selected day numbers in Monday-to-Sunday order, e.g. Tuesday and Friday give
     * "2,5". With no day selected it shows a hint and returns, leaving the dialog open. Otherwise
     * it formats the time, sends an update in edit mode or an add in add mode with seconds "00",
     * and dismisses the dialog without waiting for the reply.
     */
    private void setTaskTime() {
        sBuffer = new StringBuffer();
        boolean isSel = false;
        int t = 0;
        for (TextViewEntity entity : tList) {
            if (1 == entity.getIsShow()) {//1:选中
                if (0 < t) {
                    sBuffer.append(",");
                }
                String date = entity.getWhatDay() + "";
                sBuffer.append(date);
                t += 1;
                isSel = true;
            }
        }
        if (!isSel) {
            T.show(DeviceTimingActivity.this, getString(R.string.choose_date), 10);
            return;
        }
        // taskTime is built by the same rules as sBuffer and is the value sent.
        StringBuffer taskTime = new StringBuffer();
        int a = 0;
        for (TextViewEntity entity : tList) {
            if (1 == entity.getIsShow()) {//1:选中
                if (0 < a) {
                    taskTime.append(",");
                }
                String date = entity.getWhatDay() + "";
                taskTime.append(date);
                a += 1;
            }
        }
        formatData();//时间格式化
        if (1 == isvModify) {//--修改
            updateTiming(taskTime.toString(), hours, min, "00");
        } else if (0 == isvModify) {//--添加
            addDeviceTiming(taskTime.toString(), hours, min, "00");
        }
        if (null != tDialog) {
            tDialog.dismiss();
        }

    }

    /**
     * Pads hour and minute to two digits: 0 gives "00", 7 gives "07", 15 gives "15".
     */
    private void formatData() {
        if (0 == hour) {
            hours = "00";
        } else {

            if (10 > hour) {
                hours = "0" + hour;
            } else {
                hours = hour + "";
            }
        }

        if (0 == minute) {
            min = "00";
        } else {
            if (10 > minute) {
                min = "0" + minute;
            } else {
                min = minute + "";
            }
        }
    }

    /**
     * flag is set first so the handler parses the reply as the list.
     */
    private void getDeviceTiming() {
        flag = 0;
        DeviceControlAPI.getDeviceTiming(DeviceTimingActivity.this, type, netaddr, gatewayId, endpoint, did, mHadler);
    }

    /**
     * Sends only the timer id; types 5 and 7 use the "delTiming" service key, other types
     * "orDelTiming".
     */
    private void delTiming() {
        flag = 3;
        String url = GlobalConfig.getServiceUrl("orDelTiming");
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", id + "");
        if (5 == type || 7 == type) {//btsig标准设备
            url = GlobalConfig.getServiceUrl("delTiming");
        }
        DeviceControlAPI.delTiming(DeviceTimingActivity.this, map, url, mHadler);
    }

    /**
     * The hour and min parameters hide the fields of the same names, so here they are the
     * formatted strings. Types 5 and 7 send week, hour, min and second separately with tasktype
     * "1", data1 (1 on, 0 off) and data2 set to the device id. Other types send the user id, the
     * timer id and one converted time.
     */
    private void updateTiming(String week, String hour, String min, String second) {
        flag = 2;
        String url = GlobalConfig.getServiceUrl("updateTiming");
        HashMap<String, Object> map = new HashMap<>();
        if (5 == type || 7 == type) {//btsig标准设备
            map.put("id", String.valueOf(id));
            map.put("week", week);
            map.put("hour", hour);
            map.put("min", min);
            map.put("second", second);
            map.put("tasktype", "1");
            map.put("data1", String.valueOf(1 == isOpen ? 1 : 0));
            map.put("data2", String.valueOf(did));
        } else {
            url = GlobalConfig.getServiceUrl("orUpdateTiming");
            map.put("id", String.valueOf(id));
            map.put("uid", GlobalApplication.getInstance().user.getUid() + "");
            map.put("week", week);
            // E.g. "07", "30" and "00" give "07:30:00" before getHandlerUTC converts it.
            String hms = hour + ":" + min + ":" + second;
            String finalHMS = TimeUtils.getHandlerUTC(hms);

            if (1 == isOpen) {
                map.put("openTime", finalHMS);
                // The key for the action not chosen is still put in the map, with a null value.
                map.put("closeTime", null);
            } else {
                map.put("openTime", null);
                map.put("closeTime", finalHMS);
            }
            map.put("enable", "1");
            map.put("endpoint", endpoint + "");
            map.put("did", did + "");
        }
        DeviceControlAPI.updateTiming(DeviceTimingActivity.this, map, url, mHadler);
    }

    /**
     * 添加设备定时
     *
     * @param week   周几，逗号分隔
     * @param hour   小时
     * @param min    分钟
     * @param second 秒
     */
    private void addDeviceTiming(String week, String hour, String min, String second) {
        // Unlike updateTiming, types 5 and 7 identify the device by snid, netaddr and endpoint
        // rather than a timer id, and other types send no id at all.
        flag = 1;
        String url = GlobalConfig.getServiceUrl("addTiming");
        HashMap<String, Object> map = new HashMap<>();
        if (5 == type || 7 == type) {//btsig标准设备
            map.put("snid", snid);
            map.put("netaddr", netaddr);
            map.put("endpoint", endpoint + "");
            map.put("week", week);
            map.put("hour", hour);
            map.put("min", min);
            map.put("second", second);
            map.put("tasktype", "1");
            map.put("data1", String.valueOf(1 == isOpen ? 1 : 0));
            map.put("data2", String.valueOf(did));
        } else {
            url = GlobalConfig.getServiceUrl("orAddTiming");

            map.put("uid", GlobalApplication.getInstance().user.getUid() + "");
            map.put("week", week);
            String hms = hour + ":" + min + ":" + second;
            String finalHMS = TimeUtils.getHandlerUTC(hms);

            if (1 == isOpen) {
                map.put("openTime", finalHMS);
                map.put("closeTime", null);
            } else {
                map.put("openTime", null);
                map.put("closeTime", finalHMS);
            }
            map.put("enable", "1");
            map.put("endpoint", endpoint + "");
            map.put("did", did + "");
        }


        // The reply reaches mHadler with flag 1, which shows the saved message and re-queries the
        // list.
        DeviceControlAPI.addDeviceTiming(DeviceTimingActivity.this, map, url, mHadler);
    }
}
