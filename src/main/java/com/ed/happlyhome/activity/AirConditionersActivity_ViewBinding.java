/*
 * Butter Knife binding for AirConditionersActivity. The constructor looks up each bound view by
 * its id under the source view and stores it in the matching activity field, and unbind clears
 * those fields again. The one-argument constructor uses the activity window's decor view as the
 * source, so it must run after the layout has been set.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;

/**
 * 空调控制
 */

public class AirConditionersActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; it is null after unbind.
   */
  private AirConditionersActivity target;

  @UiThread
  public AirConditionersActivity_ViewBinding(AirConditionersActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AirConditionersActivity_ViewBinding(AirConditionersActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the named type; the quoted
    // text names the field in that error.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
    target.ivRightImg = Utils.findRequiredViewAsType(source, R.id.iv_right_img, "field 'ivRightImg'", ImageView.class);
    // vLine is declared as a plain View, so no cast is needed.
    target.vLine = Utils.findRequiredView(source, R.id.v_title_line, "field 'vLine'");
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.tvCel = Utils.findRequiredViewAsType(source, R.id.tv_cel, "field 'tvCel'", TextView.class);
    target.tvMode = Utils.findRequiredViewAsType(source, R.id.tv_mode, "field 'tvMode'", TextView.class);
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tvSpeed'", TextView.class);
    target.ivReduction = Utils.findRequiredViewAsType(source, R.id.iv_reduction, "field 'ivReduction'", ImageView.class);
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    target.tvCooling = Utils.findRequiredViewAsType(source, R.id.tv_cooling, "field 'tvCooling'", TextView.class);
    target.tvHeat = Utils.findRequiredViewAsType(source, R.id.tv_heat, "field 'tvHeat'", TextView.class);
    target.tvWind = Utils.findRequiredViewAsType(source, R.id.tv_wind, "field 'tvWind'", TextView.class);
    target.llCircleBg = Utils.findRequiredViewAsType(source, R.id.ll_circle_bg, "field 'llCircleBg'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AirConditionersActivity target = this.target;
    // Calling unbind a second time is an error rather than a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views.
    target.ivBack = null;
    target.tvTitle = null;
    target.ivRight = null;
    target.ivRightImg = null;
    target.vLine = null;
    target.rlTitle = null;
    target.tvCel = null;
    target.tvMode = null;
    target.tvSpeed = null;
    target.ivReduction = null;
    target.ivAdd = null;
    target.tvCooling = null;
    target.tvHeat = null;
    target.tvWind = null;
    target.llCircleBg = null;
  }
}
