/*
 * Ties each of the activity's fourteen view fields to its layout id and clears them again. The
 * one-argument constructor searches from the window's decor view, so it must run after the
 * activity's content view is set. unbind nulls every field and may be called only once.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;
import com.widgetlibrary.view.BlurMaskCircularView;
import com.widgetlibrary.view.ColorPicker;

public class ColorLightActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity; it is null after unbind.
   */
  private ColorLightActivity target;

  @UiThread
  public ColorLightActivity_ViewBinding(ColorLightActivity target) {
    // Uses the whole window's view tree as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ColorLightActivity_ViewBinding(ColorLightActivity target, View source) {
    this.target = target;

    // Each lookup names its field in the description string, which labels the error if the id is
    // missing or has a different type.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.ivUnlocking = Utils.findRequiredViewAsType(source, R.id.iv_lock_more, "field 'ivUnlocking'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    target.tvBg = Utils.findRequiredViewAsType(source, R.id.tv_bg, "field 'tvBg'", TextView.class);
    target.flBody = Utils.findRequiredViewAsType(source, R.id.fl_body, "field 'flBody'", FrameLayout.class);
    target.mMaskFilterView = Utils.findRequiredViewAsType(source, R.id.mask_view, "field 'mMaskFilterView'", BlurMaskCircularView.class);
    target.mColorPicker = Utils.findRequiredViewAsType(source, R.id.color_picker, "field 'mColorPicker'", ColorPicker.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek, "field 'mSeekBar'", AppCompatSeekBar.class);
    target.sbSaturation = Utils.findRequiredViewAsType(source, R.id.sb_saturation, "field 'sbSaturation'", AppCompatSeekBar.class);
    target.tvSeekBar = Utils.findRequiredViewAsType(source, R.id.tv_seek, "field 'tvSeekBar'", TextView.class);
    target.tvSeeks = Utils.findRequiredViewAsType(source, R.id.tv_seek_s, "field 'tvSeeks'", TextView.class);
    target.ivLight = Utils.findRequiredViewAsType(source, R.id.iv_light, "field 'ivLight'", ImageView.class);
    target.tvSwh = Utils.findRequiredViewAsType(source, R.id.tv_swh, "field 'tvSwh'", TextView.class);
    target.rlSwitch = Utils.findRequiredViewAsType(source, R.id.rl_switch, "field 'rlSwitch'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ColorLightActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields are null, so no listener that touches them should run
    // afterwards.
    target.ivBack = null;
    target.ivUnlocking = null;
    target.tvTitle = null;
    target.tvBg = null;
    target.flBody = null;
    target.mMaskFilterView = null;
    target.mColorPicker = null;
    target.mSeekBar = null;
    target.sbSaturation = null;
    target.tvSeekBar = null;
    target.tvSeeks = null;
    target.ivLight = null;
    target.tvSwh = null;
    target.rlSwitch = null;
  }
}
