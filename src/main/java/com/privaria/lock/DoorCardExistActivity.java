/*
 * Shows the cards stored on one lock and opens UpdateCardActivity to edit a tapped card or add a
 * new one. Each onResume asks the cloud for the card list and shows a loading dialog. The reply
 * arrives as a relay CloudEvent with msg su-cardlist; its comma-separated card field refills
 * mCardData, the adapter and the empty-list text, and then the dialog closes. As on the password
 * screen, a handler re-sends a wakeup to the lock while the screen is in front, and onPause stops
 * it.
 */
package com.privaria.lock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.widget.dialogs.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class DoorCardExistActivity extends Activity {
    private static final String TAG = DoorCardExistActivity.class.getSimpleName();
    public static final String CARD_INFO = "cardinfo";
    public static final String CARD_INDEX = "cardindex";
    private TextView mNoCard;
    private ImageView mIvShare;
    private DoorCardAdapter mCardAdapter;
    private ListView mCardList;
    private LoadingDialog mLoadingDialog;
    /**
     * This list is handed to mCardAdapter, so the positions used in the click handler match the
     * rows shown.
     */
    private ArrayList<String> mCardData = new ArrayList<>();
    private String mDeviceID;
    private String mUserId;
    public static final int MSG_WAKEUP = 1;
    public static final int WAKEUP_DURATION = 30;
    // Keeps the lock awake while this screen is shown by re-sending wakeup every 20 seconds
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if(msg.what == MSG_WAKEUP){
                // Keeps at most one wakeup queued once this one runs.
                removeMessages(MSG_WAKEUP);
                CloudUtil.getInstance().wakeup(mDeviceID, mUserId, WAKEUP_DURATION);
                sendMessageDelayed(obtainMessage(MSG_WAKEUP), (WAKEUP_DURATION - 10) * 1000);
            }

        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event){
        if(event == null) return;
        if(event.getType() != CloudEvent.RELAY_TYPE) return;
        JSONObject jso = event.getJso();
        String msg = jso.optString("msg");
        Log.d(TAG, "EventOnCloudSocketEvent: " + msg);
        jso.optString("peer");
        // The list is cleared before parsing, so each reply replaces the old contents rather than
        // adding to them. For example, a card field of a,b, splits into two entries because split
        // drops trailing empty strings, and an empty field leaves the list empty and shows the
        // no-card text.
        if(msg.equals("su-cardlist")) {
            mCardData.clear();
            String data = jso.optString("card");
            if(!TextUtils.isEmpty(data)) {
                String array[] = data.split(",");
                mCardData.addAll(Arrays.asList(array));
            }

            // Passing the same list again makes the adapter redraw with the new contents.
            mCardAdapter.setData(mCardData);

            if(mCardData.size() > 0){
                mNoCard.setVisibility(View.GONE);
            } else {
                mNoCard.setVisibility(View.VISIBLE);
            }

            if(mLoadingDialog != null){
                mLoadingDialog.dismiss();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_exsit);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(DoorCardExistActivity.this);
        mUserId = preferences.getString("userid", "");
        mDeviceID = getIntent().getStringExtra("deviceid");

        // The first wakeup is sent 100 ms after creation. Because it is still queued at the first
        // onResume, that resume schedules no second chain.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WAKEUP, 1, 0), 100);

        findViewById(R.id.make_code_back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoorCardExistActivity.this.finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.make_code_title);
        title.setText(R.string.door_card_exist);
        mNoCard = (TextView) findViewById(R.id.no_card);
        mCardList = (ListView) findViewById(R.id.card_list);
        mCardAdapter = new DoorCardAdapter(this);
        mCardList.setAdapter(mCardAdapter);
        mCardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The card string and its position are passed so the edit screen knows which entry
                // it changes.
                Intent intent = new Intent(DoorCardExistActivity.this, UpdateCardActivity.class);
                intent.putExtra("deviceid", mDeviceID);
                intent.putExtra(CARD_INFO, mCardData.get(position));
                intent.putExtra(CARD_INDEX, position);
                startActivity(intent);
            }
        });

        mIvShare = (ImageView)findViewById(R.id.make_code_right_ctrl);
        mIvShare.setImageResource(R.drawable.main_add_device_selector);
        mIvShare.setVisibility(View.VISIBLE);
        mIvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the card extras, UpdateCardActivity is opened for a new card.
                Intent intent = new Intent(DoorCardExistActivity.this, UpdateCardActivity.class);
                intent.putExtra("deviceid", mDeviceID);
                startActivity(intent);
            }
        });

        // Must stay registered until onDestroy to receive su-cardlist replies.
        EventBus.getDefault().register(this);
        mLoadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeMessages(MSG_WAKEUP);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from UpdateCardActivity.
        CloudUtil.getInstance().getCardList(mDeviceID);
        if(!mHandler.hasMessages(MSG_WAKEUP)){
            // After a pause the chain restarts with a 20-second delay, (30 − 10) × 1000 ms, rather
            // than with an immediate wakeup.
            mHandler.sendEmptyMessageDelayed(MSG_WAKEUP, (WAKEUP_DURATION - 10) * 1000);
        }
        // The dialog stays up until a su-cardlist reply dismisses it.
        if(mLoadingDialog != null && !mLoadingDialog.isShowing()){
            mLoadingDialog.show();
        }
    }

}
