/*
 * Hosts the app's main screen: four tab fragments stacked in one container, with only the chosen
 * one shown, switched through the tab bar's click callback. Each resume re-reads the activity's
 * current intent and routes push alerts, pushed message JSON, share links and door-ring data to
 * the message tab, the local message store, the cloud share request or another screen. After
 * handling, it rewrites the intent's action or data so a later resume skips it. It also reacts to
 * cloud bond events posted on EventBus with toasts and dialogs, and releases the shared managers
 * when destroyed.
 */
package welberia.com.general.mysafelock.lock;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.utils.PushHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.privaria.BaseActivity;
import com.privaria.camera.DoorRingActivity;
import com.privaria.camera.PreviewActivity;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudMsgInfo;
import com.privaria.cloud.CloudShareInfo;
import com.privaria.cloud.CloudUtil;
import com.privaria.fragment.BaseFragment;
import com.privaria.fragment.TabAlbumFragment;
import com.privaria.fragment.TabCameraFragment;
import com.privaria.fragment.TabMessageFragment;
import com.privaria.fragment.TabMineFragment;
import com.privaria.utils.APPChannelManager;
import com.privaria.utils.DateTimeUtils;
import com.privaria.utils.HttpDownloadManager;
import com.privaria.utils.HttpRequestManager;
import com.privaria.utils.LogcatManager;
import com.privaria.utils.OnlineUpgradeManager;
import com.privaria.utils.VPaiPicasso;
import com.privaria.widget.TabControlView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity_backup extends BaseActivity
	implements TabControlView.OnClickTabPageListener
{
	/**
	 * Marker action written back onto a processed intent; it is also reused as the data URI of a
	 * processed share link, and handleIntent stops early when it sees either.
	 */
	private static final String ACTION_MAIN_HANDLED = "android.intent.action.MAIN.handled";
	public static final String ACTION_MSG_ALERTS = "android.intent.action.MSG.Alerts";
    public static final String TAG = "VIAMainActivity";

    /**
     * Index order is fixed by initViews: 0 camera, 1 album, 2 message, 3 mine; the casts
     * throughout this class depend on that order.
     */
    private Fragment[] fragments = new Fragment[4];

    /**
     * Index of the visible tab, set only by onClickTabPage; handleIntent reads it to decide
     * whether the message tab needs its red point.
     */
    private int mCurrentChoice = 0;
    private BaseFragment mCurrentFrag;
    private long exitTime = 0;

    private TabControlView tabControlView;

    private AlertDialog mQuitDialog;

    private PushHelper helper = null;
    /**
     * Static, so these push tokens are shared by every instance and outlive the activity.
     */
    public static String fcmToken = null;
    public static String hmsToken = null; //#华为通道id
    public static String miToken = null; //#小米通道id
    public static String oppoToken = null; //#oppo通道id
    public static String vivoToken = null; //#vivo通道id

    private static final String APPID_BUGLY_VEYES = "YOUR_BUGLY_APP_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_main_v);

        // Builds the fragments and the tab bar before any onResume, so handleIntent can assume
        // fragments[2] and tabControlView exist.
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent 获到的intent:" + intent.toUri(Intent.URI_INTENT_SCHEME));
        // Stores the new intent so the handleIntent call in the following onResume processes it
        // instead of the old one.
        setIntent(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume");
        handleIntent();
    }

	/**
	 * Dispatches on the action of getIntent(). The local action keeps the original value even
	 * after setIntent changes the intent, so a message alert is matched by its own branch and then
	 * also reaches the final else branch, which only acts when a door-data extra is present.
	 */
	private void handleIntent()
	{
		Intent intent = getIntent();
		if (intent == null)
		{
			return;
		}
		String action = intent.getAction();
		if (action == null)
		{
			return;
		}

		Log.d(TAG, "got intent action:" + intent.getAction());

		// Intents already processed stop here, which keeps repeated resumes from re-running the
		// same alert or push.
		if (action.equals(ACTION_MAIN_HANDLED))
		{
			return;
		}

		if (action.equals(ACTION_MSG_ALERTS))
		{
            // Clears the message tab's red point because the user arrives through the alert
            // itself.
            tabControlView.getTabPageView(2).findViewById(R.id.tab_imageview_redpoint).setVisibility(View.GONE);

			String deviceid = intent.getStringExtra("alerts_device_id");
			((TabMessageFragment) fragments[2]).setMsgActiveDevice(deviceid);
			((TabMessageFragment) fragments[2]).transactionToPage();

			// Marks the intent handled so the next resume returns early.
			intent.setAction(ACTION_MAIN_HANDLED);
			setIntent(intent);
		}

		if (action.equals(Intent.ACTION_MAIN))
		{
			Log.d(TAG, "Intent.ACTION_MAIN");

			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				String type = bundle.getString("type");
				// Only extras whose type starts with "event_" are treated as a pushed event; any
				// other ACTION_MAIN launch leaves the intent untouched.
				if (type != null && type.startsWith("event_"))
				{
					((TabMessageFragment) fragments[2]).transactionToPage();
					JSONObject jso = new JSONObject();
					try
					{
						jso.put("msgidx", bundle.get("msgidx"));
						jso.put("type", bundle.get("type"));
						jso.put("deviceid", bundle.get("deviceid"));
						jso.put("img", bundle.get("img"));
						jso.put("video", bundle.get("video"));
						jso.put("time", bundle.get("time"));
						jso.put("aeskey", bundle.get("aeskey"));
						((TabMessageFragment) fragments[2]).setMsgActiveDevice(bundle.getString("deviceid"));
						CloudEvent event = new CloudEvent(CloudEvent.FCM_PUSHMSG_TYPE);
						event.setJso(jso);
						// The event travels on EventBus as a CloudEvent of push-message type,
						// carrying the extras as JSON fields.
						EventBus.getDefault().post(event);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					finally
					{
						// In finally, so the intent is marked handled even when building the JSON
						// throws.
						intent.setAction(ACTION_MAIN_HANDLED);
						setIntent(intent);
					}
				}
			}
		}
		else if (action.equals(Intent.ACTION_VIEW))
		{
			Log.d(TAG, "Intent.ACTION_VIEW");
		}
        else if (action.equals(Intent.ACTION_GET_CONTENT))
        {
            Log.d(TAG, "Intent.ACTION_GET_CONTENT");

            // The pushed payload arrives as escaped JSON text; every backslash is removed before
            // parsing, e.g. {\"time\":5} becomes {"time":5}.
            String st = intent.getExtras().getString("content");
            while(st.contains("\\")){
                st = st.replace("\\", "");
            }

            ((TabMessageFragment) fragments[2]).transactionToPage();
            ((TabMessageFragment) fragments[2]).setHiddenChangedSensitive(true);

            // The red point is shown only when the user is not already on the message tab.
            if(getCurrentChoice() != 2) {
                tabControlView.getTabPageView(2).findViewById(R.id.tab_imageview_redpoint).setVisibility(View.VISIBLE);
            }

            try {
                JSONObject jso = new JSONObject(st);
                int time = jso.optInt("time");
                String img = jso.optString("img");
                String video = jso.optString("video");
                String type = jso.optString("type");
                String deviceid = jso.optString("deviceid");
                String aeskey = jso.optString("aeskey");
                long msgidx = jso.optLong("msgidx");

                CloudMsgInfo.MsgContent msgInfo = new CloudMsgInfo.MsgContent();
                msgInfo.setImg(img);
                msgInfo.setTime(time);
                msgInfo.setType(type);
                msgInfo.setVideo(video);
                msgInfo.setDeviceid(deviceid);
                msgInfo.setMsgidx(msgidx);
                msgInfo.aeskey = jso.optString("aeskey");
                // Flag 0 on a freshly stored message; CloudConfig's message storage holds it
                // before the message tab is pointed at the device.
                msgInfo.setFlag(0);

                //存到表中
                CloudConfig.getMsgStorage().insertMsginfo(msgInfo);

                ((TabMessageFragment) fragments[2]).setMsgActiveDevice(deviceid);

                // Message age in seconds, since time is in epoch seconds; e.g. now 1030 and time
                // 1000 give 30, which opens the door-ring screen, while 75 does not.
                long abs = Math.abs(System.currentTimeMillis()/1000 -  time);
                // 是否敲门
                if(type.equals("event_doorbell")//可视门铃
                        && abs <  60)//有效期一分钟内
                {
                    Intent doorIntent = new Intent(MainActivity_backup.this, DoorRingActivity.class);
                    CloudMsgInfo.MsgContent doorRingMsg = new CloudMsgInfo.MsgContent();
                    doorRingMsg.setDeviceid(deviceid);
                    doorRingMsg.setType(type);
                    doorRingMsg.setImg(img);
                    doorRingMsg.setAeskey(aeskey);
                    doorIntent.putExtra("key_door_data", doorRingMsg);
                    //华为、小米推送需要单独处理对接到 doorring界面
                    try{
                        Log.d(TAG, "doorring from MI or HUAWEI push");
                        // The door-ring intent has no action, so after it replaces the current
                        // intent the next resume returns at the null-action check.
                        setIntent(doorIntent);
                        startActivity(doorIntent);
                        // Returns before the GET_CONTENT rewrite below; a door ring that is older
                        // than a minute falls through to it.
                        return;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse failure the intent keeps ACTION_GET_CONTENT, so the payload is
                // processed again on the next resume.
                return;
            }
        }else{
                Log.d(TAG, "doorMsgContent");
                // 打开设备预览界面
                Object obj = intent.getSerializableExtra("key_door_data");
                // Reached for any action other than MAIN, VIEW and GET_CONTENT; without a
                // "key_door_data" extra the cast yields null and nothing happens.
                CloudMsgInfo.MsgContent msgInfo = (CloudMsgInfo.MsgContent) obj;
                if(msgInfo != null){
                    // Looks up the device by the message's device id and opens its live preview.
                    CloudDeviceInfo deviceinfo = CloudConfig.getCloudStorage().getDeviceinfoFromMacDeviceid(msgInfo.getDeviceid());
                    Intent msgIntent = new Intent(context, PreviewActivity.class);
                    msgIntent.putExtra("CloudDeviceInfo", deviceinfo);
                    context.startActivity(msgIntent);

                    // The preview intent, marked handled, becomes the activity's intent, so the
                    // next resume returns early.
                    msgIntent.setAction(ACTION_MAIN_HANDLED);
                    setIntent(msgIntent);
                }
            }

        // GET_CONTENT 处理完后改为 ACTION_MAIN
        if (action.equals(Intent.ACTION_GET_CONTENT)){
            // Rewriting to ACTION_MAIN stops the payload from being stored again on the next
            // resume; ACTION_MAIN without an "event_" type does nothing.
            intent.setAction(Intent.ACTION_MAIN);
            setIntent(intent);
            return;
        }

        if (action.equals(Intent.ACTION_VIEW)){
            // A link already processed has had its data replaced with the marker string, which
            // this check skips.
            String date = intent.getData().toString();
            if(date!=null&&!date.equals(ACTION_MAIN_HANDLED)) {
                // The link is split on every '?' and each piece is matched by substring. For
                // "x?t=12?deviceid=ab?time=34" this gives t "12", deviceid "ab" and time "34". The
                // text between the first and second '=' is taken.
                String[] list = date.split("[?]");
                String t = "";
                String time = "";
                String deviceid = "";
                for (int i1 = 0; i1 < list.length; i1++) {
                    if (list[i1].contains("t=")) {
                        t = list[i1].split("=", -1)[1];
                    } else if (list[i1].contains("deviceid=")) {
                        deviceid = list[i1].split("=", -1)[1];
                    } else if (list[i1].contains("time=")) {
                        time = list[i1].split("=", -1)[1];
                    }
                }
                // Without a t value the link cannot name a share, so only a device-not-found toast
                // is shown and the intent stays unchanged.
                if(t.equals("")){
                    //提示
                    GlobalApplication.getInstance().showToast(R.string.device_not_exist);
                }else{
                    //修改意图的数据，避免再次进入循环走分享
                    intent.setData(Uri.parse(ACTION_MAIN_HANDLED));
                    String finalDeviceid = deviceid;
                    String finalTime = time;
                    String finalT = t;
                    // The share request is sent 3000 ms later on the main thread's handler; the
                    // data has already been overwritten, so resumes during the wait skip this
                    // link.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CloudUtil.getInstance().clientDeviceShareReq(Long.valueOf(finalT), Long.valueOf(finalTime), finalDeviceid);
                                //设置为ACTION_MAIN，不在重复走if ACTION_VIEW的逻辑
                                intent.setAction(Intent.ACTION_MAIN);
                                setIntent(intent);
                            } catch (NumberFormatException e) {
                                try {
                                    CloudUtil.getInstance().clientDeviceShareReq(Long.valueOf(finalT), 0, finalDeviceid);
                                } catch (NumberFormatException e1) {
                                    e1.printStackTrace();
                                }
                                //设置为ACTION_MAIN，不在重复走if ACTION_VIEW的逻辑
                                intent.setAction(Intent.ACTION_MAIN);
                                setIntent(intent);
                            }catch(Exception e){
                            }
                        }
                    },3000);
                }
            }
        }
		return;
	}

	/**
	 * All four fragments are added and hidden in one transaction; commitAllowingStateLoss lets
	 * this commit proceed even after state has been saved, with the risk that it is lost.
	 */
	private void initViews()
	{
		fragments[0] = new TabCameraFragment();
		fragments[1] = new TabAlbumFragment();
		fragments[2] = new TabMessageFragment();
		fragments[3] = new TabMineFragment();

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.add(R.id.main_container, fragments[0], TabCameraFragment.class.getSimpleName());
		transaction.hide(fragments[0]);
		transaction.add(R.id.main_container, fragments[1], TabAlbumFragment.class.getSimpleName());
		transaction.hide(fragments[1]);
		transaction.add(R.id.main_container, fragments[2], TabMessageFragment.class.getSimpleName());
		transaction.hide(fragments[2]);
		transaction.add(R.id.main_container, fragments[3], TabMineFragment.class.getSimpleName());
		transaction.hide(fragments[3]);

		transaction.commitAllowingStateLoss();

		tabControlView = (TabControlView) findViewById(R.id.main_navigation_bar);
		tabControlView.setOnClickTabPageListener(this);
		// Tab 0 is selected programmatically as the start page.
		tabControlView.onClickTab0();

		((TabAlbumFragment) fragments[1]).setParentTabCtlView(tabControlView);
		((TabMessageFragment) fragments[2]).setParentTabCtlView(tabControlView);
		((TabMessageFragment) fragments[2]).setMessageTabCtlView(tabControlView.getTabPageView(2));

		AlertDialog.Builder dlgQuit = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		dlgQuit.setTitle(R.string.quit_title);
		dlgQuit.setMessage(R.string.quit_message);
		dlgQuit.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();

				// The "exit_type" preference decides the quit action: "homelike" sends the user to
				// the home screen and leaves this activity alive, while any other value, including
				// an unset preference, finishes it.
				String strExit = PreferenceManager.getDefaultSharedPreferences(MainActivity_backup.this).getString("exit_type", "non-homelike");
				if (strExit.equals("homelike"))
				{
					Log.d(TAG, "homelike");
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
				}
				else
				{
					Log.d(TAG, "non-homelike");
					finish();
				}
			}
		});
		dlgQuit.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		mQuitDialog = dlgQuit.create();

		HttpRequestManager.create();

		// The upgrade check runs one second after setup and only when the Google Play channel flag
		// is off.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (!APPChannelManager.bGooglePlayChannel)
				{
					OnlineUpgradeManager.create(context);
					OnlineUpgradeManager.instance().checkVersion(false, false);
				}
			}
		}, 1000);
	}
    private AlertDialog mShareManageDialog;

    /**
     * Requests each permission separately. A toast asks the user to enable storage only when a
     * storage permission is denied and the system would still show a rationale, meaning "never ask
     * again" was not chosen.
     */
    private void requestEachRxPermission(final String... permissions) {
        //请求权限，存储权限被拒绝时提示用户开启

        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(@NonNull Permission permission) throws Exception {
                        if (!permission.granted && permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    || permission.name.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                GlobalApplication.getInstance().showToast(R.string.please_open_storage_permission);
                            }
                        }
                    }
                });
    }

	/**
	 * Delivered on the main thread, so the dialogs and toasts below can touch views directly;
	 * every type other than BONDREQ_TYPE is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void EventOnCloudSocketEvent(CloudEvent event)
	{
		if (event == null)
		{
			return;
		}

		if (event.getType() != CloudEvent.BONDREQ_TYPE)
		{
            return;
		}

		String strTitle = getString(R.string.app_name);
		String strInfo;

		JSONObject jsoResult = event.getJso();

        // optInt yields 0 when a key is missing, so an absent field compares as bond type or
        // status 0.
        int bondtype = jsoResult.optInt("bondtype");
        int bondstatus = jsoResult.optInt("bondstatus");

        // A detach notice always gets a blocking dialog, whatever the bond status.
        if (bondtype == CloudUtil.BOND_TYPE_DETACH)
        {

            strInfo = getString(R.string.bond_detach_device);

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity_backup.this, AlertDialog.THEME_HOLO_DARK);
            builder.setTitle(strTitle).setMessage(strInfo).setIcon(R.drawable.ic_launcher).setCancelable(false).setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }

        // Attach events report the outcome of a share the user asked for; ack events ask this user
        // to approve someone else's request. Bond types not listed here fall out of the switch
        // with no action.
        switch(bondtype)
        {
            case CloudUtil.BOND_TYPE_ATTACH:

                if (bondstatus == CloudUtil.BOND_STATUS_INBOND)
                {
                    GlobalApplication.getInstance().showToast(R.string.share_device_confirmed);
                    return;
                }
                else if (bondstatus == CloudUtil.BOND_STATUS_REJECT)
                {
                    strInfo = getString(R.string.share_device_denied);

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity_backup.this, AlertDialog.THEME_HOLO_DARK);
                    builder.setTitle(strTitle).setMessage(strInfo).setIcon(R.drawable.ic_launcher).setCancelable(false).setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();

                    return;
                }
                else if (bondstatus == CloudUtil.BOND_STATUS_PENDING)
                {
                    strInfo = getString(R.string.share_devcie_pending);

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity_backup.this, AlertDialog.THEME_HOLO_DARK);
                    builder.setTitle(strTitle).setMessage(strInfo).setIcon(R.drawable.ic_launcher).setCancelable(false).setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return;
                }
                else
                {
                    return;
                }

            case CloudUtil.BOND_TYPE_ACK:

                // While a share-confirm dialog is still open, further requests are dropped rather
                // than stacked.
                if (mShareManageDialog != null && mShareManageDialog.isShowing())
                {
                    return;
                }
                CloudShareInfo shareinfo = CloudShareInfo.fromJson(jsoResult);

                LayoutInflater inflater = LayoutInflater.from(context);
                View v = inflater.inflate(R.layout.dialog_device_share_confirm, null);

                CircleImageView imgUserHeaderReq = (CircleImageView) v.findViewById(R.id.imgview_user_header_req);

                String strFriendImg = shareinfo.getFriendimg();
                // A blank image path becomes null so Picasso shows the placeholder instead of
                // failing on an empty path.
                if (strFriendImg == null || strFriendImg.trim().length() == 0)
                {
                    strFriendImg = null;
                }

                // 加载图片
                VPaiPicasso.networkPicasso(context).load(strFriendImg).resize(150, 150).centerCrop().placeholder(R.drawable.me_selected).into(imgUserHeaderReq);

                TextView txtShareUser = (TextView) v.findViewById(R.id.share_user);
                TextView txtShareDevice = (TextView) v.findViewById(R.id.share_request_device);
                TextView txtShareTime = (TextView) v.findViewById(R.id.share_request_time);

                txtShareUser.setText(shareinfo.getFriendname());
                txtShareDevice.setText(String.format(context.getString(R.string.share_request_device), shareinfo.getDevicesn()));
                // The share time is in seconds and is scaled to milliseconds for formatting, e.g.
                // 1000 becomes 1000000.
                txtShareTime.setText(String.format(context.getString(R.string.share_request_time), DateTimeUtils.getTime(shareinfo.getTime() * 1000L)));


                AlertDialog.Builder dlgQuit = new AlertDialog.Builder(MainActivity_backup.this, AlertDialog.THEME_HOLO_DARK);
                dlgQuit.setTitle(R.string.quit_title);
                dlgQuit.setCancelable(false);
                dlgQuit.setView(v);
                dlgQuit.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // OK approves the request and Cancel rejects it; both reply with the
                        // request's msgidx, so the server can match the answer to it.
                        CloudUtil.getInstance().hostConfirmDeviceShareReq(shareinfo.getDeviceid(), shareinfo.getFrienduuid(), CloudUtil.BOND_STATUS_INBOND, shareinfo.getMsgidx());
                        dialog.dismiss();
                    }
                });
                dlgQuit.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CloudUtil.getInstance().hostConfirmDeviceShareReq(shareinfo.getDeviceid(), shareinfo.getFrienduuid(), CloudUtil.BOND_STATUS_REJECT, shareinfo.getMsgidx());
                        dialog.dismiss();
                    }
                });

                mShareManageDialog = dlgQuit.create();
                mShareManageDialog.show();

                return;
        }
	}


	public int getCurrentChoice()
	{
		return mCurrentChoice;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 10003 triggers installing the downloaded upgrade APK; every other
		// result is passed to the mine tab.
		if (requestCode == 10003)
		{
			if (Build.VERSION.SDK_INT >= 24)
			{
				Intent intent;
				String path;

				intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				path = OnlineUpgradeManager.instance().getUpgradeAPKPath() + "/sxys.apk";
				// From API 24 a file URI cannot be shared with another app, so the APK is exposed
				// through a FileProvider content URI with read permission granted.
				intent.setDataAndType(FileProvider.getUriForFile(this, "com.ed.happlyhome.fileprovider", new File(path)), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				Log.d(TAG, "start direct install:" + path);

				try
				{
					startActivity(intent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			((TabMineFragment) fragments[3]).handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back finishes the activity at once, without the quit dialog.
		finish();
	}


	@Override
	public void onClickTabPage(int iResId)
	{
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// The slide direction comes from comparing tab indices, e.g. going from tab 3 to tab 1
		// slides in from the left.
		if (mCurrentChoice > iResId)
		{
			transaction.setCustomAnimations(R.animator.fragment_left_enter, R.animator.fragment_right_exit);
		}
		else
		{
			transaction.setCustomAnimations(R.animator.fragment_right_enter, R.animator.fragment_left_exit);
		}
		// Every visible fragment other than the target is hidden, so exactly one tab stays shown;
		// iResId must be 0 to 3 to index fragments.
		for (Fragment fragment : fragments)
		{
			if (fragment != fragments[iResId] && !fragment.isHidden())
			{
				transaction.hide(fragment);
			}
		}
		transaction.show(fragments[iResId]);
		transaction.commitAllowingStateLoss();

		mCurrentFrag = (BaseFragment) fragments[iResId];
		mCurrentChoice = iResId;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Unregisters this activity from EventBus so bond events are no longer delivered to it.
		EventBus.getDefault().unregister(this);

		LogcatManager.getInstance().stopLogcatToFile();
		// Tears down the upgrade, request and download managers, so each must be created again
		// before its next use.
		OnlineUpgradeManager.destory();
		HttpRequestManager.destory();
		HttpDownloadManager.destory();

		//退出时需要对helper做解绑操作
        if (helper != null)
        {
            helper.exitPush();
        }
		Log.d(TAG, "onDestroy");
	}
}
