/*
 * Binds DeviceEntity items into swipe-menu RecyclerView rows that show a device image, a display
 * name, the owning account, the room and a selection mark. Picasso loads the image asynchronously
 * and uses the login logo both while loading and on failure. The caller passes the list in, and it
 * is read by index on each bind. The row click handler calls the listener directly, so
 * setClickListener is expected to be called before rows can be tapped.
 */
package com.ed.happlyhome.adapter;

import android.content.Context;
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

public class RoomDeviceAdapter extends SwipeMenuAdapter<RoomDeviceAdapter.ViewHolder> {

    private List<DeviceEntity> list;

    private Context mContext = null;

    public interface ClickListener{
        void OnClick(int position);
    }

    private ClickListener clickListener;

    public RoomDeviceAdapter(Context mContext, List<DeviceEntity> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // R.layout.item 即Item的布局。
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_device_room, parent, false);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        DeviceEntity entity = list.get(position);

        Picasso.get()
                .load(entity.getImg())
                .placeholder(R.mipmap.icon_login_logo)
                .error(R.mipmap.icon_login_logo)
                .into(holder.sceneIcon);
        // TextUtils.isEmpty treats null and "" the same, so a device with no name of its own shows
        // its type name instead. For example, an unnamed device of type "Plug" shows "Plug".
        if(TextUtils.isEmpty(entity.getDevicename())){
            holder.deviceName.setText(entity.getEtypename());
        }else{
            holder.deviceName.setText(entity.getDevicename());
        }
        String fromStr = mContext.getString(R.string.come_from);
        // The label is the come_from string followed directly by the account, with no separator
        // added here.
        holder.fromText.setText(fromStr + entity.getAccount());

        // A roomtype of 1 shows localized default-room text built from two resource strings joined
        // together. Any other value shows the entity's own room name.
        if(1 == entity.getRoomtype()){
            String defaultStr = mContext.getString(R.string.room_default);
            String roomStr = mContext.getString(R.string.room);
            holder.operationText.setText(defaultStr + roomStr);
        }else{
            holder.operationText.setText(entity.getRoomname());
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured at bind time.
                clickListener.OnClick(position);
            }
        });

        // An oper value of 1 shows the chosen icon, and any other value shows the unchosen one.
        // Both branches set the image so that a recycled row does not keep the last row's mark.
        if(1 == entity.getOper()){
            holder.chooseIcon.setImageResource(R.mipmap.icon_choose_p);
        }else{
            holder.chooseIcon.setImageResource(R.mipmap.icon_choose_n);
        }

    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView deviceName;
        TextView fromText;
        TextView operationText;
        ImageView sceneIcon;
        ImageView chooseIcon;
        RelativeLayout itemLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            deviceName = itemView.findViewById(R.id.tv_device_name);
            fromText = itemView.findViewById(R.id.tv_from);
            operationText = itemView.findViewById(R.id.tv_operaction);
            sceneIcon = itemView.findViewById(R.id.iv_scene_icon);
            chooseIcon = itemView.findViewById(R.id.iv_choose);
            itemLayout = itemView.findViewById(R.id.rl_item);
        }
    }

}
