/*
 * Binds the five SwitchInfoActivity views to its fields by resource id, and clears them again on
 * unbind. The one-argument constructor searches the activity's decor view; the second constructor
 * accepts any root view.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;

public class SwitchInfoActivity_ViewBinding implements Unbinder {
  private SwitchInfoActivity target;

  @UiThread
  public SwitchInfoActivity_ViewBinding(SwitchInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SwitchInfoActivity_ViewBinding(SwitchInfoActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and names
    // the field in the message.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    target.tvFrom = Utils.findRequiredViewAsType(source, R.id.tv_from, "field 'tvFrom'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", RelativeLayout.class);
    target.rvSwitch = Utils.findRequiredViewAsType(source, R.id.rv_switch, "field 'rvSwitch'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SwitchInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind call throw instead of running twice.
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.tvFrom = null;
    target.title = null;
    target.rvSwitch = null;
  }
}
