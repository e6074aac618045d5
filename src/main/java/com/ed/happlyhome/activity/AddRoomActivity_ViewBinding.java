/*
 * Attaches AddRoomActivity's four annotated view fields to views found under a root and clears
 * them again in unbind(). Without an explicit root the window decor view is searched, so the
 * content layout must be set first. Each required lookup throws if the id is missing or the view
 * has a different class.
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
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

public class AddRoomActivity_ViewBinding implements Unbinder {
    private AddRoomActivity target;

    @UiThread
    public AddRoomActivity_ViewBinding(AddRoomActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddRoomActivity_ViewBinding(AddRoomActivity target, View source) {
        this.target = target;

        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
        // ivRight is looked up as a TextView, so the layout must supply a TextView at this id.
        target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
        target.prvMsg = Utils.findRequiredViewAsType(source, R.id.prv_msg, "field 'prvMsg'", PullToRefreshSwipeRecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AddRoomActivity target = this.target;
        // The target is nulled before the fields, so a repeated unbind() throws instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.tvTitle = null;
        target.ivRight = null;
        target.prvMsg = null;
    }
}
