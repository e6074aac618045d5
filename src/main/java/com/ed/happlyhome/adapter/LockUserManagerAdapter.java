/*
 * Shows lock users in a swipe-menu list, with one item_lock_user_manager row per entity holding
 * its name and creation time.
 */
package com.ed.happlyhome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.LockUserEntity;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuAdapter;

import java.util.List;

public class LockUserManagerAdapter extends SwipeMenuAdapter<LockUserManagerAdapter.ViewHolder> {
    private Context mContext = null;
    private List<LockUserEntity> list;

    /**
     * Keeps the caller's list by reference, so changes to that list change what getItemCount
     * reports.
     */
    public LockUserManagerAdapter(Context mContext, List<LockUserEntity> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // Reads the list's size directly, so the list given to the constructor must not be null.
        return list.size();
    }

    @Override
    public View onCreateContentView(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_lock_user_manager, parent, false);
        return view;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        LockUserEntity entity = list.get(position);
        holder.nameText.setText(entity.getName());
        // ctime is shown exactly as stored, with no date formatting.
        holder.timeText.setText(entity.getCtime());
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, final int viewType) {
        return new ViewHolder(realContentView);
    }

    /**
     * Holds the name and time text views, found once per row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView timeText;

        public ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            timeText = itemView.findViewById(R.id.tv_time);
            LinearLayout layout = itemView.findViewById(R.id.ll_context);
        }


    }

}
