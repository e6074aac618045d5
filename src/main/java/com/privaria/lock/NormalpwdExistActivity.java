/*
 * Lists the normal passwords stored on a lock device and opens LockSetNormalPwActivity to edit one
 * or add another. Each onResume asks the cloud for the list through CloudUtil. The "su-normalpwds"
 * relay reply fills the static normalPwds with the full comma-separated records, and the adapter
 * with only the last underscore field of each record. A handler that reschedules itself sends
 * 30-second wakeups every 20 seconds while the screen is in the foreground.
 */
package com.privaria.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class NormalpwdExistActivity extends Activity {
    public static final String TMP_OLD_PSD = "oldpw";
    private static final String TAG = NormalpwdExistActivity.class.getSimpleName();
    public static final int WAKEUP_DURATION = 30;
    public static final int MSG_WAKEUP = 1;
    private ListView mTmppwdList;
    private FingerAdapter mTmppwdAdapter;
    /**
     * Static list, created in onCreate when null and cleared and set to null in onDestroy. Row
     * positions in the adapter map one to one onto its entries.
     */
    protected static ArrayList<String> normalPwds;
    private String mDeviceID;
    private String mUserId;
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WAKEUP:
                    // Clearing first leaves a single pending wakeup after the send below.
                    removeMessages(MSG_WAKEUP);
                    CloudUtil.getInstance().wakeup(mDeviceID, mUserId, WAKEUP_DURATION);
                    sendMessageDelayed(obtainMessage(MSG_WAKEUP), (WAKEUP_DURATION - 10) * 1000);
                    break;
            }
        };
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event == null) {
            return;
        }

        if (event.getType() == CloudEvent.RELAY_TYPE) {
            JSONObject jso = event.getJso();
            String msg = jso.optString("msg");
            Log.d(TAG,"EventOnCloudSocketEvent: "+msg);
            jso.optString("peer");
            if (msg.equals("su-normalpwds")) {
                String pwd = jso.optString("pwd");
                // optString returns an empty string when the field is absent, so a missing or
                // empty value empties both lists.
                if(pwd != null && !pwd.equals("")){
                    String[] split = pwd.split(",");
                    normalPwds.clear();
                    normalPwds.addAll(Arrays.asList(split));
                    List<String> str = new ArrayList<>();
                    for (String pw : normalPwds) {
                        String[] s = pw.split("_");
                        // Only the last underscore-separated field of each record is displayed.
                        // The full records stay in normalPwds for editing.
                        str.add(s[s.length - 1]);
                    }
                    mTmppwdAdapter.setData(str);
                }else{
                    normalPwds.clear();
                    ArrayList<String> list = new ArrayList<>();
                    mTmppwdAdapter.setData(list);
                }
            }
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normalpwd_exist);
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "");
		mDeviceID = getIntent().getStringExtra("deviceid");
        // The first wakeup goes out after 100 ms. It is still pending at the first onResume, so
        // that call schedules nothing extra.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WAKEUP, 1, 0), 100);
		if(normalPwds == null){
			normalPwds = new ArrayList<>();
		}
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTmppwdList = (ListView) findViewById(R.id.tmppwd_list);
        mTmppwdAdapter = new FingerAdapter(this);
        mTmppwdList.setAdapter(mTmppwdAdapter);
        mTmppwdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(NormalpwdExistActivity.this,LockSetNormalPwActivity.class);
                intent.putExtra("deviceid",mDeviceID);
                // Passes the tapped row's full record under TMP_OLD_PSD.
                intent.putExtra(TMP_OLD_PSD,normalPwds.get(position));
                NormalpwdExistActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.add_tmp_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding stops with a toast once exactly 10 passwords are stored.
                if(normalPwds.size() == 10){
                    GlobalApplication.getInstance().showToast(R.string.lock_set_normal_pw_notice_8);
                    return ;
                }
                Intent intent = new Intent(NormalpwdExistActivity.this,LockSetNormalPwActivity.class);
                intent.putExtra("deviceid",mDeviceID);
                startActivity(intent);
            }
        });
        // Registered after the adapter exists, because the reply handler writes to it.
        EventBus.getDefault().register(this);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(normalPwds != null){
            normalPwds.clear();
            normalPwds = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeMessages(MSG_WAKEUP);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the list each time the screen returns, so edits made in LockSetNormalPwActivity
        // appear. The reply arrives in EventOnCloudSocketEvent.
        CloudUtil.getInstance().handleLockNormalPw(mDeviceID,null,null);
        if (!mHandler.hasMessages(MSG_WAKEUP)) {
            // After a pause, the chain restarts only after 20 seconds rather than at once.
            mHandler.sendEmptyMessageDelayed(MSG_WAKEUP, (WAKEUP_DURATION - 10) * 1000);
        }
    }
}
