/*
 * Binds LoginActivity's view fields to the views with matching ids. The one-argument constructor
 * searches the activity's decor view; the two-argument one searches any given root. Each lookup
 * fails with an exception naming the field if the view is absent or of another type. unbind()
 * nulls every field and the stored target, so a second call throws IllegalStateException.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Delegates with the window's decor view as the search root, so the activity's content view
    // must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // The string argument only labels the field in the exception message when the lookup fails.
    target.rlAccount = Utils.findRequiredViewAsType(source, R.id.rl_account, "field 'rlAccount'", RelativeLayout.class);
    target.rlPwd = Utils.findRequiredViewAsType(source, R.id.rl_pwd, "field 'rlPwd'", RelativeLayout.class);
    target.rlOther = Utils.findRequiredViewAsType(source, R.id.rl_other, "field 'rlOther'", RelativeLayout.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", Button.class);
    target.tvRegister = Utils.findRequiredViewAsType(source, R.id.tv_register, "field 'tvRegister'", TextView.class);
    target.tvForgotPwd = Utils.findRequiredViewAsType(source, R.id.tv_forgot_pwd, "field 'tvForgotPwd'", TextView.class);
    target.rlLogin = Utils.findRequiredViewAsType(source, R.id.rl_login, "field 'rlLogin'", RelativeLayout.class);
    target.edPwd = Utils.findRequiredViewAsType(source, R.id.ed_pwd, "field 'edPwd'", EditText.class);
    target.edAccount = Utils.findRequiredViewAsType(source, R.id.ed_account, "field 'edAccount'", EditText.class);
    // The two divider lines are plain View fields, so they are fetched without a type check.
    target.vLine1 = Utils.findRequiredView(source, R.id.v_line_1, "field 'vLine1'");
    target.vLine2 = Utils.findRequiredView(source, R.id.v_line_2, "field 'vLine2'");
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
    target.tbHiddePwd = Utils.findRequiredViewAsType(source, R.id.tb_hidde_pwd, "field 'tbHiddePwd'", ToggleButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Clearing target first makes unbind one-shot; a repeat call hits this check instead of
    // nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlAccount = null;
    target.rlPwd = null;
    target.rlOther = null;
    target.btnLogin = null;
    target.tvRegister = null;
    target.tvForgotPwd = null;
    target.rlLogin = null;
    target.edPwd = null;
    target.edAccount = null;
    target.vLine1 = null;
    target.vLine2 = null;
    target.ivLogo = null;
    target.tbHiddePwd = null;
  }
}
