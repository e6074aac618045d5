/*
 * Lists lock log entries in a swipe-menu list. Each item_lock_log row is filled with the device
 * name, an unlock-method label, a formatted time and an icon chosen by log type. The flags value
 * passed to the constructor fixes the mode for every row: 1 shows the user name and the right-hand
 * block, and 2 hides both while keeping their space. A tap on the edit text reports the row index
 * through ClickCallback.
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
import com.ed.happlyhome.entity.LockLogEntity;
import com.ed.happlyhome.utils.TimeUtils;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuAdapter;

import java.util.List;

public class LockLogAdapter extends SwipeMenuAdapter<LockLogAdapter.ViewHolder> {
    private Context mContext = null;
    private List<LockLogEntity> list;
    private ClickCallback clickCallback;
    /**
     * Display mode fixed at construction; binding acts only on the values 1 and 2.
     */
    private int flags = 1;

    public LockLogAdapter(Context mContext, List<LockLogEntity> list, int flags) {
        this.mContext = mContext;
        this.list = list;
        this.flags = flags;
    }

    @Override
    public int getItemCount() {
        // Reads the size directly, so the list given to the constructor must not be null.
        return list.size();
    }

    @Override
    public View onCreateContentView(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_lock_log, parent, false);
        return view;
    }

    public void setCallback(ClickCallback callback) {
        this.clickCallback = callback;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        LockLogEntity entity = list.get(position);
        holder.lockNameText.setText(entity.getDevicename());
        String lockTypeStr = "";
        // Maps openLook to a label: 0 password, 2 fingerprint, 3 card, 4 remote, 5 multiple
        // validation; any other value, such as 1, leaves the label empty.
        switch (entity.getOpenLook()) {
            case 2:
                lockTypeStr = mContext.getString(R.string.fingerprint_lock);
                break;
            case 3:
                lockTypeStr = mContext.getString(R.string.credit_card_lock);
                break;
            case 4:
                lockTypeStr = mContext.getString(R.string.remote_unlock);
                break;
            case 5:
                lockTypeStr = mContext.getString(R.string.multiple_validation_unlock);
                break;
            case 0:
                lockTypeStr = mContext.getString(R.string.pwd_open_lock);
                break;
        }
        holder.lockTypeText.setText(lockTypeStr);
        // ctime is passed through TimeUtils.localToUTC and then formatted as yyyy-MM-dd HH:mm:ss.
        String timeStr = TimeUtils.dateToString(TimeUtils.localToUTC(entity.getCtime()), "yyyy-MM-dd HH:mm:ss");
        holder.openTimeText.setText(timeStr);

        // Any flags value other than 1 or 2 changes neither the user name nor the right-hand
        // block.
        if (1 == flags) {
            holder.userNameText.setText(entity.getName());
            holder.userNameText.setVisibility(View.VISIBLE);
            holder.rightLayout.setVisibility(View.VISIBLE);
        } else if (2 == flags) {
            // INVISIBLE rather than GONE keeps the hidden views' space in the layout.
            holder.userNameText.setVisibility(View.INVISIBLE);
            holder.rightLayout.setVisibility(View.INVISIBLE);
        }
        // The edit tap passes this bind's position to the callback, if one has been set.
        holder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCallback != null) {
                    clickCallback.callback(position);
                }
            }
        });

        // logType 1 shows the lock log icon; every other value shows the alarm record icon.
        if (1 == entity.getLogType()) {
            holder.logImage.setImageResource(R.drawable.icon_lock_log);
        } else {
            holder.logImage.setImageResource(R.drawable.icon_alarm_record);
        }
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, final int viewType) {
        return new ViewHolder(realContentView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView logImage;
        TextView lockNameText;
        TextView lockTypeText;
        TextView userNameText;
        TextView openTimeText;
        LinearLayout rightLayout;
        TextView editText;

        public ViewHolder(View itemView) {
            super(itemView);
            logImage = itemView.findViewById(R.id.iv_log_img);
            lockNameText = itemView.findViewById(R.id.iv_lock_name);
            lockTypeText = itemView.findViewById(R.id.iv_lock_type);
            userNameText = itemView.findViewById(R.id.iv_user_name);
            openTimeText = itemView.findViewById(R.id.iv_open_lock_time);
            rightLayout = itemView.findViewById(R.id.ll_right);
            editText = itemView.findViewById(R.id.tv_edit);
        }
    }

    /**
     * Receives the index of the row whose edit text was tapped.
     */
    public interface ClickCallback {
        void callback(int position);
    }
}
