/*
 * Builds the account tab: it shows the signed-in user's name, avatar, push type and message count,
 * and offers social sign-in, a few preference toggles and links to other activities. initViews and
 * setListener look up and wire the views during onCreateView. Each onResume then reads the current
 * user from CloudConfig and redraws either the signed-in or the signed-out layout. Sign-in results
 * from the WX helper, Facebook and LINE are posted through mHandler to refreshLoginStatus. Cloud
 * events arrive through EventBus, which is registered in onCreate and unregistered in onDestroy,
 * and they drive logout, message-count refresh and the subscribe banner.
 */
package com.privaria.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ed.happlyhome.R;
import com.ed.happlyhome.activity.LoginActivity;
import com.ed.happlyhome.application.GlobalApplication;
import com.facebook.FacebookException;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.privaria.FaqActivity;
import com.privaria.PushManageActivity;
import com.privaria.camera.MsgManageActivity;
import com.privaria.camera.ShareAppActivity;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.cloud.STCPServerConn;
import com.privaria.utils.APPChannelManager;
import com.privaria.utils.LogcatManager;
import com.privaria.utils.OnlineUpgradeManager;
import com.privaria.utils.Utils;
import com.privaria.utils.VPaiPicasso;
import com.privaria.utils.facebook.FacebookManager;
import com.privaria.utils.line.LINEManager;
import com.privaria.utils.weixin.WXLoginHepler;
import com.privaria.widget.TabPageView;
import com.privaria.widget.dialogs.CustomDialog;
import com.privaria.widget.dialogs.LoadingDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welberia.com.general.privaria.InitWelbeRia;

public class TabMineFragment extends BaseFragment implements View.OnClickListener{
	private static final String TAG = "VEyes_TabMineFragment";
	private static final String VPAIHOME = "Vendor-Home";
	/**
	 * HTML fragment placed between two string resources in setSubscribeStatus and rendered with
	 * Html.fromHtml, so VPAIHOME shows in a colored font inside the banner text.
	 */
	private static final String VPAIHOME_ACCOUNTS = "&ensp<font color=#ffd700>Vendor-Home</font>&ensp;";
	private View layoutAccount;
	private View mLayoutShare;
	private View mLayoutMsgManage;
	private View mLayoutPushManage;
	private View mLayoutFaq;
	private View mLayoutVisit;
	private View mLayoutPhone;
	private TextView mPushType;
	private TextView mMsgCount;
	private TextView mTvVersion;
	private TextView mTvVersionValue;
	private ImageView mCheckPro;
	private View mLayoutVersion;
	private Button mBtnLogout;
	private EditText mTestUrl;
	private View mLayoutPay;
	private CheckBox mLogcatBox;
	private CheckBox mEncryptBox;
	private CheckBox mMobileBox;
	private View mLayoutServer;
	private View mLayoutMobile;
	private View mLayoutLogcat;
	private View mLayoutUDPInfo;
	private View mLayoutEncrypt;
	private TextView mLoginAndRegisterView;
	private View mLoginInfoView;
	private View mLoginListView;
	private TextView mUsernameTxt;
	private TextView mUserStatus;
	private TextView mWechatSubscriber;
	private CircleImageView mUserHeader;
	private TabPageView mWXLogin;
	private TabPageView mLINELogin;
	private TabPageView mFBLogin;
	private TextView mUDPInfo;
	/**
	 * Static, so it is shared by every instance of this fragment. onResume passes it to
	 * refreshLoginStatus to decide whether to start the cloud connection, and onDestroy resets it
	 * to false.
	 */
	public static boolean isfromLoginActivity = false;
	
	private WXLoginHepler mWXLoginHepler;
	private LoadingDialog mLoginProgressDialog;
	
	/**
	 * Created in initViews with the no-argument constructor, so it is bound to the main looper. It
	 * stays null until the view has been created, so every login callback that posts to it depends
	 * on initViews having run.
	 */
	private Handler mHandler;
	private Context mContext;
	
	private View mBondPhoneView;
	private ImageView mImgViewBondBack;
	private TextView mTextViewConfirmBond;
	/**
	 * Read inside the OK-button listener built in showSTCPSetting. That is why it is a field and
	 * not a local: the listener only runs after create() has stored the dialog here.
	 */
	private AlertDialog mDialogSTCP;
	

	/**
	 * Return values are inverted from the method name: false means the panel was visible and has
	 * just been hidden, and true means there was nothing to close.
	 */
	private boolean closeBondPhoneView(){
		if(mBondPhoneView.getVisibility() == View.VISIBLE){
			Animation slideBottomAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.view_exit);
			mBondPhoneView.setAnimation(slideBottomAnim);
			mBondPhoneView.setVisibility(View.GONE);
			return false;
		}
		return true;
	}
	
	@Override
	public boolean onBackPressed() {
		// A hidden panel consumes the back press (returning true), so the first back press only
		// slides the bond-phone panel away and does not leave the screen.
		if(!closeBondPhoneView()){
			return true;
		}
		return super.onBackPressed();
	}
	
	/**
	 * Shared by the WX login helper created in initViews. Both callbacks hop onto mHandler before
	 * touching views, so refreshLoginStatus always runs on the main thread, whatever thread the
	 * helper reports from.
	 */
	private WXLoginHepler.WXLoginListener mWXLoginListener = new WXLoginHepler.WXLoginListener(){

		@Override
		public void onWXLoginSuccess() {
			Log.d(TAG, "onWXLoginSuccess");
			mHandler.post(new Runnable(){

				@Override
				public void run() {
					
					refreshLoginStatus(true);
					
				}} );
		}

		@Override
		public void onWXLoginError(int errno) {
			Log.d(TAG, "onWXLoginError errno: " + errno);
			mHandler.post(new Runnable(){

				@Override
				public void run() {
					refreshLoginStatus(false);
				}} );
		}
		
		
	}; //end mWXLoginListener
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = context;
		// Paired with the unregister in onDestroy. Registering here rather than in onCreateView
		// means events can arrive before the views exist.
		EventBus.getDefault().register(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout params come from the inflater's
		// defaults and not from the container.
		View view = inflater.inflate(R.layout.fragment_tab_mine, null);
		initViews(view);
		setListener();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		isfromLoginActivity = false;
	}


	/**
	 * Returns the installed versionName, or an empty string if the lookup throws. As a side effect
	 * it records the version in preferences and, when it differs from the stored one, sets
	 * "bondupdatetime" to 0. For example, a stored "1.2" against an installed "1.3" writes "1.3"
	 * and zeroes the timestamp.
	 */
	private String getAppVersionName() {

		String versionName = "";

		try {

			Activity mActivity = getActivity();

			String pName = mActivity.getPackageName();

			versionName =mActivity.getPackageManager().getPackageInfo(pName, 0).versionName;

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			String lastVersion = prefs.getString("versionname","");
			SharedPreferences.Editor editor = prefs.edit();
			// On first run the stored value is the empty default, so it never equals a real
			// version name and the timestamp is reset then as well.
			if(versionName.equals(lastVersion) ==false){
				editor.putString("versionname",versionName);
				editor.putLong("bondupdatetime",0);
			}else{
				editor.putString("versionname",versionName);
			}
			// commit writes synchronously, so the new version and timestamp are on disk before
			// this method returns to initViews.
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionName;
	}

	private void initViews(View view) {

		mPushType = (TextView) view.findViewById(R.id.push_type);
		mMsgCount = (TextView) view.findViewById(R.id.msg_count);

		layoutAccount = view.findViewById(R.id.layout_mine_account);
		mLayoutShare = view.findViewById(R.id.layout_mine_share);
		mLayoutMsgManage = view.findViewById(R.id.layout_mine_msg_manage);
		mLayoutPushManage = view.findViewById(R.id.layout_mine_push_manage);
		mLayoutFaq = view.findViewById(R.id.layout_mine_faq);
		mLayoutVisit= view.findViewById(R.id.layout_mine_visit);

		mLayoutPhone= view.findViewById(R.id.layout_mine_bond_phone);
		mLayoutServer= view.findViewById(R.id.layout_server);
		mLayoutLogcat= view.findViewById(R.id.layout_logcat);
		mLayoutEncrypt= view.findViewById(R.id.layout_encrypt);
		mLayoutMobile = view.findViewById(R.id.layout_mobile_flow);
		mLoginAndRegisterView = (TextView) view.findViewById(R.id.view_login_and_register);
		mLogcatBox = (CheckBox)view.findViewById(R.id.logcat_box);
		mEncryptBox =  (CheckBox)view.findViewById(R.id.encrypt_box);
		mLayoutUDPInfo= view.findViewById(R.id.layout_udpinfo);
		mUDPInfo = (TextView) view.findViewById(R.id.value_udpinfo);
		mLoginAndRegisterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});



		mMobileBox = (CheckBox)view.findViewById(R.id.mobile_flow_box);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The tip defaults to enabled when the key has never been written.
		boolean enable = prefs.getBoolean("enable_mobile_tip",true);
		mMobileBox.setChecked(enable);
		mLayoutMobile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox itself is not the click target; the whole row toggles it. The new
				// value is the inverse of the state read here, and that inverse is what gets
				// saved.
				boolean checked = mMobileBox.isChecked();
				mMobileBox.setChecked(!checked);

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("enable_mobile_tip",!checked);
				editor.apply();

			}
		});

		mWechatSubscriber = (TextView)view.findViewById(R.id.wechat_subscriber);
		mWechatSubscriber.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Copies VPAIHOME to the clipboard before the dialog opens, so the user can paste
				// the name once the other app is up.
				ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData data = ClipData.newPlainText(null ,VPAIHOME);
				cm.setPrimaryClip(data);

				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setTitle(android.R.string.dialog_alert_title);
				builder.setMessage(R.string.wechat_follow_tip);

				builder.setPositiveButton(R.string.open_wechat, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Explicit launcher component with FLAG_ACTIVITY_NEW_TASK opens the other
						// app's main screen in its own task. startActivity throws if that app is
						// not installed.
						Intent intent = new Intent(Intent.ACTION_MAIN);
						ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setComponent(cmp);
						startActivity(intent);
					}
					});

				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
					});

				AlertDialog dlg = builder.create();
				dlg.setCanceledOnTouchOutside(true);
				dlg.show();
			}
		});




		// Everything inside this block runs only when the debug flag is on: the server row, the
		// logcat row and the UDP info row are made visible, and their preference-backed toggles
		// are wired. With the flag off those rows keep their layout visibility and have no
		// listeners.
		if(APPChannelManager.gBDebugFlagSwitch){
			SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(getActivity());
			boolean enableLogcat = prefs2.getBoolean("enable_logcat",true);
			mLogcatBox.setChecked(enableLogcat);

			mLayoutServer.setVisibility(View.VISIBLE);
			mLayoutServer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showSTCPSetting();
				}
			});

			boolean enableEncrypt = prefs2.getBoolean("enable_encrypt",true);
			mEncryptBox.setChecked(enableEncrypt);
			// The encrypt row is hidden even in debug mode, so its toggle below cannot be reached
			// from the screen.
			mLayoutEncrypt.setVisibility(View.GONE);
			mLayoutEncrypt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean checked = mEncryptBox.isChecked();
					mEncryptBox.setChecked(!checked);

					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("enable_encrypt",!checked);
					editor.apply();

				}
			});

			mLayoutLogcat.setVisibility(View.VISIBLE);
			mLayoutLogcat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// checked is the state before the tap. When it was false, logging is being
					// turned on, and capture to file starts unless LogcatManager already reports
					// it is running. Turning the option off only saves the preference and does not
					// stop capture here.
					boolean checked = mLogcatBox.isChecked();
					mLogcatBox.setChecked(!checked);

					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("enable_logcat",!checked);
					editor.apply();

					if(checked == false){
						if(LogcatManager.isOnLogcat == false){
							LogcatManager.getInstance().startLogcatToFile(getActivity());
						}
					}
				}
			});


			mLayoutUDPInfo.setVisibility(View.VISIBLE);

		}
		mLayoutPay= view.findViewById(R.id.layout_recharge);
		mTestUrl= (EditText)view.findViewById(R.id.pay_test_url);
		mTestUrl.setText("http://203.0.113.68:9000/paidlist.html#?lang=en&userindex=888&channel=0");

		mTvVersion = (TextView) view.findViewById(R.id.tv_mine_version);
		mTvVersionValue = (TextView) view.findViewById(R.id.tv_mine_version_value);
		mCheckPro = (ImageView)view.findViewById(R.id.check_version_pro);
		mBtnLogout = (Button) view.findViewById(R.id.btn_mine_logout);
		// Calling getAppVersionName here also performs its preference bookkeeping each time the
		// view is created.
		mTvVersionValue.setText(getAppVersionName());
		mLayoutVersion = view.findViewById(R.id.tv_mine_version_wrapper);

		mUsernameTxt = (TextView)view.findViewById(R.id.txtview_user_name);
		mUserStatus = (TextView) view.findViewById(R.id.txtview_user_status);
		mUserHeader = (CircleImageView) view.findViewById(R.id.imgview_user_header);
		
		
		mHandler = new Handler();
		// The helper receives mWXLoginListener, which posts through mHandler, so mHandler has to
		// be assigned on the line above first.
		mWXLoginHepler  = new WXLoginHepler(mContext, mWXLoginListener);
		
		mLoginProgressDialog = new LoadingDialog(mContext);
		
		mLoginInfoView = view.findViewById(R.id.view_login_info);
		mLoginInfoView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doLookUserInfo();
				
			}
		});//end setOnClickListener()
		
		
		mLoginListView = view.findViewById(R.id.view_login_list);

		mBondPhoneView = view.findViewById(R.id.bond_phone_view);
		mImgViewBondBack = (ImageView)view.findViewById(R.id.bond_phone_view_back);
		mImgViewBondBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				closeBondPhoneView();
			}
		});
		mTextViewConfirmBond = (TextView)view.findViewById(R.id.bond_confirm_txtview);
		mTextViewConfirmBond.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			}});
		
		mFBLogin = (TabPageView) view.findViewById(R.id.login_fb);
		mFBLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FacebookManager.getInstance(mContext).login( new FacebookManager.FacebookLoginListener() {
			
					@Override
					public void onSuccess() {
						mHandler.post(new Runnable(){

							@Override
							public void run() {
								refreshLoginStatus(true);
								
							}} );
					}
					
					@Override
					public void onError(FacebookException exception) {
						mHandler.post(new Runnable(){

							@Override
							public void run() {
								refreshLoginStatus(false);
								
							}} );
						
					}
					
					@Override
					public void onCancel() {
						
					}
				});
			}});
		mWXLogin = (TabPageView) view.findViewById(R.id.login_wx);
		mWXLogin.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The progress dialog stays up until onResume dismisses it, which happens when
				// control returns to this fragment after the external login flow. The current user
				// is reset first so a stale session is not shown meanwhile.
				mLoginProgressDialog.show();
				CloudConfig.curUser().reset();
				Log.d(TAG, "WXLoginHelper.loginWX()");
				mWXLoginHepler.loginWX();
				return;
			}});
		mLINELogin  = (TabPageView)view.findViewById(R.id.login_line);
		mLINELogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// The request is started on the host activity, not on the fragment. Its result
					// therefore reaches the activity with code 10002, which has to match the check
					// in handleActivityResult. Any exception, including mContext not being an
					// Activity, is only printed.
					Intent loginIntent = LineLoginApi.getLoginIntent(mContext, "00000000000");
					((Activity)mContext).startActivityForResult(loginIntent, 10002);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// mLayoutUDPInfo is null until onCreateView has run, and it is visible only in debug mode.
		// The NAT info is therefore refreshed only when the tab is shown again with that row on
		// screen.
		if(!hidden){
			if(mLayoutUDPInfo!=null){
				if(mLayoutUDPInfo.getVisibility()==View.VISIBLE){
					refreshUDPInfo();
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(mLoginProgressDialog!=null){
			if(mLoginProgressDialog.isShowing()){
				mLoginProgressDialog.dismiss();
			}
		}
		// Starts the cloud connection only when the static flag is set; otherwise it just redraws
		// the user area from CloudConfig.
		refreshLoginStatus(isfromLoginActivity);
		updatepushtpye();
		updatepirmsg();
	}

	private void setListener() {
		layoutAccount.setOnClickListener(this);
		mLayoutShare.setOnClickListener(this);
		mLayoutMsgManage.setOnClickListener(this);
		mLayoutPushManage.setOnClickListener(this);
		mLayoutFaq.setOnClickListener(this);
		mLayoutVisit.setOnClickListener(this);
		mLayoutPhone.setOnClickListener(this);
		mTvVersion.setOnClickListener(this);
		mTvVersionValue.setOnClickListener(this);
		mBtnLogout.setOnClickListener(this);
		mLayoutPay.setOnClickListener(this);
		mLayoutVersion.setOnClickListener(this);

	}



	/**
	 * Formats the local peer info as "Addr:" plus the address, a comma, then the NAT type name
	 * from STCPServerConn. A null info clears the text.
	 */
	private void refreshUDPInfo() {
		STCPServerConn.P2PInfo info = CloudUtil.getInstance().getLocalInfo();
		if(info!=null){
			String content = "Addr:"+info.addr+","+STCPServerConn.P2PInfo.getNatTypeString(info.nattype);
			Log.d(TAG, "P2PInfo : "+content);
			mUDPInfo.setText(content);
		}else{
			Log.d(TAG, "P2PInfo : none");
			mUDPInfo.setText("");
		}

	}

	private void updatepirmsg(){

		// When nobody is signed in through a social account, the previous count text is left
		// untouched.
		if(!CloudConfig.curUser().isSocialLogin()){
			return;
		}

		// getString needs an attached activity, so the count is only written while the fragment is
		// attached. The check matters mainly for the delayed call posted from the MSGLIST event.
		if(getActivity()!=null){
			long last = CloudConfig.getMsgStorage().getMsgCount();
			mMsgCount.setText(String.format(getString(R.string.msg_count), String.valueOf(last)));
		}else{
			Log.d(TAG,"frag not attached to activity");
		}


	}


	private void updatepushtpye(){

		if(!CloudConfig.curUser().isSocialLogin()){
			return;
		}

		// The push type is taken from the first letter of the stored token. For example, a token
		// starting "H:" shows hw_push_type. An empty token, or one with any other first letter,
		// leaves the label as it was.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		String type = prefs.getString("pushtoken","");
		if(TextUtils.isEmpty(type)){

		}else{
			if(type.startsWith("A")){
				mPushType.setText(R.string.fcm_push_type);
			}else if(type.startsWith("H")){
				mPushType.setText(R.string.hw_push_type);
			}else if(type.startsWith("M")){
				mPushType.setText(R.string.xm_push_type);
			}
		}

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_mine_account:
				onClickAccount();
				break;
			case R.id.layout_mine_share:
				onClickShare();
				break;
			case R.id.layout_mine_msg_manage:
				onClickMsgManage();
				break;
			case R.id.layout_mine_push_manage:
				onClickPushManage();
				break;
			case R.id.layout_mine_faq:
				onClickFAQ();
				break;
			case R.id.layout_mine_visit:
				onClickVisit();
				break;
			case R.id.layout_mine_bond_phone:
				onClickBondPhone();
				break;
			case R.id.btn_mine_logout:
				onClickLogout();
				break;

			// The three version views share one handler through case fall-through. Signed-out
			// users are sent to LoginActivity and the break inside the if skips the upgrade check.
			case R.id.tv_mine_version:
			case R.id.tv_mine_version_wrapper:

			case R.id.tv_mine_version_value:
				if(!CloudConfig.curUser().isSocialLogin()){
					Intent intent = new Intent(mContext,LoginActivity.class);
					startActivity(intent);
					break;
				}
				// The progress indicator is shown before the check and hidden only through the
				// upgrade dialog's dismiss listener. It stays visible if that dialog never
				// appears.
				mCheckPro.setVisibility(View.VISIBLE);
				OnlineUpgradeManager.create(getActivity());
				OnlineUpgradeManager manager = OnlineUpgradeManager.instance();
				manager.setOnUpgradeMsgDialogDismissListener(new OnlineUpgradeManager.OnUpgradeMsgDialogDismissListener() {
					@Override
					public void OnDismiss() {
						mCheckPro.setVisibility(View.GONE);
					}
				});
				manager.checkVersion(true,true);
				break;
			default:
				break;
		}
	}

	private void onClickBondPhone(){
		showBondPhoneView();
	}




	private void onClickMsgManage() {

		// Signed-out users are redirected to LoginActivity instead of the message screen; the same
		// rule applies in onClickPushManage.
		if(!CloudConfig.curUser().isSocialLogin()){
			Intent intent = new Intent(mContext,LoginActivity.class);
			startActivity(intent);
			return;
		}

		Intent intent = new Intent(getActivity(), MsgManageActivity.class);
		startActivity(intent);
	}

	private void onClickPushManage() {

		if(!CloudConfig.curUser().isSocialLogin()){
			Intent intent = new Intent(mContext,LoginActivity.class);
			startActivity(intent);
			return;
		}

		Intent intent = new Intent(getActivity(), PushManageActivity.class);
		startActivity(intent);
	}

	private void onClickFAQ() {
		Intent intent = new Intent(getActivity(), FaqActivity.class);
		startActivity(intent);
	}

	private void onClickShare() {
		Intent intent = new Intent(getActivity(), ShareAppActivity.class);
		startActivity(intent);
	}
	
	
	private void onClickAccount(){
		Toast.makeText(getActivity(), "帐号信息", Toast.LENGTH_SHORT).show();
	}

	private void onClickLogout() {
		CloudUtil.getInstance().userLogout();
	}

	/**
	 * Opens the vendor site in whatever app handles ACTION_VIEW for that URI; startActivity throws
	 * if none is installed.
	 */
	private void onClickVisit() {
		Uri uri = Uri.parse("http://www.vendor.example");
		Intent it  = new Intent(Intent.ACTION_VIEW, uri);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
		return;
	}
	
	/**
	 * Draws the user area from CloudConfig.curUser(). isLoginOnResume only controls whether the
	 * cloud connection is started and STCPServerConn is told a login happened; the drawn layout
	 * depends only on isSocialLogin.
	 */
	private void refreshLoginStatus(boolean isLoginOnResume){
		String username = null;
		String statu = null;
		String headerUrl = null;
		CloudConfig.LoginUser user = CloudConfig.curUser();
		headerUrl = user.imageurl;
		username = user.nickname;

		if(user.isSocialLogin()){

			mUsernameTxt.setTextColor(getResources().getColor(R.color.item_tag_font_color));
			mUsernameTxt.setText(username);
			statu = getResources().getString(R.string.cloud_offline);
			mUserStatus.setText(statu);
			// A blank or whitespace-only URL becomes null, which makes Picasso show the
			// placeholder drawable instead of trying to load an empty path.
			if(headerUrl==null||headerUrl.trim().length()==0){
				headerUrl = null;
			}
			// The avatar is decoded at 150x150 and center-cropped to fill the circular view.
			VPaiPicasso.networkPicasso(mContext).load(headerUrl).resize(150,150).centerCrop()
					.placeholder(R.drawable.me_selected).into(mUserHeader);

			mLoginAndRegisterView.setVisibility(View.GONE);
			mLoginInfoView.setVisibility(View.VISIBLE);
			mBtnLogout.setVisibility(View.VISIBLE);

			if(isLoginOnResume){
				CloudUtil.getInstance().startConn();
				STCPServerConn.setUserLoginStatus(isLoginOnResume);
			}
			
		}else{

			// Signed-out layout: the login/register entry is shown, and the user info and logout
			// button are hidden.
			mLoginAndRegisterView.setVisibility(View.VISIBLE);
			mUsernameTxt.setText("");
			statu = getResources().getString(R.string.cloud_offline);
			mUserStatus.setText(statu);
			mUserHeader.setImageDrawable(null);

			mLoginInfoView.setVisibility(View.GONE);
			mBtnLogout.setVisibility(View.GONE);
		}
	}
	
	private void doLookUserInfo(){
	}

	private void showBondPhoneView(){
		Animation slideBottomAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.view_enter);
		mBondPhoneView.startAnimation(slideBottomAnim);
		mBondPhoneView.setVisibility(View.VISIBLE);

	}

	/**
	 * ThreadMode.MAIN delivers every event on the main thread, so the cases below can touch views
	 * directly. Because registration happens in onCreate, an event can arrive before initViews,
	 * while the view fields are still null.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void EventOnCloudSocketEvent(final CloudEvent socketEvent){
		if(socketEvent==null){
			return;
		}
		switch(socketEvent.getType()){
			case CloudEvent.LOGIN_TYPE:{
				// The subscriber banner is hidden for sessions that are not WX logins. For WX
				// logins, WECHAT_MPSUBSCRIBE_TYPE decides whether it is shown.
				if(!CloudConfig.curUser().isWXLogin()){
					mWechatSubscriber.setVisibility(View.GONE);
				}
				break;
			}
			case CloudEvent.CONNETED_TYPE:{
				// Stops a connection that came up while no social user is signed in, for example
				// one still running after a logout.
				if(!CloudConfig.curUser().isSocialLogin()){
					Log.d(TAG,"stop conn while social login false");
					CloudUtil.getInstance().stopConn();
				}
				break;
			}
			case CloudEvent.LOGOUT_TYPE:{

				responseLogout();
				break;
			}
			case CloudEvent.MSGLIST_TYPE:{

				// Waits 2000 ms before reading the stored count. The runnable also runs if the
				// fragment has been detached in the meantime, which is what the attach check in
				// updatepirmsg handles.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updatepirmsg();
					}
				},2000);

				break;
			}
			case CloudEvent.LOGIN_TOKEN_EXPIRED:{
				onClickLogout();
				break;
			}
			case CloudEvent.WECHAT_MPSUBSCRIBE_TYPE:{
				Log.d(TAG,"receive mpsubscribe type");
				if(CloudConfig.curUser().isWXLogin()){
					// The payload's "result" field is read with optBoolean, so a missing key
					// counts as not followed.
					boolean resp = socketEvent.getJso().optBoolean("result");
					setSubscribeStatus(resp);
				}
				break;
			}
			case CloudEvent.DUPLICATE_LOGIN_TYPE:{
				// Posted from the main thread to a MAIN-mode subscriber, so EventBus delivers it
				// synchronously. This fragment's own LOGOUT case calls responseLogout before the
				// dialog below is built, and other subscribers see the same logout.
				EventBus.getDefault().post(new CloudEvent(CloudEvent.LOGOUT_TYPE));
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setTitle(android.R.string.dialog_alert_title);
				builder.setMessage(R.string.msg_duplicate_login);

				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});

				AlertDialog dlg = builder.create();
				dlg.setCanceledOnTouchOutside(false);
				dlg.show();
				break;
			}
			case CloudEvent.LOGIN_EM_FAIL_TYPE_WRONG_PW:{
				// Logs out on the cloud side and clears this screen. The posted LOGOUT_TYPE then
				// reaches this handler again and repeats responseLogout, which only rewrites the
				// same cleared state.
				Log.d(TAG,"wrong psd, stop connection retry");
				onClickLogout();
				responseLogout();
				EventBus.getDefault().post(new CloudEvent(CloudEvent.LOGOUT_TYPE));

				break;
			}

		}
		
		
	}


	/**
	 * Resets the current user and returns every account view to the signed-out look. It then
	 * writes 0 to "maxmsg" and an exit type of "non-homelike" to preferences, and stops the cloud
	 * connection. It does not call userLogout; the callers that need the server-side logout call
	 * onClickLogout separately.
	 */
	private void responseLogout() {
		CloudConfig.curUser().reset();
		mLoginAndRegisterView.setVisibility(View.VISIBLE);
		mUsernameTxt.setText("");
		mUserStatus.setText("");
		mUserHeader.setImageDrawable(null);
		mLoginInfoView.setVisibility(View.GONE);
		mBtnLogout.setVisibility(View.GONE);
		mWechatSubscriber.setVisibility(View.GONE);
		//清空消息记录为0
		mMsgCount.setText("");
		mPushType.setText("");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("maxmsg",0);
		editor.putString("exit_type","non-homelike");
		editor.commit();
		CloudUtil.getInstance().stopConn();//Loogout, stop the connection
	}//end responseLogout()

	/**
	 * Has to be called by the host activity with the result of the LINE login started in
	 * initViews, since that request was issued on the activity. Only request code 10002 is
	 * handled; the success and error callbacks are posted through mHandler to refreshLoginStatus.
	 */
	public void handleActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode == 10002) {
        	LINEManager.getInstance(mContext).setUserInfo(intent, new LINEManager.LINEListerner(){

				@Override
				public void onError() {
					mHandler.post(new Runnable(){

						@Override
						public void run() {
							refreshLoginStatus(false);
						}
					});
				}

				@Override
				public void onSuccess() {
					mHandler.post(new Runnable(){

						@Override
						public void run() {
							refreshLoginStatus(true);
						}
					});
				}
			});
        }
    }
	
	/**
	 * Updates the subscriber banner, or leaves it unchanged in two cases. The first is on two
	 * specific manufacturers when the push token starts with "M:" or "H:". The second is when a
	 * ready SIM's operator code does not start with "460". With no ready SIM, neither condition
	 * blocks and the banner is drawn.
	 */
	private void setSubscribeStatus(boolean status){

		String manu = Build.MANUFACTURER;
		if( manu.equalsIgnoreCase("xiaomi") || manu.equalsIgnoreCase("huawei") ){//xiaomi and huawei
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
			String token = pref.getString("pushtoken", "");
			if(token.startsWith("M:") || token.startsWith("H:")){
				return;
			}
		}

		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		int state =  tm.getSimState();
		if(state == TelephonyManager.SIM_STATE_READY) {
			String operator = "";
			try {
				// If this throws, operator stays empty. An empty string does not start with "460",
				// so the method then returns without touching the banner.
				operator = tm.getSimOperator();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(!operator.startsWith("460")){
				return;
			}
		} else {
			Log.d(TAG, "SIM not ready or absent.");
		}

		if(status){
			mWechatSubscriber.setText(Html.fromHtml(getString(R.string.msg_wechat_accounts_followed) + VPAIHOME_ACCOUNTS + getString(R.string.msg_wechat_notify_info)));
			mWechatSubscriber.setClickable(false);
			// Following sets the global push type. Not following leaves InitWelbeRia.mPushType as it
			// was.
			InitWelbeRia.mPushType = InitWelbeRia.PushType.WX_PUSH;
		}else{
			mWechatSubscriber.setText(Html.fromHtml(getString(R.string.msg_wechat_accounts_nofollow) + VPAIHOME_ACCOUNTS + getString(R.string.msg_wechat_notify_info)));
			mWechatSubscriber.setClickable(true);
		}
		mWechatSubscriber.setVisibility(View.VISIBLE);
	}
	
	private void showSTCPSetting(){
		 
		// Lets a debug user replace the stored "stcp_url" host:port and restarts the app so the
		// new server takes effect. The field is prefilled with the saved value or the default, and
		// the cursor is placed at its end.
		View view = LayoutInflater.from(mContext).inflate(R.layout.stcp_setting, null);
		final EditText urlEdit = (EditText)view.findViewById(R.id.server_url);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		String url = prefs.getString("stcp_url", "iot-home.vendor.example:8080");
		urlEdit.setText(url);
		urlEdit.setSelection( url.length() );

		CustomDialog.Builder builder = new CustomDialog.Builder(mContext,3);
		TextView serverTV = (TextView) mLayoutServer.findViewById(R.id.text_server);
		builder.setTitle(serverTV.getText());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		builder.setView(view);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String stcpURL = urlEdit.getText().toString();
				String[] urls = stcpURL.split(":");
				// A value passes when splitting on ':' gives at least two parts. For example,
				// "host:8080" gives ["host","8080"] and is saved, and ":8080" gives ["","8080"]
				// and is also saved. "host" gives one part, and so does "host:", because split
				// drops the trailing empty string. Either way Utils.tempNoDismiss is called with
				// the handler and dialog instead of saving.
				if(urls.length<2){
					Utils.tempNoDismiss(mHandler,mDialogSTCP);
					return;
				}

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("stcp_url", stcpURL);
                // commit rather than apply, so the new URL is on disk before restartAPP runs on
                // the lines below.
                editor.commit();
				mDialogSTCP.cancel();
				GlobalApplication.getInstance().showToast("Setting success. Restar APP!");
				Utils.restartAPP(mContext);

			}
			});

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
			});

		mDialogSTCP = builder.create();
		mDialogSTCP.setCanceledOnTouchOutside(true);
		mDialogSTCP.show();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in the custom view bring up the soft
		// keyboard inside the dialog window.
		mDialogSTCP.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
	}

}
