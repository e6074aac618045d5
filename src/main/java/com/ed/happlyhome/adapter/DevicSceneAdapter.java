/*
 * Shows a device's scenes as swipe-menu rows with a name, an icon and a trigger description, and
 * forwards taps to a ClickListener. The scene type chooses the row text. Type 1 is manual and
 * shows the oc control for running the scene, type 2 shows the level-trigger label, and type 3
 * builds a schedule line from the entity's week days and time. Tapping the row calls OnClick and
 * tapping the oc control calls performScene, both with the position the row was bound at.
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
import com.ed.happlyhome.entity.SceneEntity;
import com.ed.happlyhome.utils.GetResourcesUtils;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuAdapter;

import java.util.List;
import java.util.Locale;

public class DevicSceneAdapter extends SwipeMenuAdapter<DevicSceneAdapter.ViewHolder> {
    private List<SceneEntity> list;
    private Context mContext=null;
    private ClickListener clickListener;
    public DevicSceneAdapter(Context mContext, List<SceneEntity> list) {
            this.list=list;
            this.mContext=mContext;

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        if(list == null ){
            return 0;
        }
        return list.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_scene, parent, false);
        return view;
    }


    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }
    public  interface ClickListener{
        void OnClick(int position);
        void performScene(int position);
    }
    public void setClickListener(ClickListener clickListener){
        this.clickListener=clickListener;
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView ocText;
        TextView timeText;
        ImageView sceneImage;
        LinearLayout sceneLayout;

        public ViewHolder(View view) {
            super(view);

            nameText=(TextView) view.findViewById(R.id.tv_name);
            ocText=(TextView) view.findViewById(R.id.tv_oc);
            timeText=(TextView) view.findViewById(R.id.tv_time);
            sceneImage=(ImageView) view.findViewById(R.id.iv_scene_img);
            sceneLayout=(LinearLayout) view.findViewById(R.id.ll_scene);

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
        String name = sceneEntity.getName();
        String icon = sceneEntity.getIcon();
        String time = sceneEntity.getTime();
        String week = sceneEntity.getWeek();
        int type = sceneEntity.getType();
        sceneEntity.getOperation();

        // An empty or null icon name falls back to the default scene icon from the mipmap
        // resources. A non-empty name is resolved to a resource id by GetResourcesUtils.
        if(!TextUtils.isEmpty(icon)) {
            holder.sceneImage.setImageResource(GetResourcesUtils.getDrawable(mContext,icon));
        }else {
            holder.sceneImage.setImageResource(R.mipmap.scene_default_icon);
        }
        holder.nameText.setText(name);
        //转化日历
        if(2==type) {
            holder.ocText.setVisibility(View.GONE);
            holder.timeText.setText(mContext.getString(R.string.level_trigger));
        }else if(1 == type) {
            holder.ocText.setVisibility(View.VISIBLE);
            holder.timeText.setText(mContext.getString(R.string.manual_trigger));
        }else if(3 == type) {
            holder.ocText.setVisibility(View.GONE);
            // Cleared first, so that a type 3 scene with no week days shows blank text instead of
            // the text of a previously bound row.
            holder.timeText.setText("");
            StringBuffer  sBuffer=new StringBuffer();
            //周几
            if(!TextUtils.isEmpty(week)){
                sBuffer.append(sceneEntity.getWeek());
                String[] split = sceneEntity.getWeek().split(",");
                StringBuffer conversion=new StringBuffer();
                conversion.append(mContext.getResources().getString(R.string.week));
                for (String weekNum:split) {
                    String weedstr=conversion(Integer.parseInt(weekNum));
                    conversion.append(weedstr);
                    conversion.append("　");
                }
                //时间转换
                if(!TextUtils.isEmpty(time)){
                    String[] splitTime = time.split(":");
                    // The time needs both an hour and a minute part, so a time without a colon is
                    // skipped. A part that is not numeric makes Integer.parseInt throw
                    // NumberFormatException.
                    if(splitTime !=null && 1 < splitTime.length) {
                        int hour = Integer.parseInt(splitTime[0]);
                        int mint = Integer.parseInt(splitTime[1]);
                        // Locale.ROOT keeps ASCII digits whatever the device locale, and %02d pads
                        // each part to two digits.
                        conversion.append(String.format(Locale.ROOT, "%02d:%02d", hour, mint));
                    }
                }
                String  timestr = conversion.toString();
                holder.timeText.setText(timestr);
            }
        }
        holder.sceneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.OnClick(position);
            }
        });

        //手动触发
        holder.ocText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the row tap, this handler ignores taps while no listener is set.
                if(clickListener!=null){
                    clickListener.performScene(position);
                }
            }
        });
    }


}
