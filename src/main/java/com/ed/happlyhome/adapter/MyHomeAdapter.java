/*
 * Backs a ListView-style list of family members with BaseAdapter, showing each entry's relation
 * and avatar in an item_my_home row. Rows are recycled through a holder stored in the view's tag.
 * A tap on the delete area reports the position through ClickListener.onDel.
 */
package com.ed.happlyhome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.UserfamilyEntity;
import com.squareup.picasso.Picasso;
import com.widgetlibrary.imageView.CircleImageView;

import java.util.List;

public class MyHomeAdapter extends BaseAdapter {
    private Context mContext;
    private List<UserfamilyEntity> mList;
    private LayoutInflater inflater;
    private ClickListener clickListener;

    public MyHomeAdapter(Context mContext, List<UserfamilyEntity> mList) {
        this.mContext = mContext;
        this.mList = mList;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (null != mList)
            return  mList.size();
        else
            return  0;
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position itself as the item id.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;

        // New rows are inflated with a null parent and store their holder as the tag; recycled
        // rows reuse that tag, so the lookups by id happen once per row view.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_my_home, null);

            holder.avatarImage = view.findViewById(R.id.civ_img);
            holder.nameText = view.findViewById(R.id.tv_name);
            holder.deleteLayout = view.findViewById(R.id.ll_del);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        UserfamilyEntity entity = mList.get(position);
        holder.nameText.setText(entity.getRelation());
        // Picasso loads the entity's image and shows the default head icon while loading or on
        // failure.
        Picasso.get().load(entity.getImg())
                .placeholder(R.drawable.icon_head)
                .error(R.drawable.icon_head)
                .into(holder.avatarImage);
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setClickListener must be called before a delete tap, since clickListener is
                // invoked here without a null check.
                clickListener.onDel(position);
            }
        });

        return view;
    }

    class ViewHolder {
        protected CircleImageView avatarImage;
        protected TextView nameText;
        protected LinearLayout deleteLayout;
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public interface ClickListener {
        void onDel(int position);

        void onClick(int position);
    }
}
