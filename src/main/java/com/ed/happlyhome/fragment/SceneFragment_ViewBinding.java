/*
 * Finds the scene screen's views (the swipe list, its container, the add prompt and icon, and the
 * scene-type radio group with its three buttons) in the inflated view and stores them in the
 * fragment's fields. unbind nulls those fields and drops the fragment, so the fragment holds no
 * views afterwards.
 */
package com.ed.happlyhome.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;
import com.widgetlibrary.textView.DrawableCenterTextView;

public class SceneFragment_ViewBinding implements Unbinder {
  private SceneFragment target;

  @UiThread
  public SceneFragment_ViewBinding(SceneFragment target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name if the id is missing or the view is not of the
    // requested class.
    target.prvMsg = Utils.findRequiredViewAsType(source, R.id.prv_msg, "field 'prvMsg'", PullToRefreshSwipeRecyclerView.class);
    target.rlScene = Utils.findRequiredViewAsType(source, R.id.rl_scene, "field 'rlScene'", RelativeLayout.class);
    target.tvAddScene = Utils.findRequiredViewAsType(source, R.id.tv_add_scene, "field 'tvAddScene'", DrawableCenterTextView.class);
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    target.rgGroup = Utils.findRequiredViewAsType(source, R.id.rg_group, "field 'rgGroup'", RadioGroup.class);
    target.rbManual = Utils.findRequiredViewAsType(source, R.id.rb_manual, "field 'rbManual'", RadioButton.class);
    target.rbTrigger = Utils.findRequiredViewAsType(source, R.id.rb_trigger, "field 'rbTrigger'", RadioButton.class);
    target.rbTiming = Utils.findRequiredViewAsType(source, R.id.rb_timing, "field 'rbTiming'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SceneFragment target = this.target;
    // Clearing target first makes a second unbind call throw instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.prvMsg = null;
    target.rlScene = null;
    target.tvAddScene = null;
    target.ivAdd = null;
    target.rgGroup = null;
    target.rbManual = null;
    target.rbTrigger = null;
    target.rbTiming = null;
  }
}
