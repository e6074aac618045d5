/*
 * Lets the user name a new access card on a lock, or rename or delete an existing one, for the
 * device id passed in the intent. onCreate fixes add or edit mode from whether a card name extra
 * arrived. Button clicks send requests through CloudUtil. The lock's answers come back as relay
 * CloudEvents on the EventBus, and the subscriber turns them into dialogs or, after a successful
 * add, a switch to AddCardActivity. While the screen is in front, a Handler loop keeps sending
 * wakeup requests for the same device and user.
 */
package com.privaria.lock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.privaria.BaseActivity;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.widget.dialogs.AlertDialogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The five tag views share this activity as their click listener; back, OK and delete get their
 * own anonymous listeners.
 */
public class UpdateCardActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Seconds each wakeup request asks for; the handler reschedules itself 10 seconds short of
     * this, so every 20 seconds at the current value.
     */
    public static final int WAKEUP_DURATION = 30; // Sec
    public static final int MSG_WAKEUP = 1;

    /**
     * True makes OK send cardUpdate, false makes it send cardRename. onCreate overwrites it from
     * the cardinfo extra, so the initial value only matters before then.
     */
    private boolean mIsAddCard = true;

    private ImageView mBack;
    private TextView mOK;
    private EditText mNewName;
    private Button mDelete;

    private TextView mTagHost;
    private TextView mTagParents;
    private TextView mTagOld;
    private TextView mTagKids;
    private TextView mTagHousemaid;

    private String mDeviceID;
    private String mCardName;
    /**
     * Taken from the cardindex extra, or -1 when that extra is absent; delete is sent only when it
     * is 0 or more.
     */
    private int mCardIndex;

    /**
     * Read from default SharedPreferences in onCreate before the first wakeup fires; a missing
     * entry gives an empty string.
     */
    private String mUserId;

    /**
     * Created while the activity is constructed on the main thread, so wakeups and rescheduling
     * run on the main looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WAKEUP) {
                // Drops any other pending wakeup so only one chain runs, even if onCreate,
                // onResume and this handler have each posted one.
                removeMessages(MSG_WAKEUP);
                CloudUtil.getInstance().wakeup(mDeviceID, mUserId,
                        WAKEUP_DURATION);
                // With WAKEUP_DURATION at 30, the next wakeup comes (30 - 10) * 1000 = 20000 ms
                // later, 10 seconds before the requested period runs out.
                sendMessageDelayed(obtainMessage(MSG_WAKEUP),
                        (WAKEUP_DURATION - 10) * 1000);
            }
        }
    };

    /**
     * Reads the extras that pick the device and, for edits, the card; onCreate calls it before any
     * view or listener reads these fields.
     */
    private void handleIntent() {
        mDeviceID = getIntent().getStringExtra("deviceid");
        mCardName = getIntent().getStringExtra("cardinfo");
        mCardIndex = getIntent().getIntExtra("cardindex", -1);
    }

    /**
     * Delivered on the main thread, so it can show dialogs and start activities directly. Only
     * relay events are handled, and among them only the three card replies; other msg values fall
     * through with no effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent cloudEvent) {
        if (null == cloudEvent)
            return;
        switch (cloudEvent.getType()) {
            case CloudEvent.RELAY_TYPE: {
                JSONObject jso = cloudEvent.getJso();
                // optString gives an empty string when the key is missing, so the equals checks
                // below need no null guard.
                String msg = jso.optString("msg");
                String peerID = jso.optString("peer");
                if (msg.equals("su-cardadd")) {
                    // optInt gives 0 when result is missing or not a number, which lands in the
                    // success branch.
                    int ret = jso.optInt("result");
                    switch (ret) {
                    // A successful add goes straight on to AddCardActivity for the same device and
                    // closes this screen, with no dialog.
                    case 0:
                        Intent intent = new Intent(UpdateCardActivity.this, AddCardActivity.class);
                        intent.putExtra("deviceid", mDeviceID);
                        startActivity(intent);
                        finish();
                        break;
                    case 1:
                        AlertDialogUtil.showAlertDialog(UpdateCardActivity.this,
                                getString(R.string.fretcode_card_err_code_1),
                                false);
                        break;
                    case 4:
                        AlertDialogUtil.showAlertDialog(UpdateCardActivity.this,
                                getString(R.string.fretcode_card_err_code_4),
                                false);
                        break;
                    case 5:
                        AlertDialogUtil.showAlertDialog(UpdateCardActivity.this,
                                getString(R.string.fretcode_card_err_code_5),
                                false);
                        break;
                    // Codes without their own string, such as 2 or 3 here, are shown by number
                    // through a format string.
                    default:
                        AlertDialogUtil.showAlertDialog(UpdateCardActivity.this,
                                getString(R.string.fretcode_err_code_x, ret),
                                false);
                    }
                } else if (msg.equals("su-carddel")) {
                    int ret = jso.optInt("result");
                    switch (ret) {
                    // Success branches are the only ones that pass true to the dialog helper;
                    // every failure here passes false.
                    case 0:
                        AlertDialogUtil.showAlertDialog(UpdateCardActivity.this,
                                getString(R.string.fretcode_ok), true);
                        break;
                    case 1:
                        AlertDialogUtil.showAlertDialog(UpdateCardActivity.this,
                                getString(R.string.fretcode_card_err_code_1),
                                false);
                        break;
                    case 2:
                        AlertDialogUtil.showAlertDialog(UpdateCardActivity.this,
                                getString(R.string.fretcode_card_err_code_2),
                                false);
                        break;
                    default:
                        AlertDialogUtil.showAlertDialog(UpdateCardActivity.this,
                                getString(R.string.fretcode_err_code_x, ret),
                                false);
                    }
                } else if (msg.equals("su-cardrename")) {
                    // Rename answers use the same code table as delete: 0 is success, 1 and 2 have
                    // their own messages, and any other code is shown by number.
                    int ret = jso.optInt("result");
                    switch (ret) {
                    case 0:
                        AlertDialogUtil.showAlertDialog(UpdateCardActivity.this,
                                getString(R.string.fretcode_ok), true);
                        break;
                    case 1:
                        AlertDialogUtil.showAlertDialog(UpdateCardActivity.this,
                                getString(R.string.fretcode_card_err_code_1),
                                false);
                        break;
                    case 2:
                        AlertDialogUtil.showAlertDialog(UpdateCardActivity.this,
                                getString(R.string.fretcode_card_err_code_2),
                                false);
                        break;
                    default:
                        AlertDialogUtil.showAlertDialog(UpdateCardActivity.this,
                                getString(R.string.fretcode_err_code_x, ret),
                                false);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each preset tag replaces the whole name field and puts the cursor after its last
        // character, so the user can edit or confirm it.
        switch (view.getId()) {
        case R.id.tag_host_card:
            mNewName.setText(R.string.tag_name_host);
            mNewName.setSelection(getString(R.string.tag_name_host).length());
            break;
        case R.id.tag_parents_card:
            mNewName.setText(R.string.tag_name_parents);
            mNewName.setSelection(getString(R.string.tag_name_parents).length());
            break;
        case R.id.tag_olds_card:
            mNewName.setText(R.string.tag_name_old);
            mNewName.setSelection(getString(R.string.tag_name_old).length());
            break;
        case R.id.tag_kids_card:
            mNewName.setText(R.string.tag_name_kids);
            mNewName.setSelection(getString(R.string.tag_name_kids).length());
            break;
        case R.id.tag_housemaid_card:
            mNewName.setText(R.string.tag_name_housemaid);
            mNewName.setSelection(getString(R.string.tag_name_housemaid).length());
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_card);
        handleIntent();
        mBack = (ImageView) findViewById(R.id.back_image);
        mOK = (TextView) findViewById(R.id.ok);
        mNewName = (EditText) findViewById(R.id.new_name);
        mDelete = (Button) findViewById(R.id.delete_card);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure, each with its own toast:
                // empty, forbidden characters, then byte length.
                String newName = mNewName.getText().toString();
                if (TextUtils.isEmpty(newName)) {
                    GlobalApplication.getInstance().showToast(R.string.input_card_name);
                    return;
                }

                // Commas, underscores and spaces are refused anywhere in the name.
                if (newName.contains(",") || newName.contains("_") || newName.contains(" ")) {
                    GlobalApplication.getInstance().showToast(R.string.wrong_name_format);
                    return;
                }

                // The limit counts encoded bytes, not characters: under Android's default UTF-8,
                // 16 ASCII letters pass, while six characters of three bytes each make 18 bytes
                // and are refused.
                if (newName.getBytes().length > 16) {
                    GlobalApplication.getInstance().showToast(R.string.name_too_long);
                    return;
                }
                // New cards go through cardUpdate with only the name; edits also pass mCardIndex
                // to cardRename.
                if (mIsAddCard)
                    CloudUtil.getInstance().cardUpdate(mDeviceID, newName);
                else
                    CloudUtil.getInstance().cardRename(mDeviceID, newName, mCardIndex);
            }
        });

        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires both the original name and a non-negative index; with the default index
                // of -1 the click does nothing.
                if (!TextUtils.isEmpty(mCardName) && mCardIndex >= 0)
                    CloudUtil.getInstance().cardDel(mDeviceID, mCardName, mCardIndex);
            }
        });

        // An empty or missing cardinfo extra means add mode with the delete button hidden.
        // Otherwise the current name is prefilled with the cursor at its end.
        if (TextUtils.isEmpty(mCardName)) {
            mDelete.setVisibility(View.GONE);
            mIsAddCard = true;
        } else {
            mIsAddCard = false;
            mDelete.setVisibility(View.VISIBLE);
            mNewName.setText(mCardName);
            mNewName.setSelection(mCardName.length());
        }

        mTagHost = (TextView) findViewById(R.id.tag_host_card);
        mTagParents = (TextView) findViewById(R.id.tag_parents_card);
        mTagOld = (TextView) findViewById(R.id.tag_olds_card);
        mTagKids = (TextView) findViewById(R.id.tag_kids_card);
        mTagHousemaid = (TextView) findViewById(R.id.tag_housemaid_card);

        mTagHost.setOnClickListener(this);
        mTagParents.setOnClickListener(this);
        mTagOld.setOnClickListener(this);
        mTagKids.setOnClickListener(this);
        mTagHousemaid.setOnClickListener(this);

        // Registered here and unregistered in onDestroy, so replies are received for the whole
        // life of the activity, even while paused.
        EventBus.getDefault().register(this);

        SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(this);
        mUserId = preference.getString("userid", "");

        // The first wakeup goes out 100 ms after creation. It is still pending when the first
        // onResume runs, so onResume does not post a second one.
        mHandler.sendMessageDelayed(
                mHandler.obtainMessage(MSG_WAKEUP, 1, 0),
                100);
    }

    /**
     * Only the EventBus registration is undone here; the wakeup chain is stopped in onPause.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the wakeup chain while the screen is not in front; onResume starts it again.
        mHandler.removeMessages(MSG_WAKEUP);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause, the chain restarts with an immediate wakeup.
        if (!mHandler.hasMessages(MSG_WAKEUP))
            mHandler.sendEmptyMessage(MSG_WAKEUP);
    }
}
