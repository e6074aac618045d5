/*
 * Fills the seven view fields of a DeviceTimingActivity from its layout and clears them again. The
 * constructor looks up each view by id under a source view and casts it to the field's type. By
 * default, the source view is the window's decor view. unbind() nulls the same fields and works
 * once per binding, because a second call finds the target already cleared and throws.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

public class DeviceTimingActivity_ViewBinding implements Unbinder {
    /**
     * Held only between construction and unbind(); null marks the binding as released.
     */
    private DeviceTimingActivity target;

    @UiThread
    public DeviceTimingActivity_ViewBinding(DeviceTimingActivity target) {
        // The decor view is the root of the whole window, so ids anywhere in the activity's
        // content are reachable, provided the content view is already set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DeviceTimingActivity_ViewBinding(DeviceTimingActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view is not of the given class; the quoted
        // text names the field in that error message.
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
        target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
        target.tvNotData = Utils.findRequiredViewAsType(source, R.id.tv_not_data, "field 'tvNotData'", TextView.class);
        target.tvNotDataBottom = Utils.findRequiredViewAsType(source, R.id.tv_not_data_bottom, "field 'tvNotDataBottom'", TextView.class);
        target.llAddScene = Utils.findRequiredViewAsType(source, R.id.ll_add_scene, "field 'llAddScene'", LinearLayout.class);
        target.prvMsg = Utils.findRequiredViewAsType(source, R.id.prv_msg, "field 'prvMsg'", PullToRefreshSwipeRecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceTimingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference first makes any later unbind() call hit the check above.
        this.target = null;

        target.ivBack = null;
        target.tvTitle = null;
        target.ivRight = null;
        target.tvNotData = null;
        target.tvNotDataBottom = null;
        target.llAddScene = null;
        target.prvMsg = null;
    }
}
