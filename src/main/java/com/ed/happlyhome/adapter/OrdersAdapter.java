/*
 * Supplies order rows to a swipe-menu list, inflating one item_orders row for each entry in the
 * list given to the constructor.
 */
package com.ed.happlyhome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.OrdersEntity;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuAdapter;

import java.util.List;

public class OrdersAdapter extends SwipeMenuAdapter<OrdersAdapter.ViewHolder> {
    private Context mContext = null;
    private List<OrdersEntity> list;

    /**
     * Keeps the caller's list by reference, so changes to that list change what getItemCount
     * reports.
     */
    public OrdersAdapter(Context mContext, List<OrdersEntity> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // Reads the size directly, so the list must not be null.
        return list.size();
    }

    @Override
    public View onCreateContentView(final ViewGroup parent, final int viewType) {
        // Inflated against the parent without attaching it, leaving the list to add the row
        // itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_orders, parent, false);
        return view;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        OrdersEntity entity = list.get(position);

    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, final int viewType) {
        // Wraps the given content view in this adapter's ViewHolder.
        return new ViewHolder(realContentView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            TextView nameText = itemView.findViewById(R.id.tv_name);
            ImageView scnenImage = itemView.findViewById(R.id.iv_scene_img);
            LinearLayout deleteLayout = itemView.findViewById(R.id.ll_scene);
        }


    }

}
