/*
 * Binds the activity's eleven view fields by id and clears them again. Constructing it with only
 * the activity looks the views up in the window's decor view. unbind nulls every field and may be
 * called once.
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

public class XLWifiSeriesPlugActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private XLWifiSeriesPlugActivity target;

  @UiThread
  public XLWifiSeriesPlugActivity_ViewBinding(XLWifiSeriesPlugActivity target) {
    // Uses the decor view of the activity's window as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XLWifiSeriesPlugActivity_ViewBinding(XLWifiSeriesPlugActivity target, View source) {
    this.target = target;

    // Each lookup finds the view by id and casts it to the field's type. The quoted name goes into
    // the error raised if the view is missing or of another type.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
    target.ivEdit = Utils.findRequiredViewAsType(source, R.id.iv_edit, "field 'ivEdit'", ImageView.class);
    target.civImg = Utils.findRequiredViewAsType(source, R.id.civ_img, "field 'civImg'", CircleImageView.class);
    target.rlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'rlTop'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvOnOff = Utils.findRequiredViewAsType(source, R.id.tv_on_off, "field 'tvOnOff'", TextView.class);
    target.tvTimingTask = Utils.findRequiredViewAsType(source, R.id.tv_timing_task, "field 'tvTimingTask'", TextView.class);
    target.tvCountdown = Utils.findRequiredViewAsType(source, R.id.tv_countdown, "field 'tvCountdown'", TextView.class);
    target.tvElectricity = Utils.findRequiredViewAsType(source, R.id.tv_electricity, "field 'tvElectricity'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    XLWifiSeriesPlugActivity target = this.target;
    // A second call fails with an exception instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fields so the activity no longer holds its views after unbinding.
    target.ivBack = null;
    target.rlTitle = null;
    target.tvTips = null;
    target.ivEdit = null;
    target.civImg = null;
    target.rlTop = null;
    target.tvTitle = null;
    target.tvOnOff = null;
    target.tvTimingTask = null;
    target.tvCountdown = null;
    target.tvElectricity = null;
  }
}
