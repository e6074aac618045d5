/*
 * Screen that controls one curtain device passed in the launching intent's extras. The open, stop
 * and close buttons send a control request, and an overflow popup offers rename and delete. Each
 * request records its kind in operType and passes mHandler to the API call. A REQUEST_SUCCESS
 * message then runs resultReduction, which branches on operType; any other message code becomes an
 * error toast. A control success starts a looping frame animation on ivShow, which a
 * self-reposting runnable on the same handler stops after about nine seconds, and restyles the
 * buttons by flag, while rename and delete results are announced to other screens through EventBus
 * CloudEvents.
 */
package com.ed.happlyhome.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.api.DeviceAPI;
import com.ed.happlyhome.api.DeviceControlAPI;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.interfaces.DialogOnKeyDownListener;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
import com.privaria.cloud.CloudEvent;
import com.widgetlibrary.dialog.ConfirmListener;
import com.widgetlibrary.dialog.GlobalDialog;
import com.widgetlibrary.toast.T;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CurtainActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.iv_lock_more)
    ImageView ivLockMore;
    @BindView(R.id.tv_curtain_close)
    TextView tvCurtainClose;
    @BindView(R.id.tv_curtain_stop)
    TextView tvCurtainStop;
    @BindView(R.id.tv_curtain_open)
    TextView tvCurtainOpen;
    @BindView(R.id.iv_show)
    ImageView ivShow;
    /**
     * Device being controlled, read from the "entity" extra; its udid, netaddr, endpoint and
     * gatewaySnid feed the requests and events below.
     */
    private DeviceEntity entity;
    private int position;
    private Bundle bundle = null;
    private PopupWindow popupWindow;
    /**
     * Last curtain step requested: 1 open, 2 stop, 0 close. It is read by resultReduction,
     * setAnimation, setButtonBackground and the animation runnable.
     */
    private int flag = 0;
    /**
     * Rename dialog, kept so the rename success branch can dismiss it.
     */
    private Dialog dialog = null;
    private AlertDialog alertDialog = null;
    /**
     * Kind of the request in flight: 1 curtain control, 2 rename, 3 delete. Because one field is
     * shared, a success message is interpreted for whichever request was started last.
     */
    private int operType = 1;
    private AnimationDrawable animaition = null;
    /**
     * Tick counter for animationRunnable; reaching 10 ends the animation.
     */
    private int run = 0;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int state = msg.what;
            switch (state) {
                case HttpRequestCode.REQUEST_SUCCESS:
                    resultReduction();
                    break;
                default:
                    // Every code other than success is turned into readable text by
                    // ErrorCodeUtils.
                    String msgInfo = ErrorCodeUtils.getErrorCode(CurtainActivity.this, state);
                    T.show(CurtainActivity.this, msgInfo, 10);
                    break;
            }
        }

    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_curtain;
    }

    @Override
    protected void initView() {
        position = getIntent().getIntExtra("position", -1);
        bundle = getIntent().getExtras();
        // Requires launch extras; if getExtras() returned null this line would throw.
        entity = (DeviceEntity) bundle.getSerializable("entity");
        if (null != entity) {
            // Falls back to the device type name when the device has no custom name.
            if (TextUtils.isEmpty(entity.getDevicename()))
                tvTitle.setText(entity.getEtypename());
            else
                tvTitle.setText(entity.getDevicename());

            // An offline device gets the full-screen tip, whose only exits close this activity
            // too.
            if (0 == entity.getIsOnline()) {
                operTips(true);
            }

        }
        ivBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvCurtainClose.setOnClickListener(this);
        tvCurtainStop.setOnClickListener(this);
        tvCurtainOpen.setOnClickListener(this);
        ivLockMore.setOnClickListener(this);

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the ids below are dispatched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_lock_more:
                showPopWindow();
                break;
            case R.id.tv_curtain_open://开窗帘
                curtainOper(1);
                break;
            case R.id.tv_curtain_stop://停止
                curtainOper(2);
                break;
            case R.id.tv_curtain_close://关窗帘
                curtainOper(0);
                break;
            // Popup menu items also arrive here because showPopWindow registers this activity as
            // their listener; the popup is closed and its reference cleared before the rename
            // dialog opens.
            case R.id.tv_update_name:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                updateCurtainName(getString(R.string.update_curtain_name));
                break;
            case R.id.tv_alarm:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                //是否删除设备
                ConfirmListener listener = new ConfirmListener() {
                    @Override
                    public void isConfirm(int which) {
                        // Only which == 1 deletes; any other value leaves the device alone.
                        if (1 == which) {
                            delDevice();
                        }
                    }
                };
                GlobalDialog.DeleteDialog(this, getString(R.string.is_del_dev), listener);
                break;

        }
    }

    /**
     * 窗帘
     *
     * @param step
     */
    private void curtainOper(int step) {
        // flag and operType are set before the request so the later handler message is read as
        // this step.
        flag = step;
        operType = 1;
        DeviceControlAPI.curtainOper(this, step, entity, mHandler);
    }

    /**
     * 删除设备
     */
    private void delDevice() {
        // Marks the request as a delete so a success message closes the screen.
        operType = 3;
        DeviceAPI.delDevice(this, entity, mHandler);
    }

    /**
     * 操作提示
     */
    private void operTips(boolean isOperTip) {

        if (isOperTip) {//显示
            // The builder gets no content; the layout is installed on the window only after
            // show().
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_not_line_tip, null);

            ImageView ivLeft = (ImageView) view.findViewById(R.id.iv_left);
            ivLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operTips(false);
                    finish();
                }
            });
            alertDialog = builder.create();
            // The listener returns false, so the key is not consumed and the dialog's own handling
            // still runs after keyDownListener has finished the activity.
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                          @Override
                          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                              if (null != keyDownListener) {
                                  keyDownListener.onKeyDownListener(keyCode, event);
                              }
                              return false;
                          }
                      }
            );
            alertDialog.show();
            // The window is sized to the full screen, for example 1080 by 1920 pixels, so the tip
            // covers the whole activity.
            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
            int screenWidth = ScreenUtils.getScreenWidth(this);
            int screenHeight = ScreenUtils.getScreenHeight(this);
            lp.width = screenWidth;
            lp.height = screenHeight;
            window.setAttributes(lp);
            window.setContentView(view);

        } else {
            // Hiding only dismisses; alertDialog keeps its reference.
            if (null != alertDialog) {
                alertDialog.dismiss();
            }
        }
    }

    DialogOnKeyDownListener keyDownListener = new DialogOnKeyDownListener() {
        @Override
        public void onKeyDownListener(int keyCode, KeyEvent event) {
            // Only the back key acts: it closes the tip and the activity.
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                operTips(false);
                finish();
            }
        }
    };

    /**
     * 获取结果
     */
    private void resultReduction() {

        // Success branches follow operType; flag picks the toast for a control step.
        if (1 == operType) {//窗帘操作
            if (1 == flag) {
                T.show(CurtainActivity.this, getString(R.string.curtain_opening), 3);
            } else if (0 == flag) {
                T.show(CurtainActivity.this, getString(R.string.curtain_closing), 3);
            } else if (2 == flag) {
                T.show(CurtainActivity.this, getString(R.string.curtain_stop), 3);
            }
            // The animation starts before the buttons are restyled for the same flag.
            setAnimation();

            setButtonBackground();
        } else if (2 == operType) {//修改窗帘名称
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            T.show(this, getString(R.string.modify_success), 3);
            // curtainName was stored by updateDeviceName before the request, so the title shows
            // the name just sent.
            tvTitle.setText(curtainName);
            //更新界面
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("udid", entity.getUdid());
            // This operType is a value in the event payload, separate from the field above.
            data.put("operType", 1);
            data.put("devName", curtainName);
            CloudEvent event = new CloudEvent(CloudEvent.UPDATE_COMMON_DEVICE_STATE);
            event.setData(data);
            EventBus.getDefault().post(event);

        } else if (3 == operType) {//删除设备

            T.show(this, getString(R.string.del_success), 3);
            CloudEvent event = new CloudEvent(CloudEvent.UPDATE_DEVICE);
            EventBus.getDefault().post(event);
            // The device no longer exists, so the screen closes after the list-refresh event.
            finish();
        }

    }

    /**
     * Ticks once per second after a 100 ms start: ticks at 100, 1100, … ms see run 1, 2, …, so the
     * tick at 9100 ms sees run 10, stops the animation and leaves a still frame.
     */
    private Runnable animationRunnable = new Runnable() {

        @Override
        public void run() {
            if (10 <= run) {
                if (animaition != null && animaition.isRunning()) {
                    if (flag == 0) {
                        // A close leaves frame a4 showing; any other step leaves frame a1.
                        ivShow.setBackgroundResource(R.drawable.icon_curtain_a4);
                    } else {
                        ivShow.setBackgroundResource(R.drawable.icon_curtain_a1);

                    }
                    animaition.stop();
                }
                // Resetting run lets the next setAnimation start a fresh countdown.
                run = 0;
            } else {
                mHandler.postDelayed(this, 1000L);
                run++;
            }
        }
    };

    /**
     * 设置动画
     */
    private void setAnimation() {
        if (flag == 0) {//关
            // Closing plays the _r animation; opening plays animation_turn_on_off.
            ivShow.setBackgroundResource(R.drawable.animation_turn_on_off_r);
        } else if (2 == flag) {//停留
            if (animaition != null) {
                animaition.stop();
            }
            ivShow.setBackgroundResource(R.drawable.icon_curtain_a1);
            // Setting run to 10 makes any pending tick take the stop branch and reset, instead of
            // reposting itself.
            run = 10;
            return;
        } else {
            ivShow.setBackgroundResource(R.drawable.animation_turn_on_off);
        }
        // The cast requires the background resource to be an animation-list; any other drawable
        // would throw ClassCastException here.
        animaition = (AnimationDrawable) ivShow.getBackground();
        animaition.setOneShot(false); //循环
        animaition.start();
        // Removing a pending tick keeps repeated presses from running two countdown chains at
        // once.
        mHandler.removeCallbacks(animationRunnable);
        run = 1;
        mHandler.postDelayed(animationRunnable, 100L);
    }

    /**
     * 设置按键背景
     */
    private void setButtonBackground() {
        // Each state highlights exactly one button with #246cde and its _p icon; the other two get
        // #9cb9e7 and _n icons.
        if (1 == flag) {//开
            tvCurtainClose.setTextColor(Color.parseColor("#246cde"));
            tvCurtainStop.setTextColor(Color.parseColor("#9cb9e7"));
            tvCurtainOpen.setTextColor(Color.parseColor("#9cb9e7"));
            setDrawable(tvCurtainClose, R.drawable.icon_curtain_close_p);
            setDrawable(tvCurtainStop, R.drawable.icon_curtain_stop_n);
            setDrawable(tvCurtainOpen, R.drawable.icon_curtain_open_n);

        } else if (0 == flag) {//关
            tvCurtainClose.setTextColor(Color.parseColor("#9cb9e7"));
            tvCurtainStop.setTextColor(Color.parseColor("#9cb9e7"));
            tvCurtainOpen.setTextColor(Color.parseColor("#246cde"));
            setDrawable(tvCurtainClose, R.drawable.icon_curtain_close_n);
            setDrawable(tvCurtainStop, R.drawable.icon_curtain_stop_n);
            setDrawable(tvCurtainOpen, R.drawable.icon_curtain_open_p);

        } else if (2 == flag) {//暂停
            tvCurtainClose.setTextColor(Color.parseColor("#9cb9e7"));
            tvCurtainStop.setTextColor(Color.parseColor("#246cde"));
            tvCurtainOpen.setTextColor(Color.parseColor("#9cb9e7"));
            setDrawable(tvCurtainClose, R.drawable.icon_curtain_close_n);
            setDrawable(tvCurtainStop, R.drawable.icon_curtain_stop_p);
            setDrawable(tvCurtainOpen, R.drawable.icon_curtain_open_n);
        }
    }

    private void setDrawable(TextView textView, int view) {
        Drawable top = getResources().getDrawable(view);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so its minimum size
        // is applied first.
        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        textView.setCompoundDrawables(null, top, null, null);
    }


    /**
     * 显示更多
     */
    private void showPopWindow() {

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_lock_oper, null);

        int popupWidth = 0;
        int popupHeight = 0;
        try {
            int screenWidth = ScreenUtils.getScreenWidth(this);
            // The popup is 28% of the screen width, for example 1080 * 0.28 = 302.4, truncated to
            // 302 pixels.
            popupWidth = (int) (screenWidth * 0.28);
            popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            popupWindow = new PopupWindow(view, popupWidth,
                    popupHeight);
            // 设置弹窗可获取焦点，弹窗外可点击
            popupWindow.setFocusable(true);
            // Together with the background drawable set below, this lets a tap outside the popup
            // dismiss it.
            popupWindow.setOutsideTouchable(true);
            // 设置window透明，默认为黑色
            ColorDrawable dw = new ColorDrawable(0xFFFFFF);
            popupWindow.setBackgroundDrawable(dw);
            // 获取位置在窗体中的位置
            int[] location = new int[2];
            // 获得位置并存入数组
            ivLockMore.getLocationOnScreen(location);
            // 相对view的位置设置窗口出现的位置
            popupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
            popupWindow.showAsDropDown(ivLockMore);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the reference lets the menu-item handlers in onClick skip an
                    // already closed popup.
                    popupWindow = null;
                }
            });
        } catch (Exception e) {
            // Failures are only logged; the menu items below are still wired to the inflated view.
            e.printStackTrace();
        }


        TextView tvUpdateName = (TextView) view.findViewById(R.id.tv_update_name);
        TextView tvUserMag = (TextView) view.findViewById(R.id.tv_user_mag);
        TextView tvAlarm = (TextView) view.findViewById(R.id.tv_alarm);
        // The user-management entry is hidden, and the alarm entry is relabelled as the delete
        // item.
        tvUserMag.setVisibility(View.GONE);
        tvAlarm.setText(getResources().getString(R.string.del_curtain));
        tvUpdateName.setOnClickListener(this);
        tvAlarm.setOnClickListener(this);
    }


    /**
     * 更新名称
     */

    private void updateCurtainName(String labelName) {
        // Builds the rename dialog, using labelName both as its heading and, via updateDeviceName,
        // as the empty-input prompt.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_update_note, null);
        final EditText noteEditText = (EditText) view.findViewById(R.id.et_note);
        TextView tvLabel = (TextView) view.findViewById(R.id.tv_lable);
        tvLabel.setText(labelName);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        dialog = new Dialog(this, R.style.mydialog);
        dialog.setContentView(view);

        // Confirm does not close the dialog; it stays open until the rename succeeds or the user
        // leaves it.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = noteEditText.getText().toString().trim();
                updateDeviceName(true, name);
            }
        });
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        int height1 = ScreenUtils.dip2px(this, 100);
        // The dialog body is 90% of the display width, for example 1080 * 0.9 = 972 pixels, and
        // grows to fit its content.
        FrameLayout.LayoutParams frameParams = new
                FrameLayout.LayoutParams((int) (windowManager.getDefaultDisplay().getWidth() * 0.9), //宽度设置为屏幕的0.9
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The minimum height is 100 dp converted to pixels, which indirectly sets the dialog's
        // height.
        linearLayout.setMinimumHeight(height1);//设置LinearLayout 的最小高度  这样就可以间接的用到设置Dialog 的高度值
        linearLayout.setLayoutParams(frameParams);
        dialog.show();

    }

    /**
     * Name sent in the last rename request, read back by the rename success branch.
     */
    private String curtainName;


    /**
     * 更新设备名称
     */
    private void updateDeviceName(boolean isLock, String name) {

        // An empty or whitespace-only name (trimmed by the caller) shows a prompt and sends
        // nothing.
        if (TextUtils.isEmpty(name)) {
            T.show(this, getString(R.string.update_curtain_name), 10);
            return;
        }
        curtainName = name;
        operType = 2;
        // The rename is addressed by network address, endpoint and gateway id rather than by udid.
        DeviceControlAPI.modifyDeviceName(this, entity.getNetaddr(),
                entity.getEndpoint(), entity.getGatewaySnid(), name, mHandler);
    }

}
