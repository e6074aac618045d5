/*
 * Lists the positions of a multi-position switch in a swipe-menu list, one
 * item_multipositon_switch row each. The icon shown depends on the entity's val, its on/off state
 * and whether the row is last. The title comes from the entity's name. Each row offers two taps,
 * on the image and on the time icon, reported through onClick and onTimer by index.
 */
package com.ed.happlyhome.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.MultipositionSwitchEnity;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuAdapter;

import java.util.List;

public class MulttipositionSwitchAdapter extends SwipeMenuAdapter<MulttipositionSwitchAdapter.ViewHolder> {
    private Context mContext;
    private List<MultipositionSwitchEnity> list;
    private ClickListener clickListener = null;

    public MulttipositionSwitchAdapter(Context mContext, List<MultipositionSwitchEnity> list) {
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
        // Inflates with the parent's context rather than the stored one.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multipositon_switch, parent, false);
        return view;
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The list size decides which row is last and therefore gets the end icon.
        int length = list.size();
        MultipositionSwitchEnity multipositionSwitchEnity = list.get(position);
        // val 0 uses the first icon pair: p1 when isOnOrOff is 1, n1 otherwise. For other val
        // values the last row uses p3 or n3 and earlier rows use p2 or n2. For example, with three
        // entries, position 2 is last because 2 + 1 == 3, while position 1 gets p2 or n2.
        if (multipositionSwitchEnity.getVal() == 0) {
            if (1 == multipositionSwitchEnity.getIsOnOrOff()) {
                holder.image.setImageResource(R.drawable.icon_m_p1);
            } else
                holder.image.setImageResource(R.drawable.icon_m_n1);
        } else {
            if (1 == multipositionSwitchEnity.getIsOnOrOff()) {
                if (position + 1 == length) {
                    holder.image.setImageResource(R.drawable.icon_m_p3);
                } else
                    holder.image.setImageResource(R.drawable.icon_m_p2);
            } else {
                if (position + 1 == length) {
                    holder.image.setImageResource(R.drawable.icon_m_n3);
                } else
                    holder.image.setImageResource(R.drawable.icon_m_n2);
            }
        }
        holder.titleText.setText(multipositionSwitchEnity.getName());
        // The time icon reports onTimer and the image reports onClick, each with this bind's
        // position and only when a listener is set.
        holder.timeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null)
                    clickListener.onTimer(position);
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null)
                    clickListener.onClick(position);
            }
        });

    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, final int viewType) {
        return new ViewHolder(realContentView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView titleText;
        ImageView timeIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            RelativeLayout contextLayout = itemView.findViewById(R.id.rl_context);
            image = itemView.findViewById(R.id.iv_img);
            titleText = itemView.findViewById(R.id.tv_title);
            timeIcon = itemView.findViewById(R.id.iv_time);

        }
    }

    /**
     * Separates taps on a row's image from taps on its time icon.
     */
    public interface ClickListener {
        void onClick(int position);

        void onTimer(int position);
    }
}
