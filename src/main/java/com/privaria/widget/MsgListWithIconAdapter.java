/*
 * Turns a list of cloud message entries into list rows, each showing a relative time, a title and
 * icon chosen by message type, and a snapshot image. getView reuses recycled rows through a holder
 * stored as the view tag. It picks the snapshot from a local file, the network, or an encrypted
 * download that is retried in the background. Rows of the lock_open type also parse the message
 * category into a title, an icon and a colored status label. The message list and the
 * selection-mode flag are shared by every row, and setSelectMode redraws the list at once.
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

/**
 * Row count and items come straight from msgList; getView reads that list without a null check, so
 * it relies on getCount returning zero when the list is null.
 */
public class MsgListWithIconAdapter extends BaseAdapter {
    private static final String TAG = "MsgListWithIconAdapter";
    /**
     * Stored by reference, so changes the caller makes to this list show up on the next redraw.
     */
    ArrayList<CloudMsgInfo.MsgContent> msgList;
    Activity activity;
    LayoutInflater inflater;
    private boolean mMsgSelectMode = false;
    public MsgListWithIconAdapter(Activity activity, ArrayList<CloudMsgInfo.MsgContent> msgList) {
        this.activity = activity;
        this.msgList = msgList;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * eventTime is in seconds and is scaled to milliseconds. For example, a gap of 150000 ms gives
     * min = 2 and "2 " plus the minute_ago text. A negative gap (an event time ahead of the clock)
     * gives min below 1, so it shows as just now. From 60 minutes on only HH:mm is shown, without
     * a date.
     */
    private String getEventTime(long eventTime) {
        long curTime = System.currentTimeMillis();
        long millTime = (eventTime * 1000);
        long res = curTime - millTime;
        int min = (int) (res / (1000 * 60));
        if (min < 1) {
            return activity.getString(R.string.just_now);
        } else if (min < 60) {
            return min + " " + activity.getString(R.string.minute_ago);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            return format.format(new Date(millTime));
        }
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return this.msgList == null ? 0 : this.msgList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list makes ArrayList.get throw IndexOutOfBoundsException.
        return this.msgList == null ? null : this.msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable across data changes.
        return position;
    }

    /**
     * Holds the row's child views so a recycled row skips findViewById. msgidx records which
     * message is bound right now.
     */
    class MsgItemView {
        TextView timeText;
        /**
         * Compared by the async image callback so a late download does not land in a row now
         * showing another message.
         */
        public long msgidx;
        TextView visitMsgText;
        RelativeLayout visitLayout;
        TextView titleText;
        TextView cameraNameText;
        LinearLayout selectBoxWrap;
        ImageView snapImage;
        /**
         * The snapshot view's background from inflation, kept so each bind can restore it after a
         * lock_open row painted it grey.
         */
        Drawable snapBackground;
        ImageView videoIcon;
        ImageView msgIcon;
        CheckBox selectBox;
        TextView separator;
        private MsgItemView() {
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgItemView holder;
        View msgItemView = null;
        if(convertView == null) {
            // A null parent means the row's root layout params are not taken from the list. The
            // holder is stored as the tag so later binds of this view can fetch it.
            msgItemView = this.inflater.inflate(R.layout.msg_list_item, null);
            holder = new MsgItemView();
            holder.timeText = (TextView) msgItemView.findViewById(R.id.msg_time);
            holder.titleText = (TextView) msgItemView.findViewById(R.id.msg_title);
            holder.cameraNameText = (TextView) msgItemView.findViewById(R.id.msg_camera_name);
            holder.selectBox = (CheckBox) msgItemView.findViewById(R.id.msg_select_box);
            holder.selectBoxWrap = (LinearLayout) msgItemView.findViewById(R.id.msg_select_box_wrap);
            holder.msgIcon = (ImageView) msgItemView.findViewById(R.id.msg_icon);
            holder.snapImage = (ImageView) msgItemView.findViewById(R.id.msg_imageview_veyes);
            // Captured once per inflated view, before any bind can change the background.
            holder.snapBackground = holder.snapImage.getBackground();
            holder.videoIcon = (ImageView) msgItemView.findViewById(R.id.msg_has_video);

            LinearLayout ll = (LinearLayout) msgItemView.findViewById(R.id.layout_container_msg);;
            holder.separator = (TextView) msgItemView.findViewById(R.id.list_separator);
            holder.visitLayout = (RelativeLayout)msgItemView.findViewById(R.id.msg_visit_item_rl);
            holder.visitMsgText = (TextView)msgItemView.findViewById(R.id.msg_visit_item_rl_tv_msg);

            msgItemView.setTag(holder);
        } else {
            msgItemView = convertView;
            holder = (MsgItemView)convertView.getTag();
        }
        // Everything below resets each view state it touches on every bind, because a recycled row
        // still shows the previous message's values.
        final CloudMsgInfo.MsgContent item = msgList.get(position);
        if (TextUtils.isEmpty(item.getVideo())) {
            holder.videoIcon.setVisibility(View.GONE);
        } else {
            holder.videoIcon.setVisibility(View.VISIBLE);
        }
        holder.msgidx = item.msgidx;
        holder.snapImage.setBackgroundDrawable(holder.snapBackground);
        // Cancels pending loads on both loader instances so an image requested for the row's
        // previous message cannot arrive after this bind.
        VPaiPicasso.localPicasso(activity).cancelRequest(holder.snapImage);
        VPaiPicasso.networkPicasso(activity).cancelRequest(holder.snapImage);
        holder.timeText.setText(getEventTime(item.getTime()));
        // A flag of 1 draws the time grey; every other flag value draws it red.
        if (item.flag == 1){
            holder.timeText.setTextColor(Color.GRAY);
        } else {
            holder.timeText.setTextColor(Color.RED);
        }
        String type = item.getType();
        // The two battery types get a fixed snapshot drawable and skip all image loading below.
        if (type.equals("event_battery")) {
            holder.titleText.setText(R.string.event_battery);
            holder.snapImage.setImageResource(R.drawable.device_snap_battery);
            holder.msgIcon.setImageResource(R.drawable.low_battery_icon);
        } else if (type.equals("event_batlow_poff")) {
            holder.titleText.setText(R.string.event_batlow_poff);
            holder.snapImage.setImageResource(R.drawable.device_snap_battery);
            holder.msgIcon.setImageResource(R.drawable.low_battery_icon);
        } else {
            // Unknown types clear the title and icon so nothing is left over from a recycled row.
            switch (type) {
                case "event_doorbell":
                    holder.titleText.setText(R.string.event_doorbell_title);
                    holder.msgIcon.setImageResource(R.drawable.doorbell_msg_icon);
                    break;
                case "lock_visitor":
                    holder.titleText.setText(R.string.lock_visitor_title);
                    holder.msgIcon.setImageResource(R.drawable.doorbell_msg_icon);
                    break;
                case "lock_open":
                    holder.titleText.setText(R.string.lock_open_title);
                    holder.msgIcon.setImageResource(R.drawable.fingerprint_msg_icon);
                    break;
                case "event_pir":
                    holder.titleText.setText(R.string.event_pir);
                    holder.msgIcon.setImageResource(R.drawable.pir_msg_icon);
                    break;
                case "event_tamper":
                    holder.titleText.setText(R.string.event_tamper_title);
                    holder.msgIcon.setImageResource(R.drawable.tample_msg_icon);
                    break;
                case "event_snapshot":
                    holder.titleText.setText(R.string.event_snapshot);
                    holder.msgIcon.setImageResource(R.drawable.snapshot_msg_icon);
                    break;
                default:
                    holder.titleText.setText("");
                    holder.msgIcon.setImageDrawable(null);
                    break;
            }
            // Source order: the current local path, then the older local path, then the URL
            // directly if there is no aeskey, otherwise an encrypted download. Each Picasso load
            // is resized to 480x270 and center-cropped.
            String pic = item.getImg();
            if (!TextUtils.isEmpty(pic)) {
                File f = new File(item.getLocalImgPath());
                File fOld = new File(item.getLocalImgPathOld());
                if (f.exists()) {
                    VPaiPicasso.localPicasso(activity).load(f).resize(480, 270).centerCrop().placeholder(R.drawable.device_snap_sample).into(holder.snapImage);
                } else if (fOld.exists()) {
                    VPaiPicasso.localPicasso(activity).load(fOld).resize(480, 270).centerCrop().placeholder(R.drawable.device_snap_sample).into(holder.snapImage);
                } else {
                    if (TextUtils.isEmpty(item.aeskey)) {
                        String url = pic;
                        VPaiPicasso.networkPicasso(activity).load(url).resize(480, 270).centerCrop().placeholder(R.drawable.device_snap_sample).into(holder.snapImage);
                    } else {
                        // One-element arrays let the anonymous callback change the timestamp and
                        // counter, which must be effectively final.
                        long msgid = item.msgidx;
                        final long[] time = {System.currentTimeMillis()};
                        final int[] repeatCount = {0};
                        // Shows the sample image right away, since no Picasso request here
                        // supplies a placeholder.
                        holder.snapImage.setImageResource(R.drawable.device_snap_sample);
                        // Encrypted image: download it, retrying up to 30 times at most once per second
                        CloudMsgInfo.downloadImage(item, new ICloudStorageCallback() {
                            @Override
                            public void onFile(int re, String fileName) {
                                Log.d(TAG, "## getView >> downloadImg, " + repeatCount[0] + "  onFile: " + re + ", file:" + fileName);
                                // The post-increment lets callbacks 0 through 29 act; from the
                                // 31st callback on, nothing happens and the sample image stays.
                                if (repeatCount[0]++ < 30) {
                                    // A nonzero result code or an empty file name counts as
                                    // failure.
                                    if ((re != 0) || (TextUtils.isEmpty(fileName))) {
                                        try {
                                            // Sleeps for whatever is left of one second since the
                                            // last attempt began, at least 10 ms. For example, a
                                            // failure after 300 ms sleeps 700 ms, and one after
                                            // 1500 ms sleeps 10 ms. This blocks whichever thread
                                            // delivered the callback.
                                            Thread.sleep(Math.max(1000 - (System.currentTimeMillis() - time[0]), 10));
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        time[0] = System.currentTimeMillis();
                                        // Passing this reuses the same callback, so the counter
                                        // and timestamp carry across retries.
                                        CloudMsgInfo.downloadImage(item, this);
                                    } else {
                                        // The load into the view is posted to the UI thread, since
                                        // the callback's thread is not assumed to be it.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Skip if the row view has been recycled for another message
                                                if (holder.msgidx == msgid) {
                                                    VPaiPicasso.localPicasso(activity).load(f).resize(480, 270).centerCrop().placeholder(R.drawable.device_snap_sample).into(holder.snapImage);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                }
            } else {
                // With no image reference, the sample drawable is shown.
                holder.snapImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.device_snap_sample));
            }
        }
        String category = "";
        // Only the two lock types use the visit layout; every other type hides it and the camera
        // name.
        if (type.equals("lock_visitor") || type.equals("lock_open")) {
            if (type.equals("lock_visitor")) {
                holder.cameraNameText.setVisibility(View.GONE);
                holder.visitLayout.setVisibility(View.GONE);
                // A lock_visitor row shows the visit layout only when the message has a video.
                holder.visitLayout.setVisibility(TextUtils.isEmpty(item.getVideo()) ? View.GONE : View.VISIBLE);
            } else if (type.equals("lock_open")) {
                holder.cameraNameText.setVisibility(View.GONE);
                // The text is cleared before parsing so a category that yields no label leaves it
                // empty, not stale.
                holder.visitLayout.setVisibility(View.VISIBLE);
                holder.visitMsgText.setText("");
                try {
                    category = item.getCategory();
                    if (!TextUtils.isEmpty(category)) {
                        // The category is split on underscores, and its first part picks the title
                        // below. For example, "2_administrator_1" gives the manager_password
                        // label, the open_push_type2 title and the password icon. "3_Card7_0"
                        // gives the failed text in red. A category with no underscore is matched
                        // whole.
                        if (category.contains("_")) {
                            String[] lock_open_category = category.split("_");
                            category = lock_open_category[0];
                            int length = lock_open_category.length;
                            if (length == 3) {
                                // Status "1" shows the label, "0" shows failed and "2" shows
                                // refused. Any other status, or a split into more than three
                                // parts, leaves the visit text empty.
                                boolean right = lock_open_category[2].equals("1");
                                // Status 1 means success (成功的): the middle part picks the label,
                                // with two names mapped to localized strings and any other shown
                                // as given.
                                if (right) {//成功的
                                    if (lock_open_category[1].equalsIgnoreCase("OneShotPassword")) {
                                        holder.visitMsgText.setText(activity.getString(R.string.one_time_password));
                                    } else if (lock_open_category[1].equalsIgnoreCase("administrator")) {
                                        holder.visitMsgText.setText(activity.getString(R.string.manager_password));
                                    } else {
                                        holder.visitMsgText.setText(lock_open_category[1]);
                                    }
                                    holder.visitMsgText.setTextColor(activity.getResources().getColor(R.color.item_tag_font_color));
                                } else {
                                    if (lock_open_category[2].equals("0")) {
                                        holder.visitMsgText.setText(activity.getString(R.string.open_lock_failed));
                                        holder.visitMsgText.setTextColor(Color.RED);
                                    } else if (lock_open_category[2].equals("2")) {
                                        holder.visitMsgText.setText(activity.getString(R.string.open_lock_refused));
                                        holder.visitMsgText.setTextColor(Color.RED);
                                    }
                                }
                            } else if (length == 2) {
                                holder.visitMsgText.setText(lock_open_category[1]);
                                holder.visitMsgText.setTextColor(activity.getResources().getColor(R.color.item_tag_font_color));
                            }
                        }
                        // A first part outside "1" to "5" keeps the lock_open title and
                        // fingerprint icon set earlier.
                        switch (category) {
                            case "1":
                                holder.titleText.setText(activity.getString(R.string.open_push_type1));
                                holder.msgIcon.setImageResource(R.drawable.fingerprint_msg_icon);
                                break;
                            case "2":
                                holder.titleText.setText(activity.getString(R.string.open_push_type2));
                                holder.msgIcon.setImageResource(R.drawable.password_msg_icon);
                                break;
                            case "3":
                                holder.titleText.setText(activity.getString(R.string.open_push_type3));
                                holder.msgIcon.setImageResource(R.drawable.card_msg_icon);
                                break;
                            case "4":
                                holder.titleText.setText(activity.getString(R.string.open_push_type4));
                                holder.msgIcon.setImageResource(R.drawable.password_msg_icon);
                                break;
                            case "5":
                                holder.titleText.setText(activity.getString(R.string.open_push_type5));
                                holder.msgIcon.setImageResource(R.drawable.remote_msg_icon);
                                break;
                        }
                    }
                    if ((TextUtils.isEmpty(item.getImg())) && (TextUtils.isEmpty(item.getVideo()))) {
                        holder.snapImage.setBackgroundColor(activity.getResources().getColor(R.color.grey));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            //other push
            holder.cameraNameText.setVisibility(View.GONE);
            holder.visitLayout.setVisibility(View.GONE);
        }
        // The last row hides its separator, and all other rows show it.
        if (position == msgList.size() - 1) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }
        // Outside select mode the checkbox is INVISIBLE, not GONE, so it still takes space and row
        // contents do not shift when the mode changes. In select mode its state comes from
        // item.selected.
        if (mMsgSelectMode) {
            holder.selectBox.setVisibility(View.VISIBLE);
            holder.selectBoxWrap.setVisibility(View.VISIBLE);
            holder.selectBox.setChecked(item.selected);
        } else {
            holder.selectBox.setVisibility(View.INVISIBLE);
            holder.selectBoxWrap.setVisibility(View.INVISIBLE);
        }
        return msgItemView;
    }

    /**
     * Only swaps the reference. The rows are not redrawn until notifyDataSetChanged is called.
     */
    public void setDataList(ArrayList<CloudMsgInfo.MsgContent> newMsgList) {
        msgList = newMsgList;
    }
    /**
     * Redraws at once so every visible row shows or hides its checkbox.
     */
    public void setSelectMode(boolean selected) {
        mMsgSelectMode = selected;
        notifyDataSetChanged();
    }
};
