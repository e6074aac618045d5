/*
 * Shows switch devices as rows in a plain RecyclerView adapter, each with an on/off image, a name
 * and a timing button. Widgets are looked up once when a holder is created and are filled at bind
 * time from the SwitchEntity at that position. The isgive value given to the constructor enables
 * the timing button only when it is 0. Taps on the image, the name and the timing button go to the
 * three methods of a single Callback set by setOnClieck, and each tap is ignored while no callback
 * is set.
 */
package com.ed.happlyhome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.SwitchEntity;

import java.util.List;

public class SwitchAdapter extends RecyclerView.Adapter<SwitchAdapter.ViewHolder> {

    private List<SwitchEntity> mDatas;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Set once at construction and never changed afterwards. A value of 0 enables the timing
     * button on every row, and any other value disables it on every row.
     */
    private int isgive;

    public interface Callback{
        void onClieck(SwitchEntity enity, int pos);
        void updateName(int pos);
        void setTimingTask(SwitchEntity enity);
    }

    private Callback callback;

    public SwitchAdapter(Context context, List<SwitchEntity> datas, int isgive) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
        mContext = context;
        this.isgive = isgive;
    }


    /**
     * 创建ViewHolder的时候回调的方法
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_switch, parent, false);
        ViewHolder holder = new ViewHolder(view);

        // The holder's fields are filled here rather than in the ViewHolder constructor, so a
        // holder built any other way would have null widgets.
        holder.nameText = view.findViewById(R.id.tv_switch_name);
        holder.topView = view.findViewById(R.id.v_top);
        holder.timingText = view.findViewById(R.id.tv_timing);
        LinearLayout layout = view.findViewById(R.id.ll_switch);

        return holder;
    }

    /**
     * 数据与界面进行绑定的时候回调的方法
     * @param viewHolder
     * @param pos
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int pos) {
        final SwitchEntity entity = mDatas.get(pos);

        // Both branches set the enabled state because holders are recycled between rows.
        if(isgive == 0){
            viewHolder.timingText.setEnabled(true);
        }else{
            viewHolder.timingText.setEnabled(false);
        }

        //加载图片
        if(entity != null){
            // The open image appears only when the device is online (isOnline 1) and switched on
            // (isOnOrOff 1). An offline device or one that is switched off shows the closed image.
            if(1 == entity.getIsOnline() && 1 == entity.getIsOnOrOff()){
                viewHolder.topView.setImageResource(R.drawable.icon_swicth_open);
            }else{
                viewHolder.topView.setImageResource(R.drawable.icon_swicth_close);
            }
            // An empty or null device name falls back to the generic intelligent_switch label.
            if(TextUtils.isEmpty(entity.getDevicename())){
                viewHolder.nameText.setText(mContext.getString(R.string.intelligent_switch));
            }else{
                viewHolder.nameText.setText(entity.getDevicename());
            }
        }

        viewHolder.topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback == null){
                    return;
                }
                // Passes the entity and position captured at bind time, so the callback receives
                // the item as it was when this row was bound.
                callback.onClieck(entity, pos);
            }
        });

        viewHolder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback == null){
                    return;
                }
                callback.updateName(pos);
            }
        });

        viewHolder.timingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback == null){
                    return;
                }
                // Only the entity is passed here, not its position.
                callback.setTimingTask(entity);
            }
        });

    }

    public void setOnClieck(Callback callback){
        this.callback = callback;
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }




    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView topView;
        TextView nameText;
        TextView timingText;
        public ViewHolder(View view) {
            super(view);
        }

    }

}
