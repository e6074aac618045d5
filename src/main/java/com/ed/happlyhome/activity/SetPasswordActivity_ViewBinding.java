/*
 * Connects SetPasswordActivity's annotated view fields to the views in its layout and releases
 * them again. The constructors look up each id under a root view and assign the result with the
 * field's declared type; Utils.findRequiredViewAsType fails when an id is missing or has a
 * different type. unbind sets every field and the stored target to null, so calling it a second
 * time throws IllegalStateException.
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

public class SetPasswordActivity_ViewBinding implements Unbinder {
  private SetPasswordActivity target;

  @UiThread
  public SetPasswordActivity_ViewBinding(SetPasswordActivity target) {
    // The one-argument form searches the whole window from its decor view, so every bound view
    // must already exist, which means setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetPasswordActivity_ViewBinding(SetPasswordActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    target.rlOriginalPwd = Utils.findRequiredViewAsType(source, R.id.rl_original_pwd, "field 'rlOriginalPwd'", RelativeLayout.class);
    target.btnCommit = Utils.findRequiredViewAsType(source, R.id.btn_commit, "field 'btnCommit'", Button.class);
    target.edOldPwd = Utils.findRequiredViewAsType(source, R.id.ed_old_pwd, "field 'edOldPwd'", EditText.class);
    target.edNewPwd = Utils.findRequiredViewAsType(source, R.id.ed_new_pwd, "field 'edNewPwd'", EditText.class);
    target.edCommitPwd = Utils.findRequiredViewAsType(source, R.id.ed_commit_pwd, "field 'edCommitPwd'", EditText.class);
    // vLine is declared as a plain View, so it is bound without a type check.
    target.vLine = Utils.findRequiredView(source, R.id.v_line, "field 'vLine'");
    target.tbOldPwd = Utils.findRequiredViewAsType(source, R.id.tb_old_pwd, "field 'tbOldPwd'", ToggleButton.class);
    target.tbNewPwd = Utils.findRequiredViewAsType(source, R.id.tb_new_pwd, "field 'tbNewPwd'", ToggleButton.class);
    target.tbCommitPwd = Utils.findRequiredViewAsType(source, R.id.tb_commit_pwd, "field 'tbCommitPwd'", ToggleButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetPasswordActivity target = this.target;
    // A cleared target means unbind has already run; throwing here prevents a second release.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.rlOriginalPwd = null;
    target.btnCommit = null;
    target.edOldPwd = null;
    target.edNewPwd = null;
    target.edCommitPwd = null;
    target.vLine = null;
    target.tbOldPwd = null;
    target.tbNewPwd = null;
    target.tbCommitPwd = null;
  }
}
