/*
 * Shows devices as selectable swipe-menu rows, each with a name, an image, an online state and a
 * check image. Rows are inflated from item_share_device and their views cached in ViewHolder.
 * onBindViewHolder fills each row from the DeviceEntity at its position. The check image is drawn
 * from the entity's oper value at bind time, so a change to oper shows only after the adapter is
 * notified. A tap on the row reports its position through ClickListener.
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

public class DeviceShareSetAdapter extends SwipeMenuAdapter<DeviceShareSetAdapter.ViewHolder> {
    private List<DeviceEntity> list;
    private Context mContext = null;

    private ClickListener clickListener; //声明自定义的接口

    /**
     * 定义一个接口
     */
    public interface ClickListener {
        void OnClick(int position);
    }

    public DeviceShareSetAdapter(Context context, List<DeviceEntity> list) {
        mContext = context;
        // The list is stored by reference and its size is read on each getItemCount call, so it
        // must be non-null.
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // Inflates without attaching, so the parent's layout params apply while the RecyclerView
        // does the adding.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_device, parent, false);
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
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
        entity.getIsOnline();
        int oper = entity.getOper();

        // An empty or null devicename falls back to the type name, e.g. null with etypename
        // "Camera" shows "Camera".
        if (TextUtils.isEmpty(name)) {
            holder.name.setText(ssname);
        } else {
            holder.name.setText(name);
        }

        Picasso.get().load(img).placeholder(R.mipmap.icon_login_logo).error(R.mipmap.icon_login_logo).into((holder.proImage));

        // Only the value 1 counts as online; 0 or any other value gets the grey not-online text
        // and the offline icon.
        if (1 == entity.getIsOnline()) {   //在线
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

        // oper 0 shows the unchecked image and 1 the checked one; other values leave the image the
        // recycled row already had.
        if (oper == 0) {
            holder.deleteIcon.setImageResource(R.mipmap.icon_choose_n);
        } else if (1 == oper) {   //1：选中
            holder.deleteIcon.setImageResource(R.mipmap.icon_choose_p);
        }

        // The handler calls clickListener directly with the bind-time position, so
        // setClickListener must be called before any row can be tapped.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.OnClick(position);
            }
        });
    }

    /**
     * Caches the row's five views once per inflated row for reuse across binds.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView onlineStatus;
        ImageView proImage;
        RelativeLayout contentLayout;
        ImageView deleteIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_device_name);
            onlineStatus = (TextView) itemView.findViewById(R.id.tv_isOnline);
            proImage = (ImageView) itemView.findViewById(R.id.iv_pro_img);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_context);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_dels);
        }
    }
}
