/*
 * Shows device alarm messages in a plain RecyclerView list that reuses the item_device row. The
 * type given at construction picks one icon for every row. Each entity's state picks the alarm
 * text, and its create time fills the view that the layout names for online status. Taps on a row
 * go to the Callback by index.
 */
package com.ed.happlyhome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.interfaces.IDeviceType;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so binding must cast the holder to this class's
 * ViewHolder.
 */
public class MessageAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<DeviceEntity> mEntityList;
    private Callback callback;
    private int type;

    public MessageAdapter(Context mContext, List<DeviceEntity> mEntityList, int type) {
        this.mContext = mContext;
        this.mEntityList = mEntityList;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return null == mEntityList ? 0 : mEntityList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        DeviceEntity deviceEntity = mEntityList.get(position); //整条数据

        // Types other than the three sensor cases keep the abnormal icon set here as the default.
        int res = R.drawable.icon_abnormal;
        switch (type) {
            case IDeviceType.ZIGBEE_TEMPERATURE_HUMIDITY_SEBSOR:
                res = R.drawable.icon_abnormal;
                break;
            case IDeviceType.ZIGBEE_INFRARED_BODY_SEBSOR:
                res = R.drawable.icon_somebody1;
                break;
            case IDeviceType.ZIGBEE_GAS_SEBSOR:
                res = R.drawable.icon_alarm1;
                break;
        }
        // Picasso loads the local drawable and shows the login logo while loading or if loading
        // fails.
        Picasso.get().load(res)
                .placeholder(R.mipmap.icon_login_logo)
                .error(R.mipmap.icon_login_logo)
                .into(holder.ivImg);

        // The shared device row has a switch; message rows hide it.
        holder.ivSwitch.setVisibility(View.GONE);

        String name = "";
        // state 1 is a sensor fault, 2 low power and 3 tamper; other states leave the name empty.
        switch (deviceEntity.getState()) {
            case 1:
                name = mContext.getString(R.string.abnormal_sensor_alarm);
                break;
            case 2:
                name = mContext.getString(R.string.low_power_alarm);
                break;
            case 3:
                name = mContext.getString(R.string.tamper_alarm);
                break;
        }
        holder.tvName.setText(name);
        holder.tvTime.setText(deviceEntity.getCreateTime());
        holder.vLine.setVisibility(View.VISIBLE);
        // Every bind sets a visible divider and a transparent background, so a reused row carries
        // over neither setting.
        holder.rlContext.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));

        // Taps report this bind's position when a callback is set.
        holder.rlContext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null)
                    callback.onClick(position);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_device, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * The time is written into tv_isOnline, the status view of the device row layout.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvTime;
        private ImageView ivImg;
        private ImageView ivSwitch;
        private View vLine;
        private RelativeLayout rlContext;


        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTime = itemView.findViewById(R.id.tv_isOnline);
            ivImg = itemView.findViewById(R.id.iv_pro_img);
            ivSwitch = itemView.findViewById(R.id.iv_switch);
            rlContext = itemView.findViewById(R.id.rl_context);
            vLine =  itemView.findViewById(R.id.v_line);
        }
    }

    public void setClickListener(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onClick(int position);
    }
}
