/*
 * Backs a two-level expandable list of socket energy history. Each group is a
 * PlugBatteryLeftEntity shown by its year, and its children are BatteryLeftEntity rows showing
 * month and energy. Both view methods reuse convertView through a holder stored in its tag, so
 * inflation and view lookup happen once per recycled row. Group and child ids are their positions,
 * and all counts come from the same list, so a null list yields no groups.
 */
package com.ed.happlyhome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.BatteryLeftEntity;
import com.ed.happlyhome.entity.PlugBatteryLeftEntity;

import java.util.List;

/**
 * 插座历史用电量
 */

public class XLExtendableListViewAdapter extends BaseExpandableListAdapter {
    private Context mcontext;
    private List<PlugBatteryLeftEntity> list;

    public XLExtendableListViewAdapter(Context context, List<PlugBatteryLeftEntity> list) {
        this.mcontext = context;
        this.list = list;
    }

    /**
     * 获取指定的子item
     *
     * @param groupPosition 组的position
     * @param childPosition 子item的position
     * @return 子item
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Indexes the group's inner list directly, so positions must be within that group's child
        // count.
        return list.get(groupPosition).getList().get(childPosition);
    }

    /**
     * 获取子item的id
     *
     * @param groupPosition
     * @param childPosition
     * @return 子item的id
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The position doubles as the id, so child ids are unique only within one group.
        return childPosition;
    }

    /**
     * 获取子Item视图
     *
     * @param groupPosition 组的position
     * @param childPosition 子item的position
     * @param isLastChild   是否是最后一个子item
     * @param convertView   缓存的ConvertView
     * @param parent        子item总的父控件
     * @return 子Item View
     */

    @Override
    public View getChildView(int groupPosition, int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder = null;
        // A fresh row inflates the child layout and caches its three views in a holder set as the
        // tag; a recycled row reads that holder back instead of looking the views up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xl_battery_left_child, parent, false);
            viewHolder = new ChildViewHolder();
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_date);

            viewHolder.switchView = (ImageView) convertView.findViewById(R.id.iv_switch);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        final BatteryLeftEntity entity = list.get(groupPosition).getList().get(childPosition);
        // Appending "" turns the value into a String, so setText shows it as text whatever its
        // numeric type; energy is shown the same way.
        viewHolder.timeView.setText(entity.getMonth() + "");
        viewHolder.dateView.setText(entity.getEnergy() + "");
        // A new listener is attached on each bind, so a recycled icon always refers to the current
        // row's entity; the tap only prints that entity.
        viewHolder.switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("entity = " + entity.toString());
            }
        });

        return convertView;
    }

    /**
     * 获取子item的个数
     *
     * @param groupPosition 组的Id
     * @return 子item的个数
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the outer list is null or the group has no inner list, so a group with
        // null children shows as empty instead of failing.
        return list != null && list.get(groupPosition).getList() != null ? list.get(groupPosition).getList().size() : 0;

    }

    /**
     * 获取组Item对象
     *
     * @param groupPosition 组的id
     * @return 组item
     */
    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    /**
     * 获取组的元素个数
     *
     * @return
     */
    @Override
    public int getGroupCount() {
        // A null list means no groups, so the other callbacks are never asked for any position.
        return list == null ? 0 : list.size();
    }

    /**
     * 获取组的item
     *
     * @param groupPosition 组id
     * @param isExpand      是否展开
     * @param convertView   缓存的view
     * @param parent        父控件
     * @return 组item视图
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpand, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xl_battery_left_group, parent, false);
            viewHolder = new GroupViewHolder();
            viewHolder.groupView = (TextView) convertView.findViewById(R.id.tv_group);
            viewHolder.instructionsView = (ImageView) convertView.findViewById(R.id.iv_instructions);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        // The group header shows the year converted to text in the same way as the child values.
        viewHolder.groupView.setText(list.get(groupPosition).getYear() + "");

        // Collapsed groups show the down arrow and expanded ones the up arrow. The icon is reset
        // on every bind because the view may be reused from a group in the other state.
        if (!isExpand) {
            viewHolder.instructionsView.setImageResource(R.drawable.icon_tv_down_n);
        } else {
            viewHolder.instructionsView.setImageResource(R.drawable.icon_tv_up_n);
        }

        return convertView;
    }

    /**
     * 获取组id
     *
     * @param groupPosition
     * @return 组id
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * 组和子元素是否持有稳定的ID,也就是底层数据的改变不会影响到他们的改变
     *
     * @return
     */
    @Override
    public boolean hasStableIds() {
        // Returning true tells the list that the positional ids stay tied to the same items across
        // data changes.
        return true;
    }

    /**
     * 子item是否可选中，如果需要设置子item的点击事件，需要返回true
     *
     * @param groupPosition
     * @param childPosition
     * @return
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Cached views for a group row, stored in that row's tag.
     */
    static class GroupViewHolder {
        TextView groupView;
        ImageView instructionsView;
    }

    /**
     * Cached views for a child row, stored in that row's tag.
     */
    static class ChildViewHolder {
        TextView timeView;
        TextView dateView;
        ImageView switchView;
    }
}
