/*
 * Connects AddFamilyMemberActivity's view fields to its layout and releases them afterwards. The
 * constructors find each required view by id under a root view and assign it to the activity's
 * field. The one-argument form takes the window's decor view as the root, so the content view must
 * already be set. unbind nulls every field and throws if it is called again.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;

public class AddFamilyMemberActivity_ViewBinding implements Unbinder {
  private AddFamilyMemberActivity target;

  @UiThread
  public AddFamilyMemberActivity_ViewBinding(AddFamilyMemberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddFamilyMemberActivity_ViewBinding(AddFamilyMemberActivity target, View source) {
    this.target = target;

    // Each view must exist with this id and type; if it does not, the quoted field name appears in
    // the error message.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
    target.btnAdd = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'btnAdd'", Button.class);
    target.edRelation = Utils.findRequiredViewAsType(source, R.id.ed_relation, "field 'edRelation'", EditText.class);
    target.edAccount = Utils.findRequiredViewAsType(source, R.id.ed_account, "field 'edAccount'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddFamilyMemberActivity target = this.target;
    // Calling unbind twice throws, since the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's view fields are null, and any code that still uses them will
    // fail.
    target.ivBack = null;
    target.tvTitle = null;
    target.ivRight = null;
    target.btnAdd = null;
    target.edRelation = null;
    target.edAccount = null;
  }
}
