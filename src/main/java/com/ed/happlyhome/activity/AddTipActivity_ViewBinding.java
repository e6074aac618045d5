/*
 * Connects the view fields of AddTipActivity to views in its layout and clears them on unbind. The
 * constructor looks each of the eight fields up by id under the source view, checking its presence
 * and type. unbind nulls all of them once, and a second call throws.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;

public class AddTipActivity_ViewBinding implements Unbinder {
  private AddTipActivity target;

  @UiThread
  public AddTipActivity_ViewBinding(AddTipActivity target) {
    // Uses the window's decor view, so the content view must be set before binding or every lookup
    // fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddTipActivity_ViewBinding(AddTipActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    // The iv_right view is bound as a TextView, so the layout must declare it as one for this cast
    // to succeed.
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
    target.ivPicture = Utils.findRequiredViewAsType(source, R.id.iv_picture, "field 'ivPicture'", ImageView.class);
    target.cbCheck = Utils.findRequiredViewAsType(source, R.id.cb_is_check, "field 'cbCheck'", CheckBox.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", Button.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
    target.tvTipsContent = Utils.findRequiredViewAsType(source, R.id.tv_tips_content, "field 'tvTipsContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddTipActivity target = this.target;
    // target is nulled before the fields are, so a repeated unbind sees null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.ivRight = null;
    target.ivPicture = null;
    target.cbCheck = null;
    target.btnNext = null;
    target.tvTips = null;
    target.tvTipsContent = null;
  }
}
