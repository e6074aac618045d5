/*
 * Lists the users a device is shared with and lets the admin remove them. Both steps go through
 * cloud requests whose answers come back as CloudEvents on the main thread. onCreate asks for the
 * friend list of the device in the "device_id" extra. A GETUSERLIST_TYPE reply refills
 * dataUserList and posts to the handler, which builds a new adapter over that same list. A remove
 * button sends a delete request, and the row disappears only when the matching DELETEUSER_TYPE
 * event arrives. The EventBus registration lasts from onCreate to onDestroy.
 */
package com.privaria.camera;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.privaria.camera.qrcode.QrBaseActivity;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudFriendInfo;
import com.privaria.cloud.CloudUtil;
import com.privaria.utils.VPaiPicasso;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ShareManageActivity extends QrBaseActivity {

	private TextView mCameraNickName;
	private TextView mViewNoShare;
	private String mDeviceID;
	private String mDeviceNickName;
	private ListView mViewUserList;
	private UserListAdapter mUserListAdapter;
	/**
	 * Shared with the adapter instance, which holds the same list, so changes show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<CloudFriendInfo> dataUserList = new ArrayList<CloudFriendInfo>();

	private static final int MSG_CODE_SHOW_USERLST = 1000;
	private static String TAG = ShareManageActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_manage);
		mDeviceNickName = getIntent().getStringExtra("device_nick_name").toString();
		mDeviceID = getIntent().getStringExtra("device_id").toString();

		mCameraNickName = (TextView)findViewById(R.id.share_camera_nick_name);
		mCameraNickName.setText(mDeviceNickName);
		mViewUserList = (ListView)findViewById(R.id.share_manage_list);

		setTitle(R.string.admin_manage_camera);

		mViewNoShare = (TextView)findViewById(R.id.camera_no_share);
		// Registered before the request, so that its reply can't come first.
		EventBus.getDefault().register(this);
		// With no device id no request is sent, and the list and empty-state views stay as laid
		// out.
		if(mDeviceID == null || mDeviceID.length() == 0) {

		} else {
			CloudUtil.getInstance().friendListReq(mDeviceID);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void EventOnCloudSocketEvent(CloudEvent event) {
		if (event == null) {
			return;
		}
		switch (event.getType()) {
		// friend list response
		case CloudEvent.GETUSERLIST_TYPE:
			dataUserList.clear();
			dataUserList.addAll(event.getFriendList());
			handler.sendEmptyMessage(MSG_CODE_SHOW_USERLST);
			break;
		// friend delete response
		case CloudEvent.DELETEUSER_TYPE:
			JSONObject deleteObj = event.getJso();
			String deviceId = deleteObj.optString("deviceid");
			String deleteFriendUuid = deleteObj.optString("frienduuid");
			// Ignores deletions for other devices.
			if (!mDeviceID.equals(deviceId)) {
				Log.e(TAG, "error: device id is not expected,return");
				return;
			}
			// Removes only the first row whose uuid matches.
			for (int index = 0; index < dataUserList.size(); index++) {
				String uuid = dataUserList.get(index).getUuid();
				if (deleteFriendUuid.equals(uuid)) {
					dataUserList.remove(index);
					break;
				}
			}
			// The empty-state switch happens only once an adapter exists, meaning a friend list
			// has already been shown.
			if (mUserListAdapter != null) {
				mUserListAdapter.notifyDataSetChanged();
				if (dataUserList.size() == 0) {
					mViewNoShare.setVisibility(View.VISIBLE);
					mViewUserList.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Created while the activity is built on the main thread, so the list rebuild runs there on a
	 * later message-loop turn.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_CODE_SHOW_USERLST) {
				showUserListPage();
			}
		}
	};

	private void showUserListPage() {
		// A new adapter is made on every list reply, which also resets the list's scroll position.
		mUserListAdapter = new UserListAdapter(this, dataUserList);
		mViewUserList.setAdapter(mUserListAdapter);
		if(dataUserList.size() == 0) {
			mViewNoShare.setVisibility(View.VISIBLE);
			mViewUserList.setVisibility(View.GONE);
		} else {
			mViewNoShare.setVisibility(View.GONE);
			mViewUserList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void nextStep() {

	}


	class UserListAdapter extends BaseAdapter {

		Context context;
	    ArrayList<CloudFriendInfo> users;
		LayoutInflater inflater;


		public UserListAdapter(Context context, ArrayList<CloudFriendInfo> users){
			this.context = context;
			this.users = users;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return this.users.size();
		}

		/**
		 * Returns null for every row; rows read from users directly.
		 */
		@Override
		public Object getItem(int i) {
			return null;
		}


		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {

			UserListItemView userLayout = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.user_list_item, null);
				userLayout = new UserListItemView();
				userLayout.headImage = (ImageView) convertView
						.findViewById(R.id.imageview_user_head);
				userLayout.shareFlag = (TextView) convertView
						.findViewById(R.id.textview_share_flag);
				userLayout.removeButton = (TextView) convertView
						.findViewById(R.id.btn_share_remove);
				convertView.setTag(userLayout);

			} else {
				userLayout = (UserListItemView) convertView.getTag();
			}

			userLayout.shareFlag.setText(users.get(position).getNickname());
			String headUrl = null;
			String img = users.get(position).getImg();
			// A missing or blank image gives a null path, for which Picasso shows only the
			// placeholder.
			if(img != null && img.trim().length() != 0) {
				headUrl = img;
			} else {
				headUrl = null;
			}

			VPaiPicasso.networkPicasso(context)
				.load(headUrl)
				.resize(150, 150)
				.centerCrop()
				.placeholder(R.drawable.me_selected)
				.into(userLayout.headImage);


			// Set again on every bind so a recycled row always deletes the user now at its
			// position.
			userLayout.removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "delete user bond relation with:" + users.get(position).getUuid());
					CloudUtil.getInstance().friendDeleteReq(mDeviceID, users.get(position).getUuid());
				}
			});

			return convertView;
		}
	}

	private static class UserListItemView {
		//every bond relation
		ImageView headImage;
		TextView shareFlag;
		TextView removeButton;
	}

}
