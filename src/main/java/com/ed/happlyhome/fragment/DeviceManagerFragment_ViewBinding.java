/*
 * Connects fifteen view fields of DeviceManagerFragment to views in its inflated layout and clears
 * them again. They include add buttons, a pull-to-refresh device list, room and gateway recyclers,
 * a banner, a circular image and several text and layout views. The constructor requires every id
 * to exist in source with the expected type. unbind nulls all fifteen fields and can succeed only
 * once.
 */
package com.ed.happlyhome.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ed.happlyhome.R;
import com.widgetlibrary.banner.Banner;
import com.widgetlibrary.imageView.CircleImageView;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

public class DeviceManagerFragment_ViewBinding implements Unbinder {
  private DeviceManagerFragment target;

  @UiThread
  public DeviceManagerFragment_ViewBinding(DeviceManagerFragment target, View source) {
    this.target = target;

    // Each lookup passes a field description that is used in the failure message when the view is
    // missing or of another type.
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.iv_add_device, "field 'ivAdd'", ImageView.class);
    target.prvMsgDevice = Utils.findRequiredViewAsType(source, R.id.prv_msg_device, "field 'prvMsgDevice'", PullToRefreshSwipeRecyclerView.class);
    target.rvMsgRoom = Utils.findRequiredViewAsType(source, R.id.rv_msg_room, "field 'rvMsgRoom'", RecyclerView.class);
    target.llNotData = Utils.findRequiredViewAsType(source, R.id.ll_not_data, "field 'llNotData'", LinearLayout.class);
    target.rlAll = Utils.findRequiredViewAsType(source, R.id.rl_all, "field 'rlAll'", RelativeLayout.class);
    target.civImgLeft = Utils.findRequiredViewAsType(source, R.id.civ_img_left, "field 'civImgLeft'", CircleImageView.class);
    target.rlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'rlTop'", RelativeLayout.class);
    target.bPublicity = Utils.findRequiredViewAsType(source, R.id.b_publicity, "field 'bPublicity'", Banner.class);
    target.tvAddGateway = Utils.findRequiredViewAsType(source, R.id.tv_add_gateway, "field 'tvAddGateway'", TextView.class);
    target.tvGatewayRight = Utils.findRequiredViewAsType(source, R.id.tv_gateway_right, "field 'tvGatewayRight'", TextView.class);
    target.rvGateway = Utils.findRequiredViewAsType(source, R.id.rv_gateway, "field 'rvGateway'", RecyclerView.class);
    target.tvFind = Utils.findRequiredViewAsType(source, R.id.tv_find, "field 'tvFind'", TextView.class);
    target.tvEndTips = Utils.findRequiredViewAsType(source, R.id.tv_end_tips, "field 'tvEndTips'", TextView.class);
    // ivAddRoom is bound to id iv_add, while ivAdd above is bound to iv_add_device, so the two
    // fields come from different ids.
    target.ivAddRoom = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'ivAddRoom'", ImageView.class);
    target.rlGateway = Utils.findRequiredViewAsType(source, R.id.rl_gateway, "field 'rlGateway'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceManagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so a second unbind stops at the null check
    // and does not run the body again.
    this.target = null;

    target.ivAdd = null;
    target.prvMsgDevice = null;
    target.rvMsgRoom = null;
    target.llNotData = null;
    target.rlAll = null;
    target.civImgLeft = null;
    target.rlTop = null;
    target.bPublicity = null;
    target.tvAddGateway = null;
    target.tvGatewayRight = null;
    target.rvGateway = null;
    target.tvFind = null;
    target.tvEndTips = null;
    target.ivAddRoom = null;
    target.rlGateway = null;
  }
}
