/*
 * Renders a list of strings into item_message rows of a swipe-menu RecyclerView, one string per
 * row, with no click handling. The list is held by reference, so changes made by the caller show
 * up only after the adapter is notified and the rows rebind.
 */
package com.ed.happlyhome.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ed.happlyhome.R;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuAdapter;

import java.util.List;

public class SwipeRecyclerViewAdapter extends SwipeMenuAdapter<SwipeRecyclerViewAdapter.ViewHolder> {

    private List<String> list;

    public SwipeRecyclerViewAdapter(List<String> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes the list directly. It stays within 0 to size-1 because getItemCount
        // reports the list's size.
        holder.messageText.setText(list.get(position));
    }


    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        TextView messageText;

        public ViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.iv_tt);
        }
    }

}
