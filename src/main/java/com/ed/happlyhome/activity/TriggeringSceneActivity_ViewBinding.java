/*
 * Binds the views of TriggeringSceneActivity's layout into the activity's fields, and clears them
 * again. A constructor resolves each of twelve view ids under a root view, checks the view's type,
 * and assigns it to the matching field on the target. unbind is the paired teardown: it nulls
 * those fields and drops the reference to the activity. It can run only once per binding.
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

/**
 * Holds the bound activity until unbind; a null target marks a binding that has already been
 * cleared.
 */
public class TriggeringSceneActivity_ViewBinding implements Unbinder {
  private TriggeringSceneActivity target;

  @UiThread
  public TriggeringSceneActivity_ViewBinding(TriggeringSceneActivity target) {
    // Passes the window's decor view as the search root, so every view in the activity's hierarchy
    // can be found by id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TriggeringSceneActivity_ViewBinding(TriggeringSceneActivity target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is absent or the view has another type; the quoted field
    // name labels that error.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
    target.ivAddScene = Utils.findRequiredViewAsType(source, R.id.iv_add_scene, "field 'ivAddScene'", ImageView.class);
    target.tvSceneName = Utils.findRequiredViewAsType(source, R.id.tv_scene_name, "field 'tvSceneName'", TextView.class);
    target.ivCScene = Utils.findRequiredViewAsType(source, R.id.iv_c_scene, "field 'ivCScene'", ImageView.class);
    target.ivEScene = Utils.findRequiredViewAsType(source, R.id.iv_e_scene, "field 'ivEScene'", ImageView.class);
    target.prvCMsg = Utils.findRequiredViewAsType(source, R.id.prv_c_msg, "field 'prvCMsg'", PullToRefreshSwipeRecyclerView.class);
    target.prvEMsg = Utils.findRequiredViewAsType(source, R.id.prv_e_msg, "field 'prvEMsg'", PullToRefreshSwipeRecyclerView.class);
    target.llCondition = Utils.findRequiredViewAsType(source, R.id.ll_condition, "field 'llCondition'", LinearLayout.class);
    target.llConditionNdata = Utils.findRequiredViewAsType(source, R.id.ll_condition_not_data, "field 'llConditionNdata'", LinearLayout.class);
    target.llExecuteNdata = Utils.findRequiredViewAsType(source, R.id.ll_execute_not_data, "field 'llExecuteNdata'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TriggeringSceneActivity target = this.target;
    // A second unbind call lands here, because the first call nulls the stored target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so a repeat call fails fast instead of
    // working on a released activity.
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.ivRight = null;
    target.ivAddScene = null;
    target.tvSceneName = null;
    target.ivCScene = null;
    target.ivEScene = null;
    target.prvCMsg = null;
    target.prvEMsg = null;
    target.llCondition = null;
    target.llConditionNdata = null;
    target.llExecuteNdata = null;
  }
}
