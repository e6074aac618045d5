/*
 * Shows a list of card strings as rows, one string per row in the card_item layout. Recycled rows
 * are reused through a DoorCardHolder kept in the view's tag. Callers replace the whole list with
 * setData.
 */
package com.privaria.lock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ed.happlyhome.R;

import java.util.ArrayList;
import java.util.List;

public class DoorCardAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mData = new ArrayList<>();

	public DoorCardAdapter(Context context) {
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
		DoorCardHolder holder;
		// A new row is inflated only when no recycled view is offered; otherwise its holder comes
		// from the tag.
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.card_item, null);
			holder = new DoorCardHolder();
			holder.finger = (TextView) convertView.findViewById(R.id.card);
			convertView.setTag(holder);
		} else {
			holder = (DoorCardHolder) convertView.getTag();
		}
		holder.finger.setText(mData.get(position));
		return convertView;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, then redraws. Passing null makes getCount
	 * report 0.
	 */
	public void setData(List<String> data) {
		this.mData = data;
		notifyDataSetChanged();
	}
}
