/*
 * Drives a remote-control screen for an infrared TV or set-top box. Each key button and each
 * direction segment of the round menu sends a numeric key code through DeviceControlAPI for the
 * device taken from the intent extras. One mHandler receives the result of every request, and the
 * oper field tells it whether the reply belongs to a key press (1), a rename (2) or a code-library
 * match (3). A successful rename updates the title and posts a CloudEvent on EventBus. A
 * successful match request starts a loading dialog and a one-second polling task, which end when
 * the receiver gets a matching push or when the wait runs out. The receiver is registered at the
 * end of initView, and onDestroy cancels the pending task and unregisters it.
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
import android.os.Build;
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

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.api.DeviceControlAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.entity.PushContentEntity;
import com.ed.happlyhome.entity.PushEntity;
import com.ed.happlyhome.interfaces.IDeviceType;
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

public class TVActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    TextView ivRight;//这是一个TextView
    @BindView(R.id.iv_right_img)
    ImageView ivRightImg;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.v_title_line)
    View vLine;
    @BindView(R.id.btn_on_off)
    Button btnOnOff;
    @BindView(R.id.btn_tv_av)
    Button btnTvAv;
    @BindView(R.id.btn_mute)
    Button btnMute;
    @BindView(R.id.rmv_view)
    RoundMenuView rmvView;
    /**
     * Holds the settings popup while it is shown; the dismiss listener resets it to null, so later
     * dismiss calls in mHandler and the receiver act only on a popup that is still open.
     */
    private PopupWindow popupWindow;
    @BindView(R.id.iv_volime_up)
    ImageView ivShowVolimeUp;
    @BindView(R.id.iv_volime_down)
    ImageView ivShowVolimeDown;
    @BindView(R.id.iv_show_up)
    ImageView ivShowUp;
    @BindView(R.id.iv_show_down)
    ImageView ivShowDown;
    @BindView(R.id.iv_ok)
    ImageView ivOk;
    @BindView(R.id.tv_n1)
    TextView tvN1;
    @BindView(R.id.tv_n2)
    TextView tvN2;
    @BindView(R.id.tv_n3)
    TextView tvN3;
    @BindView(R.id.tv_n4)
    TextView tvN4;
    @BindView(R.id.tv_n5)
    TextView tvN5;
    @BindView(R.id.tv_n6)
    TextView tvN6;
    @BindView(R.id.tv_n7)
    TextView tvN7;
    @BindView(R.id.tv_n8)
    TextView tvN8;
    @BindView(R.id.tv_n9)
    TextView tvN9;
    @BindView(R.id.tv_menu)
    TextView tvMenu;
    @BindView(R.id.tv_n0)
    TextView tvN0;
    @BindView(R.id.tv_cut)
    TextView tvCut;

    private Bundle bundle;
    /**
     * Device read from the intent extras; it stays null when the extras lack it, and then
     * infrarControl returns without sending anything.
     */
    private DeviceEntity entity;

    private RoundMenuView.RoundMenu rm1;
    private RoundMenuView.RoundMenu rm2;
    private RoundMenuView.RoundMenu rm3;
    private RoundMenuView.RoundMenu rm4;
    /**
     * Name typed in the rename dialog, stored before the request so the success branch of mHandler
     * can put it in the title and in the CloudEvent map.
     */
    private String deviceNames;
    /**
     * Rename dialog; exitActivity dismisses it and sets it back to null after a successful rename.
     */
    private Dialog dialog = null;
    /**
     * Kind of the last request whose reply mHandler will read: 1 key press, 2 rename, 3
     * code-library match. A successful key press matches neither branch, so it shows nothing.
     */
    private int oper = 1;
    private BroadcastReceiver receiver = null;//广播

    //处理接口返回结果
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what carries the result code, either REQUEST_SUCCESS or an error code that
            // ErrorCodeUtils turns into display text.
            int tag = msg.what;
            if (HttpRequestCode.REQUEST_SUCCESS == tag) {
                //成功
                if (2 == oper) {
                    //修改名称
                    String str = getString(R.string.modify_success);
                    tvTitle.setText(deviceNames);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    // The second argument becomes operType in the CloudEvent; it is the constant 1
                    // here, not the oper field, which is 2 in this branch.
                    exitActivity(str, 1);
                } else if (3 == oper) {
                    // Success here means only that the match request was accepted, since the
                    // outcome arrives later as a push. Setting timer to 1 both lets the receiver
                    // act and starts the tick count that timeoutTask checks.
                    DialogUtil.showDialog(TVActivity.this, true, getString(R.string.updating_code_library));
                    timer = 1;
                    mHandler.postDelayed(timeoutTask, 1000);
                }
            } else {
                //失败，提示失败原因
                String errorTxt = ErrorCodeUtils.getErrorCode(TVActivity.this, tag);
                T.show(TVActivity.this, errorTxt, 10);
            }
        }
    };

    /**
     * Dismisses the rename dialog, tells EventBus subscribers the device changed with a map of
     * udid, operType and the new devName, and shows msg; the parameter oper shadows the field of
     * the same name. It does not call finish.
     */
    private void exitActivity(String msg, int oper) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        //通知设备信息已修改
        Map<String, Object> map = new HashMap<>();
        map.put("udid", entity.getUdid());
        map.put("operType", oper);
        map.put("devName", deviceNames);
        CloudEvent deviceChanged = new CloudEvent(CloudEvent.UPDATE_COMMON_DEVICE_STATE);
        deviceChanged.setData(map);
        EventBus.getDefault().post(deviceChanged);
        T.show(TVActivity.this, msg, 10);
    }

    /**
     * Reads a color resource and falls back to 0x00FFFFFF, white with zero alpha, so a failed
     * lookup draws as transparent instead of stopping the menu setup.
     */
    private int getResourcesColor(Context context, int color) {
        int mColor;
        try {
            mColor = context.getResources().getColor(color);
        } catch (Exception e) {
            e.printStackTrace();
            mColor = 0x00FFFFFF;
        }
        return mColor;
    }

    /**
     * Both a logged-in user and a device are required, or the key press is dropped silently. The
     * code is sent as a decimal string, so 17 becomes "17".
     */
    private void infrarControl(int code) {
        if (GlobalApplication.getInstance().user == null) {
            return;
        }
        //遥控操作
        if (entity == null) {
            return;
        }
        // Set to 1 so that a success reply for this key press is ignored by mHandler.
        oper = 1;
        //参数：当前页面、lid、netaddr、网关Id、控制值、回调
        DeviceControlAPI.infrarControl(this, entity.getLid(), entity.getNetaddr(), entity.getGatewaySnid(), code + "", mHandler);
    }

    //初始化圆形菜单
    private void initTvControlView() {
        //右边
        rm1 = new RoundMenuView.RoundMenu();
        // Segments are added in the order right, left, up, down, sending codes 20, 21, 19 and 22;
        // all four use the same icon_tv_right bitmap.
        rm1.selectSolidColor = getResourcesColor(TVActivity.this, R.color.split_line);
        rm1.icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tv_right);
        rm1.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //向右
                infrarControl(20);
            }
        };
        rmvView.addRoundMenu(rm1);

        //左边
        rm2 = new RoundMenuView.RoundMenu();
        rm2.selectSolidColor = getResourcesColor(TVActivity.this, R.color.split_line);
        rm2.icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tv_right);
        rm2.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //向左
                infrarControl(21);
            }
        };
        rmvView.addRoundMenu(rm2);
        //上方
        rm3 = new RoundMenuView.RoundMenu();
        rm3.selectSolidColor = getResourcesColor(TVActivity.this, R.color.split_line);
        rm3.icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tv_right);
        rm3.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //向上
                infrarControl(19);
            }
        };
        rmvView.addRoundMenu(rm3);
        //下方
        rm4 = new RoundMenuView.RoundMenu();
        rm4.selectSolidColor = getResourcesColor(TVActivity.this, R.color.split_line);
        rm4.icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tv_right);
        rm4.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //向下
                infrarControl(22);
            }
        };
        rmvView.addRoundMenu(rm4);
        // The center area gets an empty click listener, so tapping the middle of the round menu
        // sends no code; the OK key is iv_ok instead.
        rmvView.setCoreMenu(getResourcesColor(TVActivity.this, R.color.split_line),
                getResourcesColor(TVActivity.this, R.color.split_line),
                getResourcesColor(TVActivity.this, R.color.split_line),
                1,
                0.43,
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
    }

    /**
     * Handles broadcasts on the action registered in rReceiver, and ends a running match wait when
     * a push reports a result for this device.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (entity == null) {
                return;
            }
            // A push counts only while a match wait is running. The match request sets this to 1;
            // a result or the timeout resets it to 0.
            if (0 == timer) {
                return;
            }
            Bundle extras = intent.getExtras();
            PushEntity pushEntity = (PushEntity) extras.getSerializable("entity");
            if (pushEntity == null) {
                return;
            }
            // Only type 3 pushes are considered; any other type is ignored.
            int type = pushEntity.getType();
            if (3 != type) {
                return;
            }
            //过滤
            PushContentEntity cEntity = pushEntity.getContent();
            //对比
            boolean isNext = false;
            if (cEntity != null) {
                // A push belongs to this device when both its gateway serial and its network
                // address equal those of entity. isNext can only be true when cEntity is non-null,
                // which the later getResult call relies on.
                if (entity != null && entity.getGatewaySnid().equals(cEntity.getGatewaySnid()) && entity.getNetaddr().equals(cEntity.getNetaddr())) {
                    isNext = true;
                }
            }
            //操作12、9
            int oper = pushEntity.getOper();
            // This local oper, read from the push, shadows the field; only push operations 12 and
            // 9 end the wait.
            if ((12 == oper || 9 == oper) && isNext) {
                //成功或者失败
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                DialogUtil.closeDialog();
                // Cancels the pending tick and sets timer to 0, so later pushes are ignored and
                // the failure toast of timeoutTask cannot follow.
                mHandler.removeCallbacks(timeoutTask);
                timer = 0;
                int result = cEntity.getResult();
                // Result 0 shows success, 1 and 2 show failure; any other value ends the wait
                // without a toast.
                switch (result) {
                    case 0:
                        T.show(TVActivity.this, getString(R.string.code_library_update_success), 3);
                        break;
                    case 1:
                    case 2:
                        T.show(TVActivity.this, getString(R.string.code_library_update_failed), 3);
                        break;
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tv;
    }

    @Override
    protected void initView() {
        // When the intent has no extras, the title keeps its layout text, entity stays null and
        // the AV button keeps its layout visibility.
        bundle = getIntent().getExtras();//读取数据
        if (null != bundle) {
            entity = (DeviceEntity) bundle.getSerializable("entity");
            if (entity != null) {
                tvTitle.setText(entity.getDevicename());
            } else {
                tvTitle.setText(getString(R.string.tv_controller));
            }
            if (entity != null) {
                // The AV button is shown for an infrared TV and hidden, keeping its space, for a
                // set-top box; any other type leaves it as the layout sets it.
                if (IDeviceType.INFRARED_TV == entity.getType()) {
                    btnTvAv.setVisibility(View.VISIBLE);
                } else if (IDeviceType.INFRARED_STB == entity.getType()) {
                    btnTvAv.setVisibility(View.INVISIBLE);
                }
            }
        }
        ivBack.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
        rlTitle.setBackgroundColor(Color.parseColor("#f7f7f7"));
        vLine.setVisibility(View.INVISIBLE);
        ivRightImg.setVisibility(View.VISIBLE);
        ivRightImg.setImageResource(R.drawable.e8_more);
        //绑定监听器
        ivRightImg.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivOk.setOnClickListener(this);
        btnOnOff.setOnClickListener(this);
        btnTvAv.setOnClickListener(this);
        btnMute.setOnClickListener(this);
        ivShowUp.setOnClickListener(this);
        ivShowDown.setOnClickListener(this);
        ivShowVolimeUp.setOnClickListener(this);
        ivShowVolimeDown.setOnClickListener(this);
        tvN1.setOnClickListener(this);
        tvN2.setOnClickListener(this);
        tvN3.setOnClickListener(this);
        tvN4.setOnClickListener(this);
        tvN5.setOnClickListener(this);
        tvN6.setOnClickListener(this);
        tvN7.setOnClickListener(this);
        tvN8.setOnClickListener(this);
        tvN9.setOnClickListener(this);
        tvMenu.setOnClickListener(this);
        tvN0.setOnClickListener(this);
        tvCut.setOnClickListener(this);
        initTvControlView();
        // Registered last, after the views are bound and entity is set, since onReceive reads
        // entity.
        rReceiver();//接收消息
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right_img:
                //设置
                showPopWindow();
                break;
            case R.id.iv_volime_up:
                //音量+
                infrarControl(17);
                break;
            case R.id.iv_volime_down:
                //音量-
                infrarControl(18);
                break;
            // Channel up and down send 19 and 22, the same codes as the up and down segments of
            // the round menu.
            case R.id.iv_show_up:
                //频道+
                infrarControl(19);
                break;
            case R.id.iv_show_down:
                //频道-
                infrarControl(22);
                break;
            case R.id.iv_ok:
                //确定
                infrarControl(23);
                break;
            case R.id.btn_mute:
                //静音
                infrarControl(15);
                break;
            case R.id.btn_on_off:
                //开关
                infrarControl(1);
                break;
            case R.id.btn_tv_av:
                //av
                infrarControl(2);
                break;
            // Digit keys 1 to 9 send the digit plus 2, so 5 sends 7; 0 sends 12 and tv_cut sends
            // 14.
            case R.id.tv_n1:
                infrarControl(3);
                break;
            case R.id.tv_n2:
                infrarControl(4);
                break;
            case R.id.tv_n3:
                infrarControl(5);
                break;
            case R.id.tv_n4:
                infrarControl(6);
                break;
            case R.id.tv_n5:
                infrarControl(7);
                break;
            case R.id.tv_n6:
                infrarControl(8);
                break;
            case R.id.tv_n7:
                infrarControl(9);
                break;
            case R.id.tv_n8:
                infrarControl(10);
                break;
            case R.id.tv_n9:
                infrarControl(11);
                break;
            case R.id.tv_n0:
                infrarControl(12);
                break;
            case R.id.tv_cut:
                infrarControl(14);
                break;
            case R.id.tv_menu:
                //菜单
                infrarControl(16);
                break;
            default:
                break;
        }
    }

    //显示popwindow
    private void showPopWindow() {
        //显示自定义的popwindow
        View view2 = LayoutInflater.from(TVActivity.this).inflate(R.layout.dialog_lock_oper, null);
        // Errors while building or showing the popup are only logged; the listeners below are
        // still attached to view2.
        try {
            int screenWidth = ScreenUtils.getScreenWidth(this);
            // Popup width is 29% of the screen width, truncated by the int cast: a 1080-pixel
            // screen gives 313.2, so 313.
            double a = screenWidth * 0.29;
            popupWindow = new PopupWindow(view2, (int) a, WindowManager.LayoutParams.WRAP_CONTENT);
            //点击外部可以消耗
            popupWindow.setFocusable(true);
            //点击外部可以消失
            popupWindow.setOutsideTouchable(true);
            // Focusable and outside-touchable with a non-null background lets a touch outside
            // close the popup; the background itself is transparent.
            ColorDrawable dw = new ColorDrawable(0x00FFFFFF);
            popupWindow.setBackgroundDrawable(dw);
            //获取控件的位置信息
            int[] location = new int[2];
            //获得控件在屏幕中的位置，左上角 location[0] ，location[1]
            ivRightImg.getLocationOnScreen(location);
            popupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);//显示的动画
            // Dims the whole window while the popup is open; the dismiss listener restores full
            // opacity and clears the field.
            backgroundAlpha(0.5f);
            popupWindow.showAsDropDown(ivRightImg);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                    backgroundAlpha(1.0f);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        //名称监听
        TextView udpateName = (TextView) view2.findViewById(R.id.tv_update_name);
        //重新匹配
        TextView lock_mag = (TextView) view2.findViewById(R.id.tv_user_mag);
        //告警管理
        TextView clear_oper = (TextView) view2.findViewById(R.id.tv_alarm);

        // The popup reuses a layout with three entries: the second is relabelled as rematch and
        // the third is hidden.
        lock_mag.setText(R.string.rematch);
        clear_oper.setVisibility(View.GONE);
        //监听器
        udpateName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //弹出dialog修改名称
                String lable = getString(R.string.device_name);
                updateName(lable);
            }
        });
        lock_mag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.infrared_match_title);
                GlobalDialog.tipDialog(TVActivity.this, title, getString(R.string.automatic_tips), new GlobalDialog.DialogCallback() {
                    @Override
                    public void callback(int which) {
                        //自动匹配
                        if (1 == which) {
                            // A which value of 1 is taken as confirmation. oper is set before the
                            // request, so mHandler treats its success as the start of a match
                            // wait.
                            oper = 3;
                            DeviceControlAPI.infrareMatch(TVActivity.this, entity, mHandler);
                        }
                    }
                });
            }
        });
    }

    /**
     * name is the label shown above the input and is also the toast text when the input is empty.
     */
    private void updateName(String name) {
        //修改名称
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_update_note, null);
        EditText et_notes = (EditText) dialogView.findViewById(R.id.et_note);
        TextView tvLable = (TextView) dialogView.findViewById(R.id.tv_lable);
        tvLable.setText(name);

        // Only the confirm button is wired here; in this code the dialog is dismissed only by
        // exitActivity after a successful rename.
        Button btn_cancle = (Button) dialogView.findViewById(R.id.btn_confirm);
        dialog = new Dialog(TVActivity.this, R.style.mydialog);
        dialog.setContentView(dialogView);
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String names = et_notes.getText().toString().trim();
                // The input is trimmed first, so a name made only of spaces counts as empty and is
                // not sent.
                if (TextUtils.isEmpty(names)) {
                    T.show(TVActivity.this, getString(R.string.device_name), 10);
                    return;
                }
                // Stored before the request because the success branch of mHandler reads
                // deviceNames, not the text field.
                deviceNames = names;
                oper = 2;
                DeviceControlAPI.updateDeviceName(TVActivity.this, entity.getNetaddr(), entity.getLid(), entity.getGatewaySnid(), names, mHandler);
            }
        });

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        LinearLayout bgLayout = (LinearLayout) dialogView.findViewById(R.id.lLayout_bg);
        // The dialog body is 90% of the display width and at least 100 dp tall; a 1080-pixel-wide
        // display gives a width of 972 pixels.
        int hight = ScreenUtils.dip2px(this, 100);
        //模糊背景大小
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (wm.getDefaultDisplay().getWidth() * 0.9), FrameLayout.LayoutParams.WRAP_CONTENT);
        bgLayout.setMinimumHeight(hight);
        bgLayout.setLayoutParams(params);
        dialog.show();
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param alpha：value from 0.0 to 1.0.
     */
    public void backgroundAlpha(float alpha) {
        // The alpha applies to the whole activity window, where 1.0 is fully opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }


    //广播接收
    private void rReceiver() {
        //创建一个IntentFlag
        IntentFilter intentFilter = new IntentFilter();
        //设定接收Flag
        intentFilter.addAction("mqtt.broadcast.device.OTHER_OPRR");
        //创建自己的接收器
        receiver = new Receiver();
        //注册一个接受器
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 the export flag is passed; RECEIVER_NOT_EXPORTED keeps broadcasts sent
            // by other apps from reaching this receiver.
            this.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Counts one-second ticks of the match wait. The match request sets it to 1, and the
     * receiver ignores pushes while it is 0.
     */
    private int timer = 0;
    //更新超时等待界面
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once the activity is finishing, so no tick outlives it.
            if (isFinishing()) {
                //移除
                mHandler.removeCallbacks(timeoutTask);
                return;
            }
            //判断时间（超出15次）满足、关闭加载框
            if (16 < timer) {
                // timer starts at 1 and rises by 1 per run, so runs that see 1 through 16
                // reschedule, and the run that sees 17 gives up, about 17 seconds after the match
                // request succeeded. Resetting timer to 0 makes the receiver ignore late pushes.
                DialogUtil.closeDialog();
                timer = 0;
                T.show(TVActivity.this, getString(R.string.code_library_update_failed), 3);
            } else {
                //继续发送
                mHandler.postDelayed(timeoutTask, 1000);
                timer++;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending tick so it cannot run after destroy; the receiver is unregistered only
        // if rReceiver created it.
        mHandler.removeCallbacks(timeoutTask);
        if (receiver != null) {
            //解除绑定
            unregisterReceiver(receiver);
        }
    }
}
