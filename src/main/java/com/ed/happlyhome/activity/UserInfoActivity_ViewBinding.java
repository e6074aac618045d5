/*
 * Binds the user-info screen's views to the fields of a UserInfoActivity and clears them again.
 * Each constructor looks up every view by its resource id and stores it in the matching field on
 * the target. unbind() then nulls those same fields and drops the target, so each binding object
 * can be unbound only once.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;
import com.widgetlibrary.imageView.CircleImageView;
import com.widgetlibrary.radioButton.NavigationRadioButton;

public class UserInfoActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind(); null afterwards, which is how a second unbind() is
   * detected.
   */
  private UserInfoActivity target;

  @UiThread
  public UserInfoActivity_ViewBinding(UserInfoActivity target) {
    // Uses the window's decor view as the search root, so every id is looked up across the whole
    // window hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserInfoActivity_ViewBinding(UserInfoActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // quoted field name only feeds that error message.
    target.civImg = Utils.findRequiredViewAsType(source, R.id.civ_img, "field 'civImg'", CircleImageView.class);
    target.rlNickname = Utils.findRequiredViewAsType(source, R.id.rl_nickname, "field 'rlNickname'", RelativeLayout.class);
    target.rlSex = Utils.findRequiredViewAsType(source, R.id.rl_sex, "field 'rlSex'", RelativeLayout.class);
    target.rlBirthday = Utils.findRequiredViewAsType(source, R.id.rl_birthday, "field 'rlBirthday'", RelativeLayout.class);
    target.rlUpdatePwd = Utils.findRequiredViewAsType(source, R.id.rl_update_pwd, "field 'rlUpdatePwd'", RelativeLayout.class);
    target.btnExitLogin = Utils.findRequiredViewAsType(source, R.id.btn_exit_login, "field 'btnExitLogin'", Button.class);
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    target.tvBirthday = Utils.findRequiredViewAsType(source, R.id.tv_birthday, "field 'tvBirthday'", TextView.class);
    target.rgGroup = Utils.findRequiredViewAsType(source, R.id.rg_group, "field 'rgGroup'", RadioGroup.class);
    target.rbMan = Utils.findRequiredViewAsType(source, R.id.rb_man, "field 'rbMan'", NavigationRadioButton.class);
    target.rbWomen = Utils.findRequiredViewAsType(source, R.id.rb_women, "field 'rbWomen'", NavigationRadioButton.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInfoActivity target = this.target;
    // A repeated unbind() fails here instead of silently touching an activity that was already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped first and the local copy is used to null each field, so
    // neither object keeps the other's views alive.
    this.target = null;

    target.civImg = null;
    target.rlNickname = null;
    target.rlSex = null;
    target.rlBirthday = null;
    target.rlUpdatePwd = null;
    target.btnExitLogin = null;
    target.tvNickname = null;
    target.tvBirthday = null;
    target.rgGroup = null;
    target.rbMan = null;
    target.rbWomen = null;
    target.rlTitle = null;
    target.ivBack = null;
  }
}
