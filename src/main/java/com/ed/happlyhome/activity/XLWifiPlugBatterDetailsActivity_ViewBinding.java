/*
 * Binds the eight views of the monthly energy detail screen to an XLWifiPlugBatterDetailsActivity
 * and releases them again. The constructors resolve every id under a root view, which is the
 * window's decor view unless another view is passed in. unbind() then nulls those same fields and
 * drops the target, and a second call throws.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;

public class XLWifiPlugBatterDetailsActivity_ViewBinding implements Unbinder {
  private XLWifiPlugBatterDetailsActivity target;

  @UiThread
  public XLWifiPlugBatterDetailsActivity_ViewBinding(XLWifiPlugBatterDetailsActivity target) {
    // Delegates to the two-argument constructor, with the whole window as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XLWifiPlugBatterDetailsActivity_ViewBinding(XLWifiPlugBatterDetailsActivity target,
      View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    // iv_right is resolved as a TextView, so the layout must declare it as one or the lookup
    // throws.
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
    target.ivRightImg = Utils.findRequiredViewAsType(source, R.id.iv_right_img, "field 'ivRightImg'", ImageView.class);
    // findRequiredView does no type check, because the field is a plain View.
    target.vLine = Utils.findRequiredView(source, R.id.v_title_line, "field 'vLine'");
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.rvLog = Utils.findRequiredViewAsType(source, R.id.rv_log, "field 'rvLog'", RecyclerView.class);
    target.llNotData = Utils.findRequiredViewAsType(source, R.id.ll_not_data, "field 'llNotData'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    XLWifiPlugBatterDetailsActivity target = this.target;
    // Detects a repeated unbind() by the already cleared target and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field keeps the activity from holding on to its views after it is unbound.
    target.ivBack = null;
    target.tvTitle = null;
    target.ivRight = null;
    target.ivRightImg = null;
    target.vLine = null;
    target.rlTitle = null;
    target.rvLog = null;
    target.llNotData = null;
  }
}
