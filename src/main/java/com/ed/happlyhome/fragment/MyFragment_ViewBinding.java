/*
 * Connects MyFragment's nine view fields, from the avatar image to the address row, to views in an
 * inflated layout. The constructor fetches each by id with Butter Knife's findRequiredViewAsType,
 * which throws if a view is missing or has another type. unbind sets every field and the stored
 * target to null so the fragment no longer holds its views.
 */
package com.ed.happlyhome.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;
import com.widgetlibrary.imageView.CircleImageView;

public class MyFragment_ViewBinding implements Unbinder {
  private MyFragment target;

  @UiThread
  public MyFragment_ViewBinding(MyFragment target, View source) {
    // The target is kept only so unbind can later clear the same fragment's fields.
    this.target = target;

    target.civImg = Utils.findRequiredViewAsType(source, R.id.civ_img, "field 'civImg'", CircleImageView.class);
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.rlAbout = Utils.findRequiredViewAsType(source, R.id.rl_about, "field 'rlAbout'", RelativeLayout.class);
    target.rlNotice = Utils.findRequiredViewAsType(source, R.id.rl_notice, "field 'rlNotice'", RelativeLayout.class);
    target.rlAuthorization = Utils.findRequiredViewAsType(source, R.id.rl_authorization, "field 'rlAuthorization'", RelativeLayout.class);
    target.rlShare = Utils.findRequiredViewAsType(source, R.id.rl_share, "field 'rlShare'", RelativeLayout.class);
    target.rlOrders = Utils.findRequiredViewAsType(source, R.id.rl_orders, "field 'rlOrders'", RelativeLayout.class);
    target.rlAddr = Utils.findRequiredViewAsType(source, R.id.rl_addr, "field 'rlAddr'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFragment target = this.target;
    // Calling unbind twice throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.civImg = null;
    target.tvNickname = null;
    target.tvPhone = null;
    target.rlAbout = null;
    target.rlNotice = null;
    target.rlAuthorization = null;
    target.rlShare = null;
    target.rlOrders = null;
    target.rlAddr = null;
  }
}
