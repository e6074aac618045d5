/*
 * Connects ChooseCheckModeActivity's four BindView fields to their views by id, using the decor
 * view when only the activity is given. A missing or mistyped view makes findRequiredViewAsType
 * throw. unbind nulls those fields and its own target reference, so calling it a second time
 * throws IllegalStateException instead of clearing again.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;

public class ChooseCheckModeActivity_ViewBinding implements Unbinder {
    private ChooseCheckModeActivity target;

    @UiThread
    public ChooseCheckModeActivity_ViewBinding(ChooseCheckModeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChooseCheckModeActivity_ViewBinding(ChooseCheckModeActivity target, View source) {
        this.target = target;

        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
        target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", Button.class);
        target.edPhoneEmail = Utils.findRequiredViewAsType(source, R.id.ed_phone_email, "field 'edPhoneEmail'", EditText.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ChooseCheckModeActivity target = this.target;
        // The target is cleared before the fields, so this check is what stops a repeated unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.tvTitle = null;
        target.btnNext = null;
        target.edPhoneEmail = null;
    }
}
