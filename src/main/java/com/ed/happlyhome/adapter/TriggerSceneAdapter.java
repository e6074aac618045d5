/*
 * Shows one switch row per room entry, labelled with the device name and its room, and forwards
 * switch taps to a listener the owner registers. Binding reads each RoomEnity from the list passed
 * to the constructor, so that list is the state the rows reflect; the adapter keeps a reference to
 * it and treats a null list as empty.
 */
package com.ed.happlyhome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.RoomEnity;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuAdapter;

import java.util.List;

public class TriggerSceneAdapter extends SwipeMenuAdapter<TriggerSceneAdapter.ViewHolder> {

    /**
     * Read on every bind and for the count, so changes to it appear once the owner notifies the
     * adapter.
     */
    private List<RoomEnity> list;
    private Context mContext = null;

    public TriggerSceneAdapter(Context context, List<RoomEnity> list) {
        this.list = list;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trigger_scene, parent, false);
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final RoomEnity room = list.get(position);
        int operator = room.getOper();
        String roomName;
        // Room type 1 uses the localized default-room label; otherwise the entity's name is used,
        // falling back to roomname when name is null or empty.
        if (1 == room.getRoomtype()) {
            roomName = mContext.getString(R.string.room_default);
        } else {
            roomName = room.getName();
            if (TextUtils.isEmpty(roomName)) {
                roomName = room.getRoomname();
            }
        }
        // The switch is on only when oper is exactly 1; any other value, such as 0 or 2, shows it
        // off.
        if (1 == operator) {
            viewHolder.switchView.setChecked(true);
        } else {
            viewHolder.switchView.setChecked(false);
        }
        // For example, device "Lamp" in room "Kitchen" reads "Lamp(Kitchen)".
        viewHolder.nameView.setText(room.getDevicename() + "(" + roomName + ")");
        // The position is the one captured at bind time, and the operator passed is the entity's
        // stored oper read at tap time, not the switch's new checked state; with no listener set,
        // the tap only toggles the switch.
        viewHolder.switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.performScene(position, room.getOper());
                }
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        Switch switchView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            switchView = itemView.findViewById(R.id.tb_oc);
        }
    }

    /**
     * Null until setClickListener is called; switch taps are not forwarded in that case.
     */
    private ClickListener clickListener;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void performScene(int position, int operator);

        void OnClick(int position);
    }
}
