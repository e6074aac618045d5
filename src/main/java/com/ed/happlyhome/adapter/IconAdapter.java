/*
 * Shows icons chosen by name as swipe-menu rows. The alias of each PictureEnity is resolved
 * through GetResourcesUtils to a drawable id, and that id is set on the row image. Rows are
 * inflated from item_icon, and ViewHolder caches the image and its container. A tap on the
 * container reports the row's position through ClickListener.
 */
package com.ed.happlyhome.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.PictureEnity;
import com.ed.happlyhome.utils.GetResourcesUtils;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuAdapter;

import java.util.List;

public class IconAdapter extends SwipeMenuAdapter<IconAdapter.ViewHolder> {
    private List<PictureEnity> list;
    private Context mContext = null;

    private ClickListener clickListener; //声明自定义的接口

    /**
     * 定义一个接口
     */
    public interface ClickListener {
        void OnClick(int position);
    }

    public IconAdapter(Context context, List<PictureEnity> list) {
        mContext = context;
        // The list is kept by reference; getItemCount reads its size, so it must not be null.
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // attachToRoot false applies the parent's layout params while leaving the adding to the
        // RecyclerView.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon, parent, false);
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
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // A null or empty alias shows the default scene icon.
        String img = list.get(position).getAliasName();
        if (TextUtils.isEmpty(img)) {
            holder.image.setImageResource(R.mipmap.scene_default_icon);
        } else {
            // Otherwise the alias string is passed to GetResourcesUtils.getDrawable, and the id it
            // returns goes straight to setImageResource.
            int picId = GetResourcesUtils.getDrawable(mContext, img);
            holder.image.setImageResource(picId);
        }

        // Reports the position captured at bind time; the tap is ignored while no listener is set.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.OnClick(position);
                }
            }
        });
    }

    /**
     * Holds the image and its container, looked up once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        RelativeLayout contentLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_pro_img);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_context);
        }
    }
}
