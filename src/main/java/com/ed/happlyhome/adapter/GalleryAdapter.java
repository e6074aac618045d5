/*
 * Shows gateways as image-and-name cards through a plain RecyclerView adapter. onCreateViewHolder
 * inflates item_gateway and assigns the holder's view fields itself, so those fields stay null
 * between the ViewHolder constructor and that assignment. onBindViewHolder fills the name and
 * image from GatewayEntity. A card tap is sent to the Callback registered through setOnClieck.
 */
package com.ed.happlyhome.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.GatewayEntity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<GatewayEntity> mDatas;
    private Context mContext;

    public GalleryAdapter(Context context, List<GatewayEntity> data) {
        // One inflater is built from the constructor's context and reused for every row.
        mInflater = LayoutInflater.from(context);
        mDatas = data;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private Callback callback;
    public interface Callback {
        void onClieck(int position);
    }
    public void setOnClieck(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        GatewayEntity entity = mDatas.get(position);

        // The gateway background drawable is shown while the image loads and if loading fails.
        Picasso.get().load(entity.getImg()).placeholder(R.drawable.icon_gateway_bg).error(R.drawable.icon_gateway_bg).into(holder.image);

        String name = entity.getName();
        // A null or empty gateway name falls back to the entity's type name.
        if (TextUtils.isEmpty(name)) {
            holder.name.setText(entity.getEtypename());
        } else {
            holder.name.setText(name);
        }

        holder.gatewayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback registered the tap does nothing; otherwise it reports the
                // position captured at bind time.
                if (callback == null) {
                    return;
                }
                callback.onClieck(position);
            }
        });

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        LinearLayout gatewayLayout;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching, then fills the holder's fields here, because its constructor
        // sets none of them.
        View view = mInflater.inflate(R.layout.item_gateway, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.name = (TextView) view.findViewById(R.id.tv_gateway_name);
        viewHolder.image = (ImageView) view.findViewById(R.id.v_top);
        viewHolder.gatewayLayout = (LinearLayout) view.findViewById(R.id.ll_gateway);
        return viewHolder;
    }

}
