/*
 * Binds the refuse button, the open button and the circular image of an E8RemoteUnlockActivity to
 * its fields. Each view is looked up by id under a source view, and binding throws if a view is
 * missing or of the wrong type. unbind() clears those three fields and detaches the activity;
 * calling it again throws.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;
import com.widgetlibrary.imageView.CircleImageView;

public class E8RemoteUnlockActivity_ViewBinding implements Unbinder {
    private E8RemoteUnlockActivity target;

    @UiThread
    public E8RemoteUnlockActivity_ViewBinding(E8RemoteUnlockActivity target) {
        // Defaults the source to the window's decor view, which must already hold the inflated
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public E8RemoteUnlockActivity_ViewBinding(E8RemoteUnlockActivity target, View source) {
        this.target = target;

        target.tvRefused = Utils.findRequiredViewAsType(source, R.id.tv_refused, "field 'tvRefused'", TextView.class);
        target.tvOpen = Utils.findRequiredViewAsType(source, R.id.tv_open, "field 'tvOpen'", TextView.class);
        target.civImg = Utils.findRequiredViewAsType(source, R.id.civ_img, "field 'civImg'", CircleImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        E8RemoteUnlockActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target before the fields makes a repeated unbind() fail at the check above.
        this.target = null;

        target.tvRefused = null;
        target.tvOpen = null;
        target.civImg = null;
    }
}
