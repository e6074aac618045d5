/*
 * Displays a list of plain strings in a swipe-menu RecyclerView, one string per row, using the
 * item_message layout. The caller's list is kept by reference and read on every count query and
 * bind, so the rows reflect the list as it stands when the RecyclerView asks.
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

public class ShowTimeAdapter extends SwipeMenuAdapter<ShowTimeAdapter.ViewHolder> {

    private List<String> list;


    public interface ClickListener{
        void OnClick(int position);
    }

    private ClickListener clickListener;

    public ShowTimeAdapter(List<String> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // R.layout.item 即Item的布局。
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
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
        // Shows the element at this position unchanged. A null element leaves the TextView empty.
        holder.timeText.setText(list.get(position));
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;

        public ViewHolder(View itemView) {
            super(itemView);
            // Looks up the text view with id iv_tt in the item_message layout, the same id that
            // SwipeRecyclerViewAdapter uses.
            timeText = itemView.findViewById(R.id.iv_tt);
        }
    }

}
