/*
 * Connects an AddInfrareActivity to the views of its layout through ButterKnife and later releases
 * them. The one-argument constructor searches the window decor view. The two-argument form
 * searches a given root and assigns eight fields on the target; each typed lookup throws if the id
 * is absent or the view is of another class. unbind() clears the stored target first and then
 * nulls every field, so the activity no longer holds the views and a second call fails.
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
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

public class AddInfrareActivity_ViewBinding implements Unbinder {
    private AddInfrareActivity target;

    @UiThread
    public AddInfrareActivity_ViewBinding(AddInfrareActivity target) {
        // The whole window is the search root, so the content layout must already be set on the
        // activity before this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddInfrareActivity_ViewBinding(AddInfrareActivity target, View source) {
        this.target = target;

        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
        target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
        target.ivRightImg = Utils.findRequiredViewAsType(source, R.id.iv_right_img, "field 'ivRightImg'", ImageView.class);
        target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
        // vLine is bound as a plain View with no class check, unlike the other fields.
        target.vLine = Utils.findRequiredView(source, R.id.v_title_line, "field 'vLine'");
        target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
        target.prvMsg = Utils.findRequiredViewAsType(source, R.id.prv_msg, "field 'prvMsg'", PullToRefreshSwipeRecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AddInfrareActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.tvTitle = null;
        target.ivRight = null;
        target.ivRightImg = null;
        target.rlTitle = null;
        target.vLine = null;
        target.tvTips = null;
        target.prvMsg = null;
    }
}
