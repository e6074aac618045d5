/*
 * Looks up each view of the gateway info screen by resource id and stores it in the matching field
 * of a GatewayInfoActivity. Calling unbind clears those fields again. One instance serves one
 * activity: the constructor fills the fields, and unbind may follow at most once.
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
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

public class GatewayInfoActivity_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can reach the same activity; it is null once the bindings are cleared.
   */
  private GatewayInfoActivity target;

  @UiThread
  public GatewayInfoActivity_ViewBinding(GatewayInfoActivity target) {
    // The decor view is the root of the activity's whole window, so a search from it reaches every
    // view inflated from the content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GatewayInfoActivity_ViewBinding(GatewayInfoActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view is not of the given class.
    // The message names the field, so a layout that drops one of these ids fails as soon as it is
    // bound.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    // Bound as a TextView, so the layout view with this id must be a TextView or a subclass.
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
    target.ivRightImg = Utils.findRequiredViewAsType(source, R.id.iv_right_img, "field 'ivRightImg'", ImageView.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    // This field is a plain View, so no class check is needed.
    target.vLine = Utils.findRequiredView(source, R.id.v_title_line, "field 'vLine'");
    target.tvGv = Utils.findRequiredViewAsType(source, R.id.tv_gv, "field 'tvGv'", TextView.class);
    target.tvSnid = Utils.findRequiredViewAsType(source, R.id.tv_snid, "field 'tvSnid'", TextView.class);
    target.prvMsgDevice = Utils.findRequiredViewAsType(source, R.id.prv_msg_device, "field 'prvMsgDevice'", PullToRefreshSwipeRecyclerView.class);
    target.tvDeciceTotal = Utils.findRequiredViewAsType(source, R.id.tv_decice_total, "field 'tvDeciceTotal'", TextView.class);
    target.tvTimeTotal = Utils.findRequiredViewAsType(source, R.id.tv_time_total, "field 'tvTimeTotal'", TextView.class);
    target.tvScenaTotal = Utils.findRequiredViewAsType(source, R.id.tv_scena_total, "field 'tvScenaTotal'", TextView.class);
    target.tvAllowNet = Utils.findRequiredViewAsType(source, R.id.tv_allow_net, "field 'tvAllowNet'", TextView.class);
    target.tvFactoryReset = Utils.findRequiredViewAsType(source, R.id.tv_factory_reset, "field 'tvFactoryReset'", TextView.class);
    target.llNotData = Utils.findRequiredViewAsType(source, R.id.ll_not_data, "field 'llNotData'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GatewayInfoActivity target = this.target;
    // A second unbind call lands here, because the first call already nulled the reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the reference and then every field lets the views be collected while the activity
    // object itself stays alive.
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.ivRight = null;
    target.ivRightImg = null;
    target.rlTitle = null;
    target.vLine = null;
    target.tvGv = null;
    target.tvSnid = null;
    target.prvMsgDevice = null;
    target.tvDeciceTotal = null;
    target.tvTimeTotal = null;
    target.tvScenaTotal = null;
    target.tvAllowNet = null;
    target.tvFactoryReset = null;
    target.llNotData = null;
  }
}
