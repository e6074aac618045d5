/*
 * Finds the nine views of the infrared device list screen by resource id and stores each in its
 * field on an InfraredActivity. Calling unbind sets those fields back to null. The constructor
 * must run first, and unbind works only once.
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

public class InfraredActivity_ViewBinding implements Unbinder {
  private InfraredActivity target;

  @UiThread
  public InfraredActivity_ViewBinding(InfraredActivity target) {
    // Searching from the window's decor view reaches every view of the activity's content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InfraredActivity_ViewBinding(InfraredActivity target, View source) {
    this.target = target;

    // A missing id or a view of another class throws at once, with a message naming the field.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    // The view with this id must be a TextView, the field's declared type.
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
    target.ivRightImg = Utils.findRequiredViewAsType(source, R.id.iv_right_img, "field 'ivRightImg'", ImageView.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.vLine = Utils.findRequiredView(source, R.id.v_title_line, "field 'vLine'");
    target.llAddInfrareDev = Utils.findRequiredViewAsType(source, R.id.ll_add_infrare_dev, "field 'llAddInfrareDev'", LinearLayout.class);
    // The list container must be a PullToRefreshSwipeRecyclerView, the field's declared type.
    target.prvData = Utils.findRequiredViewAsType(source, R.id.prv_data, "field 'prvData'", PullToRefreshSwipeRecyclerView.class);
    target.llNotData = Utils.findRequiredViewAsType(source, R.id.ll_not_data, "field 'llNotData'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InfraredActivity target = this.target;
    // This is reached on a second call, since the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field releases the views while the activity object may still be referenced.
    target.ivBack = null;
    target.tvTitle = null;
    target.ivRight = null;
    target.ivRightImg = null;
    target.rlTitle = null;
    target.vLine = null;
    target.llAddInfrareDev = null;
    target.prvData = null;
    target.llNotData = null;
  }
}
