/*
 * Shows a gateway's devices as swipe-menu rows with a name, an image and an online state.
 * onCreateContentView inflates item_gateway_device, onCompatCreateViewHolder wraps it in a
 * ViewHolder, and onBindViewHolder fills the row from the DeviceEntity at that position. Taps on
 * the row body go to onItemClick. getItemCount treats a null list as empty, so the adapter can be
 * built before its data exists.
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
import com.squareup.picasso.Picasso;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuAdapter;

import java.util.List;

public class GatewayDeviceAdapter extends SwipeMenuAdapter<GatewayDeviceAdapter.ViewHolder> {
    private List<DeviceEntity> list;
    private Context mContext = null;
    /**
     * Stays null until setClickListener is called; the row handler checks for null before using
     * it.
     */
    private ClickListener clickListener; //声明自定义的接口

    /**
     * 定义一个接口
     */
    public interface ClickListener {

        void onItemClick(View v, int positon);
    }

    public GatewayDeviceAdapter(Context context, List<DeviceEntity> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never reached with a null list.
        return list == null? 0 : list.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gateway_device, parent, false);
    }

    //声明自定义的设置接口
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        DeviceEntity entity = list.get(position);
        String name = entity.getDevicename();
        String ssname = entity.getEtypename();
        String img = entity.getImg();
        int isOnline = entity.getIsOnline();
        int oper = entity.getOper();

        // A null or empty devicename falls back to etypename, e.g. "" with "Sensor" shows
        // "Sensor".
        if (TextUtils.isEmpty(name)) {
            holder.name.setText(ssname);
        } else {
            holder.name.setText(name);
        }

        Picasso.get().load(img).placeholder(R.mipmap.icon_login_logo).error(R.mipmap.icon_login_logo).into((holder.proImage));

        // Only 1 counts as online. Every other value gets the offline text and icon, with no
        // special case for any device type.
        if (1 == isOnline) {   //在线
            holder.onlineStatus.setText(mContext.getString(R.string.on_line));
            holder.onlineStatus.setTextColor(Color.parseColor("#1f7eec"));
            //使用setCompoundDrawables设置图片
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_online);
            holder.onlineStatus.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {   //离线
            holder.onlineStatus.setText(mContext.getString(R.string.not_on_line));
            holder.onlineStatus.setTextColor(Color.parseColor("#999999"));
            //使用setCompoundDrawables设置图片
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_offline);
            holder.onlineStatus.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        // oper 0 enables the row body and 1 disables it; other values keep the recycled view's
        // previous state.
        if (oper == 0) {
            holder.contentLayout.setEnabled(true);
        } else if (1 == oper) {
            holder.contentLayout.setEnabled(false);
        }

        // Reports the tapped view and the bind-time position, and is skipped while no listener is
        // set.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType){
        return new ViewHolder(realContentView);
    }

    /**
     * Looks up the row's views once per inflated row so that rebinding only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView onlineStatus;
        ImageView proImage;
        RelativeLayout contentLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            onlineStatus = (TextView) itemView.findViewById(R.id.tv_isOnline);
            ImageView switchIcon = (ImageView) itemView.findViewById(R.id.iv_switch);
            proImage = (ImageView) itemView.findViewById(R.id.iv_pro_img);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_context);
        }
    }
}
