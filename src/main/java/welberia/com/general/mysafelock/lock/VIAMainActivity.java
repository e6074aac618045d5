/*
 * Hosts the four main tabs and turns each incoming intent into one app action: opening a message,
 * a doorbell screen, a device preview or a device-share request. onCreate builds the hidden tab
 * fragments and the quit dialog, then registers for EventBus cloud events. onNewIntent stores the
 * newest intent, and onResume passes it to handleIntent. handleIntent rewrites a processed
 * intent's action, or its data, to a marker so a later resume does not repeat the work. Bond
 * events from the cloud socket arrive on the main thread and become dialogs or toasts, and a share
 * request waits for the user to confirm or reject it.
 */
package welberia.com.general.mysafelock.lock;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.privaria.utils.OnlineUpgradeManager;
import com.privaria.utils.VPaiPicasso;
import com.privaria.widget.TabControlView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VIAMainActivity extends BaseActivity implements
		TabControlView.OnClickTabPageListener {
	public static final String ACTION_MSG_ALERTS = "android.intent.action.MSG.Alerts";
	/**
	 * Marker written back onto processed intents, as their action or as their data URI, so
	 * handleIntent returns early the next time onResume runs.
	 */
	private static final String ACTION_MAIN_HANDLED = "android.intent.action.MAIN.handled";
	
	private TabControlView tabControlView;
	private BaseFragment mCurrentFrag; /* 当前fragment */
	/**
	 * Indexed like the tabs: 0 camera, 1 album, 2 message, 3 mine. onClickTabPage and handleIntent
	 * rely on this order when they cast by position.
	 */
	private Fragment[] fragments = new Fragment[4];
	private AlertDialog mQuitDialog;

	/**
	 * Tab index last passed to onClickTabPage. It picks the slide direction and decides whether
	 * the message tab needs its red dot.
	 */
	private int mCurrentChoice = 0;
	public static final String TAG = "VIAMainActivity";
	private static final String APPID_BUGLY_VEYES = "YOUR_BUGLY_APP_ID";
	public static String fcmToken;
	private PushHelper helper = null;
	
	/**
	 * Dispatches on the current intent's action. The alerts action opens the message tab. The main
	 * action reposts "event_" push extras as a CloudEvent. Get-content stores a pushed message and
	 * may ring the door. Other actions except view open a preview from door data. View parses a
	 * share link.
	 */
	private void handleIntent() {
		Intent it;
		it = getIntent();
		if (it == null) {
			return;
		}
		String action;
		action = it.getAction();
		if (action == null) {
			return;
		}
		if (action.equals(ACTION_MAIN_HANDLED)) {
			return;
		}
		if (action.equals(ACTION_MSG_ALERTS)) {
			// Clears the message tab's red dot, because the user is being taken straight to that
			// tab.
			tabControlView.getTabPageView(2).findViewById(R.id.tab_imageview_redpoint).setVisibility(View.GONE);
			((TabMessageFragment) fragments[2]).setMsgActiveDevice(it.getStringExtra("alerts_device_id"));
			((TabMessageFragment) fragments[2]).transactionToPage();
			it.setAction(ACTION_MAIN_HANDLED);
			setIntent(it);
		}
		// The alerts branch falls through to here with the local action unchanged, so it enters
		// the final else branch. It then returns at the view check below.
		String type = null;
		if (action.equals(Intent.ACTION_MAIN)) {
			Bundle bundle = it.getExtras();
			if (bundle != null) {
				type = bundle.getString("type");
				// Only extras whose type starts with "event_" are reposted. Other main-action
				// intents are left unmarked and change nothing.
				if (type != null && bundle.getString("type").startsWith("event_")) {
					JSONObject jso = new JSONObject();
					try {
						jso.put("msgidx", bundle.get("msgidx"));
						jso.put("type", bundle.get("type"));
						jso.put("deviceid", bundle.get("deviceid"));
						jso.put("img", bundle.get("img"));
						jso.put("video", bundle.get("video"));
						jso.put("time", bundle.get("time"));
						jso.put("aeskey", bundle.get("aeskey"));
						CloudEvent event = new CloudEvent(CloudEvent.FCM_PUSHMSG_TYPE);
						event.setJso(jso);
						EventBus.getDefault().post(event);
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// The intent is marked handled in finally, so even a JSON failure cannot
						// make the same push post twice.
						it.setAction(ACTION_MAIN_HANDLED);
						setIntent(it);
					}
				}
			}
		}else if(!action.equals(Intent.ACTION_VIEW)){

			if(action.equals(Intent.ACTION_GET_CONTENT)){

				Bundle bundle = it.getExtras();
				String content = bundle.getString("content");
				
				// One replace already removes every backslash, so the loop runs once more, only to
				// confirm that none remain. Escaped JSON such as {\"time\":1} becomes {"time":1}
				// before parsing.
				while (content.contains("\\")) {
					content = content.replace("\\", "");
				}
				
				// Shows the red dot only when the user is on another tab, since the message tab
				// will show the new entry itself.
				if(getCurrentChoice() != 2){
					tabControlView.getTabPageView(2)
							.findViewById(R.id.tab_imageview_redpoint).setVisibility(View.VISIBLE);
				}
				

				//解析返回的json，获取对应值，保存到CloudMsgInfo中
				try {
					JSONObject jso = new JSONObject(content);
					int timee = jso.optInt("time");
					String img = jso.optString("img");
					String video = jso.optString("video");
					String evetnttype = jso.optString("type");
					String deviceid = jso.optString("deviceid");
					String aeskey = jso.optString("aeskey");
					long idx = jso.optLong("msgidx");
					CloudMsgInfo.MsgContent coninfo = new CloudMsgInfo.MsgContent();
					coninfo.setImg(img);
					coninfo.setTime(timee);
					coninfo.setType(evetnttype);
					coninfo.setVideo(video);
					coninfo.setDeviceid(deviceid);
					coninfo.setMsgidx(idx);
					coninfo.aeskey = jso.optString("aeskey");
					// Stored with flag 0 before any doorbell check, so the message is kept whether
					// or not the ring screen opens.
					coninfo.setFlag(0);
					CloudConfig.getMsgStorage().insertMsginfo(coninfo);
					// Age of the event in seconds, made positive so a clock running ahead still
					// counts. With now=1000 and time=1030, the difference is -30, giving 30, which
					// is under 60, so a doorbell event rings.
					long minute = System.currentTimeMillis() / 1000
							- timee;
					minute = (minute > 0) ? minute : -minute;

					/* 一分钟内的门铃事件直接打开门铃界面 */
					if (evetnttype.equals("event_doorbell") && minute < 60) {
						Intent intent = new Intent(VIAMainActivity.this,
								DoorRingActivity.class);
						CloudMsgInfo.MsgContent item = new CloudMsgInfo.MsgContent();

						item.setDeviceid(deviceid);
						item.setType(evetnttype);
						item.setImg(img);
						item.setAeskey(aeskey);

						intent.putExtra("key_door_data", item);

						try {
							Log.d(TAG, "doorring from MI or HUAWEI push");
							// Replaces the activity intent with the ring intent, which has no
							// action. The next onResume then returns at the null-action check
							// instead of ringing again.
							this.setIntent(intent);
							startActivity(intent);
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}

			} else {
				/* 从门铃数据打开设备预览 */
				CloudMsgInfo.MsgContent doorData = (CloudMsgInfo.MsgContent) it.getSerializableExtra("key_door_data");
				if (doorData != null) {
					CloudDeviceInfo deviceInfo = CloudConfig.getCloudStorage()
							.getDeviceinfoFromMacDeviceid(doorData.getDeviceid());
					Intent previewIntent = new Intent(context, PreviewActivity.class);
					previewIntent.putExtra("CloudDeviceInfo", deviceInfo);
					context.startActivity(previewIntent);
					// The action is set after the preview has started, and only the activity's
					// stored copy carries the marker, so a later resume skips this branch.
					previewIntent.setAction(ACTION_MAIN_HANDLED);
					setIntent(previewIntent);
				}
			}
			
		}
		// A get-content intent that did not open the ring screen is rewritten to main. On the next
		// resume it then enters the main branch rather than being stored again.
		if(action.equals(Intent.ACTION_GET_CONTENT)){
			it.setAction(Intent.ACTION_MAIN);
			setIntent(it);
			return;
		}else{
			
			
			if(!action.equals(Intent.ACTION_VIEW))
					return;
		}
		Uri data= it.getData();
		String strUri = data.toString();
		if (strUri == null || strUri.equals(ACTION_MAIN_HANDLED))
			return;
		String devid = "";
		String time="";
		String deviceid="";
		String[] uriParts  = strUri.split("[?]");
		
		for(int i=0;i<uriParts.length;i++){
			// "t=" is tested first. A part such as "deviceid=ab" does not contain "t=", so it
			// falls through to its own branch.
			if(uriParts[i].contains("t=")){
				devid = uriParts[i].split("=", -1)[1];
			}else if(uriParts[i].contains("deviceid=")){
				deviceid = uriParts[i].split("=", -1)[1];
			}else if(uriParts[i].contains("time=")){
				time = uriParts[i].split("=", -1)[1];
			}
		}
		if (devid.equals("")) {

			GlobalApplication.getInstance().showToast(R.string.device_not_exist);
			return;
		}
		// Replacing the data with the marker makes the check above return if onResume runs again
		// during the 3-second delay. This stops the share request from being sent twice.
		it.setData(Uri.parse(ACTION_MAIN_HANDLED));
		final String targetId = devid;
		final String targetTime = time;
		final String targetDeviceId = deviceid;
		final Intent receivedIntent = it;
		// The request is sent after 3000 ms, and the intent is switched to main only when the
		// runnable runs.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				try{
					CloudUtil.getInstance().clientDeviceShareReq(
							Long.valueOf(targetId), Long.valueOf(targetTime),targetDeviceId);
					receivedIntent.setAction(Intent.ACTION_MAIN);
					VIAMainActivity.this.setIntent(receivedIntent);
				} catch (NumberFormatException ex) {
					try {
						CloudUtil.getInstance().clientDeviceShareReq(
								Long.valueOf(targetId), 0L,targetDeviceId);
					} catch (NumberFormatException idEx) {
						GlobalApplication.getInstance().showToast(R.string.device_not_exist);
					}
					receivedIntent.setAction(Intent.ACTION_MAIN);
					VIAMainActivity.this.setIntent(receivedIntent);
				} catch (Exception ex) {
					Log.e(TAG, "device share request failed", ex);
				}
			}
		},3000);
	}

	/**
	 * 初始化控件实例、变量
	 */
	private void initViews() {

		// All four fragments are added hidden in one transaction, and a tab is shown only when
		// onClickTabPage runs. The array must be filled before the listener is set, because that
		// callback indexes it.
		fragments[0] = new TabCameraFragment();

		FragmentTransaction ftx = getFragmentManager()
				.beginTransaction();

		ftx.add(R.id.main_container,
				fragments[0], TabCameraFragment.class.getSimpleName());

		ftx.hide(fragments[0]);
		fragments[1] = new TabAlbumFragment();
		fragments[2] = new TabMessageFragment();
		fragments[3] = new TabMineFragment();
		ftx.add(R.id.main_container, fragments[1], TabAlbumFragment.class.getSimpleName()).hide(fragments[1]);
		ftx.add(R.id.main_container, fragments[2], TabMessageFragment.class.getSimpleName()).hide(fragments[2]);
		ftx.add(R.id.main_container, fragments[3], TabMineFragment.class.getSimpleName()).hide(fragments[3]);

		// Committing while allowing state loss keeps the transaction from throwing if the activity
		// state was already saved.
		ftx.commitAllowingStateLoss();


		tabControlView = ((TabControlView) findViewById(R.id.main_navigation_bar));
		tabControlView.setOnClickTabPageListener(this);
		// The album and message fragments receive the tab control view after this, so they can act
		// on the bar, including the message tab's own view.
		tabControlView.onClickTab0();
		((TabAlbumFragment) fragments[1]).setParentTabCtlView(tabControlView);
		((TabMessageFragment) fragments[2]).setParentTabCtlView(tabControlView);
		((TabMessageFragment) fragments[2]).setMessageTabCtlView(tabControlView.getTabPageView(2));

		/* 创建退出对话框 */
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(R.string.quit_title);
		builder.setMessage(R.string.quit_message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(VIAMainActivity.this);
				// Without a stored preference the default is "non-homelike", which finishes the
				// activity. "homelike" instead sends the user to the home screen and leaves this
				// activity alive.
				String exitType = sp.getString("exit_type", "non-homelike");

				if (exitType.equals("homelike")){
					Log.d(TAG, "homelike");
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
				} else {
					Log.d(TAG, "non-homelike");
					finish();
				}
			}
		});
		builder.setNeutralButton(R.string.cancel,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		mQuitDialog = builder.create();


		/* 创建HTTP请求管理器 */
		HttpRequestManager.create();


		// The upgrade check runs one second after setup, and only when the build is not on the
		// Google Play channel.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!APPChannelManager.bGooglePlayChannel) {
					OnlineUpgradeManager.create(context);
					OnlineUpgradeManager.instance().checkVersion(false, false);
				}
			}
		}, 1000);
	}

	/**
	 * Kept so that only one share-confirmation dialog is open at a time.
	 */
	private AlertDialog mShareManageDialog;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void EventOnCloudSocketEvent(CloudEvent ce) {
		// Only bond-request events are handled. The bond type picks the branch, and for attach the
		// status picks the message.
		if (ce != null && ce.getType() == CloudEvent.BONDREQ_TYPE) {
			JSONObject jso = ce.getJso();
			int type = jso.optInt("bondtype");
			int status = jso.optInt("bondstatus");
			if (type == CloudUtil.BOND_TYPE_DETACH) {
				AlertDialog permissionDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
						.setTitle(this.getString(R.string.app_name))
						.setMessage(this.getString(R.string.bond_detach_device))
						.setIcon(R.drawable.ic_launcher)
						.setCancelable(false)
						.setPositiveButton(this.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
									}
								}).create();
				permissionDialog.show();
			} else if (type == CloudUtil.BOND_TYPE_ATTACH) {

				if (status == CloudUtil.BOND_STATUS_PENDING) {
					AlertDialog permissionDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
							.setTitle(this.getString(R.string.app_name))
							.setMessage(this.getString(R.string.share_devcie_pending))
							.setIcon(R.drawable.ic_launcher)
							.setCancelable(false)
							.setPositiveButton(this.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											dialog.dismiss();
										}
									}).create();
					permissionDialog.show();
				} else if (status == CloudUtil.BOND_STATUS_REJECT) {
					AlertDialog permissionDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
							.setTitle(this.getString(R.string.app_name))
							.setMessage(this.getString(R.string.share_device_denied))
							.setIcon(R.drawable.ic_launcher)
							.setCancelable(false)
							.setPositiveButton(this.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											dialog.dismiss();
										}
									}).create();
					permissionDialog.show();
				} else if (status == CloudUtil.BOND_STATUS_INBOND) {
					GlobalApplication.getInstance().showToast(R.string.share_device_confirmed);
				}
			} else if (type == CloudUtil.BOND_TYPE_ACK) {
				// While a confirmation dialog is showing, any further acknowledgements are
				// dropped, not queued.
				if (mShareManageDialog != null && mShareManageDialog.isShowing())
					return;
				final CloudShareInfo shareInfo = CloudShareInfo.fromJson(jso);
				final View view = LayoutInflater.from(context)
						.inflate(R.layout.dialog_device_share_confirm, null);
				CircleImageView v = (CircleImageView) view
						.findViewById(R.id.imgview_user_header_req);
				String friendimg = shareInfo.getFriendimg();
				// A blank avatar URL becomes null, so the placeholder image is shown.
				if (friendimg == null || friendimg.trim().length() == 0)
					friendimg = null;
				VPaiPicasso.networkPicasso(context).load(friendimg)
						.resize(150, 150).centerCrop()
						.placeholder(R.drawable.me_selected).into(v);

				TextView share_user = (TextView) view
						.findViewById(R.id.share_user);
				TextView share_request_device = (TextView) view
						.findViewById(R.id.share_request_device);
				TextView share_request_time = (TextView) view
						.findViewById(R.id.share_request_time);
				share_user.setText(shareInfo.getFriendname());
				share_request_device.setText(String.format(
						context.getString(R.string.share_request_device),
						shareInfo.getDevicesn()));
				share_request_time.setText(String.format(
						context.getString(R.string.share_request_time),
						DateTimeUtils.getTime(shareInfo.getTime() * 1000L)));
				AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
				builder.setTitle(R.string.quit_title);
				builder.setCancelable(false);
				builder.setView(view);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// The user's choice is sent back with the share's msgidx: OK
								// confirms the bond, and Cancel rejects it.
								CloudUtil.getInstance().hostConfirmDeviceShareReq(
												shareInfo.getDeviceid(), shareInfo.getFrienduuid(),
												CloudUtil.BOND_STATUS_INBOND, shareInfo.getMsgidx());
								dialog.dismiss();
							}
						});
				builder.setNeutralButton(R.string.cancel,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								CloudUtil.getInstance().hostConfirmDeviceShareReq(
												shareInfo.getDeviceid(), shareInfo.getFrienduuid(),
												CloudUtil.BOND_STATUS_REJECT, shareInfo.getMsgidx());
								dialog.dismiss();
							}
						});


				mShareManageDialog = builder.create();
				mShareManageDialog.show();
			}
		}
	}

	/**
	 * 获取导航栏当前选择项
	 * 
	 * @return 当前tab选择项
	 */
	public int getCurrentChoice() {
		return mCurrentChoice;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10003 installs the downloaded upgrade APK. Every other result is forwarded
		// to the mine tab.
		if(requestCode == 10003){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				OnlineUpgradeManager.instance();
				String sPath = OnlineUpgradeManager.getUpgradeAPKPath() + "/sxys.apk";
				Uri privateUri = FileProvider.getUriForFile(this,"com.ed.happlyhome.fileprovider",new File(sPath));
				install.setDataAndType(privateUri, "application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				try{
					this.startActivity(install);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		} else {
			((TabMineFragment) fragments[3]).handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 监听返回按钮，退出程序
	 */
	@Override
	public void onBackPressed() {
		// Back closes the activity directly, without showing a dialog.
		finish();
	}

	/**
	 * 点击导航栏回调函数：切换fragment
	 */
	@Override
	public void onClickTabPage(int iTabIndex) {
		/* 获取fragment事务 */
		FragmentTransaction ftx = getFragmentManager().beginTransaction();
		/* 切换动画 */
		if (mCurrentChoice > iTabIndex)
			ftx.setCustomAnimations(R.animator.fragment_left_enter,
					R.animator.fragment_right_exit);
		else
			ftx.setCustomAnimations(R.animator.fragment_right_enter,
					R.animator.fragment_left_exit);

		/* 隐藏其它的Fragment */

		for (Fragment fragment : fragments) {
			// Only fragments that are currently visible get a hide step. The selected fragment is
			// skipped so it can be shown below.
			if (fragment == fragments[iTabIndex]) continue;
			if (!fragment.isHidden())
				ftx.hide(fragment);
		}

		/* 显示选中的Fragment */
		ftx.show(fragments[iTabIndex]);
		/* 提交，允许状态丢失 */
		ftx.commitAllowingStateLoss();

		/* 记录当前页 */
		mCurrentFrag = (BaseFragment) fragments[iTabIndex];

		mCurrentChoice = iTabIndex;
	}

	/**
	 * activity创建事件
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_v);

		// The views and fragments are built before EventBus registration, so event handlers always
		// find them ready.
		initViews();
		EventBus.getDefault().register(this);
	}


	/**
	 * 销毁事件
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregistering matches the registration in onCreate, so no events are delivered to the
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		/* 销毁HTTP管理器 */
		HttpRequestManager.destory();
		HttpDownloadManager.destory();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent matters because Android calls onNewIntent before onResume.
		// handleIntent then reads this latest intent, not the one the activity started with.
		this.setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume. The handled markers are what stop the same intent from being
		// processed twice.
		handleIntent();
	}

	public static String miToken;
	public static String vivoToken;
	public static String hmsToken;
	public static String oppoToken;

}
