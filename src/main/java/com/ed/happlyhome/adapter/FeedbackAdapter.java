/*
 * Shows feedback entries as swipe-menu rows with title, time and content text taken from
 * ProblemFeedbackEntity. Rows are inflated from item_feedback, and ViewHolder caches the three
 * text views. onBindViewHolder sets the text and puts a click handler on the whole row. The
 * handler does not keep the bind-time index; it asks the holder for its current adapter position
 * when tapped and reports that through ClickListener.
 */
package com.ed.happlyhome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.ProblemFeedbackEntity;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuAdapter;

import java.util.List;

public class FeedbackAdapter extends SwipeMenuAdapter<FeedbackAdapter.ViewHolder> {
    private List<ProblemFeedbackEntity> list;
    private Context mContext = null;
    private ClickListener clickListener; //声明自定义的接口

    /**
     * 定义一个接口
     */
    public interface ClickListener {
        void OnClick(int position);
    }

    public FeedbackAdapter(Context context, List<ProblemFeedbackEntity> list) {
        mContext = context;
        this.list = list;
    }

    /**
     * Maps 1 through 7 to the Monday through Sunday strings, so 3 returns R.string.wed. Any number
     * outside 1 to 7 matches no case and returns null.
     */
    private String conversion(int num) {
        String day = null;
        switch (num) {
            case 1:
                day = mContext.getString(R.string.mon);
                break;
            case 2:
                day = mContext.getString(R.string.tue);
                break;
            case 3:
                day = mContext.getString(R.string.wed);
                break;
            case 4:
                day = mContext.getString(R.string.thu);
                break;
            case 5:
                day = mContext.getString(R.string.fri);
                break;
            case 6:
                day = mContext.getString(R.string.sat);
                break;
            case 7:
                day = mContext.getString(R.string.sun);
                break;
        }
        return day;
    }


    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read directly.
        return list.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(mContext).inflate(R.layout.item_feedback, parent, false);
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }

    //声明自定义的设置接口
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ProblemFeedbackEntity entity = list.get(position);
        // Each bind puts a new listener on itemView, replacing the one from the row's previous
        // use.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it reflects inserts and removals since the
                // bind. NO_POSITION means the holder is not currently bound to a position, and
                // such taps are dropped.
                int pos = holder.getAdapterPosition();
                if (clickListener != null && pos != RecyclerView.NO_POSITION) {
                    clickListener.OnClick(pos);
                }
            }
        });

        holder.title.setText(entity.getTitle());
        // The add time is displayed exactly as the entity stores it, with no formatting.
        holder.time.setText(entity.getAddtime());
        holder.content.setText(entity.getContext());
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView time;
        TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            content = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
