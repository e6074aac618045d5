/*
 * Binds the nine views of the plug energy screen to an XLWifiBatteryLeftActivity and releases them
 * again. The one-argument constructor searches from the window's decor view. The two-argument
 * constructor accepts any root view, resolves each id with a type check and assigns the matching
 * field. unbind() clears the target reference and nulls every field it set, so it can be called
 * only once.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;

public class XLWifiBatteryLeftActivity_ViewBinding implements Unbinder {
  private XLWifiBatteryLeftActivity target;

  @UiThread
  public XLWifiBatteryLeftActivity_ViewBinding(XLWifiBatteryLeftActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XLWifiBatteryLeftActivity_ViewBinding(XLWifiBatteryLeftActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    // rl_title_bar must be a RelativeLayout, because the activity casts its layout params to
    // RelativeLayout.LayoutParams to add the status-bar margin.
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title_bar, "field 'rlTitle'", RelativeLayout.class);
    target.tvCurrentPower = Utils.findRequiredViewAsType(source, R.id.tv_current_power, "field 'tvCurrentPower'", TextView.class);
    target.tvCurrentVoltage = Utils.findRequiredViewAsType(source, R.id.tv_current_voltage, "field 'tvCurrentVoltage'", TextView.class);
    target.tvCurrent = Utils.findRequiredViewAsType(source, R.id.tv_current, "field 'tvCurrent'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    // The expandable list and the empty-state layout on the next line are the two views whose
    // contents and visibility the activity's handler switches.
    target.evInfo = Utils.findRequiredViewAsType(source, R.id.ev_info, "field 'evInfo'", ExpandableListView.class);
    target.llNotData = Utils.findRequiredViewAsType(source, R.id.ll_not_data, "field 'llNotData'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    XLWifiBatteryLeftActivity target = this.target;
    // A second unbind() throws here because the target was already dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.rlTitle = null;
    target.tvCurrentPower = null;
    target.tvCurrentVoltage = null;
    target.tvCurrent = null;
    target.tvAmount = null;
    target.evInfo = null;
    target.llNotData = null;
  }
}
