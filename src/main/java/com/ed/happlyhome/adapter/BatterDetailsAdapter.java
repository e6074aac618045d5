/*
 * Shows battery history as a plain RecyclerView list, one item_btter_details row per
 * BatteryLeftEntity with its created time and energy value. onCreateViewHolder inflates the row
 * with the stored context, and onBindViewHolder writes both values into the cached text views.
 */
package com.ed.happlyhome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.BatteryLeftEntity;

import java.util.List;

public class BatterDetailsAdapter extends RecyclerView.Adapter<BatterDetailsAdapter.ViewHolder> {
    private Context context;
    private List<BatteryLeftEntity> list;

    public BatterDetailsAdapter(Context context, List<BatteryLeftEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BatterDetailsAdapter.ViewHolder holder, int position) {
        BatteryLeftEntity batteryLeftEntity=list.get(position);
        // Joining with "" turns the value into text. This way a numeric value is shown as digits,
        // rather than being taken as a string resource id by setText(int).
        holder.tvTime.setText(""+batteryLeftEntity.getCreatedTime());
        holder.tvElectricity.setText(""+batteryLeftEntity.getEnergy());
    }

    @Override
    public BatterDetailsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_btter_details,parent,false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tvTime;//时间
        private TextView tvElectricity;//电量信息
        public ViewHolder(View view) {
            super(view);
            tvTime=view.findViewById(R.id.tv_time);
            tvElectricity=view.findViewById(R.id.tv_electricity);
        }
    }
}
