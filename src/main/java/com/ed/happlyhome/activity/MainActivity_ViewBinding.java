/*
 * Binds MainActivity's annotated view fields to the views with matching ids and later clears them.
 * The one-argument constructor searches the window's decor view, and the two-argument one searches
 * the given view. Every lookup is required: a missing view, or one of the wrong type, throws with
 * the field name in the message. unbind nulls the target and every bound field. A second call
 * throws IllegalStateException because the target is already null.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;
import com.widgetlibrary.imageView.CircleImageView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a repeated unbind is detected.
   */
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // The description string names the field, so a failed lookup reports which field could not be
    // bound.
    target.rgroup = Utils.findRequiredViewAsType(source, R.id.rg_group, "field 'rgroup'", RadioGroup.class);
    target.dLayout = Utils.findRequiredViewAsType(source, R.id.main_drawer_layout, "field 'dLayout'", DrawerLayout.class);
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
    target.tvExit = Utils.findRequiredViewAsType(source, R.id.tv_exit, "field 'tvExit'", TextView.class);
    target.tvSet = Utils.findRequiredViewAsType(source, R.id.tv_set, "field 'tvSet'", TextView.class);
    target.civImg = Utils.findRequiredViewAsType(source, R.id.civ_img, "field 'civImg'", CircleImageView.class);
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.rlNotice = Utils.findRequiredViewAsType(source, R.id.rl_notice, "field 'rlNotice'", RelativeLayout.class);
    target.rlAuthorization = Utils.findRequiredViewAsType(source, R.id.rl_authorization, "field 'rlAuthorization'", RelativeLayout.class);
    target.rlShare = Utils.findRequiredViewAsType(source, R.id.rl_share, "field 'rlShare'", RelativeLayout.class);
    target.rlOrders = Utils.findRequiredViewAsType(source, R.id.rl_orders, "field 'rlOrders'", RelativeLayout.class);
    target.rlAddr = Utils.findRequiredViewAsType(source, R.id.rl_addr, "field 'rlAddr'", RelativeLayout.class);
    target.imgProtruding = Utils.findRequiredViewAsType(source, R.id.img_protruding, "field 'imgProtruding'", ImageView.class);
    target.rbShop = Utils.findRequiredViewAsType(source, R.id.rb_shop, "field 'rbShop'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the fields, so a later unbind fails at the null check
    // above.
    this.target = null;

    target.rgroup = null;
    target.dLayout = null;
    target.rlContent = null;
    target.tvExit = null;
    target.tvSet = null;
    target.civImg = null;
    target.tvNickname = null;
    target.tvPhone = null;
    target.rlNotice = null;
    target.rlAuthorization = null;
    target.rlShare = null;
    target.rlOrders = null;
    target.rlAddr = null;
    target.imgProtruding = null;
    target.rbShop = null;
  }
}
