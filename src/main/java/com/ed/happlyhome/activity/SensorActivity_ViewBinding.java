/*
 * Binds SensorActivity's view fields by finding each id under a root view and checking that it has
 * the field's type, then sets them all back to null in unbind.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;

public class SensorActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; it is set to null by unbind so a second unbind can be detected.
   */
  private SensorActivity target;

  @UiThread
  public SensorActivity_ViewBinding(SensorActivity target) {
    // With no root given, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SensorActivity_ViewBinding(SensorActivity target, View source) {
    this.target = target;

    // Butter Knife's findRequiredViewAsType throws if the id is missing or the view has another
    // type; the quoted text names the field in that error.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    target.ivRightImg = Utils.findRequiredViewAsType(source, R.id.iv_right_img, "field 'ivRightImg'", ImageView.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title_bar, "field 'rlTitle'", RelativeLayout.class);
    target.llBody = Utils.findRequiredViewAsType(source, R.id.ll_body, "field 'llBody'", LinearLayout.class);
    target.rvMsg = Utils.findRequiredViewAsType(source, R.id.rv_msg, "field 'rvMsg'", RecyclerView.class);
    target.svTitle = Utils.findRequiredViewAsType(source, R.id.sv_title, "field 'svTitle'", NestedScrollView.class);
    target.tvElectricity = Utils.findRequiredViewAsType(source, R.id.tv_electricity, "field 'tvElectricity'", TextView.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    // The id tv_sensor_icon is bound to an ImageView field, so the layout must use an ImageView
    // for it.
    target.ivSensorIcon = Utils.findRequiredViewAsType(source, R.id.tv_sensor_icon, "field 'ivSensorIcon'", ImageView.class);
    target.llHumiture = Utils.findRequiredViewAsType(source, R.id.ll_humiture, "field 'llHumiture'", LinearLayout.class);
    target.tvTemperature = Utils.findRequiredViewAsType(source, R.id.tv_temperature, "field 'tvTemperature'", TextView.class);
    target.tvHumidity = Utils.findRequiredViewAsType(source, R.id.tv_humidity, "field 'tvHumidity'", TextView.class);
    target.tvPush = Utils.findRequiredViewAsType(source, R.id.tv_push, "field 'tvPush'", TextView.class);
    target.tvTTips = Utils.findRequiredViewAsType(source, R.id.tv_temperature_tips, "field 'tvTTips'", TextView.class);
    target.tvHTips = Utils.findRequiredViewAsType(source, R.id.tv_humidity_tips, "field 'tvHTips'", TextView.class);
    target.llNotData = Utils.findRequiredViewAsType(source, R.id.ll_not_data, "field 'llNotData'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SensorActivity target = this.target;
    // Calling unbind a second time throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so any later call fails at the check above.
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.ivRightImg = null;
    target.rlTitle = null;
    target.llBody = null;
    target.rvMsg = null;
    target.svTitle = null;
    target.tvElectricity = null;
    target.tvState = null;
    target.ivSensorIcon = null;
    target.llHumiture = null;
    target.tvTemperature = null;
    target.tvHumidity = null;
    target.tvPush = null;
    target.tvTTips = null;
    target.tvHTips = null;
    target.llNotData = null;
  }
}
