/*
 * Butter Knife binder that fills LockUserManagerActivity's title bar views and pull-to-refresh
 * list from the layout, and nulls them again on unbind.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

public class LockUserManagerActivity_ViewBinding implements Unbinder {
    private LockUserManagerActivity target;

    @UiThread
    public LockUserManagerActivity_ViewBinding(LockUserManagerActivity target) {
        // Searches the activity's decor view, so the layout must be set before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LockUserManagerActivity_ViewBinding(LockUserManagerActivity target, View source) {
        this.target = target;

        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
        target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
        // Throws if prv_msg is missing or is not a PullToRefreshSwipeRecyclerView.
        target.prvMsg = Utils.findRequiredViewAsType(source, R.id.prv_msg, "field 'prvMsg'", PullToRefreshSwipeRecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        LockUserManagerActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.tvTitle = null;
        target.ivRight = null;
        target.prvMsg = null;
    }
}
