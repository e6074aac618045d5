/*
 * Assigns the views of a TVActivity's layout to the activity's fields, and clears those fields
 * again later. Construction looks up each id once in a root view. Each typed lookup fails if the
 * view is missing or has another type. unbind() empties the fields and may run only once; a second
 * call throws.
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

public class TVActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind(). Until then it marks the bindings as live, and afterwards it is the guard
   * against a second unbind.
   */
  private TVActivity target;

  @UiThread
  public TVActivity_ViewBinding(TVActivity target) {
    // The decor view is the root of the whole window, so any id in the activity's content is
    // reachable. The lookups only find views that are already inflated, so this must run after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TVActivity_ViewBinding(TVActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    // The field is bound as a TextView. Whatever sits at iv_right in the layout must therefore be
    // a TextView, or the type check fails here.
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
    target.ivRightImg = Utils.findRequiredViewAsType(source, R.id.iv_right_img, "field 'ivRightImg'", ImageView.class);
    // Untyped lookup: any View subclass at v_title_line is accepted, because the field is only
    // used as a plain View.
    target.vLine = Utils.findRequiredView(source, R.id.v_title_line, "field 'vLine'");
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    // The view must be the widget library's RoundMenuView. A plain View with the same id would
    // fail the type check.
    target.rmvView = Utils.findRequiredViewAsType(source, R.id.rmv_view, "field 'rmvView'", RoundMenuView.class);
    target.ivOk = Utils.findRequiredViewAsType(source, R.id.iv_ok, "field 'ivOk'", ImageView.class);
    target.btnOnOff = Utils.findRequiredViewAsType(source, R.id.btn_on_off, "field 'btnOnOff'", Button.class);
    target.btnTvAv = Utils.findRequiredViewAsType(source, R.id.btn_tv_av, "field 'btnTvAv'", Button.class);
    target.btnMute = Utils.findRequiredViewAsType(source, R.id.btn_mute, "field 'btnMute'", Button.class);
    target.ivShowUp = Utils.findRequiredViewAsType(source, R.id.iv_show_up, "field 'ivShowUp'", ImageView.class);
    target.ivShowDown = Utils.findRequiredViewAsType(source, R.id.iv_show_down, "field 'ivShowDown'", ImageView.class);
    target.ivShowVolimeUp = Utils.findRequiredViewAsType(source, R.id.iv_volime_up, "field 'ivShowVolimeUp'", ImageView.class);
    target.ivShowVolimeDown = Utils.findRequiredViewAsType(source, R.id.iv_volime_down, "field 'ivShowVolimeDown'", ImageView.class);
    // Each lookup is independent, so the order of these assignments has no effect. The tvN0
    // assignment can sit after tvMenu without changing anything.
    target.tvN1 = Utils.findRequiredViewAsType(source, R.id.tv_n1, "field 'tvN1'", TextView.class);
    target.tvN2 = Utils.findRequiredViewAsType(source, R.id.tv_n2, "field 'tvN2'", TextView.class);
    target.tvN3 = Utils.findRequiredViewAsType(source, R.id.tv_n3, "field 'tvN3'", TextView.class);
    target.tvN4 = Utils.findRequiredViewAsType(source, R.id.tv_n4, "field 'tvN4'", TextView.class);
    target.tvN5 = Utils.findRequiredViewAsType(source, R.id.tv_n5, "field 'tvN5'", TextView.class);
    target.tvN6 = Utils.findRequiredViewAsType(source, R.id.tv_n6, "field 'tvN6'", TextView.class);
    target.tvN7 = Utils.findRequiredViewAsType(source, R.id.tv_n7, "field 'tvN7'", TextView.class);
    target.tvN8 = Utils.findRequiredViewAsType(source, R.id.tv_n8, "field 'tvN8'", TextView.class);
    target.tvN9 = Utils.findRequiredViewAsType(source, R.id.tv_n9, "field 'tvN9'", TextView.class);
    target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tv_menu, "field 'tvMenu'", TextView.class);
    target.tvN0 = Utils.findRequiredViewAsType(source, R.id.tv_n0, "field 'tvN0'", TextView.class);
    target.tvCut = Utils.findRequiredViewAsType(source, R.id.tv_cut, "field 'tvCut'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied to a local and then nulled before the view fields are cleared. If
    // unbind() is called again, the null check sees the cleared state and throws.
    TVActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the activity's views be released. After unbind, any code that
    // still reads these fields gets null.
    target.ivBack = null;
    target.tvTitle = null;
    target.ivRight = null;
    target.ivRightImg = null;
    target.vLine = null;
    target.rlTitle = null;
    target.rmvView = null;
    target.ivOk = null;
    target.btnOnOff = null;
    target.btnTvAv = null;
    target.btnMute = null;
    target.ivShowUp = null;
    target.ivShowDown = null;
    target.ivShowVolimeUp = null;
    target.ivShowVolimeDown = null;
    target.tvN1 = null;
    target.tvN2 = null;
    target.tvN3 = null;
    target.tvN4 = null;
    target.tvN5 = null;
    target.tvN6 = null;
    target.tvN7 = null;
    target.tvN8 = null;
    target.tvN9 = null;
    target.tvMenu = null;
    target.tvN0 = null;
    target.tvCut = null;
  }
}
