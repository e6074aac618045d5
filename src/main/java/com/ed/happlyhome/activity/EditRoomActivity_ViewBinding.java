/*
 * Binds the view fields of an EditRoomActivity to views found by id in its layout, and later
 * clears them. The one-argument constructor uses the activity window's decor view as the search
 * root and passes it to the two-argument constructor. That constructor sets all twelve fields
 * through Utils.findRequiredViewAsType. unbind sets the same twelve fields back to null and drops
 * the target, so each binding can be unbound once.
 */
package com.ed.happlyhome.activity;

import android.view.View;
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
import com.widgetlibrary.flexboxLayout.FlexRadioGroup;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

public class EditRoomActivity_ViewBinding implements Unbinder {
  private EditRoomActivity target;

  @UiThread
  public EditRoomActivity_ViewBinding(EditRoomActivity target) {
    // The decor view is the root of the whole window, so every id in the activity's content view
    // can be found from it. The content view must already be set, or the required lookups below
    // find nothing.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditRoomActivity_ViewBinding(EditRoomActivity target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is absent or the view is not the given class. The quoted
    // text names the field in that error.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_bar, "field 'tvTitle'", TextView.class);
    // The field is named ivRight but is bound as a TextView, matching its declaration in the
    // activity.
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", TextView.class);
    target.fblRoomType = Utils.findRequiredViewAsType(source, R.id.fbl_room_type, "field 'fblRoomType'", FlexRadioGroup.class);
    target.edRoomName = Utils.findRequiredViewAsType(source, R.id.ed_room_name, "field 'edRoomName'", EditText.class);
    target.ivNext = Utils.findRequiredViewAsType(source, R.id.iv_next, "field 'ivNext'", ImageView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.rlIcon = Utils.findRequiredViewAsType(source, R.id.rl_icon, "field 'rlIcon'", RelativeLayout.class);
    target.llNotDevice = Utils.findRequiredViewAsType(source, R.id.ll_not_device, "field 'llNotDevice'", LinearLayout.class);
    target.prvMsg = Utils.findRequiredViewAsType(source, R.id.prv_msg, "field 'prvMsg'", PullToRefreshSwipeRecyclerView.class);
    target.tvCountDevice = Utils.findRequiredViewAsType(source, R.id.tv_count_device, "field 'tvCountDevice'", TextView.class);
    target.tvAddRoomDevice = Utils.findRequiredViewAsType(source, R.id.tv_add_room_device, "field 'tvAddRoomDevice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditRoomActivity target = this.target;
    // A second unbind call throws instead of silently returning, because the target was cleared by
    // the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the binding no longer points at the activity
    // after unbinding.
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.ivRight = null;
    target.fblRoomType = null;
    target.edRoomName = null;
    target.ivNext = null;
    target.ivIcon = null;
    target.rlIcon = null;
    target.llNotDevice = null;
    target.prvMsg = null;
    target.tvCountDevice = null;
    target.tvAddRoomDevice = null;
  }
}
