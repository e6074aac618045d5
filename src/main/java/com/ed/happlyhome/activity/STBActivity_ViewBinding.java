/*
 * Binds the STBActivity view fields to views found by id, and clears them again. The constructor
 * looks up each id in the source view and assigns it to the matching field, and a missing view or
 * a wrong type throws. unbind nulls every field and works only once per binding.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;
import com.widgetlibrary.view.RoundMenuView;

public class STBActivity_ViewBinding implements Unbinder {
  private STBActivity target;

  @UiThread
  public STBActivity_ViewBinding(STBActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public STBActivity_ViewBinding(STBActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has a different type; the
    // message names the field.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    target.ivRightImg = Utils.findRequiredViewAsType(source, R.id.iv_right_img, "field 'ivRightImg'", ImageView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
    // vLine is a plain View, so no cast type is given.
    target.vLine = Utils.findRequiredView(source, R.id.v_title_line, "field 'vLine'");
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.rmvView = Utils.findRequiredViewAsType(source, R.id.rmv_view, "field 'rmvView'", RoundMenuView.class);
    target.ivOk = Utils.findRequiredViewAsType(source, R.id.iv_ok, "field 'ivOk'", ImageView.class);
    target.btnOnOff = Utils.findRequiredViewAsType(source, R.id.btn_on_off, "field 'btnOnOff'", Button.class);
    target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tv_menu, "field 'tvMenu'", TextView.class);
    target.tvN0 = Utils.findRequiredViewAsType(source, R.id.tv_n0, "field 'tvN0'", TextView.class);
    target.ivMore = Utils.findRequiredViewAsType(source, R.id.tv_stb_more, "field 'ivMore'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    STBActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.ivRightImg = null;
    target.ivRight = null;
    target.vLine = null;
    target.rlTitle = null;
    target.rmvView = null;
    target.ivOk = null;
    target.btnOnOff = null;
    target.tvMenu = null;
    target.tvN0 = null;
    target.ivMore = null;
  }
}
