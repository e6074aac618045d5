/*
 * Connects CheckCodeActivity's BindView fields to their views and releases them again. The
 * one-argument constructor uses the activity's decor view as the source, so the content view must
 * already be set. Each field is looked up by id with findRequiredViewAsType, which throws if the
 * view is absent or of another type. unbind nulls every bound field and the target reference, so a
 * second call throws IllegalStateException.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;
import com.widgetlibrary.verifyedittext.VerifyEditText;

public class CheckCodeActivity_ViewBinding implements Unbinder {
    private CheckCodeActivity target;

    @UiThread
    public CheckCodeActivity_ViewBinding(CheckCodeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CheckCodeActivity_ViewBinding(CheckCodeActivity target, View source) {
        this.target = target;

        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
        target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips_t, "field 'tvTips'", TextView.class);
        target.tvDTips = Utils.findRequiredViewAsType(source, R.id.tv_tips_d, "field 'tvDTips'", TextView.class);
        target.rlCheckCode = Utils.findRequiredViewAsType(source, R.id.rl_check_code, "field 'rlCheckCode'", RelativeLayout.class);
        target.tvResetSms = Utils.findRequiredViewAsType(source, R.id.tv_reset_sms, "field 'tvResetSms'", TextView.class);
        target.tvNotReceivedCode = Utils.findRequiredViewAsType(source, R.id.tv_not_received_code, "field 'tvNotReceivedCode'", TextView.class);
        target.vePwd = Utils.findRequiredViewAsType(source, R.id.ve_pwd, "field 'vePwd'", VerifyEditText.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        CheckCodeActivity target = this.target;
        // Clearing target before the fields makes any later unbind fail at once instead of
        // clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.tvTitle = null;
        target.tvTips = null;
        target.tvDTips = null;
        target.rlCheckCode = null;
        target.tvResetSms = null;
        target.tvNotReceivedCode = null;
        target.vePwd = null;
    }
}
