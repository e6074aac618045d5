/*
 * Binds a list of DeviceEntity objects into swipe-menu rows that show each device's name, image
 * and online state. The base-class hooks onCreateContentView and onCompatCreateViewHolder inflate
 * item_device and cache its views in a ViewHolder. onBindViewHolder then fills one row and wires
 * two click handlers that report back through ClickListener. The constructor's list is held by
 * reference, so a caller that changes it must notify the adapter itself. setDeviceOper stores a
 * flag and forces every row to be bound again.
 */
package com.ed.happlyhome.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.interfaces.IDeviceType;
import com.squareup.picasso.Picasso;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuAdapter;
import com.widgetlibrary.toast.T;

import java.util.List;

public class DeviceMagAdapter extends SwipeMenuAdapter<DeviceMagAdapter.ViewHolder> {
    private List<DeviceEntity> list;
    private Context mContext = null;
    /**
     * Starts at 1 and is changed only through setDeviceOper.
     */
    private int isHide = 1;

    private ClickListener clickListener; //声明自定义的接口

    /**
     * 定义一个接口
     */
    public interface ClickListener {
        /**
         * OnClick comes from the switch icon and only for online devices; onItemClick comes from a
         * tap on the row body and carries the tapped view.
         */
        void OnClick(int position);

        void onItemClick(View v, int positon);
    }

    public DeviceMagAdapter(Context context, List<DeviceEntity> list) {
        mContext = context;
        // The caller's list is kept as given; getItemCount reads its size on every call, so it
        // must not be null.
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // With attachToRoot false the parent's layout params are applied, but the RecyclerView
        // adds the view itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }

    //声明自定义的设置接口
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDeviceOper(int isHide) {
        this.isHide = isHide;
        // A full notifyDataSetChanged is needed because the flag applies to every row, not to one
        // position.
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        DeviceEntity entity = list.get(position);
        String name = entity.getDevicename();
        String ssname = entity.getEtypename();
        String img = entity.getImg();
        final int isOnline = entity.getIsOnline();
        int oper = entity.getOper();
        int count = entity.getCount();
        entity.getIsOnOrOff();

        // TextUtils.isEmpty is true for both null and "", so a device with devicename null and
        // etypename "Lock" shows "Lock".
        if (TextUtils.isEmpty(name)) {
            holder.name.setText(ssname);
        } else {
            holder.name.setText(name);
        }

        // The logo is shown while the image loads and again if the load fails.
        Picasso.get().load(img).placeholder(R.mipmap.icon_login_logo).error(R.mipmap.icon_login_logo).into((holder.proImage));

        if (1 == isOnline) {   //在线
            holder.onlineStatus.setText(mContext.getString(R.string.on_line));
            holder.onlineStatus.setTextColor(Color.parseColor("#1f7eec"));
            //使用setCompoundDrawables设置图片
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_online);
            holder.onlineStatus.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {   //离线
            // An offline E8 door lock or solar camera shows its count with the equipment label, in
            // the online colour and icon; a count of 2 gives "2 " followed by that label. Any
            // other offline device gets the not-online text and the offline icon.
            if (IDeviceType.WIFI_DOOR_LOCK_E8 == entity.getType() || IDeviceType.WIFI_SOLAR_CAMERA == entity.getType()) {
                holder.onlineStatus.setText(count + " " + mContext.getString(R.string.aequipment));
                holder.onlineStatus.setTextColor(Color.parseColor("#1f7eec"));
                //使用setCompoundDrawables设置图片
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_online);
                holder.onlineStatus.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {  //其他设备
                holder.onlineStatus.setText(mContext.getString(R.string.not_on_line));
                holder.onlineStatus.setTextColor(Color.parseColor("#999999"));
                //使用setCompoundDrawables设置图片
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_offline);
                holder.onlineStatus.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }

        // The icon is hidden on every bind, but the click handler below is still attached to it.
        holder.switchIcon.setVisibility(View.GONE);
        // oper 0 enables the row body and 1 disables it; any other value keeps whatever enabled
        // state the recycled view already had.
        if (oper == 0) {
            holder.contentLayout.setEnabled(true);
        } else if (1 == oper) {
            holder.contentLayout.setEnabled(false);
        }

        // position and isOnline are captured when the row is bound, so the handler reports the row
        // as it was at that time.
        holder.switchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (1 == isOnline) {
                    if (clickListener != null) {
                        clickListener.OnClick(position);
                    }
                } else {
                    // When the device is offline the listener is not called. Instead a
                    // custom_toast view is built with the not-online title and the network tip,
                    // then passed to T.show with 5.
                    View view = LayoutInflater.from(mContext).inflate(R.layout.custom_toast, null);
                    TextView title = (TextView) view.findViewById(R.id.tv_title);
                    title.setText(mContext.getString(R.string.device_not_online));
                    TextView tips = (TextView) view.findViewById(R.id.tv_tips);
                    tips.setText(mContext.getString(R.string.check_network));
                    T.show(mContext, view, 5);
                }
            }
        });

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the tapped view and the position captured at bind time; with no listener
                // set the tap is ignored.
                if (clickListener != null) {
                    clickListener.onItemClick(v, position);
                }
            }
        });
    }

    /**
     * Looks up the five views once per inflated row, so a rebind does not repeat the findViewById
     * calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView onlineStatus;
        ImageView proImage;
        ImageView switchIcon;
        RelativeLayout contentLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            onlineStatus = (TextView) itemView.findViewById(R.id.tv_isOnline);
            switchIcon = (ImageView) itemView.findViewById(R.id.iv_switch);
            proImage = (ImageView) itemView.findViewById(R.id.iv_pro_img);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_context);
        }
    }
}
