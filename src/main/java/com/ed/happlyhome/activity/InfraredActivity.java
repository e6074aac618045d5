/*
 * Shows the infrared devices attached to one device, passed in the intent extras as a
 * GatewayEntity, and lets the user rename or delete that device. initView reads the entity, sets
 * up the title bar and the list, and onStart asks for the device list each time the screen starts.
 * All three network requests (list, rename, delete) report to the same mHandler. The field oper,
 * set just before each request, tells the handler which request a success answers. After a rename
 * or delete, exitActivity posts a CloudEvent on EventBus so other screens can update that device.
 * Tapping a row opens a TV or air-conditioner control page according to the row's type.
 */
package com.ed.happlyhome.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.GatewayDeviceAdapter;
import com.ed.happlyhome.api.DeviceAPI;
import com.ed.happlyhome.api.DeviceControlAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.entity.GatewayEntity;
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
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * @Decription 红外线设备列表
 */
public class InfraredActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.iv_right_img)
    ImageView ivRightImg;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.v_title_line)
    View vLine;
    @BindView(R.id.ll_add_infrare_dev)
    LinearLayout llAddInfrareDev;
    @BindView(R.id.prv_data)
    PullToRefreshSwipeRecyclerView prvData;
    @BindView(R.id.ll_not_data)
    LinearLayout llNotData;
    /**
     * The rename dialog, kept so exitActivity can close it once the server confirms.
     */
    private Dialog dialog = null;
    /**
     * The name last submitted for rename. It becomes the title and the event's devName after
     * success.
     */
    private String lockNames = null;
    /**
     * Request tag read by mHandler: 0 for the list load, 3 for delete, 4 for rename.
     */
    private int oper = 0;
    /**
     * The open action menu, or null when none is shown.
     */
    private PopupWindow popupWindow;
    private SwipeMenuRecyclerView rvSwipe;
    /**
     * The launching intent's extras, passed on as they are to AddInfrareActivity.
     */
    private Bundle bundle;
    private GatewayDeviceAdapter adapter;
    /**
     * The device whose infrared list is shown and which rename and delete act on.
     */
    private GatewayEntity entity;
    /**
     * Shared with the adapter. It is emptied and refilled in place, so the adapter keeps seeing
     * the same instance.
     */
    private List<DeviceEntity> list;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is either the success code or an error code.
            switch (msg.what) {
                case HttpRequestCode.REQUEST_SUCCESS:
                    if (3 == oper) {//删除红外线设备
                        String content = getString(R.string.del_success);
                        // operType 2 marks a deletion in the event. The screen then closes,
                        // because its device no longer exists.
                        exitActivity(content, 2);
                        finish();
                    } else if (4 == oper) {//修改红外线设备名称
                        String content = getString(R.string.modify_success);
                        // The title changes only after the server has accepted the new name.
                        tvTitle.setText(lockNames);
                        exitActivity(content, 1);
                    } else {
                        // For the list load, msg.obj holds a JSON array of DeviceEntity objects.
                        String objData = (String) msg.obj;
                        if (!TextUtils.isEmpty(objData)) {
                            // If the text is empty or parses to null, the list keeps its previous
                            // rows.
                            List entity = JSON.parseArray(objData, DeviceEntity.class);
                            if (null != entity) {
                                list.clear();
                                list.addAll(entity);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // The placeholder follows the current list size, e.g. 0 rows shows it and
                        // 3 rows hides it.
                        if (null != list && 1 <= list.size()) {
                            llNotData.setVisibility(View.GONE);
                        } else {
                            llNotData.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    // Any code other than success is turned into a message through ErrorCodeUtils
                    // and shown as a toast.
                    String strError = ErrorCodeUtils.getErrorCode(InfraredActivity.this, msg.what);
                    T.show(InfraredActivity.this, strError, 10);
                    break;
            }
        }
    };

    /**
     * 显示删除红外线设备
     */
    private void tips(int type, String content) {
        // Type 3, the only value passed in this class, shows the dialog with no title.
        String title = getString(R.string.infrared);
        if (3 == type) {
            title = null;
        }

        CustomDialogUtils.tips(this, title, content, new IDialogCallback() {
            @Override
            public void onDismiss(Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onOk(Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The delete request is sent only when the user confirms.
                delInfrared();
            }
        });
    }

    /**
     * 初始化设备列表
     */
    private void initData() {
        // Pull-to-refresh is turned off; the list reloads in onStart instead.
        prvData.setMode(PullToRefreshBase.Mode.DISABLED);
        rvSwipe = prvData.getRefreshableView();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvSwipe.setLayoutManager(linearLayoutManager);
        // Converts 10 dp to pixels for the gap between rows.
        int space = ScreenUtils.dip2px(this, 10);
        rvSwipe.addItemDecoration(new SpaceItemDecoration(space));
        // The adapter gets the same list instance that mHandler refills.
        adapter = new GatewayDeviceAdapter(this, list);
        adapter.setClickListener(itemClickListener);
        rvSwipe.setAdapter(adapter);
    }

    GatewayDeviceAdapter.ClickListener itemClickListener = new GatewayDeviceAdapter.ClickListener() {
        @Override
        public void onItemClick(View view, int pos) {
            Bundle bundle = new Bundle();
            // pos indexes list directly, so rows and list entries must stay in the same order.
            DeviceEntity deviceEntity = list.get(pos);
            bundle.putSerializable("entity", deviceEntity);
            //按设备类型跳转到对应的遥控页面
            switch (deviceEntity.getType()) {
                case IDeviceType.INFRARED_TV:
                case IDeviceType.INFRARED_STB:
                    pageSwitch(TVActivity.class, bundle, false);
                    break;
                case IDeviceType.INFRARED_AIR_CONDITIONING:
                    pageSwitch(AirConditionersActivity.class, bundle, false);
                    break;
            }
        }
    };

    /**
     * 关闭对话框并通知设备变更
     */
    private void exitActivity(String content, int oper) {
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }

        Map<String, Object> map = new HashMap<>();
        // The event carries the device id, the operation kind and lockNames as devName.
        map.put("id", entity.getId());
        map.put("operType", oper);//2删除；1 更新名称
        map.put("devName", lockNames);

        CloudEvent event = new CloudEvent(CloudEvent.UPDATE_GATEWAY_DEVICE_STATE);
        event.setData(map);
        EventBus.getDefault().post(event);

        T.show(this, content, 10);
    }

    /**
     * 弹出操作菜单
     */
    private void showPopWindow() {
        // 加载布局
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_lock_oper, null);

        // 设置宽度PopupWindow的宽度
        try {
            // The menu is 28% of the screen width, e.g. 1080 px × 0.28 = 302.4, cast to 302 px.
            double width = ScreenUtils.getScreenWidth(this) * 0.28;
            popupWindow = new PopupWindow(view, (int) width, WindowManager.LayoutParams.WRAP_CONTENT);
            // 设置是否获取焦点，默认为否
            popupWindow.setFocusable(true);
            // 是否响应外部点击(如果为true的话, 点击外部, 这里会消失, 而且如果有其他的view也会收到事件, 比如按钮事件也会响应)
            popupWindow.setOutsideTouchable(true);
            // A fully transparent background, so only the menu layout itself is visible.
            ColorDrawable dw = new ColorDrawable(0x00ffffff);
            popupWindow.setBackgroundDrawable(dw);

            int[] location = new int[2];
            ivRightImg.getLocationOnScreen(location);
            popupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
            // Dims the whole window to half opacity while the menu is open. The dismiss listener
            // restores it.
            backgroundAlpha(0.5f);
            popupWindow.showAsDropDown(ivRightImg);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // popupWindow隐藏时恢复透明度
                    InfraredActivity.this.popupWindow = null;
                    backgroundAlpha(1f);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The lock menu layout is reused: the alarm item and its divider are hidden, and the
        // second item is relabelled as delete.
        TextView tvUpdateName = view.findViewById(R.id.tv_update_name);
        TextView tvUserMag = view.findViewById(R.id.tv_user_mag);
        TextView tvAlarm = view.findViewById(R.id.tv_alarm);
        ImageView ivDivider = view.findViewById(R.id.iv_divider);
        tvAlarm.setVisibility(View.GONE);
        ivDivider.setVisibility(View.GONE);
        tvUserMag.setText(R.string.del_infrared);

        // Both items are handled in onClick, which dispatches by view id.
        tvUpdateName.setOnClickListener(this);
        tvUserMag.setOnClickListener(this);
    }

    /**
     * 修改红外线设备名称
     */
    private void updateDeviceName(String name) {
        // Empty input (the caller trims it, so all-space input counts too) shows a hint and sends
        // nothing.
        if (TextUtils.isEmpty(name)) {
            T.show(this, getString(R.string.infrared_name), 10);
            return;
        }
        this.lockNames = name;

        // Set before the request, so the handler treats the reply as a rename.
        oper = 4;//修改名称
        DeviceControlAPI.modifyDeviceName(this, entity.getNetaddr(), entity.getEndpoint(), entity.getSnid(), name, mHandler);
    }

    /**
     * 修改红外线设备名称
     *
     * @param name 对话框标题
     */
    private void updateInraredName(String name) {
        // The name argument only sets the dialog's label text.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_update_note, null);
        final EditText noteEdit = view.findViewById(R.id.et_note);
        TextView tvLable = view.findViewById(R.id.tv_lable);
        tvLable.setText(name);
        Button btnConfirm = view.findViewById(R.id.btn_confirm);

        dialog = new Dialog(this, R.style.mydialog);
        dialog.setContentView(view);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lockName = noteEdit.getText().toString().trim();
                updateDeviceName(lockName);
            }
        });

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LinearLayout layoutBg = view.findViewById(R.id.lLayout_bg);

        int minHeight = ScreenUtils.dip2px(this, 100);
        // The dialog is 90% of the display width, e.g. 1080 px gives 972 px, and at least 100 dp
        // tall.
        double width = windowManager.getDefaultDisplay().getWidth() * 0.9;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) width, WindowManager.LayoutParams.WRAP_CONTENT);
        layoutBg.setMinimumHeight(minHeight);
        layoutBg.setLayoutParams(layoutParams);

        dialog.show();
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 参数范围为0~1.0之间，值越小越透明
     */
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window: 1 is opaque and 0.5 is half transparent.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }


    /**
     * 删除红外线设备
     */
    public void delInfrared() {
        // With no logged-in user, nothing is sent.
        if (null == GlobalApplication.getInstance().user) {
            return;
        }
        oper = 3;//删除红外线
        // A new DeviceEntity carries just the user id and this device's id as udid, which is what
        // the delete call is given.
        DeviceEntity entity = new DeviceEntity();
        entity.setUid(GlobalApplication.getInstance().user.getUid());
        entity.setUdid(this.entity.getId());
        DeviceAPI.delDevice(this, entity, mHandler);
    }

    @Override
    protected void initView() {
        tvTitle.setText(getString(R.string.choose_infrare_device));
        ivRight.setVisibility(View.GONE);
        ivBack.setImageResource(R.drawable.selector_title_back_white);
        // A fully transparent title bar.
        rlTitle.setBackgroundColor(Color.parseColor("#00000000"));
        tvTitle.setTextColor(Color.parseColor("#ffffff"));
        vLine.setVisibility(View.INVISIBLE);
        ivRightImg.setVisibility(View.VISIBLE);
        ivRightImg.setImageResource(R.drawable.icon_lock_more);

        ivRightImg.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        llAddInfrareDev.setOnClickListener(this);
        // The list must exist before initData hands it to the adapter.
        list = new ArrayList<>();
        bundle = this.getIntent().getExtras();
        // Without extras, entity stays null and onStart skips the list load.
        if (null != bundle) {
            entity = (GatewayEntity) bundle.getSerializable("entity");
            // The device's type name is used when the device has no name of its own.
            if (TextUtils.isEmpty(entity.getName())) {
                tvTitle.setText(entity.getEtypename());
            } else {
                tvTitle.setText(entity.getName());
            }
        }
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_infrare;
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
            case R.id.tv_update_name:
                // The menu is closed before the rename dialog opens.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                updateInraredName(getString(R.string.infrared_name));
                break;
            case R.id.tv_user_mag:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                tips(3, getString(R.string.is_delete_infrared));
                break;
            case R.id.ll_add_infrare_dev:
                // Forwards the same extras, so the add screen gets the same device.
                pageSwitch(AddInfrareActivity.class, bundle, false);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible again, so the list reloads after
        // adding a device or returning from a control page.
        if (null == GlobalApplication.getInstance().user) {
            return;
        }
        if (entity == null) {
            return;
        }
        // Reset so mHandler treats the reply as a list load.
        oper = 0;
        DeviceControlAPI.getInfrarList(this, entity.getNetaddr(), entity.getSnid(), mHandler);
    }
}
