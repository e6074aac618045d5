/*
 * Butter Knife binding for ProblemFeedbackActivity. The constructor looks up each bound view by id
 * under a root view and stores it in the activity's package-private fields, and unbind nulls those
 * fields again. The one-argument form uses the window's decor view as the root, so it needs the
 * content view to be set already. findRequiredViewAsType fails when an id is missing or the view
 * has a different type.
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

public class ProblemFeedbackActivity_ViewBinding implements Unbinder {
  private ProblemFeedbackActivity target;

  @UiThread
  public ProblemFeedbackActivity_ViewBinding(ProblemFeedbackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProblemFeedbackActivity_ViewBinding(ProblemFeedbackActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.iv_right_img, "field 'ivAdd'", ImageView.class);
    target.prvMsg = Utils.findRequiredViewAsType(source, R.id.prv_msg, "field 'prvMsg'", PullToRefreshSwipeRecyclerView.class);
    target.llNotData = Utils.findRequiredViewAsType(source, R.id.ll_not_data, "field 'llNotData'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProblemFeedbackActivity target = this.target;
    // A second unbind on the same instance throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.ivRight = null;
    target.ivAdd = null;
    target.prvMsg = null;
    target.llNotData = null;
  }
}
