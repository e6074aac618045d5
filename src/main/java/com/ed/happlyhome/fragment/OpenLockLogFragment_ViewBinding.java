/*
 * Looks up the pull-to-refresh list and the empty-state text in a fragment's inflated view and
 * stores them in that fragment's fields; unbind later nulls those fields and drops the fragment
 * reference.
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

public class OpenLockLogFragment_ViewBinding implements Unbinder {
  private OpenLockLogFragment target;

  @UiThread
  public OpenLockLogFragment_ViewBinding(OpenLockLogFragment target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name if the id is missing or the view has another
    // type.
    target.prvMsg = Utils.findRequiredViewAsType(source, R.id.prv_msg, "field 'prvMsg'", PullToRefreshSwipeRecyclerView.class);
    target.tvNotData = Utils.findRequiredViewAsType(source, R.id.tv_not_notice, "field 'tvNotData'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenLockLogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.prvMsg = null;
    target.tvNotData = null;
  }
}
