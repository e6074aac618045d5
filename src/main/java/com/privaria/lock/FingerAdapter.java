/*
 * Shows a list of strings as rows in the finger_item layout. A ViewHolder is created from each
 * newly inflated row and kept in the view's tag for reuse. setData swaps in the caller's list
 * itself and redraws; a null list counts as empty.
 */
package com.privaria.lock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ed.happlyhome.R;

import java.util.ArrayList;
import java.util.List;

public class FingerAdapter extends BaseAdapter{
	private Context mContext;
	private List<String> mData = new ArrayList<>();
	
	public FingerAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.finger_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The row text comes straight from the list entry at that position.
		holder.finger.setText(mData.get(position));
		return convertView;
	}
	
	public void setData(List<String> data) {
		this.mData = data;
		notifyDataSetChanged();
	}
}
