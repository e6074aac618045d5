/*
 * Shows a swipe-menu list of room pictures, each row giving a PictureEnity's name and drawable
 * image. onCreateContentView inflates item_add_room, and onCompatCreateViewHolder wraps it in a
 * ViewHolder that caches the name text, image and content layout. onBindViewHolder fills those
 * views from the list entry at the row's position. A tap anywhere on the content layout sends that
 * position to the ClickListener given to setClickListener.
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
import com.ed.happlyhome.entity.PictureEnity;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuAdapter;

import java.util.List;

public class AddRoomAdapter extends SwipeMenuAdapter<AddRoomAdapter.ViewHolder> {
    private List<PictureEnity> list;
    private Context mContext=null;
    /**
     * Must be set through setClickListener before any row is tapped, since the tap handler calls
     * it without a null check.
     */
    private ClickListener clickListener;
    public AddRoomAdapter(Context mContext, List<PictureEnity> list) {
            this.mContext=mContext;
            this.list=list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_room, parent, false);
        return view;
    }


    @Override
    public AddRoomAdapter.ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new AddRoomAdapter.ViewHolder(realContentView);
    }
    public  interface ClickListener{
        void OnClick(int position);
    }
    public void setClickListener(ClickListener clickListener){
        this.clickListener=clickListener;
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView proImage;
        LinearLayout contextLayout;
        public ViewHolder(View view) {
            super(view);

            nameText=(TextView) view.findViewById(R.id.tv_name);
            proImage=(ImageView) view.findViewById(R.id.iv_pro_img);
            contextLayout=(LinearLayout)  view.findViewById(R.id.ll_context);
        }
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        PictureEnity pictureEnity = list.get(position);
        String imgName = pictureEnity.getImgName();
        // A drawable resource id, passed straight to setImageResource.
        int  drawable = pictureEnity.getDrawable();
        holder.nameText.setText(imgName);
        holder.proImage.setImageResource(drawable);
        holder.contextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured when the row was bound.
                clickListener.OnClick(position);
            }
        });
    }


}
