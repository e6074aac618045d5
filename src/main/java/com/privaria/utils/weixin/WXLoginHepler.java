/*
 * Logs in with WeChat in two HTTP steps and saves the resulting profile to the current cloud user
 * record. loginWX records this helper in the static slot read by currentWXLoginHepler and asks
 * WXManager to start the login. requestGetToken clears that slot, shows a progress dialog and
 * exchanges the authorization code for a token, openid and unionid. requestGetUserInfo then
 * fetches the profile with that token and saves it. Every failure dismisses the dialog, shows a
 * toast and reports error code -1 to the listener, if one was given.
 */
package com.privaria.utils.weixin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.privaria.cloud.CloudConfig;
import com.privaria.utils.HttpRequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WXLoginHepler
{
	private final static String TAG = "VEyes_WXLogin";
	
	/**
	 * Set by loginWX and cleared by requestGetToken, so it returns this helper only between those
	 * two calls.
	 */
	private static WXLoginHepler mCurrentWXLoginHepler;
	
	private Context mContext;
	private WXLoginListener mWXLoginListener;
	/**
	 * Shown by requestGetToken and dismissed on every success and failure path of both HTTP
	 * callbacks.
	 */
	private ProgressDialog mProgressDialog;
	
	public WXLoginHepler(Context context, WXLoginListener listener)
	{
		mContext = context;
		mWXLoginListener = listener;
		
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(context.getString(R.string.msg_cloud_get_accountinfo));
		
		new Handler();
	}
	
	public static WXLoginHepler currentWXLoginHepler()
	{
		return mCurrentWXLoginHepler;
	}
	
	public class WechatUserInfo
	{
		public String openid;
		public String unionid;
		public String nickname;
		public String headimgurl;
		
		@Override
		public String toString()
		{
			return "openid:"+openid+", unionid:"+unionid+", nickname:"+nickname+", headimgurl:"+headimgurl;
		}
	}
	
	/**
	 * Second step: fetches the profile with the token. The unionid argument is read only by the
	 * fallback in the catch block.
	 */
	private void requestGetUserInfo(String token, final String openid, String unionid)
	{
		String url = "https://api.weixin.qq.com/sns/userinfo?access_token="+token+"&openid="+openid;
        Log.i(TAG, "requestGetUserInfo openid = "+openid);
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener()
		{
        	@Override
			public void onHttpResponse(String result)
			{
				Log.i(TAG, "requestGetUserInfo result = "+result);
				if( result == null )
				{
					Log.i(TAG, "request userinfo, but response is null");
					showGetUserInfoError();
					if (mWXLoginListener != null)
					{
						mWXLoginListener.onWXLoginError(-1);
					}
					return;
				}
				
				try
				{
					String openid;
					String unionid;
					String nickname;
					String imageurl;
					
					JSONObject json = new JSONObject(result);
					// WeChat signals a failed call with an errcode field in an otherwise normal
					// JSON body.
					if (json.has("errcode"))
					{
						Log.i(TAG, "request userinfo, but response is error");
						showGetUserInfoError();
						if (mWXLoginListener != null)
						{
							mWXLoginListener.onWXLoginError(-1);
						}
						return;
					}
					openid = json.optString("openid", "");
					Log.d(TAG, "openid: "+openid);
					// Missing fields become empty strings, so a body without unionid stores the id
					// as just WX:.
					unionid = json.optString("unionid", "");
					nickname = json.optString("nickname", "");
					imageurl = json.optString("headimgurl", "");

					// There is no reset here, unlike the Facebook and LINE paths, so fields not
					// assigned below keep their earlier values.
					CloudConfig.LoginUser user = CloudConfig.curUser();
					user.openid = openid;
					user.appname = CloudConfig.getAppname(mContext);
					user.nickname = nickname;
					user.unionid = "WX:" + unionid;
					user.imageurl = imageurl;
					user.save();

					if (mWXLoginListener != null)
					{
						mWXLoginListener.onWXLoginSuccess();
					}
					mProgressDialog.dismiss();
				}
				catch (JSONException e)
				{
					Log.i(TAG, "JSONException:"+e);
					mProgressDialog.dismiss();
					if (e.getMessage() != null && e.getMessage().contains("Unterminated string"))		// e.getMessage()会包含"Unterminated string character"
					{
						// Fall back to the ids from the token response with a blank nickname
						CloudConfig.LoginUser user = CloudConfig.curUser();
						// These are the method's parameters, because the try-block locals with the
						// same names are out of scope here.
						user.openid = openid;
						user.nickname = "    ";
						user.unionid = "WX:" + unionid;
						user.appname = CloudConfig.getAppname(mContext);
						// Null here, whereas the normal path stores an empty string when
						// headimgurl is missing.
						user.imageurl = null;
						user.save();
						if (mWXLoginListener != null)
						{
							mWXLoginListener.onWXLoginSuccess();
						}
					}
					else
					{
						showGetUserInfoError();
						if (mWXLoginListener != null)
						{
							mWXLoginListener.onWXLoginError(-1);
						}
					}
				}
			}
		});
	}
	
	private void showGetUserInfoError()
	{
		mProgressDialog.dismiss();
		GlobalApplication.showToast(R.string.msg_cloud_get_account_fail);
	}
	
	public void loginWX()
	{
		// Recorded so currentWXLoginHepler returns this helper until requestGetToken runs.
		mCurrentWXLoginHepler = this;
		WXManager.getInstance().requestLogin();
	}
	
	public void requestGetToken(String code)
	{
		// Cleared before the request, so currentWXLoginHepler returns null from here on.
		mCurrentWXLoginHepler = null;
		mProgressDialog.show();
		
		// First step: exchanges the authorization code for an access token.
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="+WXConfig.APP_ID+"&secret="+WXConfig.APP_SECRET+"&code="+code+"&grant_type=authorization_code";
		Log.i(TAG, "requesting access token");
		HttpRequestManager.instance().requestHttp( url, new HttpRequestManager.OnHttpResponseListener()
		{
			@Override
			public void onHttpResponse(String result)
			{
				Log.i(TAG, "result received = "+(result != null));
				
				if( result == null )
				{
					Log.i(TAG, "request access token, but response is null");
					showGetUserInfoError();
					if (mWXLoginListener != null)
					{
						mWXLoginListener.onWXLoginError(-1);
					}
					return;
				}
				
				try
				{
					JSONObject json = new JSONObject(result);
					// getString throws on a missing key, so a reply lacking access_token, openid
					// or unionid ends in the catch branch below.
					String token = json.getString("access_token");
					String openid = json.getString("openid");
					String unionid = json.getString("unionid");
					
					Log.i(TAG, "token received");
					Log.i(TAG, "openid = "+openid);
					Log.i(TAG, "unionid = "+unionid);
					
					// The progress dialog stays up across this second request and is dismissed in
					// its callback.
					requestGetUserInfo(token, openid, unionid);
				}
				catch (JSONException e)
				{
					Log.i(TAG, "JSONException:"+e);
					showGetUserInfoError();
					if (mWXLoginListener != null)
					{
						mWXLoginListener.onWXLoginError(-1);
					}
				}
			}
		});
	}
	
	
	public static interface WXLoginListener
	{
		void onWXLoginSuccess();
		
		void onWXLoginError(int errorCode);
	}
}
