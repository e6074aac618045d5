package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;

/**
 * Binds SmartLockActivity's views by id (its @BindView fields). Every lookup is required.
 */
public class SmartLockActivity_ViewBinding implements Unbinder {
  private SmartLockActivity target;

  @UiThread
  public SmartLockActivity_ViewBinding(SmartLockActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SmartLockActivity_ViewBinding(SmartLockActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.ivLockMore = Utils.findRequiredViewAsType(source, R.id.iv_lock_more, "field 'ivLockMore'", ImageView.class);
    target.rlDeviceInfo = Utils.findRequiredViewAsType(source, R.id.rl_device_info, "field 'rlDeviceInfo'", RelativeLayout.class);
    target.rlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'rlTop'", RelativeLayout.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.ivUnlocking = Utils.findRequiredViewAsType(source, R.id.iv_unlocking, "field 'ivUnlocking'", ImageView.class);
    target.ivLockOper = Utils.findRequiredViewAsType(source, R.id.iv_lock_oper, "field 'ivLockOper'", ImageView.class);
    target.tvLockTips = Utils.findRequiredViewAsType(source, R.id.tv_lock_tips, "field 'tvLockTips'", TextView.class);
    target.tvLockLog = Utils.findRequiredViewAsType(source, R.id.tv_lock_log, "field 'tvLockLog'", TextView.class);
    target.tvTempPwd = Utils.findRequiredViewAsType(source, R.id.tv_temp_pwd, "field 'tvTempPwd'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SmartLockActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivBack = null;
    target.ivLockMore = null;
    target.rlDeviceInfo = null;
    target.rlTop = null;
    target.tvTime = null;
    target.ivUnlocking = null;
    target.ivLockOper = null;
    target.tvLockTips = null;
    target.tvLockLog = null;
    target.tvTempPwd = null;
  }
}
