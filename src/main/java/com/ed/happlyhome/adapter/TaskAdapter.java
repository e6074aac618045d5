/*
 * Supplies a two-level expandable list in which each TaskEnity is a room group and the RoomEnity
 * items in its list are the devices under that room. Group rows show the room name, or the
 * default-room text when roomtype is 1. Child rows show a device image, a name and a selection
 * icon. A device flagged as repeat is shown without the icon and with its row disabled. Group and
 * child views are inflated fresh on every call, and child taps go to an optional CallbackHandle
 * with both indices.
 */
package com.ed.happlyhome.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.RoomEnity;
import com.ed.happlyhome.entity.TaskEnity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TaskAdapter extends BaseExpandableListAdapter {

    private List<TaskEnity> taskList;
    private CallbackHandle callback;

    public TaskAdapter(List<TaskEnity> taskList) {
        this.taskList = taskList;
    }

    @Override
    public int getGroupCount() {
        return taskList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's getList must be non-null, because its size is used as that group's child
        // count.
        return taskList.get(groupPosition).getList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return taskList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return taskList.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are simply positions, and hasStableIds returns false, so an id does not follow an
        // item when items move.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_group, null);
        TextView title = (TextView) view.findViewById(R.id.tv_room_name);
        TaskEnity enity = taskList.get(groupPosition);
        // A roomtype of 1 shows the default-room string in place of the group's own name.
        if(1 == enity.getRoomtype()){
            title.setText(parent.getResources().getString(R.string.room_default));
        }else{
            title.setText(enity.getName());
        }
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_child, null);

        RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.rl_item);
        ImageView proImg = (ImageView) view.findViewById(R.id.v_img);
        TextView deviceName = (TextView) view.findViewById(R.id.tv_device_name);
        ImageView ivChoose = (ImageView) view.findViewById(R.id.iv_choose);

        RoomEnity enity = taskList.get(groupPosition).getList().get(childPosition);

        Picasso.get()
                .load(enity.getImg())
                .placeholder(R.drawable.icon_head)
                .error(R.drawable.icon_head)
                .into(proImg);

        deviceName.setText(enity.getDevicename());

        // An oper value of 2 shows the default icon, and any other value shows the selected icon.
        if(2 == enity.getOper()){
            ivChoose.setImageResource(R.drawable.icon_default);
        }else{
            ivChoose.setImageResource(R.drawable.icon_selected);
        }

        // An isRepeat value of 1 hides the choice icon and disables the row, so a tap on it is not
        // handled. Other values show the icon and enable the row.
        if(1 == enity.getIsRepeat()){
            ivChoose.setVisibility(View.GONE);
            itemLayout.setEnabled(false);
        }else{
            ivChoose.setVisibility(View.VISIBLE);
            itemLayout.setEnabled(true);
        }

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback != null){
                    // Reports both indices so the handler can locate the device, for example
                    // through getChild.
                    callback.onItemClick(groupPosition, childPosition);
                }
            }
        });

        return view;
    }

    public void setCallbackHandle(CallbackHandle callback){
        this.callback = callback;
    }

    public interface CallbackHandle{
        void onItemClick(int pos, int childPos);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are reported as not selectable, so the row's own click listener above is the
        // only tap handling for children.
        return false;
    }
}
