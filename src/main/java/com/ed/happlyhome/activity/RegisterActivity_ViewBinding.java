/*
 * Butter Knife binding for RegisterActivity. The constructor finds the nine bound views by id
 * under a root view and stores them in the activity's package-private fields. The one-argument
 * constructor uses the window's decor view as the root, so it depends on the layout already being
 * set. findRequiredViewAsType fails as soon as any id is absent or its view has another type, so
 * the layout and the field types must stay in step. unbind may be called only once and clears
 * every field it set.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    target.edCheckType = Utils.findRequiredViewAsType(source, R.id.ed_check_type, "field 'edCheckType'", EditText.class);
    target.cbCheck = Utils.findRequiredViewAsType(source, R.id.cb_check, "field 'cbCheck'", CheckBox.class);
    target.tvProtocol = Utils.findRequiredViewAsType(source, R.id.tv_protocol, "field 'tvProtocol'", TextView.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
    target.btnIdentifyCode = Utils.findRequiredViewAsType(source, R.id.btn_identify_code, "field 'btnIdentifyCode'", Button.class);
    target.tvCountriesCode = Utils.findRequiredViewAsType(source, R.id.tv_countries_code, "field 'tvCountriesCode'", TextView.class);
    target.llPo = Utils.findRequiredViewAsType(source, R.id.ll_po, "field 'llPo'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // Calling unbind twice throws, because the first call nulls target before clearing the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.edCheckType = null;
    target.cbCheck = null;
    target.tvProtocol = null;
    target.tvTips = null;
    target.btnIdentifyCode = null;
    target.tvCountriesCode = null;
    target.llPo = null;
  }
}
