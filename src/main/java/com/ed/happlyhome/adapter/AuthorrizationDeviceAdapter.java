/*
 * Lists devices shared through authorization, one swipe-menu row per DeviceEntity. Each row shows
 * the device name, an image that Picasso loads from the entity's img address, the entity's add
 * time in the online text view, and the authorizing user's name after a localized prefix. Rows are
 * inflated from item_author_device and wrapped in a ViewHolder that caches the four child views
 * for onBindViewHolder.
 */
package com.ed.happlyhome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.DeviceEntity;
import com.squareup.picasso.Picasso;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuAdapter;

import java.util.List;

public class AuthorrizationDeviceAdapter extends SwipeMenuAdapter<AuthorrizationDeviceAdapter.ViewHolder> {
    private List<DeviceEntity> list;
    private Context mContext=null;
    private ClickListener clickListener;
    public AuthorrizationDeviceAdapter(Context mContext, List<DeviceEntity> list) {
        this.mContext=mContext;
        this.list=list;

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_author_device, parent, false);
        return view;
    }


    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }
    public  interface ClickListener{
        void OnClick(int position);
    }
    public void setClickListener(ClickListener clickListener){
        this.clickListener=clickListener;
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView deviceNameText;
        TextView onlineText;
        TextView authorText;
        ImageView proImage;


        public ViewHolder(View view) {
            super(view);

            deviceNameText=(TextView) view.findViewById(R.id.tv_device_name);
            onlineText=(TextView) view.findViewById(R.id.tv_isOnline);
            authorText=(TextView) view.findViewById(R.id.tv_author);
            proImage=(ImageView) view.findViewById(R.id.iv_pro_img);

        }
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Each field is read separately from list.get(position). The constructor keeps the
        // caller's list reference, so changes the caller makes to that list show up on the next
        // bind.
        String devicename=list.get(position).getDevicename();
        String img=list.get(position).getImg();
        String addtime=list.get(position).getAddtime();
        String username=list.get(position).getUsername();
        holder.deviceNameText.setText(devicename);
        // Picasso shows the logo while the image loads and again if loading fails. It also
        // replaces any earlier request for the same ImageView when a recycled row is rebound.
        Picasso.get().load(img).placeholder(R.mipmap.icon_login_logo).error(R.mipmap.icon_login_logo).into(holder.proImage);
        holder.onlineText.setText(addtime);
        // The prefix string and the user name are joined with no separator between them.
        holder.authorText.setText(mContext.getString(R.string.tip_author)+username);
    }


}
