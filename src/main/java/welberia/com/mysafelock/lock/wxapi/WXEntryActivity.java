/*
 * Receives results the WeChat SDK sends back to the app. onCreate registers with the SDK and
 * passes the launching intent to handleIntent with this activity as handler, so onReq or onResp
 * runs here. A successful response is treated as a login reply, and its code goes to the current
 * WXLoginHepler to request a token. Failures show an account-failure toast, and the activity
 * finishes after any response.
 */
package welberia.com.mysafelock.lock.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.privaria.utils.weixin.WXLoginHepler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "VEyes_WXEntryActivity";
    private IWXAPI mApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxentry_activity);
        registerApp2WeChat();
    }

    private void registerApp2WeChat() {
        mApi = WXAPIFactory.createWXAPI(this, null, true);
        mApi.registerApp("xxxxxxxxxxxxxxxxxxxx");
        // Passing this activity as the handler is what routes the result into onResp below.
        mApi.handleIntent(this.getIntent(), this);
    }
// 实现微信相关的回调。例如：
    @Override
    public void onReq(BaseReq req) {
        Log.i(TAG, "onReq:arg0 = " + req);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "onResp:arg0 = " + resp);
        Log.i(TAG, "onResp:errCode = " + resp.errCode+"...errStr:"+resp.errStr+"...transaction:"+resp.transaction+"...openId:"+resp.openId);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                try {
                    // The cast assumes a login response; any other successful response type throws
                    // ClassCastException, which is only logged before the activity finishes.
                    String code = ((SendAuth.Resp) resp).code;
                    Log.i(TAG, "code = " + code);
                    // With no current helper there is no login flow to hand the code to, so the
                    // user sees the failure toast instead.
                    if(WXLoginHepler.currentWXLoginHepler()!=null){
                        WXLoginHepler.currentWXLoginHepler().requestGetToken(code);
                    } else {
                        showGetUserInfoError();
                    }
                } catch (ClassCastException e){
                    Log.i(TAG, "ClassCastException" + e);
                }
                break;
            // A user cancel shows no message and goes straight on to finish.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;
            default:
                showGetUserInfoError();
        }
        // Reached for every response code, so the activity closes once the result is handled.
        finish();
    }
    private void showGetUserInfoError(){
        GlobalApplication.getInstance().showToast(R.string.msg_cloud_get_account_fail);
    }
}
