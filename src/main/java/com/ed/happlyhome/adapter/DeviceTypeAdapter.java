/*
 * Lists device types as tappable swipe-menu rows, each with a type name and an image loaded by
 * Picasso. Rows come from item_device_type, and ViewHolder caches the name, image and container
 * views. onBindViewHolder fills the row from the DeviceTypeEntity at its position. A tap on the
 * container reports that position through ClickListener.
 */
package com.ed.happlyhome.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.DeviceTypeEntity;
import com.squareup.picasso.Picasso;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuAdapter;

import java.util.List;

public class DeviceTypeAdapter extends SwipeMenuAdapter<DeviceTypeAdapter.ViewHolder> {
    private List<DeviceTypeEntity> list;
    private Context mContext = null;

    private ClickListener clickListener; //声明自定义的接口

    /**
     * 定义一个接口
     */
    public interface ClickListener {
        void OnClick(int position);
    }

    public DeviceTypeAdapter(Context context, List<DeviceTypeEntity> list) {
        mContext = context;
        // The list is kept by reference, and getItemCount needs it to be non-null.
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context instead of the parent's; attachToRoot false lets the
        // RecyclerView add the row.
        return LayoutInflater.from(mContext).inflate(R.layout.item_device_type, parent, false);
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
        // The type name is shown as it is, with no fallback; a null name leaves the text empty.
        String name = list.get(position).getEtypename();
        String img = list.get(position).getImg();

        holder.name.setText(name);

        // The logo is shown as the placeholder and also on a failed load.
        Picasso.get().load(img).placeholder(R.mipmap.icon_login_logo).error(R.mipmap.icon_login_logo).into((holder.deviceImage));

        // Reports the position captured when the row was bound; the tap is ignored until a
        // listener is set.
        holder.typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.OnClick(position);
                }
            }
        });
    }

    /**
     * Holds the three views looked up once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView deviceImage;
        LinearLayout typeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            deviceImage = (ImageView) itemView.findViewById(R.id.iv_device_img);
            typeLayout = (LinearLayout) itemView.findViewById(R.id.ll_device_type);
        }
    }
}
