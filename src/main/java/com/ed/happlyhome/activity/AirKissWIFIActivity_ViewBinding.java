/*
 * Looks up the eight views of AirKissWIFIActivity by id under a root view, stores them in the
 * activity's fields, and clears those fields again on unbind. The one-argument constructor uses
 * the window's decor view as root, so the content view must be set before binding.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;

public class AirKissWIFIActivity_ViewBinding implements Unbinder {
    private AirKissWIFIActivity target;

    @UiThread
    public AirKissWIFIActivity_ViewBinding(AirKissWIFIActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AirKissWIFIActivity_ViewBinding(AirKissWIFIActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view is not of the given class; the quoted
        // text names the field in that error. ivRight is bound as a TextView, so the view with id
        // iv_right must be one.
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
        target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
        target.ivConfig1 = Utils.findRequiredViewAsType(source, R.id.iv_config1, "field 'ivConfig1'", ImageView.class);
        target.ivConfig2 = Utils.findRequiredViewAsType(source, R.id.iv_config2, "field 'ivConfig2'", ImageView.class);
        target.btnFinish = Utils.findRequiredViewAsType(source, R.id.btn_finish, "field 'btnFinish'", Button.class);
        target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
        target.llConnection = Utils.findRequiredViewAsType(source, R.id.ll_connection, "field 'llConnection'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AirKissWIFIActivity target = this.target;
        // Clearing target before the fields makes a second unbind fail at the check above.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.tvTitle = null;
        target.ivRight = null;
        target.ivConfig1 = null;
        target.ivConfig2 = null;
        target.btnFinish = null;
        target.tvTips = null;
        target.llConnection = null;
    }
}
