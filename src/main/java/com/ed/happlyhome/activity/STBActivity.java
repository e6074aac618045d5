/*
 * Runs the remote-control screen for one infrared device and lets the user rename it or re-match
 * its codes. initView reads the DeviceEntity from the intent extras, wires the buttons and round
 * menu, and registers a broadcast receiver. The top-right button opens a popup: rename sends
 * updateDeviceName, and rematch (after a confirm dialog) sends infrareMatch. Both requests report
 * back to the shared mHandler, which picks its branch from the oper field, so oper must be set
 * just before each request. After a match request succeeds, the timer and pollRunnable wait about
 * 17 s for the Receiver to get a matching push.
 */
package com.ed.happlyhome.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.api.DeviceControlAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.GlobalConfig;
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
import com.widgetlibrary.view.RoundMenuView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 红外遥控
 */
public class STBActivity extends BaseActivity {

    /**
     * 返回
     */
    @BindView(R.id.iv_left)
    ImageView ivBack;

    /**
     * 中部标题
     */
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;

    /**
     * 右侧更多按钮
     */
    @BindView(R.id.iv_right_img)
    ImageView ivRightImg;

    /**
     * 右侧文本标题
     */
    @BindView(R.id.iv_right)
    TextView ivRight;

    /**
     * 顶部分割线
     */
    @BindView(R.id.v_title_line)
    View vLine;

    /**
     * 标题父布局
     */
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;

    /**
     * 菜单控件
     */
    @BindView(R.id.rmv_view)
    RoundMenuView rmvView;

    /**
     * OK键
     */
    @BindView(R.id.iv_ok)
    ImageView ivOk;

    /**
     * 电源控制
     */
    @BindView(R.id.btn_on_off)
    Button btnOnOff;

    /**
     * menu控件
     */
    @BindView(R.id.tv_menu)
    TextView tvMenu;

    /**
     * 0-9控制键
     */
    @BindView(R.id.tv_n0)
    TextView tvN0;

    /**
     * 更多控制
     */
    @BindView(R.id.tv_stb_more)
    ImageView ivMore;

    /**
     * Intent extras; entity stays null when there are no extras or no "entity" key, and
     * infrareMatch and the Receiver return early in that case.
     */
    private Bundle bundle;
    private DeviceEntity entity;
    /**
     * Tells mHandler which request it is answering: 1 for infrarControl, 2 for rename, 3 for code
     * match. The handler reads whichever value was set last.
     */
    private int oper = 1;
    /**
     * Rename dialog, kept so exitActivity can dismiss it once the rename succeeds.
     */
    private Dialog dialog = null;

    /**
     * Trimmed name last sent for rename; on success it becomes the title and is posted in the
     * CloudEvent.
     */
    private String deviceNames;

    /**
     * 提示框
     */
    private PopupWindow popupWindow;

    /**
     * 对码超时计数（秒）
     */
    private int timer = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stb;
    }

    /**
     * Title falls back to the generic controller string when extras exist but hold no entity; with
     * no extras at all the title text is left unchanged. Every listener set here is this activity,
     * so clicks go through onClick.
     */
    @Override
    protected void initView() {
        ivBack.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
        // Alpha byte 00 makes the title bar fully transparent.
        rlTitle.setBackgroundColor(Color.parseColor("#00000000"));
        bundle = this.getIntent().getExtras();

        if (bundle != null) {
            entity = (DeviceEntity) bundle.getSerializable("entity");
            if (entity != null) {
                tvTitle.setText(entity.getDevicename());
            } else {
                tvTitle.setText(getString(R.string.tv_controller));
            }
        }
        vLine.setVisibility(View.INVISIBLE);
        ivRightImg.setVisibility(View.VISIBLE);
        ivRightImg.setImageResource(R.drawable.e8_more);

        ivBack.setOnClickListener(this);
        ivOk.setOnClickListener(this);
        btnOnOff.setOnClickListener(this);
        tvMenu.setOnClickListener(this);
        tvN0.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        ivRightImg.setOnClickListener(this);

        // The receiver registered here is unregistered in onDestroy.
        initTvControlView();
        rReceiver();
    }

    /**
     * The four sectors of the round menu, created and added in initTvControlView.
     */
    private RoundMenuView.RoundMenu rm1;
    private RoundMenuView.RoundMenu rm2;
    private RoundMenuView.RoundMenu rm3;
    private RoundMenuView.RoundMenu rm4;

    /**
     * 初始化view
     */
    private void initTvControlView() {
        // Each sector gets the same selected colour and icon and differs only in its toast text.
        // They are added in the order rm1 to rm4.
        rm1 = new RoundMenuView.RoundMenu();
        rm1.selectSolidColor = getResourcesColor(this, R.color.split_line);
        rm1.icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tv_right);
        rm1.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T.show(STBActivity.this, "点击了1", 10);
            }
        };
        rmvView.addRoundMenu(rm1);

        rm2 = new RoundMenuView.RoundMenu();
        rm2.selectSolidColor = getResourcesColor(this, R.color.split_line);
        rm2.icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tv_right);
        rm2.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T.show(STBActivity.this, "点击了2", 10);
            }
        };
        rmvView.addRoundMenu(rm2);

        rm3 = new RoundMenuView.RoundMenu();
        rm3.selectSolidColor = getResourcesColor(this, R.color.split_line);
        rm3.icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tv_right);
        rm3.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T.show(STBActivity.this, "点击了3", 10);
            }
        };
        rmvView.addRoundMenu(rm3);

        rm4 = new RoundMenuView.RoundMenu();
        rm4.selectSolidColor = getResourcesColor(this, R.color.split_line);
        rm4.icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tv_right);
        rm4.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T.show(STBActivity.this, "点击了4", 10);
            }
        };
        rmvView.addRoundMenu(rm4);

        // Central circle: three colours from split_line, no icon (null), and a toast on click. The
        // two numeric arguments go to RoundMenuView as they stand.
        rmvView.setCoreMenu(getResourcesColor(this, R.color.split_line), getResourcesColor(this, R.color.split_line),
                getResourcesColor(this, R.color.split_line),
                1, 0.43, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        T.show(STBActivity.this, "点击了中心圆圈", 10);
                    }
                });
    }

    /**
     * 颜色转换
     *
     * @param context
     * @param resourcesColor
     * @return
     */
    private int getResourcesColor(Context context, int resourcesColor) {
        // Returned if the lookup throws. As ARGB, 0xffffff has a zero alpha byte, so it draws as
        // fully transparent white.
        int color = 0xffffff;
        try {
            color = context.getResources().getColor(resourcesColor);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return color;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Dispatch by view id. Only iv_left (finish) and iv_right_img (popup) do more than show a
        // toast; unmatched ids fall to default and do nothing.
        switch (v.getId()) {
            case R.id.btn_on_off:
                T.show(this, "....", 10);
                break;
            case R.id.btn_tv_av:
                T.show(this, "....", 10);
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_ok:
                T.show(this, "....", 10);
                break;
            case R.id.iv_right_img:
                showPopWindow();
                break;
            case R.id.tv_n0:
                T.show(this, "....", 10);
                break;
            case R.id.tv_stb_more:
                T.show(this, "tv_stb_more,,,", 10);
                break;
            default:
                break;
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window. The popup sets it to 0.5 while shown and
        // its dismiss listener restores 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 更多里面的信息修改
     */
    private void showPopWindow() {
        // Inflated with a null root, so the popup's size comes from the PopupWindow constructor
        // and not from the layout's root parameters.
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_lock_oper, null);

        try {
            int screenWidth = ScreenUtils.getScreenWidth(this);
            // 29% of the screen width, truncated; for example, 1080 px gives 313 (313.2 cut down).
            int popWidth = (int) (0.29 * screenWidth);
            popupWindow = new PopupWindow(contentView, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置PopupWindow可获得焦点
            popupWindow.setFocusable(true);
            //设置PopupWindow可触摸补充侧
            popupWindow.setOutsideTouchable(true);
            // Background with alpha 0, so the popup window itself shows no backdrop.
            ColorDrawable dw = new ColorDrawable(0x00ffffff);
            popupWindow.setBackgroundDrawable(dw);

            //确定显示坐标
            int[] location = new int[2];
            ivRightImg.getLocationOnScreen(location);

            popupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);//设置显示隐藏动画
            // Dimmed before showing; the dismiss listener below undoes it.
            backgroundAlpha(0.5f);
            popupWindow.showAsDropDown(ivRightImg);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the field lets the Receiver and mHandler tell that no popup is open
                    // before they call dismiss.
                    popupWindow = null;
                    backgroundAlpha(1f);
                }
            });
        } catch (Exception e) {
            // If anything above throws, the popup may not appear, but the listeners below are
            // still attached to contentView.
            e.printStackTrace();
        }

        TextView tvUpdateName = (TextView) contentView.findViewById(R.id.tv_update_name);
        TextView tvUserMag = (TextView) contentView.findViewById(R.id.tv_user_mag);
        TextView tvAlarm = (TextView) contentView.findViewById(R.id.tv_alarm);
        // The second entry is relabelled as rematch and the third is hidden, leaving rename and
        // rematch.
        tvUserMag.setText(R.string.rematch);
        tvAlarm.setVisibility(View.GONE);

        tvUpdateName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The device_name string serves as the rename dialog's label.
                String str = STBActivity.this.getString(R.string.device_name);
                updateName(str);
            }
        });

        tvUserMag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation first; only callback type 1 starts the match, and any
                // other type does nothing.
                GlobalDialog.tipDialog(STBActivity.this, getString(R.string.infrared_match_title),
                        getString(R.string.automatic_tips), new GlobalDialog.DialogCallback() {
                            @Override
                            public void callback(int type) {
                                if (1 == type) {
                                    infrareMatch();
                                }
                            }
                        });
            }
        });
    }

    /**
     * 修改红外的设备名称
     *
     * @param name
     */
    private void updateName(String name) {
        // Builds a new Dialog on each call and stores it in the dialog field. The save button
        // sends the trimmed text, and the dialog stays open until a successful rename dismisses
        // it.
        LayoutInflater li = LayoutInflater.from(STBActivity.this);
        View dialogView = li.inflate(R.layout.dialog_update_note, null);
        final EditText statEdit = (EditText) dialogView.findViewById(R.id.et_note);
        TextView tvLable = (TextView) dialogView.findViewById(R.id.tv_lable);
        tvLable.setText(name);

        Button saveBut = (Button) dialogView.findViewById(R.id.btn_confirm);
        dialog = new Dialog(STBActivity.this, R.style.mydialog);
        dialog.setContentView(dialogView);

        saveBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = statEdit.getText().toString().trim();
                updateDeviceName(content);
            }
        });

        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.lLayout_bg);
        int tvHeight = ScreenUtils.dip2px(STBActivity.this, 100.0f);
        // Dialog width is 90% of the display width (1080 px gives 972). The minimum height is 100
        // dp converted to px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (m.getDefaultDisplay().getWidth() * 0.9),
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layout.setMinimumHeight(tvHeight);
        layout.setLayoutParams(params);
        dialog.show();
    }

    /**
     * Called from mHandler after a successful rename. It dismisses the rename dialog, then posts
     * UPDATE_COMMON_DEVICE_STATE on EventBus with the udid, operType 1 and the new name for
     * subscribers, and shows msg.
     */
    private void exitActivity(String msg) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("udid", entity.getUdid());
        map.put("operType", 1);
        map.put("devName", deviceNames);

        CloudEvent event = new CloudEvent(CloudEvent.UPDATE_COMMON_DEVICE_STATE);
        event.setData(map);
        EventBus.getDefault().post(event);
        T.show(this, msg, 10);
    }

    /**
     * 修改注册设备的名称
     *
     * @param username
     */
    private void updateDeviceName(String username) {
        // TextUtils.isEmpty is true for null or "". The caller trims first, so input made only of
        // spaces is rejected too, with the device_name string as the prompt.
        if (TextUtils.isEmpty(username)) {
            T.show(this, getString(R.string.device_name), 10);
            return;
        }
        // Both fields are set before the request, so the success branch shows the right name and
        // is chosen by oper 2.
        this.deviceNames = username;
        oper = 2;
        DeviceControlAPI.updateDeviceName(this, entity.getNetaddr(), entity.getLid(), entity.getGatewaySnid(),
                username, mHandler);
    }

    /**
     * Listens for one action, the device push broadcast that Receiver filters.
     */
    private void rReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("mqtt.broadcast.device.OTHER_OPRR");
        receiver = new Receiver();
        registerReceiver(receiver, filter);
    }

    /**
     * Stays null until rReceiver runs; onDestroy unregisters only when it is set.
     */
    private BroadcastReceiver receiver = null;

    /**
     * Handles match results pushed for this device. A push counts only while timer is non-zero,
     * that is, from the match request until a result or the timeout resets it. It must be type
     * 3, match this device's gateway serial and network address, and carry oper 12 or 9.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A timer of 0 means no match is pending, so pushes are ignored both before a match
            // request and after the wait ends.
            if (null == intent || null == entity || 0 == timer) {
                // 只在对码等待期间处理推送
                return;

            } else {
                Bundle bundles = intent.getExtras();
                // The pushed PushEntity arrives under the "entity" key of the extras.
                PushEntity pe = (PushEntity) bundles.getSerializable("entity");
                if (null == pe) {
                    return;
                }
                boolean isCurEntity = false;
                int type = pe.getType();

                if (3 != type) {
                    return;
                }
                PushContentEntity pce = pe.getContent();
                // 过滤推送信息
                if (null != pce) {
                    // Both the gateway serial and the network address must equal this device's. If
                    // the content is null, isCurEntity stays false and the push is dropped at the
                    // check below, before pce is used.
                    if (null != entity && entity.getGatewaySnid().equals(pce.getGatewaySnid())
                            && entity.getNetaddr().equals(pce.getNetaddr())) {
                        isCurEntity = true;
                    }
                }

                // A local that shadows the oper field; the field is not changed here.
                int oper = pe.getOper();
                if (12 != oper && 9 != oper) {
                    return;
                }
                if (!isCurEntity) {
                    return;
                }

                // A matching push ends the wait. It closes the popup and the progress dialog,
                // cancels the pending tick, and sets timer to 0 so later pushes and ticks are
                // ignored.
                if (null != popupWindow) {
                    popupWindow.dismiss();
                }
                DialogUtil.closeDialog();
                mHandler.removeCallbacks(pollRunnable);
                timer = 0;
                int result = pce.getResult();
                // Result 0 means success and 1 or 2 mean failure. Any other value shows no
                // message, but the wait has still ended.
                switch (result) {
                    case 0:
                        T.show(STBActivity.this, getString(R.string.code_library_update_success), 3);
                        break;
                    case 1:
                    case 2:
                        T.show(STBActivity.this, getString(R.string.code_library_update_failed), 3);
                        break;
                }
            }
        }
    }

    /**
     * 超时处理回调
     */
    Runnable pollRunnable = new Runnable() {
        // Ticks once a second after a successful match request. Runs start at 1 s with timer at 1,
        // 2, 3 and so on. The run that finds timer at 17 (about 17 s in) closes the progress
        // dialog, resets timer to 0 and reports failure.
        @Override
        public void run() {
            // Once the activity is finishing, it stops rescheduling itself and shows nothing.
            if (isFinishing()) {
                mHandler.removeCallbacks(pollRunnable);
                return;
            }
            if (16 < timer) {
                DialogUtil.closeDialog();
                timer = 0;
                T.show(STBActivity.this, getString(R.string.code_library_update_failed), 3);
                return;
            }
            // Re-posts itself before incrementing, so each run checks a value one higher than the
            // last.
            mHandler.postDelayed(pollRunnable, 1000);
            timer++;
        }
    };

    /**
     * 红外控制
     *
     * @param index
     */
    private void infrarControl(int index) {

        // Returns when there is no logged-in user or no entity.
        if (null == GlobalApplication.getInstance().user) {
            return;
        }
        if (null == entity) {
            return;
        }
        oper = 1;
        GlobalConfig.getServiceUrl("infrarControl");
        // Request parameters: device id (lid), network address, gateway serial and the pressed key
        // index as funCodeKey.
        Map<String, Object> params = new HashMap<>();
        params.put("id", entity.getLid());
        params.put("netaddr", entity.getNetaddr());
        params.put("gatewaySnid", entity.getGatewaySnid());
        params.put("funCodeKey", index);
    }

    /**
     * 红外对码
     */
    private void infrareMatch() {
        // Reached only after the confirm dialog. Setting oper to 3 makes a successful reply show
        // the progress dialog and start the wait.
        if (null == entity) {
            return;
        }
        oper = 3;
        DeviceControlAPI.infrareMatch(this, entity, mHandler);
    }

    /**
     * Receives the replies to the DeviceControlAPI calls and also runs pollRunnable. msg.what is
     * either REQUEST_SUCCESS or an error code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (HttpRequestCode.REQUEST_SUCCESS == msg.what) {
                String str = "";

                // Rename succeeded: show the new name, close the popup, then dismiss the dialog
                // and post the update. A success with oper 1 does nothing.
                if (2 == oper) {
                    str = getString(R.string.modify_success);
                    tvTitle.setText(deviceNames);

                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    exitActivity(str);

                } else if (3 == oper) {
                    DialogUtil.showDialog(STBActivity.this, true, getString(R.string.updating_code_library));
                    // The first tick comes after 1 s; timer is already 1, so a result that comes
                    // before it counts.
                    timer = 1;
                    mHandler.postDelayed(pollRunnable, 1000);
                }
            } else {
                // Any other what is turned into a message through ErrorCodeUtils, whatever oper
                // is.
                String error = ErrorCodeUtils.getErrorCode(STBActivity.this, msg.what);
                T.show(STBActivity.this, error, 10);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending tick so pollRunnable cannot run after destroy. The receiver is
        // unregistered because initView registered it.
        mHandler.removeCallbacks(pollRunnable);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
