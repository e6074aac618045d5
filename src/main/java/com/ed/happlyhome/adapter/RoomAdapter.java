/*
 * Shows a list of RoomEnity rows in a swipe-menu RecyclerView, one room name per row, with the
 * name's colour chosen by the entity's oper flag. The caller owns the list and passes it in. The
 * adapter reads it by index and never changes it, so the item count and the binding follow
 * whatever the list holds at that moment. A tap on a row's content layout is passed to an optional
 * ClickListener with that row's position.
 */
package com.ed.happlyhome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.RoomEnity;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuAdapter;

import java.util.List;

public class RoomAdapter extends SwipeMenuAdapter<RoomAdapter.ViewHolder> {

    private List<RoomEnity> list;

    private Context mContext = null;

    /**
     * Receives the list index of the tapped row. It is registered through setClickListener, and
     * taps are ignored while none is set.
     */
    public interface ClickListener{
        void OnClick(int position);
    }

    private ClickListener clickListener;

    public RoomAdapter(Context mContext, List<RoomEnity> list) {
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
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room, parent, false);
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

        holder.roomName.setText(enity.getName());
        // An oper value of 1 picks the blue font colour, and any other value picks the default
        // text colour. Both branches set the colour because holders are recycled, so a reused row
        // would otherwise keep the previous row's colour.
        if(1 == oper){
            holder.roomName.setTextColor(mContext.getResources().getColor(R.color.font_text_blue));
        }else{
            holder.roomName.setTextColor(mContext.getResources().getColor(R.color.text_color));
        }

        holder.contextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener != null){
                    // The position passed is the one captured when this row was last bound.
                    clickListener.OnClick(position);
                }
            }
        });

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout contextLayout;
        TextView roomName;

        public ViewHolder(View itemView) {
            super(itemView);
            contextLayout = itemView.findViewById(R.id.rl_context);
            roomName = itemView.findViewById(R.id.tv_room_name);
        }
    }

}
