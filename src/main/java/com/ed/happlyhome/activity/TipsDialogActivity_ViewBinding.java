/*
 * Binds the nine views of TipsDialogActivity's update prompt to its fields, and clears them on
 * unbind. ButterKnife.bind(this) in the activity's onCreate comes here with the activity's window.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;

public class TipsDialogActivity_ViewBinding implements Unbinder {
  private TipsDialogActivity target;

  @UiThread
  public TipsDialogActivity_ViewBinding(TipsDialogActivity target) {
    // The decor view covers the whole window. The lookups only succeed after setContentView has
    // inflated the prompt layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TipsDialogActivity_ViewBinding(TipsDialogActivity target, View source) {
    this.target = target;

    // Each lookup checks both presence and type. A layout without one of these ids, or with a
    // different view class at an id, fails during binding rather than later in initView.
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
    target.tvNowVersion = Utils.findRequiredViewAsType(source, R.id.tv_now_version, "field 'tvNowVersion'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.llTips = Utils.findRequiredViewAsType(source, R.id.ll_tips, "field 'llTips'", LinearLayout.class);
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.ll_progress, "field 'llProgress'", LinearLayout.class);
    target.pbProgress = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'pbProgress'", ProgressBar.class);
    target.tvPercentage = Utils.findRequiredViewAsType(source, R.id.tv_percentage, "field 'tvPercentage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TipsDialogActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling drops the activity's references to the prompt's views. Any later code that touches
    // them sees null.
    target.tvCancel = null;
    target.tvConfirm = null;
    target.tvDescription = null;
    target.tvNowVersion = null;
    target.tvVersion = null;
    target.llTips = null;
    target.llProgress = null;
    target.pbProgress = null;
    target.tvPercentage = null;
  }
}
