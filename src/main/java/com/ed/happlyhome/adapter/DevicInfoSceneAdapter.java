/*
 * Shows a device's scenes as swipe-menu rows, each with a SceneEntity's title and icon, and
 * reports a tap on a row to a ClickListener. GetResourcesUtils turns the icon name stored on the
 * entity into a drawable resource, and a default scene icon is used when the name is empty or
 * null. onCreateContentView inflates item_device_info_scene, and onCompatCreateViewHolder wraps it
 * in a ViewHolder that caches the title, image and row layout for onBindViewHolder.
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

public class DevicInfoSceneAdapter extends SwipeMenuAdapter<DevicInfoSceneAdapter.ViewHolder> {
    private List<SceneEntity> list;
    private Context mContext=null;
    private ClickListener clickListener;
    public DevicInfoSceneAdapter(Context mContext, List<SceneEntity> list) {
            this.list=list;
            this.mContext=mContext;

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter can be built before its data is set.
        if(list == null ){
            return 0;
        }
        return list.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_info_scene, parent, false);
        return view;
    }


    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }
    /**
     * Each callback takes the adapter position of the row concerned.
     */
    public  interface ClickListener{
        void OnClick(int position);
        void OnDel(int position);
    }
    public void setClickListener(ClickListener clickListener){
        this.clickListener=clickListener;
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        ImageView sceneImage;
        LinearLayout sceneLayout;

        public ViewHolder(View view) {
            super(view);

            nameText=(TextView) view.findViewById(R.id.tv_name);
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
        String stitle = sceneEntity.getStitle();
        String icon = sceneEntity.getIcon();
        System.out.println("icon = "+icon);
        // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to the
        // default icon.
        if(!TextUtils.isEmpty(icon)) {
            holder.sceneImage.setImageResource(GetResourcesUtils.getDrawable(mContext,icon));
        }else {
            holder.sceneImage.setImageResource(R.drawable.scene_default_icon);
        }
        holder.nameText.setText(stitle);
        holder.sceneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the listener without a null check, so setClickListener must have been
                // called before a row is tapped.
                clickListener.OnClick(position);
            }
        });

    }


}
