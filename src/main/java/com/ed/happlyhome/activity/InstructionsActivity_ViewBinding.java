/*
 * Fills the four view fields of InstructionsActivity from the given root, or from the window's
 * decor view by default, and nulls them on unbind. Lookups need each view to exist with the
 * declared type. A second unbind throws.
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

public class InstructionsActivity_ViewBinding implements Unbinder {
  private InstructionsActivity target;

  @UiThread
  public InstructionsActivity_ViewBinding(InstructionsActivity target) {
    // Defaults the search root to the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InstructionsActivity_ViewBinding(InstructionsActivity target, View source) {
    this.target = target;

    // Each lookup fails, naming the field, if the layout lacks the id or the view has another
    // type.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
    target.ivImg = Utils.findRequiredViewAsType(source, R.id.iv_img, "field 'ivImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InstructionsActivity target = this.target;
    // The target is dropped on the first unbind, so calling it twice raises this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.ivRight = null;
    target.ivImg = null;
  }
}
