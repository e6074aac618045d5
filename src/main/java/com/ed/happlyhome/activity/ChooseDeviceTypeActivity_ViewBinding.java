/*
 * Butter Knife binder that fills the view fields of ChooseDeviceTypeActivity from its layout and
 * clears them again. One constructor looks the views up from the activity's decor view and the
 * other from a given root. unbind nulls every field and may run only once.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

public class ChooseDeviceTypeActivity_ViewBinding implements Unbinder {
    private ChooseDeviceTypeActivity target;

    @UiThread
    public ChooseDeviceTypeActivity_ViewBinding(ChooseDeviceTypeActivity target) {
        // Delegates with the window's decor view as the root for every lookup.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChooseDeviceTypeActivity_ViewBinding(ChooseDeviceTypeActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is absent or the view is not of the given class,
        // and uses the quoted field name in that error.
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
        target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
        target.ivRightImg = Utils.findRequiredViewAsType(source, R.id.iv_right_img, "field 'ivRightImg'", ImageView.class);
        target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
        // vLine is a plain View field, so no class is passed for a cast.
        target.vLine = Utils.findRequiredView(source, R.id.v_title_line, "field 'vLine'");
        target.rgGroup = Utils.findRequiredViewAsType(source, R.id.rg_group, "field 'rgGroup'", RadioGroup.class);
        target.prvMsg = Utils.findRequiredViewAsType(source, R.id.prv_msg, "field 'prvMsg'", PullToRefreshSwipeRecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChooseDeviceTypeActivity target = this.target;
        // A second unbind throws, since the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields stops the activity from holding its views after unbind.
        target.ivBack = null;
        target.tvTitle = null;
        target.ivRight = null;
        target.ivRightImg = null;
        target.rlTitle = null;
        target.vLine = null;
        target.rgGroup = null;
        target.prvMsg = null;
    }
}
