/*
 * Feeds InfrareEntity rows into a swipe-menu list, inflating item_infrare_brand for each row and
 * binding it by the entity's flag. Rows with flag 1 show the model text with the skip arrow
 * hidden. Rows with flag 0 show a Chinese or English name, the arrow, and a shade set by isChoose.
 * The adapter keeps the caller's list object, and update refills that same list before redrawing,
 * so the caller shares that state. Taps on a row go to the registered ClickListener with the row
 * index.
 */
package com.ed.happlyhome.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

public class InfrareBrandAdapter extends SwipeMenuAdapter<InfrareBrandAdapter.ViewHolder> {
    private Context mContext = null;
    private List<InfrareEntity> list;
    private ClickListener clickListener;

    public InfrareBrandAdapter(Context mContext, List<InfrareEntity> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than failing.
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
     * notifyDataSetChanged rebinds every row, since no finer-grained change is reported.
     */
    public void update(List<InfrareEntity> lists) {
        list.clear();
        list.addAll(lists);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        InfrareEntity entity = list.get(position);
        // R.string.language resolves per device locale; only the exact value "zh" picks the
        // Chinese name, and anything else uses the English one.
        String language = mContext.getString(R.string.language);
        // Flags other than 0 and 1 leave the row's text, icon and background as they were.
        if (1 == entity.getFlag()) {
            holder.nameText.setText(entity.getModel());
            holder.skipIcon.setVisibility(View.GONE);
            // Model rows take their background from the selector_textview_bg drawable instead of a
            // flat colour.
            Drawable jk2 = mContext.getResources().getDrawable(R.drawable.selector_textview_bg);
            holder.itemLayout.setBackgroundDrawable(jk2);
        } else if (entity.getFlag() == 0) {
            if ("zh".equals(language))
                holder.nameText.setText(entity.getNameCh());
            else
                holder.nameText.setText(entity.getNameEn());
            holder.skipIcon.setVisibility(View.VISIBLE);
            // isChoose 1 shades the row #f7f7f7 and 0 makes it white; other values keep whatever
            // background the reused view already had.
            if (1 == entity.getIsChoose()) {
                int delcolor = Color.parseColor("#f7f7f7");
                holder.itemLayout.setBackgroundColor(delcolor);
            } else if (entity.getIsChoose() == 0) {
                int delcolor = Color.parseColor("#ffffff");
                holder.itemLayout.setBackgroundColor(delcolor);
            }

        }

        // The listener captures the position passed to this bind, so the callback receives that
        // index into list; taps do nothing until setClickListener is called.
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
     * Looks up the row's container, name text and skip arrow once, so each bind reuses them.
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

    /**
     * Receives the index of a tapped row.
     */
    public interface ClickListener {
        void OnClick(int position);
    }
}
