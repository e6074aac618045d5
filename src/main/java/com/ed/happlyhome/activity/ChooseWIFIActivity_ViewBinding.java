/*
 * Butter Knife binder that fills the view fields of ChooseWIFIActivity from its layout and clears
 * them on unbind. Lookups run from the activity's decor view or from a given root. Each binding is
 * tied to one activity until unbind releases it.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;

public class ChooseWIFIActivity_ViewBinding implements Unbinder {
    private ChooseWIFIActivity target;

    @UiThread
    public ChooseWIFIActivity_ViewBinding(ChooseWIFIActivity target) {
        // Uses the window's decor view so views anywhere in the activity's layout can be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChooseWIFIActivity_ViewBinding(ChooseWIFIActivity target, View source) {
        // Kept so unbind can clear the same activity's fields.
        this.target = target;

        // Each lookup throws if the id is absent from the layout or the view is of another class,
        // naming the field in the error.
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
        target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
        target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
        target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", Button.class);
        target.edWifiPwd = Utils.findRequiredViewAsType(source, R.id.ed_wifi_pwd, "field 'edWifiPwd'", EditText.class);
        target.ivSh = Utils.findRequiredViewAsType(source, R.id.iv_sh, "field 'ivSh'", ImageView.class);
        target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_wifi_account, "field 'tvAccount'", TextView.class);
        target.rlWifi = Utils.findRequiredViewAsType(source, R.id.rl_wifi, "field 'rlWifi'", RelativeLayout.class);
        target.llTips = Utils.findRequiredViewAsType(source, R.id.ll_tips, "field 'llTips'", LinearLayout.class);
        target.ivDown = Utils.findRequiredViewAsType(source, R.id.iv_down, "field 'ivDown'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChooseWIFIActivity target = this.target;
        // Unbinding twice throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to its views once unbind has run.
        target.ivBack = null;
        target.tvTitle = null;
        target.ivRight = null;
        target.rlTitle = null;
        target.btnNext = null;
        target.edWifiPwd = null;
        target.ivSh = null;
        target.tvAccount = null;
        target.rlWifi = null;
        target.llTips = null;
        target.ivDown = null;
    }
}
