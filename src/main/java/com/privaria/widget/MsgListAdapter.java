/*
 * Turns a list of cloud messages into list rows, each with a relative time, a title chosen from
 * the message type, a thumbnail and, for some lock messages, a detail row. getView reuses rows
 * through the MsgItemView holder and resets the thumbnail first, because a recycled row may still
 * carry another message's image or pending load. Thumbnails come from local files, from the
 * network, or, when the message has an aes key, from CloudMsgInfo.downloadImage with retries.
 * setSelectMode shows the check boxes and refreshes the rows; setDataList only swaps the list.
 */
package com.privaria.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.privaria.cloud.CloudMsgInfo;
import com.privaria.cloud.ICloudStorageCallback;
import com.privaria.utils.VPaiPicasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MsgListAdapter extends BaseAdapter {
	private static final String TAG = "MsgListAdapter";
	/**
	 * When true, each row shows its check box ticked from the message's selected flag; otherwise
	 * the box is INVISIBLE and keeps its space.
	 */
	private boolean mMsgSelectMode = false;

	/**
	 * May be null, in which case getCount reports no rows.
	 */
	ArrayList<CloudMsgInfo.MsgContent> msgList;
	Activity activity;
	LayoutInflater inflater;

	public MsgListAdapter(Activity activity,
			ArrayList<CloudMsgInfo.MsgContent> list) {
		this.activity = activity;
		msgList = list;
		inflater = LayoutInflater.from(activity);
	}
	/**
	 * recordTime is in seconds, hence the factor 1000. A delta under one minute, including a
	 * future time, gives just_now; a delta of 330000 ms gives 5 plus minute_ago; an hour or more
	 * shows only the HH:mm of the record time, with no date.
	 */
	private String getEventTime(long recordTime){
    	String time = "";
		long timeDelta = System.currentTimeMillis() - recordTime * 1000;

		int minutes = (int) (timeDelta / 60000);
		if (minutes < 1) {
			time = "" +  activity.getString(R.string.just_now);
		} else if (minutes < 60) {
			time = minutes + " " + activity.getString(R.string.minute_ago);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			time = sdf.format(new Date(recordTime * 1000));
		}
    	return time;
    	
    }

	@Override
	public int getCount() {
		return msgList == null ? 0 : msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList == null ? null : msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View ret;
		MsgItemView holder;
		// Child views are looked up once per inflated row and cached in the holder stored as its
		// tag.
		if (convertView == null) {
			ret = inflater.inflate(R.layout.msg_list_item, null);
			holder = new MsgItemView();
			holder.timeView = (TextView) ret.findViewById(R.id.msg_time);
			holder.titleView = (TextView) ret.findViewById(R.id.msg_title);
			holder.cameraNameView = (TextView) ret
					.findViewById(R.id.msg_camera_name);
			holder.selectBox = (CheckBox) ret
					.findViewById(R.id.msg_select_box);
			holder.thumbnailView = (ImageView) ret
					.findViewById(R.id.msg_imageview_veyes);
			// Saved so each bind can restore it after a lock row has set a grey background colour.
			holder.thumbnailBackground = holder.thumbnailView.getBackground();
			holder.videoIcon = (ImageView) ret.findViewById(R.id.msg_has_video);
			LinearLayout messgeRoot = (LinearLayout) ret.findViewById(R.id.layout_container_msg);
			holder.separatorView = (TextView) ret.findViewById(R.id.list_separator);
			holder.visitItemLayout = (RelativeLayout) ret.findViewById(R.id.msg_visit_item_rl);
			holder.visitItemText = (TextView) ret.findViewById(R.id.msg_visit_item_rl_tv_msg);
			ret.setTag(holder);
		} else {
			ret = convertView;
			holder = (MsgItemView) ret.getTag();
		}

		final CloudMsgInfo.MsgContent msg = msgList.get(position);
		if (TextUtils.isEmpty(msg.getVideo())) {
			holder.videoIcon.setVisibility(View.GONE);
		} else {
			holder.videoIcon.setVisibility(View.VISIBLE);
		}		
		// Records which message this row shows; the download callback compares it so a recycled
		// row does not get an older message's image.
		holder.msgidx = msg.msgidx;
		holder.thumbnailView.setBackgroundDrawable(holder.thumbnailBackground);
		// Cancels loads still pending on this ImageView from either Picasso instance so they
		// cannot land on the new message.
		VPaiPicasso.localPicasso(activity).cancelRequest(holder.thumbnailView);
		VPaiPicasso.networkPicasso(activity).cancelRequest(holder.thumbnailView);
		holder.timeView.setText(getEventTime(msg.getTime()));
		// A flag of 1 shows the time in grey, and any other value in red.
		if (msg.flag == 1) {
			holder.timeView.setTextColor(Color.GRAY);

		} else {
			holder.timeView.setTextColor(Color.RED);
		}
		final String type = msg.getType();
			
		// Battery types take a fixed title and image and skip the type switch and image lookup
		// below.
		if (type.equals("event_battery")) {
			holder.titleView.setText(R.string.event_battery);
			holder.thumbnailView.setImageResource(R.drawable.device_snap_battery);
			
		}else if (type.equals("event_batlow_poff")){
			holder.titleView.setText(R.string.event_batlow_poff);
			holder.thumbnailView.setImageResource(R.drawable.device_snap_battery);
		}
		else {
			switch (type) {
				
			case "event_snapshot":
				holder.titleView.setText(R.string.event_snapshot);
				break;
			case "event_pir":
				holder.titleView.setText(R.string.event_pir);
				break;
			case "event_doorbell":
				holder.titleView.setText(R.string.event_doorbell_title);
				break;
			case "event_tamper":
				holder.titleView.setText(R.string.event_tamper_title);
				break;
			case "lock_open":
				holder.titleView.setText(R.string.lock_open_title);
				break;
			case "lock_visitor":
				holder.titleView.setText(R.string.lock_visitor_title);
				break;
			// Unknown types get an empty title but still try to load a thumbnail.
			default:
				holder.titleView.setText("");
				break;
			}
			

			// The order is the local path, then the older local path, then a direct network load
			// when there is no aes key, else the callback download; on success that download loads
			// the local path, not the returned file name.
			final String img = msg.getImg();
			if (!TextUtils.isEmpty(img)) {
				final File localFile = new File(msg.getLocalImgPath());
				final File localFileOld = new File(msg.getLocalImgPathOld());
				if (localFile.exists()) {
					VPaiPicasso.localPicasso(activity).load(localFile)
							.resize(480, 270)
							.centerCrop().placeholder(R.drawable.device_snap_sample)
							.into(holder.thumbnailView);
				} else if (localFileOld.exists()) {
					VPaiPicasso.localPicasso(activity).load(localFileOld)
							.resize(480, 270)
							.centerCrop().placeholder(R.drawable.device_snap_sample)
							.into(holder.thumbnailView);
				} else if (TextUtils.isEmpty(msg.aeskey)) {
					VPaiPicasso.networkPicasso(activity).load(img)
							.resize(480, 270)
							.centerCrop().placeholder(R.drawable.device_snap_sample)
							.into(holder.thumbnailView);
				} else {
					// Single-element arrays let the anonymous callback update the attempt time and
					// count, which it could not do with captured final locals.
					final long[] lastAttemptTime = {System.currentTimeMillis()};
					final long msgidx = msg.msgidx;
					final int[] count = {0};
					holder.thumbnailView.setImageResource(R.drawable.device_snap_sample);
					// retries the download up to 30 times, at most once per second
					CloudMsgInfo.downloadImage(msg, new ICloudStorageCallback() {
						@Override
						public void onFile(int err, String file) {
                            Log.d(TAG,"## getView >> downloadImg, "+ count[0] +"  onFile: " + err + ", file:" + file);
							// The count rises on every callback, success or failure, so callbacks
							// after the thirtieth result are ignored.
							if (count[0]++ < 30) {
								if (err == 0 && !TextUtils.isEmpty(file)) {
									// Picasso's into must run on the UI thread, so the load is
									// posted there; the msgidx check drops it if the row now shows
									// another message.
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (holder.msgidx == msgidx) {
												VPaiPicasso.localPicasso(activity).load(localFile)
														.resize(480, 270)
														.centerCrop().placeholder(R.drawable.device_snap_sample)
														.into(holder.thumbnailView);
											}
										}
									});
								} else {
										try {
											// Waits out the rest of one second since the last
											// attempt, with at least 10 ms: if 300 ms have passed
											// it sleeps 700 ms. The sleep blocks the thread that
											// delivered the callback.
											Thread.sleep(Math.max(1000 - (System.currentTimeMillis() - lastAttemptTime[0]), 10));
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										lastAttemptTime[0] = System.currentTimeMillis();
										// Passing this reuses the callback, so the count and
										// attempt time carry over.
										CloudMsgInfo.downloadImage(msg, this);
								}
							}
						}
					});
				}
			} else {
				holder.thumbnailView.setImageDrawable(activity.getResources().getDrawable(R.drawable.device_snap_sample));
			}
			
			
		}
		if (type.equals("lock_visitor") || type.equals("lock_open")) { // 锁消息，不显示摄像头名称
			holder.cameraNameView.setVisibility(View.GONE);
			holder.visitItemLayout.setVisibility(View.GONE);
			// Visitor rows show the detail row only when the message has a video; open rows always
			// show it and fill it from the category.
			if (type.equals("lock_visitor")) {
				holder.cameraNameView.setVisibility(View.GONE);
				holder.visitItemLayout.setVisibility(View.GONE);
				if (TextUtils.isEmpty(msg.getVideo())) {
					holder.visitItemLayout.setVisibility(View.GONE);
				} else {
					holder.visitItemLayout.setVisibility(View.VISIBLE);
				}
			}else if(type.equals("lock_open")) {
				holder.cameraNameView.setVisibility(View.GONE);
				holder.visitItemLayout.setVisibility(View.VISIBLE);
				holder.visitItemText.setText("");
				// The category splits on underscores. Part 0 picks the title below; with two
				// parts, part 1 is the detail text, and with three parts, part 2 chooses the
				// wording and colour. For example 3_administrator_1 shows manager_password in
				// item_tag_font_color with the open_push_type3 title. A category without an
				// underscore is used whole as the title code.
				String category = "";
				try {
					category = msg.getCategory();
					if (!TextUtils.isEmpty(category)) {
						if (category.contains("_")) {
							String categoryTmp = category;
							String[] sCate = categoryTmp.split("_");
							category = sCate[0];
							if(sCate.length == 3){
								if (sCate[2].equals("1")) {
									//开门成功
									if (sCate[1].equalsIgnoreCase("OneShotPassword")) {
										holder.visitItemText.setText(activity.getString(R.string.one_time_password));
									}else if (sCate[1].equalsIgnoreCase("administrator")) {
										
										holder.visitItemText.setText(activity.getString(R.string.manager_password));
										
									}else{
										holder.visitItemText.setText(sCate[1]);
									}
									holder.visitItemText.setTextColor(activity.getResources().getColor(R.color.item_tag_font_color));
								}else if (sCate[2].equals("0")) {
									//开门失败
									holder.visitItemText.setText(activity.getString(R.string.open_lock_failed));
									holder.visitItemText.setTextColor(Color.RED);
									
								}else if (sCate[2].equals("2")) {
									//拒绝开门
									holder.visitItemText.setText(activity.getString(R.string.open_lock_refused));
									holder.visitItemText.setTextColor(Color.RED);
								}
								
						} else if (sCate.length == 2) {
							holder.visitItemText.setText(sCate[1]);
							holder.visitItemText.setTextColor(activity.getResources().getColor(R.color.item_tag_font_color));
						}
							
							}
						// Codes 1 to 5 become push types 0 to 4; any other code leaves -1 and
						// keeps the lock_open_title set earlier.
						int push_type = -1;
						
						switch(category) {
						case "1":
							push_type = 0;
							break;
						case "2":
							push_type = 1;
							break;
						case "3":
							push_type = 2;
							break;
						case "4":
							push_type = 3;
							break;
						case "5":
							push_type = 4;
							break;
						}
						
						switch(push_type) {
						case 0:
							holder.titleView.setText(activity.getString(R.string.open_push_type1));
							break;
						case 1:
							holder.titleView.setText(activity.getString(R.string.open_push_type2));
							break;
						case 2:
							holder.titleView.setText(activity.getString(R.string.open_push_type3));
							break;
						case 3:
							holder.titleView.setText(activity.getString(R.string.open_push_type4));
							break;
						case 4:
							holder.titleView.setText(activity.getString(R.string.open_push_type5));
							break;
						}
						
					}
					// With neither image nor video the thumbnail background turns grey; the next
					// bind restores the saved background.
					if(TextUtils.isEmpty(msg.getImg()) && TextUtils.isEmpty(msg.getVideo())){
						holder.thumbnailView.setBackgroundColor(activity.getResources().getColor(R.color.grey));
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		} else {
			// Non-lock rows hide both views, clearing state a recycled lock row may have left.
			holder.cameraNameView.setVisibility(View.GONE);
			holder.visitItemLayout.setVisibility(View.GONE);
		}
		
		// The last row hides its separator.
		if (position == msgList.size() - 1) {
			holder.separatorView.setVisibility(View.GONE);
		} else {
			holder.separatorView.setVisibility(View.VISIBLE);
		}
		
		if (mMsgSelectMode) {
			holder.selectBox.setVisibility(View.VISIBLE);
			holder.selectBox.setChecked(msg.selected);
		} else {
			holder.selectBox.setVisibility(View.INVISIBLE);
		}

		return ret;
	}

	/**
	 * Replaces the list without notifying the view.
	 */
	public void setDataList(ArrayList<CloudMsgInfo.MsgContent> list) {
		msgList = list;
	}

	/**
	 * Notifies the view so visible rows show or hide their check boxes at once.
	 */
	public void setSelectMode(boolean selectMode) {
		mMsgSelectMode = selectMode;
		notifyDataSetChanged();
	}

	/**
	 * Row holder whose view fields are filled once at inflation, while msgidx changes on every
	 * bind.
	 */
	class MsgItemView {
		public long msgidx;
		TextView timeView;
		TextView titleView;
		TextView cameraNameView;
		ImageView thumbnailView;
		ImageView videoIcon;
		CheckBox selectBox;
		TextView separatorView;
		RelativeLayout visitItemLayout;
		TextView visitItemText;
		Drawable thumbnailBackground;

		private MsgItemView() {}
	}
}
