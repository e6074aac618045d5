/*
 * Connects AlarmLogFragment's two view fields to views in its inflated layout and clears them
 * again. The constructor looks up prv_msg and tv_not_notice in source, and each lookup requires
 * the view to exist with the expected type. unbind nulls both fields and can succeed only once,
 * because a second call throws IllegalStateException.
 */
package com.ed.happlyhome.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

public class AlarmLogFragment_ViewBinding implements Unbinder {
  private AlarmLogFragment target;

  @UiThread
  public AlarmLogFragment_ViewBinding(AlarmLogFragment target, View source) {
    this.target = target;

    target.prvMsg = Utils.findRequiredViewAsType(source, R.id.prv_msg, "field 'prvMsg'", PullToRefreshSwipeRecyclerView.class);
    target.tvNotData = Utils.findRequiredViewAsType(source, R.id.tv_not_notice, "field 'tvNotData'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlarmLogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.prvMsg = null;
    target.tvNotData = null;
  }
}
