/*
 * Edits a weekly schedule as a 7-column by 24-row grid of 168 cells, one cell per day and hour,
 * and turns it into a comma-separated string of seven hex masks, one per day. initData fills mList
 * from the "pir_period" extra, and ImageAdapter paints each cell from mList. onTouch changes mList
 * while the user drags in edit mode. Pressing the edit button a second time runs saveData, which
 * stores the string in default SharedPreferences and returns it as the "result" extra. The
 * activity adds itself to SettingActivity.sSubActivity while alive and updates
 * SettingActivity.sLastInteract on every interaction.
 */
package com.privaria.camera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.privaria.BaseActivity;
import com.privaria.utils.UIUtils;
import com.privaria.widget.DragSelectGridView;

import java.util.ArrayList;
import java.util.List;

public class SetPirPeriodActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {

	private static final String TAG = "VEyes_SetPirPeriodActivity";
	private DragSelectGridView mGridView;
	private View mHourView;
	private ImageAdapter mImageAdapter;
	private ImageView mBack;
	private TextView mEdit;
	private ImageView mSelect;
	private int mItemHeight = -1;
	private int mPadding = -1;
	private int mCurrentId = -1;
	/**
	 * One entry per grid cell, indexed as hour * 7 + day; the adapter, the touch handler and both
	 * converters all share this list.
	 */
	private List<ChosenPeriodObject> mList = new ArrayList<ChosenPeriodObject>();

	private class ChosenPeriodObject {
		boolean selected = false;
	}

	private boolean enableEdit = false;
	private boolean isChosenAll = false;

	/**
	 * Maps [day][hour] to the mList index, always hour * 7 + day, so day 2 at hour 3 is index 23.
	 */
	private final int[][] LIST_POSITION = {
	{ 0, 7, 14, 21, 28, 35, 42, 49, 56, 63, 70, 77, 84, 91, 98, 105, 112, 119,
			126, 133, 140, 147, 154, 161 },
	{ 1, 8, 15, 22, 29, 36, 43, 50, 57, 64, 71, 78, 85, 92, 99, 106, 113, 120,
			127, 134, 141, 148, 155, 162 },
	{ 2, 9, 16, 23, 30, 37, 44, 51, 58, 65, 72, 79, 86, 93, 100, 107, 114,
			121, 128, 135, 142, 149, 156, 163 },
	{ 3, 10, 17, 24, 31, 38, 45, 52, 59, 66, 73, 80, 87, 94, 101, 108, 115,
			122, 129, 136, 143, 150, 157, 164 },
	{ 4, 11, 18, 25, 32, 39, 46, 53, 60, 67, 74, 81, 88, 95, 102, 109, 116,
			123, 130, 137, 144, 151, 158, 165 },
	{ 5, 12, 19, 26, 33, 40, 47, 54, 61, 68, 75, 82, 89, 96, 103, 110, 117,
			124, 131, 138, 145, 152, 159, 166 },
	{ 6, 13, 20, 27, 34, 41, 48, 55, 62, 69, 76, 83, 90, 97, 104, 111, 118,
			125, 132, 139, 146, 153, 160, 167 } };

	private void initView() {
		mBack = (ImageView)findViewById(R.id.set_pir_period_back);
		mEdit = (TextView)findViewById(R.id.set_pir_period_edit);
		mSelect = (ImageView)findViewById(R.id.set_pir_period_select);
		mGridView = (DragSelectGridView) findViewById(R.id.view_set_pir_period_grid);
		mHourView = findViewById(R.id.hour_layout);
		mGridView.setOnTouchListener(this);
		mGridView.setClipToPadding(true);

		mImageAdapter = new ImageAdapter(mGridView);
		mGridView.setAdapter(mImageAdapter);

		mBack.setOnClickListener(this);
		mEdit.setOnClickListener(this);
		mSelect.setOnClickListener(this);

		mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@SuppressLint("LongLogTag")
	private String saveData() {
		StringBuffer valueBuffer = new StringBuffer();
		for (int day = 0; day < 7; day++) {
			char[] array = new char[24];
			for (int hour = 0; hour < 24; hour++) {
				int position = LIST_POSITION[day][hour];
				if (mList.get(position).selected) {
					// Writing hour h at index 23 - h puts hour 0 at the rightmost, lowest bit.
					array[23 - hour] = '1';
				} else {
					array[23 - hour] = '0';
				}
			}
			String binaryStr = new String(array);
			// 24 bits always form six hex digits, so the length check in binaryStrToHexStr passes.
			String hexStr = binaryStrToHexStr(binaryStr);
			// strip leading zeros, keep "0" when nothing is selected
			String trueHexStr = "0";
			for (int i = 0; i < hexStr.length(); i++) {
				if (hexStr.charAt(i) != '0') {
					int count = hexStr.length() - i;
					char temp[] = new char[count];
					for (int j = 0; j < count; j++) {
						temp[j] = hexStr.charAt(i + j);
					}
					trueHexStr = new String(temp);
					break;
				}
			}
			valueBuffer.append(trueHexStr + ",");
			Log.e(TAG, "binaryStr:" + binaryStr + ",hexStr:" + hexStr + ",newHexStr:" + trueHexStr);
		}
		// Removes the trailing comma; the loop always appends seven entries, so the buffer is
		// never empty here.
		valueBuffer.deleteCharAt(valueBuffer.length() - 1);
		Log.e(TAG, "value:" + valueBuffer);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("pir_period", valueBuffer.toString());
		editor.apply();
		return valueBuffer.toString();
	}

	/**
	 * Turns each group of four bits into one hex digit, so "00010001" gives "11". It returns null
	 * unless the length is a positive multiple of four.
	 */
	private String binaryStrToHexStr(String binary) {
		if (binary == null || binary.equals("") || binary.length() % 4 != 0)
			return null;
		StringBuffer hexBuffer = new StringBuffer();
		for (int i = 0, length = binary.length() / 4; i < length; i++) {
			int subInt = Integer
					.parseInt(binary.substring(i * 4, i * 4 + 4), 2);
			String hex = Integer.toHexString(subInt);
			hexBuffer.append(hex);
		}
		return hexBuffer.toString();
	}

	private void setAllChosenOrClear(boolean b) {
		if (b) {
			for (ChosenPeriodObject object : mList) {
				object.selected = true;
			}
		} else {
			for (ChosenPeriodObject object : mList) {
				object.selected = false;
			}
		}
		mImageAdapter.notifyDataSetChanged();
	}

	private void initData() {
		// The list is always filled to 168 cells, even when no saved value exists, because the
		// adapter and touch code index into it.
		for (int i = 0; i < 168; i++) {
			mList.add(new ChosenPeriodObject());
		}
		String value = getIntent().getStringExtra("pir_period");
		if (TextUtils.isEmpty(value))
			return;
		String temp[] = null;
		// Entry i is day i, in the same order saveData writes.
		temp = value.split(",");
		for (int i = 0; i < temp.length; i++) {
			int intHex = Integer.parseInt(temp[i], 16);
			// toBinaryString drops leading zeros, so only hours up to the highest set bit are
			// visited below; later hours keep their default of not selected.
			String binString = Integer.toBinaryString(intHex);
			String hexString = Integer.toHexString(intHex);
			char binary[] = binString.toCharArray();
			// reverse so that index 0 is the lowest bit (hour 0)
			int size = binary.length - 1;
			// Swaps from both ends inward, so binary[j] becomes bit j, which is hour j. For
			// example, "11" is 17, binary "10001", which marks hours 0 and 4.
			for (int m = 0; m < size; m++, size--) {
				char temp1 = binary[size];
				binary[size] = binary[m];
				binary[m] = temp1;
			}
			for (int j = 0; j < binary.length; j++) {
				char num = binary[j];
				int position = LIST_POSITION[i][j];
				if (num == '1') {
					mList.get(position).selected = true;
				} else {
					mList.get(position).selected = false;
				}
			}
		}
	}

	/**
	 * The paint mode of the current drag: true selects cells, false clears them. It is set on
	 * ACTION_DOWN.
	 */
	private boolean moveChooseOrNotChoose = true;

	/**
	 * Applies the drag's paint mode instead of flipping the cell. It recolours the child view at
	 * that index directly, so the grid changes without a full adapter refresh.
	 */
	private void toggleItem(int position) {
		ChosenPeriodObject chosenObject = mList.get(position);
		if (chosenObject != null) {
			chosenObject.selected = moveChooseOrNotChoose;
			View view = mGridView.getChildAt(position);
			if (view != null) {
				View childView = view
						.findViewById(R.id.view_set_pir_period_grid_item);
				if (moveChooseOrNotChoose)
					childView
							.setBackgroundColor(getResources().getColor(R.color.special_color));
				else
					childView
							.setBackgroundColor(getResources().getColor(R.color.normal_background_color));
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so SettingActivity can track open sub-screens; onDestroy removes it.
		SettingActivity.sSubActivity.add(this);
		setContentView(R.layout.activity_set_pir_period);
		initData();
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishes whenever the screen leaves the foreground, so grid edits not yet saved with the
		// edit button are lost.
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.set_pir_period_back:
				finish();
				break;
			case R.id.set_pir_period_edit:
				// The first press enters edit mode and shows the select-all button; the second
				// press saves, returns the string as "result" and closes.
				enableEdit = !enableEdit;
				if (enableEdit) {
					mEdit.setText(getString(R.string.alarm_period_save));
					mSelect.setVisibility(View.VISIBLE);
				} else {
					mEdit.setText(getString(R.string.alarm_period_edit));
					mSelect.setVisibility(View.GONE);
					Intent data = new Intent();
					data.putExtra("result", saveData());
					setResult(RESULT_OK, data);
					finish();
				}
				break;
			case R.id.set_pir_period_select:
				// Alternates between selecting all cells and clearing them, and swaps the icon to
				// show what the next press will do.
				isChosenAll = !isChosenAll;
				if (isChosenAll) {
					mSelect.setImageDrawable(getDrawable(R.drawable.btn_clear_all));
				} else {
					mSelect.setImageDrawable(getDrawable(R.drawable.btn_choose_all));
				}
				setAllChosenOrClear(isChosenAll);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Decrements i after a removal so the entry shifted into that slot is not skipped; every
		// reference to this activity is removed.
		for (int i = 0; i < SettingActivity.sSubActivity.size(); i++) {
			if (SettingActivity.sSubActivity.get(i) == this) {
				SettingActivity.sSubActivity.remove(i);
				i--;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches are always consumed; outside edit mode they do nothing, so the grid cannot be
		// changed.
		if (!enableEdit)
			return true;
		final float x = event.getX();
		final float y = event.getY();
		int width = mGridView.getWidth();
		int height = mGridView.getHeight();
		// Maps the touch to a cell by proportion. With a width of 700 and x = 350 the column is 3;
		// with a height of 480 and y = 100 the row is 5, giving position 5 * 7 + 3 = 38.
		int column = (int) (7 * x / width);
		int position = (x >= 0 && column < 7) ? (int) (24 * y / height) * 7 + column : -1;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mCurrentId = -1;
			if ((position >= 0) && (position < 168)) {
				// The drag's mode is the opposite of the first cell's state, so a drag that starts
				// on a selected cell clears every cell it crosses.
				moveChooseOrNotChoose = !mList.get(position).selected;
			}
		}
		// mCurrentId stops repeated move events inside the same cell from repainting it again;
		// positions outside the grid are ignored.
		if ((position < mImageAdapter.getCount()) && (position != mCurrentId) && (position >= 0) && (position < 168)) {
			toggleItem(position);
			mCurrentId = position;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mCurrentId = -1;
		}
		return true;
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		SettingActivity.sLastInteract = System.currentTimeMillis();
		Log.d(TAG, "## onUserInteraction, sLastInteract >> " + SettingActivity.sLastInteract);
	}

	private class ImageAdapter extends BaseAdapter {

		DragSelectGridView gridView;

		ImageAdapter(DragSelectGridView gView) {
			gridView = gView;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			View gridItemView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			ViewHolder holder;
			if (convertView == null) {
				view = LayoutInflater.from(SetPirPeriodActivity.this).inflate(
						R.layout.view_set_pir_period_item, parent, false);
				holder = new ViewHolder();
				holder.gridItemView = view
						.findViewById(R.id.view_set_pir_period_grid_item);
				holder.gridItemView.setClickable(false);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			// Row height is computed once, on the first getView after the grid has a height: 24
			// rows share the height left after 23 one-unit gaps.
			if (mItemHeight == -1) {
				int height = gridView.getHeight();
				if (height > 0) {
					float itemHeight = (height - UIUtils.px2dp(gridView
							.getContext(), 1f) * 23f) / 24f;
					mItemHeight = (int) itemHeight;

					if (mPadding == -1) {
						// The fraction dropped when rounding down, times 24 rows, becomes bottom
						// padding on the hour labels so they line up with the rows. For a height
						// of 1000 and a gap of 1: 977 / 24 = 40.708, so rows are 40 and the
						// padding is 17.
						mPadding = (int) ((itemHeight - mItemHeight) * 24);
						mHourView.setPadding(16, 0, 16, mPadding);
					}
				}
			}
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.gridItemView
					.getLayoutParams();
			lp.height = mItemHeight;
			if (mList.get(position).selected) {
				holder.gridItemView
						.setBackgroundColor(getResources().getColor(R.color.special_color));
			} else {
				holder.gridItemView
						.setBackgroundColor(getResources().getColor(R.color.normal_background_color));
			}
			return view;
		}

	}
}
