/*
 * Holds the cloud and local server endpoints and a single process-wide instance that owns the
 * logged-in user. The user's fields are stored in the default SharedPreferences, and a device
 * database and a message database are opened for that user, keyed by unionid. initialize must run
 * once before inst(), curUser(), getCloudStorage() or getMsgStorage(), and the constructor loads
 * the stored user straight away. Callers change the public LoginUser fields and then call save(),
 * which writes them and reopens the databases when the unionid no longer matches.
 */
package com.privaria.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.privaria.database.MsgVEyesDeviceDatabase;
import com.privaria.database.VEyesDeviceDatabase;

final public class CloudConfig
{
	public static final String CLOUDSERVER = "cloud.example";
	public static final int CLOUDSERVER_PORT = 8080;
	public static final int CLOUDSERVER_STUN_PORT= 3478;//default server port of stun is 3478

	private static final String KEY_APPNAME = "appname";
	private static final String KEY_OPENID = "openid";
	private static final String KEY_UNIONID = "unionid";
	private static final String KEY_NICKNAME = "nickname";
	private static final String KEY_IMAGE_URL = "image_url";
	private static final String KEY_USERID = "userid";
	private static final String KEY_PASSWD_MD5 = "passwd";
	private static final String KEY_P2PLIVEFIRST = "p2plivefirst";

	
	public static final String APSERVER = "192.168.35.1";
	public static final int APSERVER_PORT = 8000;

	/**
	 * The constructor is private, so only CloudConfig creates a LoginUser. The fields are public
	 * and mutable, and phone is neither loaded nor saved.
	 */
	public final static class LoginUser {
		private static final String TAG = "LoginUser";
		public String openid;
		public String unionid;
		public String nickname;
		public String imageurl;
		public String userid;
		public String phone= "";
		public String password;
		public String appname;

		private Context mContext;
		private VEyesDeviceDatabase mCloudStorage;
		private MsgVEyesDeviceDatabase mMsgStorage;

		/**
		 * Calls isEmpty directly, so unionid and nickname must be non-null, as load() and reset()
		 * leave them. It is true only when both are non-empty and unionid starts with "WX:".
		 */
		public boolean isWXLogin() {
			return !(unionid.isEmpty() || nickname.isEmpty()) && unionid.startsWith("WX:");//是WX:
		}

		/**
		 * True when unionid and nickname are both non-empty, whatever the prefix. TextUtils treats
		 * null as empty.
		 */
		public boolean isSocialLogin() {
			return !(TextUtils.isEmpty(unionid) || TextUtils.isEmpty(nickname));//已经有昵称
		}

		public boolean isCloudLogin(){
		    return userid != null && !userid.isEmpty();
        }

		private LoginUser(Context ctx) {
			this.mContext = ctx;
		}

		/**
		 * Every read defaults to "", so the fields are non-null afterwards. The old storages are
		 * closed before they are replaced, and new ones open only for a non-empty unionid, so a
		 * logged-out user has null storages.
		 */
		public void load() {
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mContext);
			openid = p.getString(KEY_OPENID, "");
			unionid = p.getString(KEY_UNIONID, "");
			nickname = p.getString(KEY_NICKNAME, "");
			imageurl = p.getString(KEY_IMAGE_URL, "");
			userid = p.getString(KEY_USERID, "");
			password = p.getString(KEY_PASSWD_MD5, "");
			appname = p.getString(KEY_APPNAME, "");
			if(mCloudStorage != null) mCloudStorage.closeCloudStorage();
			if(mMsgStorage != null) mMsgStorage.closeMsgStorage();
			mCloudStorage = null;
			mMsgStorage = null;
			if(!unionid.isEmpty()) {
				mCloudStorage = new VEyesDeviceDatabase(mContext, unionid);
				mMsgStorage = new MsgVEyesDeviceDatabase(mContext, unionid);
			}
		}
		
		/**
		 * Clears every persisted field except phone. The save() that follows closes any storages
		 * opened for the old unionid.
		 */
		public void reset(){
		    appname = "";
		    password = "";
		    imageurl = "";
		    nickname = "";
		    unionid = "";
		    openid = "";
		    userid = "";
		    save();
        }

		/**
		 * commit() writes synchronously, before the storages are checked, so preferences and
		 * storages agree when this returns.
		 */
		public void save() {
			SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
			ed.putString(KEY_OPENID, openid);
			ed.putString(KEY_UNIONID, unionid);
			ed.putString(KEY_IMAGE_URL, imageurl);
			ed.putString(KEY_NICKNAME, nickname);
			ed.putString(KEY_USERID, userid);
			ed.putString(KEY_PASSWD_MD5, password);
			ed.putString(KEY_APPNAME, appname);
			// Only "EM:" users also get nickname copied to "email_account". reset() saves with
			// unionid "", which skips this branch, so that key keeps its last value.
			if(unionid.startsWith("EM:"))
				ed.putString("email_account", nickname);
			ed.commit();
			// reopen the storages when the user has changed
			if(mCloudStorage == null || !mCloudStorage.getUnionid().equals(unionid)) {
				if(mCloudStorage != null) mCloudStorage.closeCloudStorage();
				mCloudStorage = null;
				if(!unionid.isEmpty()) {
					mCloudStorage = new VEyesDeviceDatabase(mContext, unionid);
				}
			}
			if(mMsgStorage == null || !mMsgStorage.getUnionid().equals(unionid)) {
				if(mMsgStorage != null) mMsgStorage.closeMsgStorage();
				mMsgStorage = null;
				if(!unionid.isEmpty()) {
					mMsgStorage = new MsgVEyesDeviceDatabase(mContext, unionid);
				}
			}
		}
		
		@Override
		public String toString() {
			// Leaves out openid and password, and labels userid as "authorid".
			return "unionid=" + unionid + ",nickname=" + nickname + ",imageurl=" + imageurl + ",authorid=" + userid + ",appname" + appname;
		}
	}

	private static CloudConfig sInst;
	private final LoginUser mCurUser;
	private Context mContext;

	private CloudConfig(Context ctx) {
		mContext = ctx;
		mCurUser = new LoginUser(ctx);
		mCurUser.load();
	}

	/**
	 * Keeps the application context rather than the caller's, so a short-lived context such as an
	 * Activity is not held. A second call throws instead of replacing the user.
	 */
	public static void initialize(Context ctx) {
		if (sInst != null) {
			throw new RuntimeException("CloudConfig.initialize already called");
		}
		sInst = new CloudConfig(ctx.getApplicationContext());
	}

	public static CloudConfig inst() {
		if (sInst == null) {
			throw new RuntimeException("CloudConfig.initialize has not been called");
		}
		return sInst;
	}

	/**
	 * Substrings are tested in a fixed order and the first hit wins; a package name containing
	 * both "veyes" and "mieye" gives "VPaiHome". Any other package gives "".
	 */
	public static String getAppname(Context ctx) {
		String packageName = ctx.getPackageName();
		if(packageName.contains("veyes")) {
			return "VPaiHome";
		} else if(packageName.contains("mieye")) {
			return "mieye";
		} else if(packageName.contains("mysafelock")) {
			return "sxys";
		}
		return "";
	}

	public static LoginUser curUser() {
		return inst().mCurUser;
	}

	/**
	 * Returns null while the current unionid is empty, and getMsgStorage below behaves the same
	 * way.
	 */
	public static VEyesDeviceDatabase getCloudStorage() {
		return inst().mCurUser.mCloudStorage;
	}

	public static MsgVEyesDeviceDatabase getMsgStorage() {
		return inst().mCurUser.mMsgStorage;
	}

}
