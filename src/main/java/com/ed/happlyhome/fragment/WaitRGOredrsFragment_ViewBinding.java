/*
 * Looks up the two views the RG orders fragment needs in its inflated layout, assigns them to its
 * fields and later clears them. The constructor fails if either view is missing or of the wrong
 * type, and unbind may run only once per binding.
 */
package com.ed.happlyhome.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

public class WaitRGOredrsFragment_ViewBinding implements Unbinder {
  private WaitRGOredrsFragment target;

  @UiThread
  public WaitRGOredrsFragment_ViewBinding(WaitRGOredrsFragment target, View source) {
    this.target = target;

    target.prvMsg = Utils.findRequiredViewAsType(source, R.id.prv_msg, "field 'prvMsg'", PullToRefreshSwipeRecyclerView.class);
    target.llNotData = Utils.findRequiredViewAsType(source, R.id.ll_not_data, "field 'llNotData'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WaitRGOredrsFragment target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.prvMsg = null;
    target.llNotData = null;
  }
}
