/*
 * Binds the five views of the gateway screen to a WirelessGatewayActivity and releases them again.
 * A constructor resolves each id under the given root view, and unbind() nulls the same fields.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;

public class WirelessGatewayActivity_ViewBinding implements Unbinder {
  private WirelessGatewayActivity target;

  @UiThread
  public WirelessGatewayActivity_ViewBinding(WirelessGatewayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WirelessGatewayActivity_ViewBinding(WirelessGatewayActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    // iv_right is resolved as a TextView, so the layout must use a TextView under that id or the
    // lookup throws.
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
    target.ivImg = Utils.findRequiredViewAsType(source, R.id.iv_img, "field 'ivImg'", ImageView.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WirelessGatewayActivity target = this.target;
    // Throws if unbind() is called a second time, because the target reference was already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.ivRight = null;
    target.ivImg = null;
    target.btnNext = null;
  }
}
