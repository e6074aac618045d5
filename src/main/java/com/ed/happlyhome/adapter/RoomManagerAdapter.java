/*
 * Lists RoomEnity rooms in a swipe-menu RecyclerView, with an icon, a name and a device count on
 * each row. The icon comes from a drawable name stored on the entity, which GetResourcesUtils
 * resolves at bind time. A fixed balcony drawable is used when that name is empty. The name's
 * colour follows the oper flag, and taps go to an optional listener with the row index.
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
import com.ed.happlyhome.entity.RoomEnity;
import com.ed.happlyhome.utils.GetResourcesUtils;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuAdapter;

import java.util.List;

public class RoomManagerAdapter extends SwipeMenuAdapter<RoomManagerAdapter.ViewHolder> {

    private List<RoomEnity> list;

    private Context mContext = null;

    public interface ClickListener{
        void OnClick(int position);
    }

    private ClickListener clickListener;

    public RoomManagerAdapter(Context mContext, List<RoomEnity> list) {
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
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manager_room, parent, false);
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
        RoomEnity enity = list.get(position);
        int oper = enity.getOper();

        String icon = enity.getIcon();

        holder.roomName.setText(enity.getName());
        String str = mContext.getString(R.string.a_devices);
        // The count text is the number followed directly by the a_devices string. For example, a
        // count of 3 shows "3" immediately followed by that string's text.
        holder.countText.setText(enity.getDeviceCount() + str);
        // An oper value of 1 highlights the room name in blue. Other values reset it to the
        // default colour so recycled rows do not keep the highlight.
        if(1 == oper){
            holder.roomName.setTextColor(mContext.getResources().getColor(R.color.font_text_blue));
        }else{
            holder.roomName.setTextColor(mContext.getResources().getColor(R.color.text_color));
        }

        // An empty or null icon name falls back to the balcony drawable. Otherwise the name is
        // looked up as a drawable resource, and whatever id the lookup returns is passed straight
        // to setImageResource.
        if(TextUtils.isEmpty(icon)){
            holder.icon.setImageResource(R.drawable.icon_room_custom_balcony);
        }else{
            int resId = GetResourcesUtils.getDrawable(mContext, icon);
            holder.icon.setImageResource(resId);
        }

        // Taps report the position bound here and are dropped while no listener is registered.
        holder.contextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener != null){
                    clickListener.OnClick(position);
                }
            }
        });

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout contextLayout;
        TextView roomName;
        TextView countText;
        ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            contextLayout = itemView.findViewById(R.id.rl_context);
            roomName = itemView.findViewById(R.id.tv_room_name);
            countText = itemView.findViewById(R.id.tv_count);
            icon = itemView.findViewById(R.id.iv_icon);
        }
    }

}
