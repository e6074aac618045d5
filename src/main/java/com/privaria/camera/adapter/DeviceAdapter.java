/*
 * Binds a list of cloud device records to ListView rows, one inflated device_list_item per row.
 * getView reuses each row's DevItemView holder stored in the view tag and passes it to
 * refreshView. refreshView rewires the row's click handlers, then sets text, icons, visibility and
 * clickability from the record's name, thumbnail file, status, battery, category and AP flags.
 * notifyItemChanged rebinds a single visible row without redrawing the list. For AP box devices
 * that are upgrading, one adapter-wide CountDownTimer advances a shared progress counter so the
 * bar keeps moving between status updates; the upgrade-finished and upgrade-error states stop it
 * and reset the counter.
 */
package com.privaria.camera.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.privaria.camera.SettingActivity;
import com.privaria.camera.ShareManageActivity;
import com.privaria.camera.qrcode.ShareDeviceActivity;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudUtil;
import com.privaria.utils.APPChannelManager;
import com.privaria.widget.TextProgressBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import welberia.com.general.privaria.Config;

public class DeviceAdapter extends BaseAdapter{

    /**
     * Intent extra keys used by the manage button; they are public so the receiving screen can
     * read the same keys.
     */
    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_NICK_NAME = "device_nick_name";
    /**
     * Formats the debug last-seen time and is held as one static instance shared by every adapter.
     */
    private static SimpleDateFormat mDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final String TAG = "VEyes_DeviceAdapter";

    private Context mContext;
    /**
     * The adapter keeps the caller's list reference rather than a copy of the items, so caller
     * changes appear once the ListView is notified.
     */
    private ArrayList<CloudDeviceInfo> mData;
    private LayoutInflater inflater;

    /**
     * Timer state belongs to the adapter, not to a row: at most one timer runs for all upgrading
     * AP boxes, and every bound AP box row reads the same mCurrentProgress.
     */
    private boolean mIsTimeCountStarted;
    private CountDownTimer mTimeCountDown;
    private int mCurrentProgress;

    private ItemClickListener mItemClickListener;

    /**
     * The listener receives the row position when a snapshot is tapped. It must be set before any
     * snapshot is tapped, because the click handler calls it directly.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Returns the same list the adapter renders, so edits through it change what the rows show.
     */
    public ArrayList<CloudDeviceInfo> getDataSource() {
        return mData;
    }

    /**
     * Only swaps the list reference; the caller still has to call notifyDataSetChanged for the
     * ListView to redraw.
     */
    public void setDataSource(ArrayList<CloudDeviceInfo> data) {
        mData = data;
    }

    /**
     * The ListView is kept so that notifyItemChanged and the upgrade timer can find on-screen
     * rows. Its context supplies the inflater, the strings and the activity launches.
     */
    public DeviceAdapter(ListView listView, ArrayList<CloudDeviceInfo> data) {
        mListView = listView;
        mContext = mListView.getContext();
        mData = data;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when items are inserted or removed.
        return position;
    }

    /**
     * Row view holder, created once per inflated row and stored as that row's tag, so a rebind
     * skips the findViewById lookups.
     */
    class DevItemView {
        TextView nameText;
        ImageView offlineFlagImage,cameraImage,settingButton,shareButton,manageButton,lowBatteryImage,categoryImage,apModeImage,offlineRedFlagImage;
        TextProgressBar upgradeProgressBar;
        View snapshotView;
        TextView offlineFlagText, offlineTimeText, loginReasonText,apBoxSeparatorLine,apBoxStatusText,rechargeText;
        RelativeLayout apBoxLayout;

        public DevItemView(View contentView) {
            ImageView batteryImage = (ImageView) contentView.findViewById(R.id.battery_iv);
            nameText = (TextView) contentView.findViewById(R.id.textview_veyes_name);
            offlineFlagImage = (ImageView) contentView.findViewById(R.id.imageview_offline_flag);
            offlineFlagText = (TextView) contentView.findViewById(R.id.textview_offline_flag);
            cameraImage = (ImageView) contentView.findViewById(R.id.imageview_veyes_camera);
            settingButton = (ImageView) contentView.findViewById(R.id.camera_setting_btn);
            shareButton = (ImageView) contentView.findViewById(R.id.camera_share_btn);
            manageButton = (ImageView) contentView.findViewById(R.id.camera_manage_btn);
            upgradeProgressBar = (TextProgressBar) contentView.findViewById(R.id.firmware_upgrade_bar);
            lowBatteryImage = (ImageView) contentView.findViewById(R.id.imageview_veyes_lowbatt);
            categoryImage = (ImageView) contentView.findViewById(R.id.device_cat_img);
            apModeImage = (ImageView) contentView.findViewById(R.id.device_cat_apmode);
            snapshotView = contentView.findViewById(R.id.imageview_veyes_snapshot);
            offlineTimeText = (TextView) contentView.findViewById(R.id.textview_offline_time);
            offlineRedFlagImage = (ImageView) contentView.findViewById(R.id.imageview_offline_red_flag);
            // The offline time text is only made visible when the debug flag switch is on;
            // refreshView fills it under the same flag.
            if (APPChannelManager.gBDebugFlagSwitch) {
                offlineTimeText.setVisibility(View.VISIBLE);
            }
            loginReasonText = (TextView) contentView.findViewById(R.id.textview_login_reason);
            apBoxLayout = (RelativeLayout) contentView.findViewById(R.id.apbox_layout);
            apBoxSeparatorLine = (TextView) contentView.findViewById(R.id.apbox_separator_line);
            TextView apBoxNameText = (TextView) contentView.findViewById(R.id.apbox_name);
            apBoxStatusText = (TextView) contentView.findViewById(R.id.apbox_status);
            rechargeText = (TextView) contentView.findViewById(R.id.recharge_txt);
        }
    }

    @SuppressLint("StringFormatMatches")
    private void refreshView(final int position, final DevItemView itemView) {
        // A position outside the list, e.g. 5 when the list holds 5 items, is logged and leaves
        // the row as it was.
        if (position < 0 || position >= mData.size()) {
            Log.e(TAG, "** refreshView ERR ("+position+"/"+mData.size()+")");
            return;
        }

        final CloudDeviceInfo info = mData.get(position);
        if (APPChannelManager.gBDebugFlagSwitch) {
            Log.d(TAG, "** refreshView ("+position+"): "+info);
        }
        // Listeners are set again on every bind because a recycled holder may now show a different
        // device, and each closure captures this bind's info and position. Setting a click
        // listener also makes a view clickable again, which undoes any earlier setClickable(false)
        // before the status branches below decide afresh.
        itemView.apBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored user id, defaulting to an empty string, and passes the device
                // record to the settings screen; unlike the setting button, this path sends no
                // wakeup first.
                String userId = PreferenceManager.getDefaultSharedPreferences(mContext).getString(
                        "userid", "");
                Intent intent = new Intent(mContext, SettingActivity.class);
                intent.putExtra("CloudDeviceInfo", info);
                intent.putExtra("userid", userId);
                mContext.startActivity(intent);
            }
        });
        // ----- refresh :false ----
        info.refresh = false;
        itemView.snapshotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(position);
            }
        });

        itemView.settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = PreferenceManager.getDefaultSharedPreferences(mContext).getString(
                        "userid", "");
                // Asks the cloud to wake the device for this user before the settings screen
                // opens; the 30 is passed to wakeup as-is.
                CloudUtil.getInstance().wakeup(info.deviceid, userId, 30);
                Intent intent = new Intent(mContext, SettingActivity.class);
                intent.putExtra("CloudDeviceInfo", info);
                intent.putExtra("userid", userId);
                mContext.startActivity(intent);
            }
        });
        itemView.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShareDeviceActivity.class);
                intent.putExtra("CloudDeviceInfo", info);
                mContext.startActivity(intent);
            }
        });

        // A device with an empty name shows its serial number instead; the name must not be null.
        if( info.getDevicename().length() != 0 ) {
            itemView.nameText.setText(info.getDevicename());
        } else {
            itemView.nameText.setText(info.getSerialnum());
        }
        // The thumbnail is looked up as the serial number plus .jpg in the configured thumbnail
        // folder and decoded on each bind. A missing file falls back to the bundled sample
        // picture.
        File thumbnailFile = new File(Config.WELBERIA_THUMBNAIL_PATH, info.getSerialnum() + ".jpg");
        if (thumbnailFile.exists()){
            Bitmap bmp = BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath());
            itemView.cameraImage.setImageBitmap(bmp);
        } else {
            itemView.cameraImage.setImageResource(R.drawable.device_snapshot_sample);
        }

        // First pass on manage visibility. The AP box block further down sets it again, and that
        // later value is what shows.
        if ( info.getUsertype() == 0 ) {
            itemView.manageButton.setVisibility(View.INVISIBLE);
        } else {
            itemView.manageButton.setVisibility(View.VISIBLE);
        }
        // share management.
        itemView.manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share-management screen receives only the nickname and id, under
                // DEVICE_NICK_NAME and DEVICE_ID, not the whole record.
                Intent intent = new Intent(mContext, ShareManageActivity.class);
                intent.putExtra(DEVICE_NICK_NAME, info.getDevicename());
                intent.putExtra(DEVICE_ID, info.getDeviceid());
                mContext.startActivity(intent);
            }
        });

        // Each status branch sets only the views it touches, so a status matching none of them
        // leaves whatever the recycled row showed before.
        int status = info.getStatus();
        if (CloudDeviceInfo.DEVICE_STATUS_OFFLINE == status) {
            itemView.offlineFlagImage.setVisibility(ImageView.VISIBLE);
            itemView.offlineFlagText.setText(mContext.getString(R.string.cloud_device_offline));
            itemView.apBoxStatusText.setText(mContext.getString(R.string.cloud_device_offline));
            itemView.offlineFlagText.setVisibility(View.VISIBLE);
            itemView.offlineRedFlagImage.setVisibility(View.VISIBLE);
            itemView.shareButton.setImageResource(R.drawable.camera_share);
            itemView.shareButton.setClickable(true);
            itemView.manageButton.setImageResource(R.drawable.camera_setting);
            itemView.manageButton.setClickable(true);
            // Offline also resets the bar to 0, so a recycled row does not keep a stale
            // percentage.
            itemView.upgradeProgressBar.setVisibility(View.GONE);
            itemView.upgradeProgressBar.setProgress(0);
        }
        else if (CloudDeviceInfo.DEVICE_STATUS_ONLINE == status) {
            itemView.offlineFlagImage.setVisibility(View.GONE);
            itemView.offlineFlagText.setVisibility(View.GONE);
            itemView.offlineRedFlagImage.setVisibility(View.GONE);
            itemView.apBoxStatusText.setText(mContext.getResources().getString(R.string.on_line));
            itemView.settingButton.setImageResource(R.drawable.camera_setting_btn);
            itemView.shareButton.setImageResource(R.drawable.camera_share);
            itemView.shareButton.setClickable(true);
            itemView.manageButton.setImageResource(R.drawable.camera_setting);
            itemView.manageButton.setClickable(true);
            itemView.upgradeProgressBar.setVisibility(View.GONE);
        }
        else if (CloudDeviceInfo.DEVICE_STATUS_SUSPEND == status) {
            itemView.offlineFlagImage.setVisibility(ImageView.VISIBLE);
            itemView.offlineFlagText.setText(mContext.getString(R.string.cloud_device_suspend));
            itemView.offlineRedFlagImage.setVisibility(View.GONE);
            itemView.apBoxStatusText.setText(mContext.getString(R.string.cloud_device_suspend));
            itemView.offlineFlagText.setVisibility(View.VISIBLE);
            itemView.shareButton.setImageResource(R.drawable.camera_share);
            itemView.shareButton.setClickable(true);
            itemView.manageButton.setImageResource(R.drawable.camera_setting);
            itemView.manageButton.setClickable(true);
            itemView.upgradeProgressBar.setVisibility(View.GONE);
        }
        else if (CloudDeviceInfo.DEVICE_STATUS_UPGRADE_PREPARING == status) {
            itemView.offlineFlagImage.setVisibility(ImageView.VISIBLE);
            itemView.offlineFlagText.setText(mContext.getString(R.string.msg_update_preparing));
            itemView.offlineRedFlagImage.setVisibility(View.GONE);
            itemView.apBoxStatusText.setText(mContext.getString(R.string.msg_update_preparing));
            itemView.offlineFlagText.setVisibility(View.VISIBLE);
            // While an upgrade is preparing or running, the three buttons stop taking clicks; the
            // listeners set above stay attached.
            itemView.settingButton.setClickable(false);
            itemView.shareButton.setClickable(false);
            itemView.manageButton.setClickable(false);
            itemView.upgradeProgressBar.setVisibility(View.GONE);
        }
        else if (CloudDeviceInfo.DEVICE_STATUS_UPGRADING == status) {
            itemView.offlineFlagImage.setVisibility(ImageView.VISIBLE);
            itemView.offlineFlagText.setText(mContext.getString(R.string.msg_push_usb_camera_tip));
            itemView.offlineRedFlagImage.setVisibility(View.GONE);
            itemView.apBoxStatusText.setText(mContext.getString(R.string.msg_push_usb_camera_tip));
            itemView.offlineFlagText.setVisibility(View.VISIBLE);
            itemView.settingButton.setClickable(false);
            itemView.shareButton.setClickable(false);
            itemView.manageButton.setClickable(false);
            int percent = info.getPercent();
            // A percent from 1 to 100 drives the bar. A negative percent shows the failure text,
            // while 0 or above 100 keeps the push-tip text and leaves the bar's visibility as it
            // was.
            if ((percent <= 0) || (percent > 100)) {
                if (percent < 0) {
                    itemView.offlineFlagText.setText(mContext.getString(R.string.msg_update_fail));
                    itemView.apBoxStatusText.setText(mContext.getString(R.string.msg_update_fail));
                    itemView.offlineFlagText.setVisibility(View.VISIBLE);
                    itemView.upgradeProgressBar.setVisibility(View.GONE);
                }
            }
            else {
                // Only AP boxes get the timed progress, and the flag lets one timer start for the
                // whole adapter. 15000 ms with 150 ms ticks gives about 100 ticks, each adding 1
                // to mCurrentProgress.
                if (!mIsTimeCountStarted && info.isApBox()) {
                    mTimeCountDown = new CountDownTimer(15 * 1000, 150) {

                        @Override
                        public void onTick(long millisUntilFinished) {

                            // The counter grows even when the row is off screen, so progress keeps
                            // advancing while the user scrolls.
                            mCurrentProgress += 1;
                            // The row is found again on each tick because views are recycled: the
                            // child index is the list index minus the first visible position, e.g.
                            // index 7 with first visible 5 gives child 2. The tag check stops a
                            // tick from writing into a row that now shows another device.
                            int index = mData.indexOf(info);
                            View row = mListView.getChildAt(index - mListView.getFirstVisiblePosition());
                            if (index < 0 || row == null || row.getTag() != itemView) {
                                return;
                            }
                            // Keep the larger of the timer progress and the progress already shown.
                            int currentProgress = itemView.upgradeProgressBar.getProgress();
                            itemView.upgradeProgressBar.setProgress(mCurrentProgress > currentProgress ? mCurrentProgress : currentProgress);
                        }

                        @Override
                        public void onFinish() {
                            // When the 15 s run ends, the counter is parked at 95, so the bar
                            // stays short of full until the device reports completion.
                            mCurrentProgress = 95;
                        }
                    };
                    mTimeCountDown.start();
                    // The guard above makes this always set the flag to true. The UPGRADING_OK
                    // and UPGRADING_ERROR branches clear it again.
                    mIsTimeCountStarted = !mIsTimeCountStarted;
                }
                itemView.offlineFlagImage.setVisibility(ImageView.VISIBLE);
                itemView.offlineFlagText.setText(mContext.getString(R.string.msg_push_usb_camera_tip));
                itemView.apBoxStatusText.setText(mContext.getString(R.string.msg_push_usb_camera_tip));
                itemView.offlineFlagText.setVisibility(View.VISIBLE);
                itemView.upgradeProgressBar.setVisibility(View.VISIBLE);
                // AP boxes show the higher of the timer counter and the reported percent; e.g.
                // counter 40 and percent 25 shows 40. Other devices show the reported percent
                // only.
                if (info.isApBox()) {
                    Log.d(TAG, "refreshView: mCurrentProgress=" + mCurrentProgress + "    info.getPercent()=" + info.getPercent());
                    itemView.upgradeProgressBar.setProgress(mCurrentProgress > info.getPercent() ? mCurrentProgress : info.getPercent());
                } else {
                    itemView.upgradeProgressBar.setProgress(info.getPercent());
                }
            }
        }
        else if (CloudDeviceInfo.DEVICE_STATUS_UPGRADING_OK == status) {
            itemView.offlineFlagImage.setVisibility(ImageView.VISIBLE);
            itemView.offlineFlagText.setText(mContext.getString(R.string.msg_update_successed));
            itemView.offlineRedFlagImage.setVisibility(View.GONE);
            itemView.apBoxStatusText.setText(mContext.getString(R.string.msg_update_successed));
            itemView.offlineFlagText.setVisibility(View.VISIBLE);
            // The full bar is shown only for user type 1; other user types see just the success
            // text.
            if (1 == info.getUsertype()) {
                itemView.upgradeProgressBar.setProgress(100);
                itemView.upgradeProgressBar.setVisibility(View.VISIBLE);
            } else {
                itemView.upgradeProgressBar.setVisibility(View.GONE);
            }
            // Cancelling the timer and zeroing the counter lets the next AP box upgrade start a
            // fresh run, since the start guard checks mIsTimeCountStarted.
            if (mTimeCountDown != null) {
                mTimeCountDown.cancel();
                mCurrentProgress = 0;
                mIsTimeCountStarted = false;
            }
            itemView.settingButton.setClickable(false);
            itemView.shareButton.setClickable(false);
            itemView.manageButton.setClickable(false);
        }
        else if (CloudDeviceInfo.DEVICE_STATUS_UPGRADING_ERROR == status) {
            itemView.offlineFlagText.setText(mContext.getString(R.string.msg_update_fail));
            itemView.offlineRedFlagImage.setVisibility(View.GONE);
            itemView.apBoxStatusText.setText(mContext.getString(R.string.msg_update_fail));
            itemView.offlineFlagText.setVisibility(View.VISIBLE);
            itemView.upgradeProgressBar.setVisibility(View.GONE);
            if (mTimeCountDown != null) {
                mTimeCountDown.cancel();
                mCurrentProgress = 0;
                mIsTimeCountStarted = false;
            }
            // Unlike success, an upgrade error makes the buttons clickable again so the user can
            // act on the device.
            itemView.settingButton.setClickable(true);
            itemView.shareButton.setClickable(true);
            itemView.manageButton.setClickable(true);
        }
        if (APPChannelManager.gBDebugFlagSwitch) {
            // The last-seen time is filled only for offline, suspended and online rows; upgrade
            // states blank it.
            if ((CloudDeviceInfo.DEVICE_STATUS_OFFLINE != status) &&
                    (CloudDeviceInfo.DEVICE_STATUS_SUSPEND != status) &&
                    (CloudDeviceInfo.DEVICE_STATUS_ONLINE != status)) {
                itemView.offlineTimeText.setText("");
            } else {
                String offlineTime = "-_-";
                // lasttime is in seconds, and appending "000" to its decimal text turns it into
                // milliseconds, e.g. 1500 becomes 1500000. A value of 0 keeps the "-_-"
                // placeholder.
                if (info.lasttime != 0) {
                    offlineTime = mDataFormat.format(new Date(Long.valueOf(info.lasttime + "000")));
                }
                itemView.offlineTimeText.setText(offlineTime);
            }

            String loginReasonMsg;
            // Reason code 0 is labelled "normal", and any other code's text comes from CloudUtil.
            // The resource string takes the code and that text as its two format arguments.
            if (info.getLoginreason() == 0) {
                loginReasonMsg = mContext.getString(R.string.msg_online_reason ,info.getLoginreason() ,"normal");
            } else {
                loginReasonMsg = mContext.getString(R.string.msg_online_reason ,info.getLoginreason()
                        ,CloudUtil.getInstance().getLoginReasonMsg(info.getLoginreason()));
            }
            itemView.loginReasonText.setText(loginReasonMsg);
            itemView.loginReasonText.setVisibility(View.VISIBLE);
        }

        // The low battery icon shows for a battery level from 0 to 10, e.g. 8, or when the last
        // low-battery report is non-zero and not older than the last contact time. A battery of 11
        // or a negative value relies on the second test alone.
        if ((info.battery >= 0 && info.battery <= 10) ||
            (info.getLasttime() <= info.getLastlowbatt() && info.getLastlowbatt() != 0)) {
            itemView.lowBatteryImage.setVisibility(View.VISIBLE);
        } else {
            itemView.lowBatteryImage.setVisibility(View.INVISIBLE);
        }

        // Device catalogue.
        if (info.getCat().equals("doorbell") || info.getCat().equals("lock")) {
            itemView.categoryImage.setVisibility(View.VISIBLE);
            if (info.getCat().equals("doorbell")) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.door_bell);
                itemView.categoryImage.setImageDrawable(drawable);
            } else {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.lock_icon);
                itemView.categoryImage.setImageDrawable(drawable);
            }
        } else {
            itemView.categoryImage.setVisibility(View.GONE);
        }

        // ApMode Cat Icon
        if (info.apmode) {
            itemView.apModeImage.setVisibility(View.VISIBLE);
            itemView.categoryImage.setVisibility(View.INVISIBLE);
        }
        else {
            itemView.apModeImage.setVisibility(View.GONE);
        }

        // ApBox device.
        if (info.isApBox()) {
            itemView.snapshotView.setVisibility(View.GONE);
            itemView.manageButton.setVisibility(View.GONE);
            itemView.shareButton.setVisibility(View.GONE);
            itemView.settingButton.setVisibility(View.GONE);
            itemView.apBoxLayout.setVisibility(View.VISIBLE);
            itemView.apBoxSeparatorLine.setVisibility(View.VISIBLE);
        } else {
            itemView.snapshotView.setVisibility(View.VISIBLE);
            itemView.shareButton.setVisibility((CloudUtil.getInstance().isApMode()) ? View.GONE : View.VISIBLE );
            itemView.settingButton.setVisibility(View.VISIBLE);
            itemView.apBoxLayout.setVisibility(View.GONE);
            itemView.apBoxSeparatorLine.setVisibility(View.GONE);
            if ( info.getUsertype() == 0 ) {
                itemView.manageButton.setVisibility(View.INVISIBLE);
            } else {
                itemView.manageButton.setVisibility( (CloudUtil.getInstance().isApMode()) ?  View.GONE :  View.VISIBLE);
            }
        }


        // Payment Hint
        int day = (int)((info.getExpiretime() - System.currentTimeMillis())/1000/60/60/24);
        if ( day > 10) {itemView.rechargeText.setVisibility(View.GONE);}
        if ( day <= 0) {
            itemView.rechargeText.setText(mContext.getResources().getString(R.string.recharge));
            itemView.rechargeText.setVisibility(View.VISIBLE);
        }
        if ( day <= 10 && day > 0) {
            itemView.rechargeText.setText(String.format(mContext.getResources().getString(R.string.time_remaining), day ));
            itemView.rechargeText.setVisibility(View.VISIBLE);
        }


        // The recharge hint is always hidden in the end.
        itemView.rechargeText.setVisibility(View.GONE);
        itemView.rechargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated and tagged only when the ListView has no view to recycle;
        // otherwise the recycled row's holder is rebound.
        DevItemView itemView = null;
        if (convertView == null) {
            convertView = LinearLayout.inflate(mContext, R.layout.device_list_item, null);
            itemView = new DevItemView(convertView);
            convertView.setTag(itemView);
        }
        else {
            itemView = (DevItemView) convertView.getTag();
        }

        refreshView(position, itemView);
        return convertView;
    }

    /**
     * Set once in the constructor and read by the timer and notifyItemChanged to map list
     * positions to on-screen children.
     */
    private ListView mListView;

    /**
     * Rebinds one row in place, e.g. after a status or percent update, without rebuilding the
     * list. Positions outside the visible range are skipped, because getView binds them when they
     * scroll into view.
     */
    public void notifyItemChanged(final int position) {
        int firstVisiblePositon = mListView.getFirstVisiblePosition();
        int lastVisiblePositon = mListView.getLastVisiblePosition();
        if (position >= firstVisiblePositon && position <= lastVisiblePositon) {
            // The child index is the list position minus the first visible position, e.g. position
            // 12 with first visible 10 gives child 2.
            View listItem = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
            DevItemView itemView = null;
            if (listItem != null){
                itemView = (DevItemView) listItem.getTag();
            }
            if (itemView != null) {
                this.refreshView(position, itemView);
            }
            else{
                // A visible position whose row has no tagged holder is only logged and left
                // unchanged.
                Log.e(TAG, "notifyItemChanged ("+position+"), firstVisible: "+firstVisiblePositon+", listItem:"+listItem);
            }
        }
    }

    /**
     * Callback for snapshot taps; index is the adapter position captured when the row was last
     * bound.
     */
    public interface ItemClickListener {
        void onItemClick(int index);
    }
}
