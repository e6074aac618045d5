/*
 * Connects FamilyShareActivity's view fields to its layout. The constructor looks up each view by
 * id in the given root and assigns it to the matching field, and unbind clears those fields again.
 * The one-argument constructor uses the activity window's decor view as that root, so the layout
 * must already be set on the activity.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;
import com.widgetlibrary.gridView.MyGridView;
import com.widgetlibrary.imageView.CircleImageView;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshScrollView;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

public class FamilyShareActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; it is null after unbind, which is how a second unbind is detected.
   */
  private FamilyShareActivity target;

  @UiThread
  public FamilyShareActivity_ViewBinding(FamilyShareActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FamilyShareActivity_ViewBinding(FamilyShareActivity target, View source) {
    this.target = target;

    // Each lookup finds the id in source and casts the view to the given class. The quoted field
    // name is used in the error raised when the view is absent, so a layout missing any of these
    // ids fails here. Note that ivRight is bound as a TextView.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
    target.llMy = Utils.findRequiredViewAsType(source, R.id.ll_my, "field 'llMy'", LinearLayout.class);
    target.tvDear = Utils.findRequiredViewAsType(source, R.id.tv_invite_dear, "field 'tvDear'", TextView.class);
    target.gvMyHome = Utils.findRequiredViewAsType(source, R.id.gv_my_home, "field 'gvMyHome'", MyGridView.class);
    target.civImg = Utils.findRequiredViewAsType(source, R.id.civ_img, "field 'civImg'", CircleImageView.class);
    target.tvMyShare = Utils.findRequiredViewAsType(source, R.id.tv_my_share, "field 'tvMyShare'", TextView.class);
    target.tvNotFamilyMember = Utils.findRequiredViewAsType(source, R.id.tv_not_family_member, "field 'tvNotFamilyMember'", TextView.class);
    target.tvNotShareDevice = Utils.findRequiredViewAsType(source, R.id.tv_not_share_device, "field 'tvNotShareDevice'", TextView.class);
    target.btnShare = Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'btnShare'", Button.class);
    target.prvMsg = Utils.findRequiredViewAsType(source, R.id.prv_msg, "field 'prvMsg'", PullToRefreshSwipeRecyclerView.class);
    target.svTitle = Utils.findRequiredViewAsType(source, R.id.sv_title, "field 'svTitle'", PullToRefreshScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FamilyShareActivity target = this.target;
    // Calling unbind twice throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is set to null so the activity no longer holds its views.
    target.ivBack = null;
    target.tvTitle = null;
    target.ivRight = null;
    target.llMy = null;
    target.tvDear = null;
    target.gvMyHome = null;
    target.civImg = null;
    target.tvMyShare = null;
    target.tvNotFamilyMember = null;
    target.tvNotShareDevice = null;
    target.btnShare = null;
    target.prvMsg = null;
    target.svTitle = null;
  }
}
