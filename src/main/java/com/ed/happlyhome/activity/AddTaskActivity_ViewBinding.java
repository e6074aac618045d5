/*
 * Connects the view fields of AddTaskActivity to views in its layout and clears them again on
 * unbind. The constructor looks each field up by id under the source view and stops with an error
 * if a view is missing or has the wrong type. unbind nulls every field once, and a second call
 * throws.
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
import com.widgetlibrary.pulltorefresh.library.PullToRefreshExpandableListView;

public class AddTaskActivity_ViewBinding implements Unbinder {
  private AddTaskActivity target;

  @UiThread
  public AddTaskActivity_ViewBinding(AddTaskActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set or
    // the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddTaskActivity_ViewBinding(AddTaskActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    // The iv_right view is bound as a TextView, so the layout must declare it as one.
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
    target.llNotData = Utils.findRequiredViewAsType(source, R.id.ll_not_data, "field 'llNotData'", LinearLayout.class);
    target.pelShow = Utils.findRequiredViewAsType(source, R.id.pel_show, "field 'pelShow'", PullToRefreshExpandableListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddTaskActivity target = this.target;
    // target is nulled before the fields, so any later call sees null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.ivRight = null;
    target.llNotData = null;
    target.pelShow = null;
  }
}
