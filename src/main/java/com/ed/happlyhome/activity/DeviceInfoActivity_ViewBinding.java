/*
 * Looks up eleven views of DeviceInfoActivity by id, stores them in its fields, and clears those
 * fields again on unbind. The one-argument constructor searches the window's decor view; the
 * two-argument one searches any root it is given.
 */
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
import com.widgetlibrary.imageView.CircleImageView;

/**
 * Binds DeviceInfoActivity's @BindView fields by ID. Every ID must exist in the layout with the
 * declared type.
 */
public class DeviceInfoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, which marks the binding as used up.
   */
  private DeviceInfoActivity target;

  @UiThread
  public DeviceInfoActivity_ViewBinding(DeviceInfoActivity target) {
    // Searching from the decor view means the activity's content view must already be set, or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceInfoActivity_ViewBinding(DeviceInfoActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted field name
    // goes into that error message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    target.tvDeciceMac = Utils.findRequiredViewAsType(source, R.id.tv_decice_mac, "field 'tvDeciceMac'", TextView.class);
    target.tvOnOff = Utils.findRequiredViewAsType(source, R.id.tv_on_off, "field 'tvOnOff'", TextView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvTimingTask = Utils.findRequiredViewAsType(source, R.id.tv_timing_task, "field 'tvTimingTask'", TextView.class);
    target.rlInfo = Utils.findRequiredViewAsType(source, R.id.rl_device_info, "field 'rlInfo'", RelativeLayout.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.rlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'rlTop'", RelativeLayout.class);
    target.civImg = Utils.findRequiredViewAsType(source, R.id.civ_img, "field 'civImg'", CircleImageView.class);
    target.ivLockMore = Utils.findRequiredViewAsType(source, R.id.iv_lock_more, "field 'ivLockMore'", ImageView.class);
    target.tvBelongTo = Utils.findRequiredViewAsType(source, R.id.tv_belong_to, "field 'tvBelongTo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceInfoActivity target = this.target;
    // A second call throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released with the layout while the activity object
    // lives on.
    target.tvTitle = null;
    target.tvDeciceMac = null;
    target.tvOnOff = null;
    target.ivBack = null;
    target.tvTimingTask = null;
    target.rlInfo = null;
    target.rlTitle = null;
    target.rlTop = null;
    target.civImg = null;
    target.ivLockMore = null;
    target.tvBelongTo = null;
  }
}
