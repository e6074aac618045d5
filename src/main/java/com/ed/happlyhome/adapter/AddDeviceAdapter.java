/*
 * Shows a swipe-menu list of discovered devices, one row per DeviceInfoCacheEntity, with MAC, IP,
 * an icon chosen by device type and an add button. Each row is built in two steps:
 * onCreateContentView inflates item_add_device, and onCompatCreateViewHolder wraps that view in a
 * ViewHolder that caches its child views. onBindViewHolder then fills the row from the list entry
 * at its position. A tap on the add button goes to the ClickListener given to setClickListener.
 */
package com.ed.happlyhome.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.DeviceInfoCacheEntity;
import com.ed.happlyhome.interfaces.IDeviceType;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuAdapter;

import java.util.List;

public class AddDeviceAdapter extends SwipeMenuAdapter<AddDeviceAdapter.ViewHolder> {
    private List<DeviceInfoCacheEntity> list;
    private Context mContext=null;
    /**
     * Stays null until setClickListener is called, and the button handler ignores taps while it is
     * null.
     */
    private ClickListener clickListener=null;
    public AddDeviceAdapter(Context mContext, List<DeviceInfoCacheEntity> list) {
        this.mContext=mContext;
        this.list=list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_device, parent, false);
        return view;
    }


    @Override
    public AddDeviceAdapter.ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new AddDeviceAdapter.ViewHolder(realContentView);
    }
    public  interface ClickListener{
        void onClick(int position);
    }
    public void setClickListener(ClickListener clickListener){
            this.clickListener=clickListener;
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView socketImage;
        TextView macText;
        TextView ipText;
        Button addButton;
        /**
         * The button text as inflated from the layout, kept so that a recycled row that once
         * showed the added label can be reset to it.
         */
        CharSequence addText;

        public ViewHolder(View view) {
            super(view);

            socketImage=(ImageView) view.findViewById(R.id.iv_socke);
            macText=(TextView) view.findViewById(R.id.tv_mac);
            ipText=(TextView) view.findViewById(R.id.tv_ip);
            addButton=(Button) view.findViewById(R.id.btn_add);
            addText=addButton.getText();
        }
    }

    /**
     * Context.getDrawable(int) exists only from API 21, which is what this annotation records.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        DeviceInfoCacheEntity deviceEntity = list.get(position);
        String mac = deviceEntity.getMac();
        String ip = deviceEntity.getIp();
        int type = deviceEntity.getType();
        int isAdd = deviceEntity.getIsAdd();
        holder.macText.setText(mac);
        holder.ipText.setText(ip);
        if (IDeviceType.WIFI_DOOR_LOCK_E8 == type) {
            holder.socketImage.setImageDrawable(mContext.getDrawable(R.drawable.icon_e8_lock));
        } else {
            holder.socketImage.setImageDrawable(mContext.getDrawable(R.drawable.icon_switch_bg));
        }
        // An isAdd value of 1 marks a device that is already added, so the button is disabled and
        // relabelled. Any other value re-enables the button and restores the cached layout text.
        if (1 == isAdd) {
            holder.addButton.setEnabled(false);
            holder.addButton.setText(mContext.getString(R.string.added));
        } else {
            holder.addButton.setEnabled(true);
            holder.addButton.setText(holder.addText);
        }
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener!=null){
                    // Reports the position the row was bound with, captured as a final parameter.
                    clickListener.onClick(position);
                }


            }
        });
    }


}
