/*
 * Butter Knife binder that assigns LoadWebActivity's five view fields from the layout and clears
 * them again on unbind. The one-argument constructor searches the activity's decor view, and
 * unbind may run only once per binder.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;

public class LoadWebActivity_ViewBinding implements Unbinder {
    private LoadWebActivity target;

    @UiThread
    public LoadWebActivity_ViewBinding(LoadWebActivity target) {
        // Uses the window's decor view as the search root, so the content layout must be set
        // before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoadWebActivity_ViewBinding(LoadWebActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails, naming the given field, if the id is missing or the view
        // has a different type.
        target.llMalls = Utils.findRequiredViewAsType(source, R.id.ll_malls, "field 'llMalls'", LinearLayout.class);
        target.pwvShow = Utils.findRequiredViewAsType(source, R.id.wv_show, "field 'pwvShow'", WebView.class);
        target.pbProgress = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'pbProgress'", ProgressBar.class);
        target.llNotNetwork = Utils.findRequiredViewAsType(source, R.id.ll_not_network, "field 'llNotNetwork'", LinearLayout.class);
        target.btnRefresh = Utils.findRequiredViewAsType(source, R.id.btn_refresh, "field 'btnRefresh'", Button.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        LoadWebActivity target = this.target;
        // A second unbind throws, because the first one nulled target before clearing the fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llMalls = null;
        target.pwvShow = null;
        target.pbProgress = null;
        target.llNotNetwork = null;
        target.btnRefresh = null;
    }
}
