/*
 * Lists the device types that can be added in a grid and opens BondDeviceActivity for the tapped
 * entry. Its public int constants are the device-type codes that BondDeviceActivity imports to
 * choose its configuration screen. The grid reads two parallel lists, names and pictures, which
 * GridAdapter fills. A cloud bond event closes the screen, with EventBus registration tied to
 * onCreate and onDestroy.
 */
package com.privaria.camera.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.privaria.cloud.CloudEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseDeviceActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageView mBack;
	private GridView mDeviceType;

	public static final String DEVICE_TYPE = "device_type";

	/**
	 * Device-type codes shared with BondDeviceActivity, which switches on them to pick the next
	 * screen.
	 */
	public static final int SYNC_MODULE = 0;
	public static final int IP_CAM = 1;
	public static final int DOOR_BELL = 2;
	public static final int PANO_CAMERA = 3;
	public static final int SOLAR_CAMERA = 4;
	public static final int SOLAR_LIGHT_CAMERA = 5;
	public static final int LOCK = 6;
	public static final String CHANGE_WIFI = "change_wifi";

	/**
	 * Parallel lists: the string resource at index i names the picture resource at the same index,
	 * so both must be added together.
	 */
	private List<Integer> mTypeName = new ArrayList<Integer>();
	private List<Integer> mTypePic = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_device);

		initView();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void EventOnCloudSocketEvent(CloudEvent event) {
		if (event != null) {
			// Only a bond request closes this screen. Unlike BondDeviceActivity, an
			// AP-config-success event is ignored here.
			if (event.getType() == CloudEvent.BONDREQ_TYPE) {
				finish();
			}
		}
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.back_image);
		mBack.setOnClickListener(this);
		mDeviceType = (GridView) findViewById(R.id.device_type);
		mDeviceType.setOnItemClickListener(this);
		GridAdapter adapter = new GridAdapter();
		mDeviceType.setAdapter(adapter);
	}

	class GridAdapter extends BaseAdapter {
		/**
		 * Adds the single lock entry, so getCount returns 1. This relies on the adapter being
		 * built once per activity, as initView does.
		 */
		public GridAdapter() {
			mTypeName.add(R.string.lock);
			mTypePic.add(R.drawable.lock);
		}

		@Override
		public int getCount() {
			return mTypeName.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses a recycled row's ViewHolder from its tag, so child views are looked up only
			// when a row is first inflated.
			if (null == convertView) {
				convertView = LayoutInflater.from(ChooseDeviceActivity.this)
						.inflate(R.layout.device_type_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mName.setText(mTypeName.get(position));
			holder.mPic.setImageResource(mTypePic.get(position));
			return convertView;
		}
	}

	class ViewHolder {
		private TextView mName;
		private ImageView mPic;

		public ViewHolder(View v) {
			mName = (TextView) v.findViewById(R.id.device_type_name);
			mPic = (ImageView) v.findViewById(R.id.device_type_pic);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, BondDeviceActivity.class);
		// The grid position is sent as the value. With only the lock entry it is always 0.
		intent.putExtra(DEVICE_TYPE, position);
		startActivity(intent);
	}
}
