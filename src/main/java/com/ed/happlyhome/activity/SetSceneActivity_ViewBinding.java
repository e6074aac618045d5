/*
 * Connects SetSceneActivity's view fields to the views found by id under a root view, and unbind
 * clears them again. Each lookup goes through Utils.findRequiredViewAsType, which fails when an id
 * is missing or its view is not the declared class. unbind first drops the stored target and then
 * nulls each of the seventeen fields, so a second call finds no target and throws
 * IllegalStateException.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;

public class SetSceneActivity_ViewBinding implements Unbinder {
  private SetSceneActivity target;

  @UiThread
  public SetSceneActivity_ViewBinding(SetSceneActivity target) {
    // With no root given, the search starts at the activity window's decor view, so the layout
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetSceneActivity_ViewBinding(SetSceneActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    // Despite its name, ivRight is bound as a TextView; changing its type in the activity also
    // means changing the class passed here.
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
    target.rlSpiner = Utils.findRequiredViewAsType(source, R.id.rl_spiner, "field 'rlSpiner'", RelativeLayout.class);
    target.rlOper = Utils.findRequiredViewAsType(source, R.id.rl_oper, "field 'rlOper'", RelativeLayout.class);
    target.tvSpiner = Utils.findRequiredViewAsType(source, R.id.tv_spiner, "field 'tvSpiner'", TextView.class);
    target.tvOper = Utils.findRequiredViewAsType(source, R.id.tv_oper, "field 'tvOper'", TextView.class);
    target.ivDown = Utils.findRequiredViewAsType(source, R.id.iv_down, "field 'ivDown'", ImageView.class);
    target.ivOper = Utils.findRequiredViewAsType(source, R.id.iv_oper, "field 'ivOper'", ImageView.class);
    target.ivAdds = Utils.findRequiredViewAsType(source, R.id.iv_adds, "field 'ivAdds'", ImageView.class);
    target.tvCalendar = Utils.findRequiredViewAsType(source, R.id.tv_calendar, "field 'tvCalendar'", TextView.class);
    target.rlCalendar = Utils.findRequiredViewAsType(source, R.id.rl_calendar, "field 'rlCalendar'", RelativeLayout.class);
    target.edSceneName = Utils.findRequiredViewAsType(source, R.id.ed_scene_name, "field 'edSceneName'", EditText.class);
    target.edDescribe = Utils.findRequiredViewAsType(source, R.id.ed_describe, "field 'edDescribe'", EditText.class);
    target.tvModify = Utils.findRequiredViewAsType(source, R.id.tv_modify, "field 'tvModify'", TextView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.ivChooseIcon = Utils.findRequiredViewAsType(source, R.id.iv_choose_icon, "field 'ivChooseIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetSceneActivity target = this.target;
    // Guards against unbinding twice, because the target reference is cleared just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.ivRight = null;
    target.rlSpiner = null;
    target.rlOper = null;
    target.tvSpiner = null;
    target.tvOper = null;
    target.ivDown = null;
    target.ivOper = null;
    target.ivAdds = null;
    target.tvCalendar = null;
    target.rlCalendar = null;
    target.edSceneName = null;
    target.edDescribe = null;
    target.tvModify = null;
    target.ivIcon = null;
    target.ivChooseIcon = null;
  }
}
