/*
 * Connects NotifiActivity's title and content fields to their TextViews by id, searching the
 * activity's decor view or a given root view. Both views must exist and be TextViews. unbind
 * clears the target and both fields, and throws IllegalStateException if it is called a second
 * time.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;

public class NotifiActivity_ViewBinding implements Unbinder {
  private NotifiActivity target;

  @UiThread
  public NotifiActivity_ViewBinding(NotifiActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NotifiActivity_ViewBinding(NotifiActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotifiActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvContent = null;
  }
}
