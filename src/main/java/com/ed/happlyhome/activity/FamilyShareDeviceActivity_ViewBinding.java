/*
 * Binds the share-device screen's title-bar views, message list and empty-state layout into fields
 * of FamilyShareDeviceActivity, and clears them again. Both constructors set the same fields;
 * unbind must then run exactly once, after which those fields are null.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

public class FamilyShareDeviceActivity_ViewBinding implements Unbinder {
  private FamilyShareDeviceActivity target;

  @UiThread
  public FamilyShareDeviceActivity_ViewBinding(FamilyShareDeviceActivity target) {
    // Uses the whole window's decor view as the lookup root, so the activity's layout must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FamilyShareDeviceActivity_ViewBinding(FamilyShareDeviceActivity target, View source) {
    this.target = target;

    // Each lookup fails if the id is absent under source; the quoted text names the field in that
    // error.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
    target.prvMsg = Utils.findRequiredViewAsType(source, R.id.prv_msg, "field 'prvMsg'", PullToRefreshSwipeRecyclerView.class);
    target.llNotData = Utils.findRequiredViewAsType(source, R.id.ll_not_data, "field 'llNotData'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FamilyShareDeviceActivity target = this.target;
    // A second unbind fails here rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.ivRight = null;
    target.prvMsg = null;
    target.llNotData = null;
  }
}
