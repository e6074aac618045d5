/*
 * Butter Knife binder that fills LockLogActivity's title bar views, radio group and both radio
 * buttons from the layout, and nulls all six again on unbind. Like the other binders, it may be
 * unbound only once.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;

public class LockLogActivity_ViewBinding implements Unbinder {
    private LockLogActivity target;

    @UiThread
    public LockLogActivity_ViewBinding(LockLogActivity target) {
        // Delegates to the two-argument constructor, using the decor view as the search root.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LockLogActivity_ViewBinding(LockLogActivity target, View source) {
        this.target = target;

        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
        target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);

        // Binds the radio group and its two buttons; a missing id or wrong view type fails here
        // instead of later in initView.
        target.rgGroup = Utils.findRequiredViewAsType(source, R.id.rg_group, "field 'rgGroup'", RadioGroup.class);
        target.rbLockLog = Utils.findRequiredViewAsType(source, R.id.rb_lock_log, "field 'rbLockLog'", RadioButton.class);
        target.rbAlm = Utils.findRequiredViewAsType(source, R.id.rb_alm, "field 'rbAlm'", RadioButton.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        LockLogActivity target = this.target;
        // target is nulled before the fields are cleared, so a repeated unbind throws rather than
        // clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.tvTitle = null;
        target.ivRight = null;

        target.rgGroup = null;
        target.rbLockLog = null;
        target.rbAlm = null;
    }
}
