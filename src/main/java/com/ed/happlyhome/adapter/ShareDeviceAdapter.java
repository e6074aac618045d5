/*
 * Shows shared devices in a swipe-menu RecyclerView, each row with a picture, a name and an
 * online-status label. Picasso fetches the picture, using the login logo as both placeholder and
 * error image. The name falls back to the device type name when empty. The status label switches
 * its text, colour and left icon together based on the isOnline flag. Taps are forwarded by index
 * to an optional ClickListener set through setClickListener.
 */
package com.ed.happlyhome.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.SharedeviceEntity;
import com.squareup.picasso.Picasso;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuAdapter;

import java.util.List;

public class ShareDeviceAdapter extends SwipeMenuAdapter<ShareDeviceAdapter.ViewHolder> {

    private List<SharedeviceEntity> list;

    private Context mContext = null;

    public interface ClickListener{
        void OnClick(int position);
    }

    private ClickListener clickListener;

    public ShareDeviceAdapter(Context mContext, List<SharedeviceEntity> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // R.layout.item 即Item的布局。
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family_share_device, parent, false);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        SharedeviceEntity entity = list.get(position);

        // TextUtils.isEmpty treats null and "" the same, so either case shows the type name.
        if(TextUtils.isEmpty(entity.getDevicename())){
            holder.deviceName.setText(entity.getEtypename());
        }else{
            holder.deviceName.setText(entity.getDevicename());
        }

        Picasso.get()
                .load(entity.getImg())
                .placeholder(R.mipmap.icon_login_logo)
                .error(R.mipmap.icon_login_logo)
                .into(holder.proImage);

        // Only an isOnline value of 1 is shown as online; 0 or any other value is shown as
        // offline. Each branch sets the text, colour and drawable, so a recycled row carries
        // nothing over from the row it showed before.
        if(1 == entity.getIsOnline()){
            holder.onlineText.setText(mContext.getString(R.string.on_line));
            holder.onlineText.setTextColor(Color.parseColor("#1f7eec"));
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_online);
            // Places the drawable in the left slot at its intrinsic size. Passing null for the
            // other three slots clears anything that was there.
            holder.onlineText.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        }else{
            holder.onlineText.setText(mContext.getString(R.string.not_on_line));
            holder.onlineText.setTextColor(Color.parseColor("#999999"));
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_offline);
            holder.onlineText.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        }

        // Taps on the content layout report the position bound here. Nothing happens until a
        // listener is registered.
        holder.contextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener != null){
                    clickListener.OnClick(position);
                }
            }
        });

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView deviceName;
        TextView onlineText;
        ImageView proImage;
        RelativeLayout contextLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            deviceName = itemView.findViewById(R.id.tv_device_name);
            onlineText = itemView.findViewById(R.id.tv_isOnline);
            proImage = itemView.findViewById(R.id.iv_pro_img);
            contextLayout = itemView.findViewById(R.id.rl_context);
        }
    }

}
