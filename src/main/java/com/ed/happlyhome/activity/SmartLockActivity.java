/*
 * A screen for one smart lock passed in through the "entity" extra: it shows lock status, sends
 * unlock, temporary-password, rename and alarm-number requests through DeviceControlAPI, and
 * reacts to the replies. Every request replies to mHandler, which picks its reaction from the
 * shared flag field, so each action sets flag just before its request. An unlock reply starts a
 * spinning animation and a one-second timer (timeRunable) that ends the attempt after about ten
 * seconds. A registered broadcast receiver can confirm the unlock sooner by clearing check and
 * restarting that timer. Alarm numbers are fetched on open for non-cabinet locks, kept in number
 * and note, and edited in a dialog that replaces them only after a successful save.
 */
package com.ed.happlyhome.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.api.DeviceControlAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.entity.AlarmNumberEntity;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.entity.PushContentEntity;
import com.ed.happlyhome.entity.PushEntity;
import com.ed.happlyhome.interfaces.DialogOnKeyDownListener;
import com.ed.happlyhome.interfaces.IDeviceType;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
import com.ed.happlyhome.utils.StringUtils;
import com.privaria.cloud.CloudEvent;
import com.widgetlibrary.dialog.CustomDialog;
import com.widgetlibrary.toast.T;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SmartLockActivity extends BaseActivity {
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_lock_more)
    ImageView ivLockMore;
    @BindView(R.id.rl_device_info)
    RelativeLayout rlDeviceInfo;
    @BindView(R.id.rl_top)
    RelativeLayout rlTop;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.iv_unlocking)
    ImageView ivUnlocking;
    @BindView(R.id.iv_lock_oper)
    ImageView ivLockOper;
    @BindView(R.id.tv_lock_tips)
    TextView tvLockTips;
    @BindView(R.id.tv_lock_log)
    TextView tvLockLog;
    @BindView(R.id.tv_temp_pwd)
    TextView tvTempPwd;
    /**
     * Current "more" popup, or null; set to null by its dismiss listener and by each popup row
     * click, so a non-null value means a popup is showing.
     */
    private PopupWindow popupWindow;
    /**
     * Runs timeRunable on the main thread; kept apart from mHandler, which only handles request
     * replies.
     */
    private Handler mHandle = new Handler();
    /**
     * Milliseconds counted by timeRunable since the unlock timer was last started; reset to 0
     * before every restart.
     */
    private long currentSecond = 0;

    /**
     * 用于检测开锁是否成功
     */
    private boolean check = false;
    /**
     * The lock this screen controls, read from the intent extras; every request and the broadcast
     * match use its netaddr, endpoint and gateway snid.
     */
    private DeviceEntity entity;
    /**
     * Length of an unlock attempt in milliseconds; timeRunable keeps ticking while currentSecond
     * is below it.
     */
    private int delayed = 10 * 1000;
    /**
     * Set by rReceiver before entity is read, and unregistered in onDestroy when non-null.
     */
    private BroadcastReceiver receiver = null;
    /**
     * Alarm numbers as last fetched or saved; null until a fetch with at least one phone or a
     * successful save.
     */
    private String[] number;
    /**
     * Name sent by the last rename request, applied to the title only when the rename reply
     * succeeds.
     */
    private String lockNames;

    /**
     * Selects how mHandler treats a 200 reply: 1 unlock, 2 temporary password, 3 rename, 4
     * alarm-number fetch, 5 alarm-number save. There is one field for all requests, so it must be
     * set right before the DeviceControlAPI call it describes. Other replies are read by whatever
     * value flag holds when they arrive; the alarm-number fetch replies through alarmHandler as 4.
     */
    private int flag = 1;
    /**
     * Temporary password sent by setTempPwd, shown to the user when that request succeeds.
     */
    private String tempPwd = null;
    /**
     * Rename or alarm-number dialog, kept in a field so mHandler can close it once the reply
     * succeeds.
     */
    private Dialog dialog = null;
    /**
     * Intent extras, passed unchanged to the settings, log and user-management screens.
     */
    private Bundle bundle = null;
    /**
     * Full-screen offline notice built by operTips(true) and closed by operTips(false).
     */
    private AlertDialog alertDialog = null;
    /**
     * Extra number rows added to the alarm dialog, in display order; rebuilt empty each time the
     * dialog opens.
     */
    private ArrayList<View> nList = null;
    /**
     * Note that goes with the alarm numbers, pre-filled into the alarm dialog.
     */
    private String note = null;
    /**
     * Numbers from the last alarm save request, moved into number only when that request succeeds.
     */
    private String[] ssNumber = null;
    /**
     * Note from the last alarm save request, moved into note only when that request succeeds.
     */
    private String ssNote = null;

    /**
     * Handles every request reply: msg.what is the result code, and msg.obj carries the body for
     * the alarm-number fetch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any non-success code stops the unlock spinner and shows the error text for that
            // code, whatever flag holds.
            if (HttpRequestCode.REQUEST_SUCCESS != msg.what) {
                ivUnlocking.clearAnimation();
                String errorCode = ErrorCodeUtils.getErrorCode(SmartLockActivity.this, msg.what);
                T.show(SmartLockActivity.this, errorCode, 10);
            } else {
                // Unlock accepted: check becomes true, meaning the lock has not yet confirmed
                // through the broadcast receiver.
                if (1 == flag) {
                    setAnimation();
                    check = true;
                } else if (2 == flag) {
                    tempPwdTips(tempPwd);
                } else if (3 == flag) {
                    T.show(SmartLockActivity.this, getString(R.string.modify_success), 10);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    tvTitle.setText(lockNames);

                    // The event carries udid, operType 1 and the new devName.
                    Map<String, Object> mp = new HashMap<>();
                    mp.put("udid", entity.getUdid());
                    mp.put("operType", 1);
                    mp.put("devName", lockNames);
                    CloudEvent msgEvent = new CloudEvent(CloudEvent.UPDATE_COMMON_DEVICE_STATE);
                    msgEvent.setData(mp);
                    EventBus.getDefault().post(msgEvent);//通知刷新
                } else if (4 == flag) {
                    String obj = (String) msg.obj;
                    if (TextUtils.isEmpty(obj)) {
                        return;
                    }
                    AlarmNumberEntity alarmNumberEntity = JSON.parseObject(obj, AlarmNumberEntity.class);
                    if (alarmNumberEntity != null) {
                        List<String> phones = alarmNumberEntity.getPhones();
                        if (phones != null && phones.size() > 0) {
                            note = alarmNumberEntity.getNote();
                            // Copies the phones list into an array sized to match, e.g. two phones
                            // give number of length 2.
                            number = new String[phones.size()];
                            phones.toArray(number);
                        }
                    }
                } else if (5 == flag) {
                    // Save succeeded: the numbers and note from the request become the current
                    // ones.
                    if (ssNumber != null) {
                        number = ssNumber;
                        note = ssNote;
                    }

                    // Setting dialog to null after dismiss means a later rename or alarm dialog
                    // always starts from a fresh field.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }

                    T.show(SmartLockActivity.this, getString(R.string.set_succeed), 3);
                }
            }
        }
    };
    /**
     * Fetch replies come here so they are handled as flag 4 even if a later action has already
     * changed flag.
     */
    private Handler alarmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // flag is saved and restored around the direct call, which runs synchronously on this
            // thread, so the other request's reply is still handled by its own value.
            int current = flag;
            flag = 4;
            mHandler.handleMessage(msg);
            flag = current;
        }
    };
    /**
     * Unlock timer, run once per second from setAnimation or the receiver until currentSecond
     * reaches delayed.
     */
    private Runnable timeRunable = new Runnable() {
        @Override
        public void run() {
            // The first run comes right after post, so currentSecond reads 1000, 2000 and so on;
            // at 10000 the attempt ends, about nine seconds after the start.
            currentSecond += 1000;

            if (IDeviceType.SMART_CABINET_LOCK == entity.getType()) {
                // A cabinet lock is shown as open on the fifth tick (currentSecond 5000), without
                // waiting for a broadcast.
                if (currentSecond == 5000) {
                    T.showShort(SmartLockActivity.this, getString(R.string.unlock_success));
                    ivLockOper.setImageResource(R.drawable.icon_lock_open);
                    ivUnlocking.clearAnimation();
                }
            }

            // Below the limit the timer reschedules itself; otherwise it finishes the attempt once
            // and stops.
            if (delayed > currentSecond) {
                mHandle.postDelayed(this, 1000);
            } else {
                // check is still true when no broadcast confirmed the unlock: a cabinet lock just
                // returns to the locked view, other locks show the failure dialog.
                if (check) {
                    ivUnlocking.clearAnimation();
                    if (IDeviceType.SMART_CABINET_LOCK == entity.getType()) {
                        tvLockTips.setText(getString(R.string.click_lock));
                        ivLockOper.setImageResource(R.drawable.icon_lock);
                    } else {
                        String title = getString(R.string.open_lock_err);
                        String content = getString(R.string.open_lock_tips);
                        tips(title, content);
                    }

                } else {
                    // A confirmed unlock (check false) also returns to the locked view when the
                    // time is up.
                    tvLockTips.setText(getString(R.string.click_lock));
                    ivLockOper.setImageResource(R.drawable.icon_lock);
                }
                // Re-enables the unlock button that setAnimation or the receiver disabled for the
                // attempt.
                ivLockOper.setEnabled(true);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_lock;
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void initView() {
        // Positions are fractions of screen height; with a 2000 px screen the info area is 1300 px
        // tall, the tip sits 940 px down and the time 1160 px down.
        int screenHeight = ScreenUtils.getScreenHeight(this);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlDeviceInfo.getLayoutParams();
        lp.height = (int) (screenHeight * 0.65);
        rlDeviceInfo.setLayoutParams(lp);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp1.setMargins(0, (int) (screenHeight * 0.47), 0, 0);
        tvLockTips.setLayoutParams(lp1);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp2.setMargins(0, (int) (screenHeight * 0.58), 0, 0);
        tvTime.setLayoutParams(lp2);
        // The current time is shown once, when the view is built, and is not refreshed.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
        Date date = new Date(System.currentTimeMillis());
        tvTime.setText(getString(R.string.now_time) + df.format(date));

        rlTop.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivLockOper.setOnClickListener(this);
        tvTempPwd.setOnClickListener(this);
        tvLockLog.setOnClickListener(this);
        ivLockMore.setOnClickListener(this);

        // Registered before entity is read, so it is active for the whole life of the screen.
        rReceiver();
        bundle = getIntent().getExtras();
        // getExtras is called without a null check, so the screen needs extras; a missing entity
        // shows an error and closes the screen.
        entity = (DeviceEntity) bundle.getSerializable("entity");
        if (entity != null) {
            // isOnline 0 opens the full-screen offline notice straight away.
            if (entity.getIsOnline() == 0) {
                operTips(true);
            }

            // Falls back to the type name when the device has no name of its own.
            if (TextUtils.isEmpty(entity.getDevicename())) {
                tvTitle.setText(entity.getEtypename());
            } else {
                tvTitle.setText(entity.getDevicename());
            }

            if (entity.getIsgive() != 0) {
                //锁件被赠与时不能进行操作
                ivLockMore.setEnabled(false);
                tvTempPwd.setEnabled(false);
            }

            // Cabinet locks turn the more button into settings and the temp-password button into
            // remote unlock; other locks fetch their alarm numbers now, so the alarm dialog can be
            // pre-filled.
            if (IDeviceType.SMART_CABINET_LOCK == entity.getType()) {
                ivLockMore.setImageDrawable(getResources().getDrawable(R.drawable.selector_set));

                Drawable drawable = getResources().getDrawable(R.drawable.icon_remoteunlock);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvTempPwd.setCompoundDrawables(null, drawable, null, null);
                tvTempPwd.setText(getString(R.string.remote_unlock));
            } else {
                // Also leaves flag at 4 until the next action sets it.
                flag = 4;
                DeviceControlAPI.getAlarmNumber(this,
                        entity.getNetaddr(),
                        entity.getGatewaySnid(),
                        alarmHandler
                );
            }
        } else {
            T.showLong(this, getString(R.string.request_parameter_error));
            finish();
        }
    }


    /**
     * Handles the screen buttons as well as the popup rows; popup rows close the popup before
     * their action.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_lock_more:
                // Cabinet locks go to their settings screen; other locks get the rename and alarm
                // popup.
                if (IDeviceType.SMART_CABINET_LOCK == entity.getType()) {
                    //柜锁设置
                    pageSwitch(CabinetLockSetActivity.class, bundle, false);
                } else {
                    showPopWindow();
                }
                break;

            // Type 1 is unlock, for every lock type.
            case R.id.iv_lock_oper:
                openLockTips(getString(R.string.input_lock_pwd), 1);
                break;

            case R.id.tv_lock_log:
                pageSwitch(LockLogActivity.class, bundle, false);
                break;

            // Dismissing here fires the popup's dismiss listener, which also restores the window
            // alpha.
            case R.id.tv_update_name:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                updateLockName(getString(R.string.update_lock_name));
                break;

            case R.id.tv_alarm:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                // Passes the last fetched or saved numbers, which may be null when none exist yet.
                setAlarmNumber(number);
                break;

            case R.id.tv_user_mag:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                pageSwitch(LockUserManagerActivity.class, bundle, false);
                break;

            // For cabinet locks this button is remote unlock, so it opens the unlock dialog; other
            // locks open the temporary-password dialog (type 2).
            case R.id.tv_temp_pwd:
                if (IDeviceType.SMART_CABINET_LOCK == entity.getType()) {
                    openLockTips(getString(R.string.input_lock_pwd), 1);
                } else {
                    openLockTips(getString(R.string.set_temp_pwd), 2);
                }
                break;
        }
    }


    /**
     * 更新锁名称
     */
    private void updateLockName(String label) {
        // The confirm button sends the trimmed text; the dialog stays open until the rename reply
        // succeeds or is closed by the user.
        View root = LayoutInflater.from(this).inflate(R.layout.dialog_update_note, null);

        TextView tvLable = root.findViewById(R.id.tv_lable);
        EditText etNote = root.findViewById(R.id.et_note);
        tvLable.setText(label);
        Button btnConfirm = root.findViewById(R.id.btn_confirm);
        // Stored in the dialog field so mHandler can close it on a successful rename reply.
        dialog = new Dialog(this, R.style.mydialog);
        dialog.setContentView(root);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etNote.getText().toString().trim();
                updateDeviceName(true, name);
            }
        });
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        LinearLayout lLayoutBg = root.findViewById(R.id.lLayout_bg);
        int i = ScreenUtils.dip2px(this, 100);
        // The dialog body is 90% of the display width, e.g. 972 px on a 1080 px display, with a
        // minimum height of 100 dp.
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((int) (wm.getDefaultDisplay().getWidth() * 0.9), FrameLayout.LayoutParams.WRAP_CONTENT);
        lLayoutBg.setMinimumHeight(i);
        lLayoutBg.setLayoutParams(frameParams);
        dialog.show();
    }


    /**
     * 修改设备名称
     */
    private void updateDeviceName(boolean flay, String name) {
        // An empty name stops here with no request sent, and the dialog stays open.
        if (TextUtils.isEmpty(name)) {
            T.show(this, getString(R.string.update_lock_name), 10);
            return;
        }

        // lockNames and flag must be set before the request, since the reply reads both.
        lockNames = name;
        flag = 3;
        DeviceControlAPI.modifyDeviceName(this,
                entity.getNetaddr(),
                entity.getEndpoint(),
                entity.getGatewaySnid(),
                name,
                mHandler
        );
    }


    /**
     * 展示popwindow
     */
    private void showPopWindow() {
        // Layout is inflated outside the try, so its rows can be wired even if showing the popup
        // throws.
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_lock_oper, null);
        try {
            // Popup width is 28% of screen width, e.g. 302 px on a 1080 px screen.
            int i = (int) (ScreenUtils.getScreenWidth(this) * 0.28);
            popupWindow = new PopupWindow(contentView, i, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // A transparent background lets focus and outside touches dismiss the popup.
            ColorDrawable dw = new ColorDrawable(0x00ffffff);
            popupWindow.setBackgroundDrawable(dw);
            int[] location = new int[2];
            ivLockMore.getLocationOnScreen(location);
            popupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
            // Dims the window while the popup is open; the dismiss listener sets alpha back to 1.
            backgroundAlpha(0.5f);
            //popupwindow 相对于 View 的显示位置
            popupWindow.showAsDropDown(ivLockMore);
            // Clearing the field on dismiss keeps popupWindow null whenever no popup is showing.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    SmartLockActivity.this.popupWindow = null;
                    backgroundAlpha(1f);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView tvUpdateName = contentView.findViewById(R.id.tv_update_name);
        TextView tvUserMag = contentView.findViewById(R.id.tv_user_mag);
        TextView tvAlarm = contentView.findViewById(R.id.tv_alarm);

        // Only rename and alarm numbers are offered; the user-management row is hidden and given
        // no listener.
        tvUserMag.setVisibility(View.GONE);
        tvUpdateName.setOnClickListener(this);
        tvAlarm.setOnClickListener(this);
    }


    /**
     * 设置窗口背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of this activity's whole window, from 0 (clear) to 1 (opaque).
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }


    /**
     * 开锁动画
     */
    private void setAnimation() {
        // Spins ivUnlocking with a linear interpolator, so the rotation keeps an even speed.
        Animation animation = AnimationUtils.loadAnimation(SmartLockActivity.this, R.anim.imageview_rotate);
        LinearInterpolator lir = new LinearInterpolator();
        animation.setInterpolator(lir);
        ivUnlocking.startAnimation(animation);

        // Disables the unlock button until timeRunable ends the attempt.
        ivLockOper.setEnabled(false);
        currentSecond = 0;
        // Removing first stops a running timer, so only one timer chain runs at a time.
        mHandle.removeCallbacks(timeRunable);
        mHandle.post(timeRunable);
    }

    /**
     * 解锁提示
     */
    private void openLockTips(String hint, int type) {

        // One dialog serves both actions: type 1 unlocks and type 2 sets a temporary password; the
        // layout changes per type and lock kind.
        View dilog = LayoutInflater.from(this).inflate(R.layout.item_vali_pwd, null);
        Button btn = dilog.findViewById(R.id.btn_commit);
        EditText edAppPwd = dilog.findViewById(R.id.ed_app_pwd);
        EditText edLockPwd = dilog.findViewById(R.id.ed_lock_pwd);
        TextView tvTip = dilog.findViewById(R.id.tv_unlocking_tip);

        // A local dialog, not the dialog field, so mHandler never dismisses it; the confirm button
        // does.
        CustomDialog dialog = new CustomDialog(this, 0, 0, dilog, R.style.DialogTheme);
        dialog.setCancelable(true);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        //获取dialog布局的参数
        p.gravity = Gravity.CENTER;                                                 //设置位置
        p.width = (int) (ScreenUtils.getScreenWidth(this) * 0.80);     //宽度
        // Temporary password needs both inputs and a tip row, in a dialog 40% of screen height.
        if (2 == type) {
            TextView tv = dilog.findViewById(R.id.tv_tips);
            tv.setVisibility(View.VISIBLE);
            p.height = (int) (ScreenUtils.getScreenHeight(this) * 0.4);    //高度
        } else if (1 == type) {
            // Type 26 asks for no password here; the confirm button sends the cabinet unlock with
            // the signed-in user's app password.
            if (IDeviceType.SMART_CABINET_LOCK == entity.getType()) {
                edLockPwd.setVisibility(View.GONE);
                edAppPwd.setVisibility(View.GONE);
                tvTip.setVisibility(View.VISIBLE);
                String tipDes = "请先唤醒门锁，再点击确认按钮";
                tvTip.setText(tipDes);
                tvTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tvTip.setTextColor(getResources().getColor(R.color.text_tip_color));
                tvTip.setGravity(Gravity.CENTER);
            } else {
                // A non-cabinet unlock keeps only the lock-password input, in a dialog 30% of
                // screen height.
                edAppPwd.setVisibility(View.GONE);
                tvTip.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) edLockPwd.getLayoutParams();
                int i = ScreenUtils.dip2px(this, 20);
                lp.setMargins(i, 10, i, 0);
                edAppPwd.setLayoutParams(lp);

                p.height = (int) (ScreenUtils.getScreenHeight(this) * 0.3);    //高度
            }
        }

        dialog.getWindow().setAttributes(p);                                 //设置生效
        dialog.show();

        // The hint goes on the lock-password input for both types.
        edLockPwd.setHint(hint);//设置输入框提示

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appPwd = edAppPwd.getText().toString();
                String lockPwd = edLockPwd.getText().toString();
                // Each action returns 0 when it rejected the input, which keeps the dialog open
                // for correction.
                int i = 0;
                if (1 == type) {
                    i = openSmartLock(appPwd, lockPwd);
                } else if (2 == type) {
                    i = setTempPwd(true, appPwd, lockPwd);
                }
                // Any other value means a request was sent, so the dialog closes.
                if (0 == i) {
                    return;
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 开锁
     *
     * @param appPwd APP 密码
     */
    private int openSmartLock(String appPwd, String pwd) {
        // flag is set before either branch, so a cabinet unlock and a lock unlock are handled
        // alike on reply.
        flag = 1;
        if (IDeviceType.SMART_CABINET_LOCK == entity.getType()) {
            // The app password comes from the signed-in user held by GlobalApplication, not from
            // the dialog.
            DeviceControlAPI.openCabinetLock(this, GlobalApplication.getInstance().user.getPwd(), entity.getNetaddr(),
                    entity.getEndpoint(),
                    entity.getGatewaySnid(),
                    mHandler
            );
        } else {
            // Non-cabinet locks need a lock password; without one nothing is sent and 0 keeps the
            // dialog open.
            if (TextUtils.isEmpty(pwd)) {
                T.showLong(this, getString(R.string.input_lock_pwd));
                return 0;
            }
            DeviceControlAPI.openSmartLock(this, pwd,
                    entity.getNetaddr(),
                    entity.getEndpoint(),
                    entity.getGatewaySnid(),
                    mHandler
            );
        }
        return 1;
    }


    /**
     * 临时密码提示
     */
    private void tempPwdTips(String ts) {
        View dilog = LayoutInflater.from(this).inflate(R.layout.item_temp_pwd, null);
        TextView tvTempPwd = dilog.findViewById(R.id.tv_s_temp_pwd);
        Button btnCopy = dilog.findViewById(R.id.btn_copy);

        // Shows the new temporary password with a copy button; the dialog is 80% of screen width.
        CustomDialog tempDialog = new CustomDialog(this, 0, 0, dilog, R.style.DialogTheme);
        tempDialog.setCancelable(true);
        WindowManager.LayoutParams lp = tempDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;                                                 //设置位置
        lp.width = (int) (ScreenUtils.getScreenWidth(this) * 0.80);                 //宽度
        // English text is given 44% of screen height, other languages 40%.
        String language = getString(R.string.language);
        if ("en".equals(language)) {
            lp.height = (int) (ScreenUtils.getScreenHeight(this) * 0.44);           //高度
        } else {
            lp.height = (int) (ScreenUtils.getScreenHeight(this) * 0.4);            //高度
        }

        tempDialog.getWindow().setAttributes(lp);         //设置生效
        tempDialog.show();
        tvTempPwd.setText(ts);

        // Copies the password as plain text and closes the dialog only when the clipboard reports
        // a clip.
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(null, ts));
                if (clipboard.hasPrimaryClip()) {
                    clipboard.getPrimaryClip().getItemAt(0).getText();
                    T.show(SmartLockActivity.this, getString(R.string.copy_success), 10);
                    tempDialog.dismiss();
                }
            }
        });

    }

    /**
     * 开锁失败提示
     */
    private void tips(String title, String content) {
        // Builds a dialog 80% wide and 38% high that shows the title and text and closes on its
        // one button.
        View dilog = LayoutInflater.from(this).inflate(R.layout.item_tips, null);
        TextView tvTitle = dilog.findViewById(R.id.tv_t_title);
        TextView tvContext = dilog.findViewById(R.id.tv_t_context);
        Button btnCancel = dilog.findViewById(R.id.btn_cancel);
        tvTitle.setText(title);
        tvContext.setText(content);

        CustomDialog tipsDialog = new CustomDialog(this, 0, 0, dilog, R.style.DialogTheme);
        tipsDialog.setCancelable(true);
        WindowManager.LayoutParams lp = tipsDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;                                                 //设置位置
        lp.width = (int) (ScreenUtils.getScreenWidth(this) * 0.80);                 //宽度
        lp.height = (int) (ScreenUtils.getScreenHeight(this) * 0.38);               //高度
        tipsDialog.getWindow().setAttributes(lp);         //设置生效
        tipsDialog.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });
    }

    /**
     * 设置临时解锁密码
     */
    private int setTempPwd(boolean flay, String appanwd, String lockpwd) {
        // Both the app password and the new temporary password must be filled; an empty one
        // returns 0 and sends nothing.
        if (TextUtils.isEmpty(appanwd)) {
            T.show(this, getString(R.string.input_lock_pwd), 10);
            return 0;
        }


        if (TextUtils.isEmpty(lockpwd)) {
            T.show(this, getString(R.string.set_temp_pwd), 10);
            return 0;
        }

        // tempPwd and flag are set before the request because the reply reads both.
        tempPwd = lockpwd;
        flag = 2;
        DeviceControlAPI.setTempPwd(this, appanwd, lockpwd, entity, mHandler);
        return 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the animation and the timer so no tick runs against this screen after it is
        // destroyed.
        ivUnlocking.clearAnimation();
        mHandle.removeCallbacks(timeRunable);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * 不在线监听
     */
    DialogOnKeyDownListener keyDownListener = new DialogOnKeyDownListener() {
        @Override
        public void onKeyDownListener(int keyCode, KeyEvent event) {
            // Back on the offline notice closes the notice and the screen together.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                operTips(false);
                finish();
            }
        }
    };

    /**
     * true shows the full-screen offline notice; false dismisses it if it was built.
     */
    private void operTips(boolean flag) {
        if (flag) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog);
            //首先得到整个View
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_not_line_tip, null);
            //设置dialog布局
            ImageView iv_left = view.findViewById(R.id.iv_left);
            iv_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operTips(false);
                    finish();
                }
            });
            alertDialog = builder.create();
            // Key events on the notice are passed to keyDownListener.
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    if (keyDownListener != null) {
                        //按键回调
                        keyDownListener.onKeyDownListener(i, keyEvent);
                    }
                    // Returning false leaves the key event to the dialog's default handling as
                    // well.
                    return false;
                }
            });

            // The dialog is shown before its window is sized and given content.
            alertDialog.show();
            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
            int screenWidth = ScreenUtils.getScreenWidth(this);
            int screenHeight = ScreenUtils.getScreenHeight(this);
            // Sized to the full screen, so the notice covers the whole lock screen.
            lp.width = screenWidth;
            lp.height = screenHeight;
            window.setAttributes(lp);
            window.setContentView(view);
        } else {
            // With no notice ever built this does nothing.
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }
    }

    /**
     * Listens for the "mqtt.broadcast.device.OTHER_OPRR" action, which carries a PushEntity under
     * the "entity" extra.
     */
    private void rReceiver() {
        // 创建IntentFilte过滤器
        IntentFilter filter = new IntentFilter();
        // 注册Action
        filter.addAction("mqtt.broadcast.device.OTHER_OPRR");
        // 注册receiver

        receiver = new SmartLockActivity.Receiver();
        // Registered on this activity, so onDestroy unregisters it.
        SmartLockActivity.this.registerReceiver(receiver, filter);
    }

    /**
     * 消息广播接收器
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing intent, payload or content returns without any change.
            if (intent == null) {
                return;
            }
            Bundle extras = intent.getExtras();
            PushEntity devEntity = (PushEntity) extras.getSerializable("entity");
            if (devEntity == null) {
                return;
            }

            PushContentEntity contentEntity = devEntity.getContent();
            if (contentEntity == null) {
                return;
            }

            // Only pushes for the ZIGBEE_DOOR_LOCK_E6 type whose netaddr and gateway snid both
            // match this lock count as an unlock.
            if (IDeviceType.ZIGBEE_DOOR_LOCK_E6 == contentEntity.getDeviceType()) {
                if (entity.getNetaddr().equals(contentEntity.getNetaddr()) &&
                        entity.getGatewaySnid().equals(contentEntity.getGatewaySnid())) {
                    ivUnlocking.clearAnimation();
                    tvLockTips.setText(getString(R.string.unlocked));
                    ivLockOper.setImageResource(R.drawable.icon_lock_open);

                    // Clearing check marks the unlock as confirmed, so the timer ends on the
                    // locked view instead of the failure dialog.
                    check = false;
                    currentSecond = 0;
                    ivLockOper.setEnabled(false);
                    mHandle.removeCallbacks(timeRunable);
                    // Restarting from zero keeps the open view for a full attempt, about nine
                    // seconds, after the push.
                    mHandle.post(timeRunable);
                }
            }
        }
    }


    /**
     * Opens an editor pre-filled with the given numbers and the current note; saving sends the
     * note and a comma-joined list of numbers.
     */
    private void setAlarmNumber(String[] number) {
        nList = new ArrayList<>();

        View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_set_alarm_number, null);
        EditText edNote = dialog.findViewById(R.id.ed_note);
        // The note is only pre-filled when one is known.
        if (!TextUtils.isEmpty(note)) {
            edNote.setText(note);
        }

        LinearLayout llNumber = dialog.findViewById(R.id.ll_other_number);
        EditText editText = dialog.findViewById(R.id.et_num1);
        ImageView imageView = dialog.findViewById(R.id.iv_n1);
        Button btnConfirm = dialog.findViewById(R.id.btn_commit);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer sb = new StringBuffer();
                String note = edNote.getText().toString();
                String s = editText.getText().toString();
                // An empty note stops the save and keeps the dialog open.
                if (TextUtils.isEmpty(note)) {
                    T.show(SmartLockActivity.this, getString(R.string.input_correct_note), 3);
                    return;
                }

                // The first number must be filled and pass StringUtils.isMobileNO before the extra
                // rows are checked.
                if (!TextUtils.isEmpty(s) && StringUtils.isMobileNO(s)) {
                    sb.append(s);
                    // One slot for the first number plus one per extra row; with numbers a and b
                    // the request carries "a,b".
                    ssNumber = new String[nList.size() + 1];
                    ssNumber[0] = s;
                    int i = 1;
                    // The first invalid extra row stops the save and takes focus, so no request
                    // goes out with a bad number.
                    for (View view : nList) {
                        sb.append(",");
                        EditText editText = view.findViewById(R.id.et_no);
                        String num = editText.getText().toString();
                        if (!TextUtils.isEmpty(num) && StringUtils.isMobileNO(num)) {
                            sb.append(num);
                            ssNumber[i] = num;
                            ++i;
                        } else {
                            T.show(SmartLockActivity.this, getString(R.string.input_correct_number), 3);
                            editText.setFocusable(true);
                            editText.setFocusableInTouchMode(true);
                            editText.requestFocus();
                            return;
                        }
                    }

                    // The note and numbers are kept in ss fields and only replace note and number
                    // once the save reply succeeds.
                    ssNote = note;
                    flag = 5;
                    DeviceControlAPI.setAlarmNumber(SmartLockActivity.this, entity.getNetaddr(), entity.getGatewaySnid(), note, sb.toString(), mHandler);

                } else {
                    T.show(SmartLockActivity.this, getString(R.string.input_correct_number), 3);
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    return;
                }
            }
        });

        // The first number goes into the fixed field and each further number becomes an extra row.
        if (number != null && number.length > 0) {
            editText.setText(number[0]);

            for (int i = 1; i < number.length; i++) {
                dynamicAddView(number[i], llNumber);
            }
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_n1:
                        // The add button stops once four extra rows exist, so it can build up to
                        // five numbers in all.
                        if (3 < nList.size()) {
                            return;
                        }

                        dynamicAddView(null, llNumber);
                        break;
                }
            }
        });

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        LinearLayout lLayoutBg = dialog.findViewById(R.id.ll_outer_layer);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((int) (wm.getDefaultDisplay().getWidth() * 0.9), FrameLayout.LayoutParams.WRAP_CONTENT);
        lLayoutBg.setLayoutParams(frameParams);

        // The inflated view is named dialog here, so this.dialog is needed to reach the field that
        // mHandler closes.
        this.dialog = new Dialog(this, R.style.mydialog);
        this.dialog.setContentView(dialog);
        this.dialog.show();
    }


    /**
     * 动态添加
     */
    private void dynamicAddView(String str, LinearLayout ll) {
        // Adds a removable number row, filled with str when given, to both the layout and nList.
        final View view = LayoutInflater.from(this).inflate(R.layout.view_alarm_number, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, ScreenUtils.dip2px(this, 10), 0, 0);
        view.setLayoutParams(params);
        // A null or empty str leaves the new row blank.
        if (!TextUtils.isEmpty(str)) {
            EditText editText = view.findViewById(R.id.et_no);
            editText.setText(str);
        }

        ImageView imageView = view.findViewById(R.id.iv_no);
        // Removing a row takes it out of the layout and out of nList, so a save no longer reads
        // it.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll.removeView(view);
                nList.remove(view);
            }
        });
        // The row is added at the end, so nList keeps the display order that the save request
        // follows.
        ll.addView(view);
        nList.add(view);
    }
}
