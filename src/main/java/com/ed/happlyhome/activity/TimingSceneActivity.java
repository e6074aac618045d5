/*
 * Drives the screen that creates or edits a timed scene: the user picks an icon, a name, the
 * weekdays and a time of day, and a list of device actions, and the result is posted to the scene
 * service. initView reads an optional "entity" extra; when it is present the screen is in edit
 * mode, pre-fills the schedule, and requests the scene's actions with flag 2 so that mHandler
 * passes the reply to fillData. The time dialog rebuilds tList, chooseWeek toggles entries in it,
 * and setTaskTime turns the selection into the comma list in sBuffer. addScene checks the fields,
 * sets flag 1 and posts; on success mHandler broadcasts an update and closes the screen. The
 * fields hour/minute, hours/min, sBuffer, eList and flag are shared across these steps.
 */
package com.ed.happlyhome.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.TriggerSceneAdapter;
import com.ed.happlyhome.api.SceneAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.entity.RoomEnity;
import com.ed.happlyhome.entity.SceneEntity;
import com.ed.happlyhome.entity.TaskEnity;
import com.ed.happlyhome.entity.TextViewEntity;
import com.ed.happlyhome.interfaces.IDialogCallback;
import com.ed.happlyhome.utils.CustomDialogUtils;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.GetResourcesUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
import com.ed.happlyhome.utils.TimePickerUtils;
import com.privaria.cloud.CloudEvent;
import com.widgetlibrary.dialog.CustomDialog;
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
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TimingSceneActivity extends BaseActivity {
    /**
     * Zero-padded text of hour and minute; these are only filled when formatData runs, so every
     * reader calls formatData first or runs after it.
     */
    private String hours;
    private String min;
    @BindView(R.id.iv_add_scene)
    ImageView ivAddScene;        //设置图标

    @BindView(R.id.tv_scene_name)
    TextView tvSceneName;        //场景名称

    @BindView(R.id.iv_e_scene)
    ImageView ivEScene;         //加号

    @BindView(R.id.rl_calendar)
    RelativeLayout rlCalendar;    //日历

    @BindView(R.id.tv_calendar)
    TextView tvCalendar;          //显示时间

    @BindView(R.id.iv_c_scene) //箭头
    ImageView ivCScene;

    @BindView(R.id.iv_left)
    ImageView ivBack;           //返回

    @BindView(R.id.tv_title_bar)
    TextView tvTitle;           //标题

    @BindView(R.id.prv_e_msg)
    PullToRefreshSwipeRecyclerView prvEMsg;

    /**
     * Inner list taken from prvEMsg; it carries the swipe-to-delete menu and the action adapter.
     */
    private SwipeMenuRecyclerView rvEswipe;
    private TriggerSceneAdapter eAdapter;
    /**
     * Actions that are shown and sent; the adapter keeps this same instance, so it is refilled
     * with clear/addAll and never reassigned after initView.
     */
    private List<RoomEnity> eList = null;
    /**
     * One entry per weekday (1 = Monday … 7 = Sunday) bound to the views of the current time
     * dialog; isShow 1 means selected.
     */
    private List<TextViewEntity> tList = null;
    /**
     * Row index saved when the delete menu is tapped, and read later by the confirm dialog's onOk.
     */
    private int positions = 0; //删除的位置
    private TextView tvMon = null;
    private TextView tvTue = null;
    private TextView tvWed = null;
    private TextView tvThu = null;
    private TextView tvFri = null;
    private TextView tvSat = null;
    private TextView tvSun = null;
    private TimePicker timePicker;
    /**
     * Chosen time of day; it comes from the entity's time in edit mode, from the clock when the
     * time dialog opens in new mode, and from every TimePicker change.
     */
    private int hour = 0, minute = 0;
    private int isvModify = 0; //是否为编辑,0代表新增,1代表编辑
    private CustomDialog dialog; //对话框
    /**
     * Time dialog; setTaskTime dismisses it once at least one weekday is selected.
     */
    private CustomDialog tDialog;

    @BindView(R.id.ll_condition)
    LinearLayout llCondition;

    @BindView(R.id.iv_timing_bg)
    ImageView ivTiming;

    @BindView(R.id.iv_exec_task)
    ImageView ivExecTask;

    @BindView(R.id.iv_right)
    TextView ivRight;

    /**
     * Drawable name sent as the scene icon; it stays at this default unless setIvIcon receives a
     * non-empty code.
     */
    private String iconName = "scene_default_icon";
    /**
     * Comma-separated weekday numbers in ascending order, e.g. "1,7"; addScene rejects the save
     * when this is null or empty.
     */
    private StringBuffer sBuffer;
    private Intent mIntent = null;

    /**
     * Request code for AddTaskActivity; onActivityResult compares against the same value 1002.
     */
    private final int RESULT_CODE_E = 1002;

    private Dialog sDialog; //对话框
    private SceneEntity entity;

    /**
     * 1 after a save request, so that success closes the screen; 2 while the scene's actions load,
     * so that success parses msg.obj.
     */
    private int flag = 0; //区分操作类型


    /**
     * Receives API results: msg.what equal to REQUEST_SUCCESS is handled according to flag, and
     * any other value is treated as an error code, turned into text by ErrorCodeUtils and shown
     * for longer.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // API返回代码为200，表示操作成功
                case HttpRequestCode.REQUEST_SUCCESS:
                    if (1 == flag) {
                        if (null != entity) {
                            T.show(TimingSceneActivity.this, getString(R.string.modify_success), 3);
                        } else {
                            T.show(TimingSceneActivity.this, getString(R.string.add_success), 3);
                        }
                        // Tells other subscribers that scenes changed before this screen closes.
                        CloudEvent event = new CloudEvent(CloudEvent.UPDATE_SCENE);
                        EventBus.getDefault().post(event);
                        finish();
                    } else if (2 == flag) {
                        // In the load case the reply body arrives as a JSON string; an empty body
                        // leaves the list unchanged.
                        String jsonStr = (String) msg.obj;
                        if (!TextUtils.isEmpty(jsonStr)) {
                            fillData(jsonStr);
                        }
                    }
                    break;
                default:
                    String result = ErrorCodeUtils.getErrorCode(TimingSceneActivity.this, msg.what);
                    T.show(TimingSceneActivity.this, result, 10);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_timing_scene;
    }

    @Override
    protected void initView() {
        Bundle bundle = this.getIntent().getExtras();
        // Whether this extra is present decides between edit mode and new mode for the whole
        // screen.
        entity = (SceneEntity) bundle.getSerializable("entity");
        if (null != entity) {
            isvModify = 1;
            ivRight.setText(getString(R.string.modify));
            if (null == sBuffer) {
                sBuffer = new StringBuffer();
            }

            if (null != entity.getWeek()) {
                // Keeping the stored weekdays lets the time dialog preselect them and lets a save
                // go through without choosing days again.
                sBuffer.append(entity.getWeek());
            }

            if (null != entity.getTime()) {
                // Only the first two parts are read, so "07:30:00" gives hour 7 and minute 30; a
                // non-numeric part leaves the field at its previous value, which is 0 at this
                // point.
                String[] s = entity.getTime().split(":");
                try {
                    hour = Integer.valueOf(s[0]);
                    minute = Integer.valueOf(s[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // Builds the calendar label: week "1,7" at 07:30 gives the week prefix, the Monday
            // text, a full-width space, the Sunday text, another full-width space, then "07:30".
            if (!TextUtils.isEmpty(entity.getWeek())) {
                StringBuffer sb = new StringBuffer();
                sb.append(getString(R.string.week));

                String[] str = entity.getWeek().split(",");
                if (null != str) {
                    for (String temp : str) {
                        sb.append(conversion(Integer.parseInt(temp)));
                        sb.append("　");
                    }
                    // Must run before hours and min are read; it also primes them for a later
                    // addScene.
                    formatData();
                    sb.append(hours + ":" + min);
                    tvCalendar.setText(sb.toString());
                }
            }

            setIvIcon(entity.getIcon());
            tvSceneName.setText(entity.getName());
            rlCalendar.setVisibility(View.VISIBLE);
            ivTiming.setVisibility(View.GONE);
            ivExecTask.setVisibility(View.GONE);

            // Set before the request so that the success reply is routed to fillData rather than
            // treated as a save.
            flag = 2;
            SceneAPI.getSceneInfo(this, mHandler, entity.getSid()); //获取场景执行任务信息
        } else {
            // New mode hides the calendar row and shows the placeholder images until a time and
            // tasks are chosen.
            rlCalendar.setVisibility(View.GONE);
            ivTiming.setVisibility(View.VISIBLE);
            ivExecTask.setVisibility(View.VISIBLE);
            ivRight.setText(getString(R.string.save));
        }

        ivRight.setVisibility(View.VISIBLE);
        ivRight.setTextColor(getResources().getColor(R.color.font_text_blue));

        tvTitle.setText(getString(R.string.timing_scene));

        ivAddScene.setOnClickListener(this);
        tvSceneName.setOnClickListener(this);
        ivEScene.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        rlCalendar.setOnClickListener(this);
        ivCScene.setOnClickListener(this);
        ivRight.setOnClickListener(this);//点击保存

        eList = new ArrayList<>();

        initExrcute();
    }

    private void initExrcute() {

        rvEswipe = prvEMsg.getRefreshableView();

        // Pull-to-refresh is switched off; the list only changes through the server load, the task
        // picker, or a swipe delete.
        prvEMsg.setMode(PullToRefreshBase.Mode.DISABLED);
        LinearLayoutManager manage = new LinearLayoutManager(this);
        rvEswipe.setLayoutManager(manage);
        rvEswipe.setSwipeMenuItemClickListener(eItemClickListener);
        rvEswipe.setSwipeMenuCreator(swipeMenuCreator);

        eAdapter = new TriggerSceneAdapter(this, eList);
        eAdapter.setClickListener(new TriggerSceneAdapter.ClickListener() {
            @Override
            public void OnClick(int position) {

            }

            @Override
            public void performScene(int pos, int operType) {
                // Toggles the row's oper between 1 and 2; addScene sends that value for each
                // action.
                if (2 == operType) { //当前状态为开启
                    eList.get(pos).setOper(1);
                } else {  //关闭
                    eList.get(pos).setOper(2);
                }

                eAdapter.notifyDataSetChanged();
            }
        });
        rvEswipe.setAdapter(eAdapter);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_mon:  //星期一
                chooseWeek(tvMon);
                break;
            case R.id.tv_tue: //周二
                chooseWeek(tvTue);
                break;
            case R.id.tv_wed: //周三
                chooseWeek(tvWed);
                break;
            case R.id.tv_thu: //周四
                chooseWeek(tvThu);
                break;
            case R.id.tv_fri: //周五
                chooseWeek(tvFri);
                break;
            case R.id.tv_sat: //周六
                chooseWeek(tvSat);
                break;
            case R.id.tv_sun: //周日
                chooseWeek(tvSun);
                break;
            case R.id.iv_add_scene:
                chooseIcon();
                break;
            // Icon views from chooseIcon's dialog; setIvIcon also dismisses that dialog.
            case R.id.iv_s1:
                setIvIcon("icon_scene_s1");
                break;
            case R.id.iv_s2:
                setIvIcon("icon_scene_s2");
                break;
            case R.id.iv_s3:
                setIvIcon("icon_scene_s3");
                break;
            case R.id.iv_s4:
                setIvIcon("icon_scene_s4");
                break;
            case R.id.iv_s5:
                setIvIcon("icon_scene_s5");
                break;
            case R.id.iv_s6:
                setIvIcon("icon_scene_s6");
                break;
            case R.id.iv_s7:
                setIvIcon("icon_scene_s7");
                break;
            case R.id.iv_s8:
                setIvIcon("icon_scene_s8");
                break;
            case R.id.tv_scene_name:  //点击输入场景名称
                updateSceneName();
                break;
            case R.id.iv_e_scene: //执行任务
                // The selected tasks come back in onActivityResult under the key "tList".
                mIntent = new Intent(TimingSceneActivity.this, AddTaskActivity.class);
                mIntent.putExtra("flag", 1);
                startActivityForResult(mIntent, RESULT_CODE_E);
                break;

            // Only the time dialog's button arrives here; the icon dialog's button with the same
            // id has its own listener.
            case R.id.btn_commit: //确定按钮
                setTaskTime();
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                addScene();
                break;

            case R.id.iv_c_scene: //点击设置时间
                setTime();
                break;
            case R.id.rl_calendar:
                setTime();
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void setTime() {
        View mview = LayoutInflater.from(this).inflate(R.layout.item_time_dialog, null);
        tDialog = new CustomDialog(this, 0, 0, mview,
                R.style.DialogTheme);

        tDialog.setCancelable(true);

        int height = ScreenUtils.dip2px(this, 450);
        int widths = ScreenUtils.dip2px(this, 280);
        android.view.WindowManager.LayoutParams attributes = tDialog.getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = widths;
        attributes.height = height;
        tDialog.getWindow().setAttributes(attributes);

        tDialog.show();

        Calendar calendar = Calendar.getInstance();

        // Cleared because the old entries point at the views of a previous dialog.
        if (null == tList) {
            tList = new ArrayList<>();
        }
        tList.clear();

        tvMon = (TextView) tDialog.getWindow().findViewById(R.id.tv_mon);
        tvTue = (TextView) tDialog.getWindow().findViewById(R.id.tv_tue);
        tvWed = (TextView) tDialog.getWindow().findViewById(R.id.tv_wed);
        tvThu = (TextView) tDialog.getWindow().findViewById(R.id.tv_thu);
        tvFri = (TextView) tDialog.getWindow().findViewById(R.id.tv_fri);
        tvSat = (TextView) tDialog.getWindow().findViewById(R.id.tv_sat);
        tvSun = (TextView) tDialog.getWindow().findViewById(R.id.tv_sun);
        //默认选项
        TextViewEntity monEntity = new TextViewEntity(tvMon, 1, 0);
        TextViewEntity tueEntity = new TextViewEntity(tvTue, 2, 0);
        TextViewEntity wedEntity = new TextViewEntity(tvWed, 3, 0);
        TextViewEntity thuEntity = new TextViewEntity(tvThu, 4, 0);
        TextViewEntity friEntity = new TextViewEntity(tvFri, 5, 0);
        TextViewEntity satEntity = new TextViewEntity(tvSat, 6, 0);
        TextViewEntity sunEntity = new TextViewEntity(tvSun, 7, 0);

        tList.add(monEntity);
        tList.add(tueEntity);
        tList.add(wedEntity);
        tList.add(thuEntity);
        tList.add(friEntity);
        tList.add(satEntity);
        tList.add(sunEntity);
        Button btnConfirm = (Button) tDialog.getWindow().findViewById(R.id.btn_commit);

        tvMon.setOnClickListener(this);
        tvTue.setOnClickListener(this);
        tvWed.setOnClickListener(this);
        tvThu.setOnClickListener(this);
        tvFri.setOnClickListener(this);
        tvSat.setOnClickListener(this);
        tvSun.setOnClickListener(this);

        btnConfirm.setOnClickListener(this);

        // chooseWeek toggles, so each listed day goes from 0 to 1 on this fresh list.
        if (1 == isvModify) { //编辑状态

            if (null != sBuffer) {
                String time = sBuffer.toString();

                if (!TextUtils.isEmpty(time)) {
                    String[] str = time.split(",");
                    if (null != str) {
                        for (String temp : str) {
                            switch (Integer.parseInt(temp)) {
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
                            }
                        }
                    }
                }
            }

        } else if (0 == isvModify) { //新增
            //默认情况下选中当前时间
            hour = calendar.get(Calendar.HOUR_OF_DAY);//小时
            minute = calendar.get(Calendar.MINUTE);//分
        }

        timePicker = (TimePicker) tDialog.getWindow().findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        // The picker opens at hour/minute; the listener below writes each change straight back, so
        // changes stay in hour/minute even when the dialog is cancelled, while hours/min only
        // follow after a commit.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);


        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minutes) {

                hour = hourOfDay;
                minute = minutes;
            }
        });
        TimePickerUtils.setTimepickerTextColour(this, timePicker);
    }

    /**
     * Walks tList in Monday-to-Sunday order, so the result is ascending: Monday and Sunday
     * selected gives "1,7". sBuffer is replaced before the emptiness check, so committing with no
     * days clears the previous schedule.
     */
    private void setTaskTime() { //设置任务执行时间，返回日历界面
        rlCalendar.setVisibility(View.VISIBLE);
        ivTiming.setVisibility(View.GONE);

        boolean isExist = false;
        int count = 0;

        sBuffer = new StringBuffer();
        for (TextViewEntity temp : tList) {
            if (1 == temp.getIsShow()) {
                isExist = true;

                // Puts a comma only between entries, never before the first one.
                if (count > 0) {
                    sBuffer.append(",");
                }

                sBuffer.append(temp.getWhatDay());
                count++;
            }
        }

        StringBuffer sb = new StringBuffer();
        sb.append(getString(R.string.week));

        // With no day selected the toast is shown and the dialog stays open for another try.
        if (!isExist) {
            T.show(TimingSceneActivity.this, getString(R.string.choose_date), 10);
            return;
        } else {
            for (TextViewEntity temp : tList) {
                if (1 == temp.getIsShow()) {
                    sb.append(conversion(temp.getWhatDay()));
                    sb.append("　");
                }
            }

            formatData();
            sb.append(hours + ":" + min);
            tvCalendar.setText(sb.toString());

            if (null != tDialog) {
                tDialog.dismiss();
            }
        }
    }

    /**
     * Maps 1..7 to localized day names; any other value returns null, which StringBuffer.append
     * writes as the text "null".
     */
    private String conversion(int week) {
        String result = null;
        switch (week) {
            case 1:
                result = getString(R.string.mon);
                break;
            case 2:
                result = getString(R.string.tue);
                break;
            case 3:
                result = getString(R.string.wed);
                break;
            case 4:
                result = getString(R.string.thu);
                break;
            case 5:
                result = getString(R.string.fri);
                break;
            case 6:
                result = getString(R.string.sat);
                break;
            case 7:
                result = getString(R.string.sun);
                break;
        }
        return result;
    }

    /**
     * Validation order is name, then weekdays, then actions, and it stops at the first failure;
     * flag is already 1 by then. An empty name also opens the name dialog.
     */
    private void addScene() { //新增场景

        flag = 1;
        String requestUrl = GlobalConfig.getServiceUrl("addScene");
        HashMap<String, Object> param = new HashMap<>();

        List<Map<String, Object>> actionList = new ArrayList<>();

        String name = tvSceneName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            updateSceneName();
            T.show(TimingSceneActivity.this, getString(R.string.input_scene_name), 3);
            return;
        }

        if (null == sBuffer || TextUtils.isEmpty(sBuffer.toString())) {
            T.show(TimingSceneActivity.this, getString(R.string.choose_time), 3);
            return;
        }

        if (null == eList || 0 == eList.size()) {
            T.show(TimingSceneActivity.this, getString(R.string.input_exec_task), 3);
            return;
        }


        if (null != eList) {
            // Each row becomes one action with type 1 and its current oper value.
            for (RoomEnity temp : eList) {
                Map<String, Object> condit = new HashMap<>();
                condit.put("udid", temp.getUdid());
                condit.put("oper", temp.getOper());
                condit.put("type", 1);
                condit.put("endpoint", temp.getEndpoint());
                actionList.add(condit);
            }
        }

        // With an existing scene the update endpoint is used and its sid is sent.
        if (null != entity) {
            requestUrl = GlobalConfig.getServiceUrl("updateScene");
            param.put("sid", entity.getSid() + ""); //已存在的场景时传入
        }

        // All scalar values are sent as strings; type "3" is sent for every scene built here.
        param.put("uid", GlobalApplication.getInstance().user.getUid() + "");
        param.put("type", "3");
        param.put("name", name);//名称
        param.put("icon", iconName);

        // Reaching here requires a non-empty sBuffer, which only occurs after formatData has run
        // in setTaskTime or initView, so hours and min are set; they hold the last committed time.
        param.put("week", sBuffer.toString()); //周(格式如 1,7)
        param.put("time", hours + ":" + min + ":" + "00"); //时间 (HH:mm:ss)
        // Condition is sent as null; the schedule travels in week and time.
        param.put("condition", null);
        param.put("action", actionList);
        param.put("enabled", "1");
        SceneAPI.addScene(TimingSceneActivity.this, mHandler, requestUrl, param);
    }

    /**
     * Pads to two digits: hour 0 gives "00", 7 gives "07", 15 gives "15"; minute is padded the
     * same way.
     */
    private void formatData() {
        if (0 == hour) {
            hours = "00";
        } else if (10 > hour) {
            hours = "0" + hour;
        } else {
            hours = "" + hour;
        }

        if (0 == minute) {
            min = "00";
        } else if (10 > minute) {
            min = "0" + minute;
        } else {
            min = "" + minute;
        }
    }

    /**
     * Parses the reply as TaskEnity and replaces the rows in place; a missing action list keeps
     * the current rows, and a parse error is only logged.
     */
    private void fillData(String response) {
        try {
            TaskEnity data = JSON.parseObject(response, TaskEnity.class);

            if (null != data) {
                List<RoomEnity> list = data.getAction();
                if (null != list) {
                    eList.clear();
                    eList.addAll(list);
                    eAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Swipe delete: closes the menu, stores the index, and asks for confirmation, naming the row
     * by its name or, when that is empty, its device name. onOk removes the stored index.
     */
    private OnSwipeMenuItemClickListener eItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Openable closeable, int position, int menu) {
            closeable.smoothCloseMenu();
            positions = position;

            RoomEnity data = eList.get(positions);
            String curStr = data.getName();
            if (TextUtils.isEmpty(curStr)) { //获取设备名称
                curStr = data.getDevicename();
            }

            String sb = String.format(getResources().getString(R.string.confirm_del), curStr);
            CustomDialogUtils.tips(TimingSceneActivity.this, getString(R.string.del_scenario), sb, new IDialogCallback() {
                        @Override
                        public void onDismiss(Dialog dialog) {
                            if (null != dialog) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onOk(Dialog dialog) {

                            if (null != dialog) {
                                dialog.dismiss();
                            }

                            eList.remove(positions);
                            eAdapter.notifyDataSetChanged();

                            // An empty list brings the placeholder image back.
                            if (null == eList || 1 > eList.size()) {
                                ivExecTask.setVisibility(View.VISIBLE);
                            }
                        }
                    }
            );
        }
    };


    SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, int viewType) {

            // One delete item, square, with the d60 dimension used for both width and height.
            int width = getResources().getDimensionPixelSize(R.dimen.d60); // 菜单宽高60
            SwipeMenuItem deleteItem = new SwipeMenuItem(TimingSceneActivity.this)
                    // 各种文字和图标属性设置。
                    .setBackgroundDrawable(R.color.left_sliding_bg_color) //背景色
                    .setImage(R.drawable.icon_delete) //图标
                    .setText(getString(R.string.delete))
                    .setTextColor(getResources().getColor(R.color.text_color_9)) //颜色
                    .setTextSize(14) //字体大小
                    .setWidth(width)
                    .setHeight(width);
            swipeLeftMenu.addMenuItem(deleteItem); // 添加删除菜单项
        }
    };


    /**
     * Opens the icon picker at 80% of screen width and 360 dp tall; tapping an icon goes through
     * onClick to setIvIcon, which applies the icon and closes the dialog, and the confirm button
     * just closes it.
     */
    private void chooseIcon() {

        View mview = LayoutInflater.from(this).inflate(R.layout.dialog_choose_icon, null);
        ImageView ivA = (ImageView) mview.findViewById(R.id.iv_s1);
        ImageView ivB = (ImageView) mview.findViewById(R.id.iv_s2);
        ImageView ivC = (ImageView) mview.findViewById(R.id.iv_s3);
        ImageView ivD = (ImageView) mview.findViewById(R.id.iv_s4);
        ImageView ivE = (ImageView) mview.findViewById(R.id.iv_s5);
        ImageView ivF = (ImageView) mview.findViewById(R.id.iv_s6);
        ImageView ivG = (ImageView) mview.findViewById(R.id.iv_s7);
        ImageView ivH = (ImageView) mview.findViewById(R.id.iv_s8);
        Button btn_confirm = (Button) mview.findViewById(R.id.btn_commit);

        ivA.setOnClickListener(this);
        ivB.setOnClickListener(this);
        ivC.setOnClickListener(this);
        ivD.setOnClickListener(this);
        ivE.setOnClickListener(this);
        ivF.setOnClickListener(this);
        ivG.setOnClickListener(this);
        ivH.setOnClickListener(this);

        //设置确定按钮操作
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != dialog) {
                    dialog.dismiss();
                }
            }
        });

        dialog = new CustomDialog(this, 0, 0, mview, R.style.DialogTheme);
        dialog.setCancelable(true);
        //期望的高度
        int height = ScreenUtils.dip2px(this, 360);

        //获取对话框的布局参数
        android.view.WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        //设置弹出居中
        attributes.gravity = Gravity.CENTER;
        //此用于设置对话框的大小
        attributes.width = (int) (ScreenUtils.getScreenWidth(this) * 0.8);
        attributes.height = height;
        dialog.getWindow().setAttributes(attributes);
        dialog.show();
    }

    /**
     * Also called from initView, when no icon dialog exists; an empty code keeps the previous icon
     * and iconName, and a non-empty one is resolved to a drawable by name.
     */
    private void setIvIcon(String iconCode) {
        if (null != dialog) {
            dialog.dismiss();
        }

        if (TextUtils.isEmpty(iconCode)) {
            return;
        }

        iconName = iconCode;
        int resId = GetResourcesUtils.getDrawable(TimingSceneActivity.this, iconCode);
        ivAddScene.setImageResource(resId);
    }

    /**
     * Finds the entry by view identity and flips its isShow between 0 and 1, switching between the
     * red and plain backgrounds to match.
     */
    private void chooseWeek(TextView tvView) {  //设置周

        if ((null != tvView) && (null != tList)) {

            for (int i = 0; i < tList.size(); i++) {

                if (tvView == tList.get(i).getTvView()) {
                    if (0 == tList.get(i).getIsShow()) { //此时的状态要选中,设置成1

                        tvView.setBackgroundResource(R.drawable.shape_oval_50_red_bg);
                        tvView.setTextColor(getResources().getColor(R.color.white));

                        tList.get(i).setIsShow(1);
                    } else { //此时的状态为1

                        tvView.setBackgroundResource(R.drawable.shape_oval_50_bg);
                        tvView.setTextColor(getResources().getColor(R.color.main_text_color));

                        tList.get(i).setIsShow(0);
                    }

                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Same value as RESULT_CODE_E.
        if (requestCode == 1002) {
            if (null != data) { //执行任务的回调
                List<RoomEnity> backList = (List<RoomEnity>) data.getExtras().getSerializable("tList");
                // A null or empty returned list keeps the current rows rather than clearing them.
                if (null != backList && 0 < backList.size()) {
                    eList.clear();
                    eList.addAll(backList);

                    eAdapter.notifyDataSetChanged();
                }
            }

            // The placeholder is hidden whenever rows exist, even if nothing came back this time.
            if (null != eList && 0 < eList.size()) {
                ivExecTask.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Name dialog whose input is trimmed; empty input shows a toast and keeps the dialog open,
     * otherwise the text becomes the scene name.
     */
    private void updateSceneName() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_update_nickname, null);
        TextView nenameV = (TextView) view.findViewById(R.id.tv_name);
        EditText nicknameV = (EditText) view.findViewById(R.id.et_nickname);
        nenameV.setText(getString(R.string.scene_name));
        nicknameV.setHint(getString(R.string.scene_name));
        Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);

        sDialog = new Dialog(this, R.style.mydialog);
        sDialog.setContentView(view);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nickname = nicknameV.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    Toast.makeText(TimingSceneActivity.this, getString(R.string.enter_nickname), Toast.LENGTH_SHORT).show();
                } else {
                    if (null != sDialog) {
                        sDialog.dismiss();
                    }

                    tvSceneName.setText(nickname);
                }
            }
        });

        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); // 获取屏幕宽、高用
        LinearLayout layoutS = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        int height = ScreenUtils.dip2px(this, 100);
        // Content width is 80% of the display width, with a minimum height of 100 dp.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                (int) (d.getWidth() * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutS.setMinimumHeight(height);
        layoutS.setLayoutParams(p);
        sDialog.show();
    }
}
