/*
 * Connects AddFeedbackActivity's view fields, including the radio group and its three category
 * buttons, to the activity's layout. The constructors look up each required view by id under a
 * root view, which by default is the window's decor view, and assign it to the activity. unbind
 * nulls all ten fields and refuses a second call. The activity relies on these fields being set
 * before initView wires the listeners and fills the button texts.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;
import com.widgetlibrary.radioButton.NavigationRadioButton;

public class AddFeedbackActivity_ViewBinding implements Unbinder {
  private AddFeedbackActivity target;

  @UiThread
  public AddFeedbackActivity_ViewBinding(AddFeedbackActivity target) {
    // The decor view is the root for every lookup, so the activity's content must be in place
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddFeedbackActivity_ViewBinding(AddFeedbackActivity target, View source) {
    this.target = target;

    // Each view must exist with this id and of this type; the quoted field name appears in the
    // failure message when it does not.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
    target.btnCommit = Utils.findRequiredViewAsType(source, R.id.btn_commit, "field 'btnCommit'", Button.class);
    target.edProblemDescribe = Utils.findRequiredViewAsType(source, R.id.ed_problem_describe, "field 'edProblemDescribe'", EditText.class);
    target.edContact = Utils.findRequiredViewAsType(source, R.id.ed_contact, "field 'edContact'", EditText.class);
    target.rgGroup = Utils.findRequiredViewAsType(source, R.id.rg_group, "field 'rgGroup'", RadioGroup.class);
    // The category buttons are looked up as NavigationRadioButton, the type the activity declares
    // for them.
    target.rbAdvice = Utils.findRequiredViewAsType(source, R.id.rb_advice, "field 'rbAdvice'", NavigationRadioButton.class);
    target.rbFault = Utils.findRequiredViewAsType(source, R.id.rb_fault, "field 'rbFault'", NavigationRadioButton.class);
    target.rbOther = Utils.findRequiredViewAsType(source, R.id.rb_other, "field 'rbOther'", NavigationRadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddFeedbackActivity target = this.target;
    // A second unbind throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point, every view field in the activity is null.
    target.ivBack = null;
    target.tvTitle = null;
    target.ivRight = null;
    target.btnCommit = null;
    target.edProblemDescribe = null;
    target.edContact = null;
    target.rgGroup = null;
    target.rbAdvice = null;
    target.rbFault = null;
    target.rbOther = null;
  }
}
