/*
 * Binds each @BindView field of RoomManagerActivity by looking up its id under a root view, and
 * nulls those fields again on unbind.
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

public class RoomManagerActivity_ViewBinding implements Unbinder {
  private RoomManagerActivity target;

  @UiThread
  public RoomManagerActivity_ViewBinding(RoomManagerActivity target) {
    // With no root given, the search starts from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RoomManagerActivity_ViewBinding(RoomManagerActivity target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is missing or has the wrong type; the quoted text
    // names the field in that error.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
    // vLine is declared as a plain View, so no type cast is needed.
    target.vLine = Utils.findRequiredView(source, R.id.v_title_line, "field 'vLine'");
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.prvMsg = Utils.findRequiredViewAsType(source, R.id.prv_msg, "field 'prvMsg'", PullToRefreshSwipeRecyclerView.class);
    target.llNotData = Utils.findRequiredViewAsType(source, R.id.ll_not_data, "field 'llNotData'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoomManagerActivity target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.ivRight = null;
    target.vLine = null;
    target.rlTitle = null;
    target.prvMsg = null;
    target.llNotData = null;
  }
}
