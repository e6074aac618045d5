/*
 * Resolves CurtainActivity's @BindView fields to views under a root view, failing fast if one is
 * missing, and clears those fields again on unbind().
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

public class CurtainActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind(), which marks these bindings as cleared.
     */
    private CurtainActivity target;

    @UiThread
    public CurtainActivity_ViewBinding(CurtainActivity target) {
        // Searches the window's decor view, so it must run after the activity's content view is in
        // place.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CurtainActivity_ViewBinding(CurtainActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or has another view type, naming the field in the
        // message.
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
        target.ivLockMore = Utils.findRequiredViewAsType(source, R.id.iv_lock_more, "field 'ivLockMore'", ImageView.class);
        target.tvCurtainClose = Utils.findRequiredViewAsType(source, R.id.tv_curtain_close, "field 'tvCurtainClose'", TextView.class);
        target.tvCurtainStop = Utils.findRequiredViewAsType(source, R.id.tv_curtain_stop, "field 'tvCurtainStop'", TextView.class);
        target.tvCurtainOpen = Utils.findRequiredViewAsType(source, R.id.tv_curtain_open, "field 'tvCurtainOpen'", TextView.class);
        target.ivShow = Utils.findRequiredViewAsType(source, R.id.iv_show, "field 'ivShow'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CurtainActivity target = this.target;
        // A second unbind() fails instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the activity from holding its views after unbinding.
        target.ivBack = null;
        target.tvTitle = null;
        target.ivLockMore = null;
        target.tvCurtainClose = null;
        target.tvCurtainStop = null;
        target.tvCurtainOpen = null;
        target.ivShow = null;
    }
}
