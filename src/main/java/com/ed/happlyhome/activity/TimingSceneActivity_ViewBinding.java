/*
 * Assigns the views of a TimingSceneActivity's layout to the activity's fields, and clears them
 * again on unbind. Each typed lookup fails when a view is missing or has the wrong type. The
 * one-argument constructor searches the window's decor view, so it must run after the content view
 * is set.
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

public class TimingSceneActivity_ViewBinding implements Unbinder {
  private TimingSceneActivity target;

  @UiThread
  public TimingSceneActivity_ViewBinding(TimingSceneActivity target) {
    // Delegates with the decor view as the root. Views anywhere in the window, including the title
    // bar ids, can be found from there.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TimingSceneActivity_ViewBinding(TimingSceneActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    // Bound as a TextView even though it sits next to image fields. Whatever sits at iv_right must
    // be a TextView, or the type check fails.
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
    target.ivAddScene = Utils.findRequiredViewAsType(source, R.id.iv_add_scene, "field 'ivAddScene'", ImageView.class);
    target.tvSceneName = Utils.findRequiredViewAsType(source, R.id.tv_scene_name, "field 'tvSceneName'", TextView.class);
    target.ivCScene = Utils.findRequiredViewAsType(source, R.id.iv_c_scene, "field 'ivCScene'", ImageView.class);
    target.ivEScene = Utils.findRequiredViewAsType(source, R.id.iv_e_scene, "field 'ivEScene'", ImageView.class);
    // The field is typed as the widget library's PullToRefreshSwipeRecyclerView. A plain
    // RecyclerView at prv_e_msg would fail this check.
    target.prvEMsg = Utils.findRequiredViewAsType(source, R.id.prv_e_msg, "field 'prvEMsg'", PullToRefreshSwipeRecyclerView.class);
    target.llCondition = Utils.findRequiredViewAsType(source, R.id.ll_condition, "field 'llCondition'", LinearLayout.class);
    target.rlCalendar = Utils.findRequiredViewAsType(source, R.id.rl_calendar, "field 'rlCalendar'", RelativeLayout.class);
    target.tvCalendar = Utils.findRequiredViewAsType(source, R.id.tv_calendar, "field 'tvCalendar'", TextView.class);
    target.ivTiming = Utils.findRequiredViewAsType(source, R.id.iv_timing_bg, "field 'ivTiming'", ImageView.class);
    target.ivExecTask = Utils.findRequiredViewAsType(source, R.id.iv_exec_task, "field 'ivExecTask'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimingSceneActivity target = this.target;
    // The null target is the sign that unbind already ran. Nulling the field before clearing the
    // views makes any repeat call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the references to views, so they can be released with the window.
    target.ivBack = null;
    target.tvTitle = null;
    target.ivRight = null;
    target.ivAddScene = null;
    target.tvSceneName = null;
    target.ivCScene = null;
    target.ivEScene = null;
    target.prvEMsg = null;
    target.llCondition = null;
    target.rlCalendar = null;
    target.tvCalendar = null;
    target.ivTiming = null;
    target.ivExecTask = null;
  }
}
