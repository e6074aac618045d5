/*
 * Shows InfrareEntity rows in a swipe-menu list using the same item_infrare_brand row layout as
 * the brand list. The row text comes from the model when flag is 1 and from a locale-chosen name
 * when flag is 0. isChoose shades the row whatever the flag. The held list is the caller's object,
 * refilled in place by update, and row taps go to the registered ClickListener by index.
 */
package com.ed.happlyhome.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.InfrareEntity;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuAdapter;

import java.util.List;

public class InfrareModelAdapter extends SwipeMenuAdapter<InfrareModelAdapter.ViewHolder> {
    private Context mContext = null;
    private List<InfrareEntity> list;
    private ClickListener clickListener;

    public InfrareModelAdapter(Context mContext, List<InfrareEntity> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // Writes the current size to standard output on every call.
        System.out.println("list.size() = " + list.size());
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public View onCreateContentView(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_infrare_brand, parent, false);
        return view;
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Replaces the contents of the shared list in place and redraws all rows.
     */
    public void update(List<InfrareEntity> lists) {
        list.clear();
        list.addAll(lists);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        InfrareEntity entity = list.get(position);
        // Only the exact resource value "zh" selects getNameCh; every other value uses getNameEn.
        String language = mContext.getString(R.string.language);
        // Flag 1 rows hide the skip arrow; values other than 0 and 1 leave the text and arrow as
        // they were bound before.
        if (1 == entity.getFlag()) {
            holder.nameText.setText(entity.getModel());
            holder.skipIcon.setVisibility(View.GONE);
        } else if (entity.getFlag() == 0) {
            if ("zh".equals(language))
                holder.nameText.setText(entity.getNameCh());
            else
                holder.nameText.setText(entity.getNameEn());
            holder.skipIcon.setVisibility(View.VISIBLE);
        }

        // Runs for every flag: isChoose 1 gives #f7f7f7, 0 gives white, and other values keep the
        // previous background.
        if (1 == entity.getIsChoose()) {
            int delcolor = Color.parseColor("#f7f7f7");
            holder.itemLayout.setBackgroundColor(delcolor);
        } else if (entity.getIsChoose() == 0) {
            int delcolor = Color.parseColor("#ffffff");
            holder.itemLayout.setBackgroundColor(delcolor);
        }

        // Captures this bind's position; taps are ignored until a listener is set.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null)
                    clickListener.OnClick(position);
            }
        });

    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, final int viewType) {
        return new ViewHolder(realContentView);
    }

    /**
     * Caches the row views found by id, so binding does not search the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        RelativeLayout itemLayout;
        ImageView skipIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            skipIcon = (ImageView) itemView.findViewById(R.id.iv_skip);
        }


    }

    public interface ClickListener {
        void OnClick(int position);
    }
}
