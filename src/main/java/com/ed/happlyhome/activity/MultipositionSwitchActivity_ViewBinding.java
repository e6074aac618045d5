/*
 * Connects MultipositionSwitchActivity's annotated view fields to the views found by id, and
 * clears them again. The one-argument constructor searches the activity's window decor view, while
 * the two-argument constructor searches any root it is given. Each lookup requires the view to
 * exist and, where a class is given, to be of that class. unbind drops the target first, so a
 * second call throws IllegalStateException, and then nulls every bound field.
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
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

public class MultipositionSwitchActivity_ViewBinding implements Unbinder {
  private MultipositionSwitchActivity target;

  @UiThread
  public MultipositionSwitchActivity_ViewBinding(MultipositionSwitchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MultipositionSwitchActivity_ViewBinding(MultipositionSwitchActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
    target.ivRightImg = Utils.findRequiredViewAsType(source, R.id.iv_right_img, "field 'ivRightImg'", ImageView.class);
    // vLine is bound as a plain View, so no type check applies.
    target.vLine = Utils.findRequiredView(source, R.id.v_title_line, "field 'vLine'");
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.prvMsg = Utils.findRequiredViewAsType(source, R.id.prv_msg, "field 'prvMsg'", PullToRefreshSwipeRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MultipositionSwitchActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.ivRight = null;
    target.ivRightImg = null;
    target.vLine = null;
    target.rlTitle = null;
    target.prvMsg = null;
  }
}
