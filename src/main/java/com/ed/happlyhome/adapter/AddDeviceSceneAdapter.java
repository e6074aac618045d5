/*
 * Lists the timed tasks of one device as swipe-menu rows, each showing the weekdays, run time and
 * on/off operation of a SceneEntity, plus a choose control. The device type passed to the
 * constructor decides how the stored task time is converted for display. The outlet and desk-lamp
 * types listed in onBindViewHolder treat it as UTC and convert it to local time, while all other
 * types go through TimeUtils.conversionTime. A tap on the choose text reports the row position to
 * the ClickListener given to setClickListener.
 */
package com.ed.happlyhome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.SceneEntity;
import com.ed.happlyhome.interfaces.IDeviceType;
import com.ed.happlyhome.utils.TimeUtils;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuAdapter;

import java.util.List;

public class AddDeviceSceneAdapter extends SwipeMenuAdapter<AddDeviceSceneAdapter.ViewHolder> {
    private List<SceneEntity> list;
    private Context mContext=null;
    /**
     * Device type for the whole list, compared against IDeviceType constants in onBindViewHolder;
     * it is not read from each entity.
     */
    private int type;
    private ClickListener clickListener;
    public AddDeviceSceneAdapter(Context mContext, List<SceneEntity> list, int type) {
        this.mContext=mContext;
        this.list=list;
        this.type=type;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_device_scene, parent, false);
        return view;
    }


    @Override
    public AddDeviceSceneAdapter.ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new AddDeviceSceneAdapter.ViewHolder(realContentView);
    }
    public  interface ClickListener{
        void OnClick(int position);
    }
    public void setClickListener(ClickListener clickListener){
        this.clickListener=clickListener;
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView calendarText;
        TextView timeText;
        TextView operationText;
        TextView chooseText;
        public ViewHolder(View view) {
            super(view);

            calendarText=(TextView) view.findViewById(R.id.tv_calendar);
            RelativeLayout calendarlLayout=(RelativeLayout) view.findViewById(R.id.rl_calendar);
            timeText=(TextView) view.findViewById(R.id.tv_time);
            operationText=(TextView) view.findViewById(R.id.tv_operaction);
            chooseText=(TextView) view.findViewById(R.id.tv_choose);

        }
    }
    /**
     * 转换日历
     * @param weekNum
     * @return
     */
    private String conversion(int weekNum) {
        String week=null;
        switch (weekNum){
            case 1:
                week=mContext.getString(R.string.mon);
                break;
            case 2:
                week=mContext.getString(R.string.tue);
                break;
            case 3:
                week=mContext.getString(R.string.wed);
                break;
            case 4:
                week=mContext.getString(R.string.thu);
                break;
            case 5:
                week=mContext.getString(R.string.fri);
                break;
            case 6:
                week=mContext.getString(R.string.sat);
                break;
            case 7:
                week=mContext.getString(R.string.sun);
                break;
        }
        return week;
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        SceneEntity sceneEntity = list.get(position);
        //获取日历
        String week = sceneEntity.getWeek();
        //转化日历
        StringBuffer  weekBuffer=new StringBuffer();
        // The week field is a comma-separated list of day numbers. For example, "1,3" becomes the
        // mon text, a full-width space, the wed text and another full-width space, so the result
        // ends with a separator. A token that is not an integer makes Integer.parseInt throw
        // NumberFormatException, and a number outside 1 to 7 adds the text "null".
        if(week!=null) {
            String[] split = week.split(",");
            for (String weekstr : split) {
               String  conversion=conversion(Integer.parseInt(weekstr));
               weekBuffer.append(conversion);
               weekBuffer.append("　");
            }

        }
        String  time = sceneEntity.getTasktime();
        if(IDeviceType.WIFI_OUTLET_EP100 == type || IDeviceType.WIFI_DESK_LAMP_EA200==type
                || IDeviceType.WIFI_OUTLET_EP100S==type||
                IDeviceType.WIFI_OUTLET_EP500==type||
                IDeviceType.WIFI_OUTLET_EP300==type||
                IDeviceType.WIFI_OUTLET_EP200==type||
                IDeviceType.WIFI_OUTLET_EP1==type||
                IDeviceType.WIFI_OUTLET_EP1_S==type
                ){
            String utcTime = sceneEntity.getTasktime();
            // An empty or null UTC time leaves the time text as it was.
            if(sceneEntity!=null && !TextUtils.isEmpty(utcTime)) {
                String localTime = TimeUtils.getUTCToLocalTime(utcTime, "HH:mm");
                holder.timeText.setText(localTime);
            }
        }else {
                // Used for every type not in the list above, with the same HH:mm pattern.
                String conversiontime = TimeUtils.conversionTime(time,"HH:mm");
                holder.timeText.setText(conversiontime);
        }
        // Operation 2 shows the close label and operation 1 the open label; any other value leaves
        // the operation text unchanged.
        if(2==sceneEntity.getOperation()){//设备操作 1开2关
            holder.operationText.setText(mContext.getString(R.string.close));
        }else if(1 == sceneEntity.getOperation()){
            holder.operationText.setText(mContext.getString(R.string.open_action));
        }
        holder.calendarText.setText(weekBuffer.toString());
        holder.chooseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when the row was bound.
                clickListener.OnClick(position);
            }
        });

    }


}
