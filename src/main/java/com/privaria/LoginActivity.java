/*
 * Login screen offering three third-party sign-ins through buttons. The WXLoginHepler flow reports
 * back through mWXLoginListener, and the Facebook flow through a listener passed to
 * FacebookManager. The LINE flow returns an activity result that onActivityResult hands to
 * LINEManager, while results for any other request code go to FacebookManager. On success each
 * flow finishes the screen and sets the static TabMineFragment.isfromLoginActivity flag.
 */
package com.privaria;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.ed.happlyhome.R;
import com.facebook.FacebookException;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.privaria.cloud.CloudConfig;
import com.privaria.fragment.TabMineFragment;
import com.privaria.utils.LogUtil;
import com.privaria.utils.facebook.FacebookManager;
import com.privaria.utils.line.LINEManager;
import com.privaria.utils.weixin.WXLoginHepler;
import com.privaria.widget.dialogs.LoadingDialog;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    final static private String TAG = "VEyes_LoginActivity";

    private View mBtnLoginWeixin;
    private View mBtnLoginFacebook;
    private View mBtnLoginLINE;
    private WXLoginHepler mWXLoginHepler;

    /**
     * Shown when the WXLoginHepler flow starts and dismissed in onResume when this screen returns
     * to the foreground.
     */
    LoadingDialog loadingDialog;

    private WXLoginHepler.WXLoginListener mWXLoginListener = new WXLoginHepler.WXLoginListener() {
        @Override
        public void onWXLoginError(int errno) {
            Log.d(TAG, "onWXLoginError errno: " + errno);
        }

        @Override
        public void onWXLoginSuccess() {
            Log.d(TAG, "onWXLoginSuccess");
            finish();
            // Setting the flag after finish() still works, because finish only schedules the close
            // and this method keeps running.
            TabMineFragment.isfromLoginActivity = true;
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_v);

        mBtnLoginWeixin = findViewById(R.id.btn_login_weixin);
        mBtnLoginFacebook = findViewById(R.id.btn_login_facebook);
        mBtnLoginLINE = findViewById(R.id.btn_login_line);

        mBtnLoginWeixin.setOnClickListener(this);
        mBtnLoginFacebook.setOnClickListener(this);
        mBtnLoginLINE.setOnClickListener(this);

        loadingDialog = new LoadingDialog(this);

        // Created once with the listener above; onClickWeixin reuses it for every attempt.
        mWXLoginHepler = new WXLoginHepler(this, mWXLoginListener);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Dismissed on every resume, so a dialog left showing by onClickWeixin does not stay up
        // once the screen is back in front.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_LINE_LOGIN goes to LINEManager. Every other request code is passed to
        // FacebookManager, with data handed on unchecked.
        switch (requestCode){
            case REQUEST_LINE_LOGIN://line
                LINEManager.getInstance(this).setUserInfo(data, new LINEManager.LINEListerner() {
                    @Override
                    public void onSuccess() {
                        finish();
                        TabMineFragment.isfromLoginActivity = true;
                    }

                    @Override
                    public void onError() {

                    }
                });
                break;
            default://facebook
                FacebookManager.getInstance(this).handleActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_login_weixin:
                onClickWeixin();
                break;
            case R.id.btn_login_facebook:
                onClickFacebook();
                break;
            case R.id.btn_login_line:
                onClickLINE();
                break;
        }
    }

    private void onClickFacebook(){
        LogUtil.d("onClickFacebook");
        FacebookManager.getInstance(this).login(new FacebookManager.FacebookLoginListener() {
            @Override
            public void onSuccess() {
                finish();
                TabMineFragment.isfromLoginActivity = true;
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "FacebookCallback onError:" + (error == null ? null : error.getMessage()));
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void onClickWeixin(){
        LogUtil.d("onClickWeixin");
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // Resets the shared current-user object before a new sign-in begins. The dialog shown just
        // above is dismissed only in onResume.
        CloudConfig.curUser().reset();
        Log.d(TAG, "WXLoginHelper.loginWX()");
        mWXLoginHepler.loginWX();
    }

    /**
     * Request code matched in onActivityResult; any other code is treated as a Facebook result.
     */
    private static final int REQUEST_LINE_LOGIN = 10002;
    private void onClickLINE(){
        Intent loginIntent = null;
        // Any exception from building or starting the login intent is printed, and the screen
        // stays open.
        try {
            loginIntent = LineLoginApi.getLoginIntent(this, "00000000000");
            this.startActivityForResult(loginIntent, REQUEST_LINE_LOGIN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
