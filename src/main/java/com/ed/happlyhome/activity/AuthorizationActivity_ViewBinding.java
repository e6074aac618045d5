/*
 * Looks up the five views of AuthorizationActivity by id under a root view, stores them in the
 * activity's fields, and clears them on unbind. Binding from the decor view needs the content view
 * to be set first.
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

public class AuthorizationActivity_ViewBinding implements Unbinder {
    private AuthorizationActivity target;

    @UiThread
    public AuthorizationActivity_ViewBinding(AuthorizationActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AuthorizationActivity_ViewBinding(AuthorizationActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view is of another class, naming the
        // field in the error. prvMsg must be a PullToRefreshSwipeRecyclerView, because the
        // activity takes its refreshable view as a SwipeMenuRecyclerView.
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
        target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
        target.prvMsg = Utils.findRequiredViewAsType(source, R.id.prv_msg, "field 'prvMsg'", PullToRefreshSwipeRecyclerView.class);
        target.llNotData = Utils.findRequiredViewAsType(source, R.id.ll_not_data, "field 'llNotData'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AuthorizationActivity target = this.target;
        // Once target is cleared, a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.tvTitle = null;
        target.ivRight = null;
        target.prvMsg = null;
        target.llNotData = null;
    }
}
