/*
 * initialize() must run before getInstance() returns anything but null; later initialize calls
 * keep the first instance.
 */
package com.privaria.utils.weixin;

import android.content.Context;
import android.util.Log;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Holds the WeChat API registered with WXConfig.APP_ID and starts a WeChat sign-in; the answer
 * arrives in WXEntryActivity.
 */
public class WXManager {
    private static final String TAG = "VEyes_WXManager";
    private static WXManager sInstance;
    private final IWXAPI mApi;

    private WXManager(Context context) {
        mApi = WXAPIFactory.createWXAPI(context, WXConfig.APP_ID, true);
        mApi.registerApp(WXConfig.APP_ID);
    }

    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            // The application context is kept where available so the long-lived singleton does not
            // hold on to an activity.
            sInstance = new WXManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    public static WXManager getInstance() {
        return sInstance;
    }

    public void requestLogin() {
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the user-info scope; the state string travels with the request.
        req.scope = "snsapi_userinfo";
        req.state = "privaria_login";
        // When sendReq reports failure, the user gets a warning log and a failure toast here.
        if (!mApi.sendReq(req)) {
            Log.w(TAG, "WeChat sign-in request not sent");
            GlobalApplication.showToast(R.string.msg_cloud_get_account_fail);
        }
    }
}
