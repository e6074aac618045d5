/*
 * Login screen that adds email and password sign-in to the same three third-party sign-ins as
 * LoginActivity. An email login validates the fields, writes the credentials into the shared
 * CloudConfig current user and starts the cloud connection. Replies arrive as CloudEvent objects
 * over EventBus and are handled on the main thread in EventOnCloudSocketEvent. isOnLoginProcess
 * blocks a second attempt while one is running, and isLoginErr keeps a later success reply from
 * closing the screen. Two links open RegisterEmailActivity for registration or password reset.
 */
package com.privaria;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.facebook.FacebookException;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudStorage;
import com.privaria.cloud.CloudUtil;
import com.privaria.fragment.TabMineFragment;
import com.privaria.utils.LogUtil;
import com.privaria.utils.Utils;
import com.privaria.utils.facebook.FacebookManager;
import com.privaria.utils.line.LINEManager;
import com.privaria.utils.weixin.WXLoginHepler;
import com.privaria.widget.dialogs.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginEmailActivity extends BaseActivity implements View.OnClickListener{
    final static private String TAG = "LoginEmailActivity";

    private View mBtnLoginWeixin;
    private View mBtnLoginFacebook;
    private View mBtnLoginLINE;
    private EditText mEdAddr;
    private EditText mEdPw;
    private ImageView mIvShowPw;
    private TextView mTvRegister, mTvForgetPw, mBtnLoginEmail;
    private WXLoginHepler mWXLoginHepler;
    /**
     * isOnLoginProcess is true from startConn until a reply clears it. isLoginErr is set by a
     * failure reply and reset at the start of each attempt. isShowPw tracks the password
     * visibility toggle.
     */
    private boolean isLoginErr = false, isOnLoginProcess = false, isShowPw = false;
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
            TabMineFragment.isfromLoginActivity = true;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_emali);

        mBtnLoginWeixin = findViewById(R.id.login_btn_weixin);
        mBtnLoginFacebook = findViewById(R.id.login_btn_facebook);
        mBtnLoginLINE = findViewById(R.id.login_btn_line);
        mBtnLoginLINE = findViewById(R.id.login_btn_line);
        mEdAddr = (EditText) findViewById(R.id.login_ed_email_address);
        // Prefills the last stored account from the default shared preferences, but only when the
        // stored value is non-empty and passes Utils.isEmail.
        String email = PreferenceManager.getDefaultSharedPreferences(this).getString("email_account", "");
        if(email.length()!=0 && Utils.isEmail(email))
            mEdAddr.setText(email);
        mEdPw = (EditText)findViewById(R.id.login_ed_email_password);
        mTvRegister = (TextView)findViewById(R.id.login_tv_register);
        mTvForgetPw = (TextView)findViewById(R.id.login_tv_forget_password);
        mIvShowPw = (ImageView)findViewById(R.id.login_iv_show_pw);
        mBtnLoginEmail = (TextView)findViewById(R.id.login_tv_login);

        mBtnLoginWeixin.setOnClickListener(this);
        mBtnLoginFacebook.setOnClickListener(this);
        mBtnLoginLINE.setOnClickListener(this);
        mIvShowPw.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
        mTvForgetPw.setOnClickListener(this);
        mBtnLoginEmail.setOnClickListener(this);

        loadingDialog = new LoadingDialog(this);
        // Touches outside do not dismiss it during a login; the event handler and onResume dismiss
        // it.
        loadingDialog.setCanceledOnTouchOutside(false);

        mWXLoginHepler = new WXLoginHepler(this, mWXLoginListener);

        // Registered here and unregistered in onDestroy, so cloud events reach this screen for its
        // whole lifetime.
        EventBus.getDefault().register(this);

        // Stops any connection already running; onClickLoginEmail starts a new one after saving
        // the entered credentials.
        if (CloudUtil.getInstance() != null){
            CloudUtil.getInstance().stopConn();
        }
    }

    /**
     * Handles every CloudEvent posted while registered. ret starts at -1 and is read from the
     * reply JSON when present, so a missing JSON or missing ret field counts as not 0. The dialog
     * is dismissed for any event type, and types other than the four checked below do nothing
     * else.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent cme) {
        int ret = -1;
        JSONObject jso = cme.getJso();
        if (jso != null) {
            Log.d(TAG, "rec jso:" + jso.toString());
            try {
                ret = jso.getInt("ret");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Wrong password and unknown email take the same path. Each shows an alert, resets the
        // current user, marks the attempt failed, allows a new attempt and stops the connection.
        if (cme.getType() == CloudEvent.LOGIN_EM_FAIL_TYPE_WRONG_PW) {
            AlertDialog alertDialog;
            alertDialog = new AlertDialog.Builder(LoginEmailActivity.this, AlertDialog.THEME_HOLO_DARK)
                    .setTitle(getString(R.string.app_name))

                    .setMessage(getString(R.string.password_input_wrong))
                    .setIcon(R.drawable.ic_launcher)

                    .setCancelable(false)

                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {


                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.show();
            CloudConfig.curUser().reset();

            isLoginErr = true;
            isOnLoginProcess = false;
            CloudUtil.getInstance().stopConn();
        } else if (cme.getType() == CloudEvent.LOGIN_EM_FAIL_TYPE_NOT_EXIST_EMAIL) {
            AlertDialog alertDialog;
            alertDialog = new AlertDialog.Builder(LoginEmailActivity.this, AlertDialog.THEME_HOLO_DARK)
                    .setTitle(getString(R.string.app_name))

                    .setMessage(getString(R.string.email_not_exist))

                    .setIcon(R.drawable.ic_launcher)

                    .setCancelable(false)

                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {


                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.show();
            CloudConfig.curUser().reset();

            isLoginErr = true;
            isOnLoginProcess = false;
            CloudUtil.getInstance().stopConn();
        } else if (cme.getType() == CloudEvent.LOGIN_TYPE) {
            // The screen closes only when ret is 0 and no failure arrived in this attempt. For
            // example, ret 0 after a wrong-password event leaves it open, and so does ret -1 from
            // a reply without JSON.
            isOnLoginProcess = false;
            if (ret == 0 && !isLoginErr) {
                finish();
            }
        } else if (cme.getType() == CloudEvent.SERVER_KEEP) {
            // SERVER_KEEP only allows a new attempt; it neither closes the screen nor shows an
            // error.
            isOnLoginProcess = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also clears a loading dialog left by the WXLoginHepler flow when the screen comes back
        // to the foreground.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Same routing as LoginActivity: only REQUEST_LINE_LOGIN goes to LINEManager, and every
        // other request code is handed to FacebookManager.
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
            case R.id.login_btn_weixin:
                onClickWeixin();
                break;
            case R.id.login_btn_facebook:
                onClickFacebook();
                break;
            case R.id.login_btn_line:
                onClickLINE();
                break;

            case R.id.login_iv_show_pw:
                onClickShowPw();
                break;
            case R.id.login_tv_register:
                // Registration and password reset share RegisterEmailActivity and differ only in
                // the action_type extra, 1 or 2.
                Intent in = new Intent(LoginEmailActivity.this, RegisterEmailActivity.class);
                in.putExtra("action_type", 1);
                startActivity(in);
                break;
            case R.id.login_tv_forget_password:
                in = new Intent(LoginEmailActivity.this, RegisterEmailActivity.class);
                in.putExtra("action_type", 2);
                startActivity(in);
                break;
            case R.id.login_tv_login:
                onClickLoginEmail();
                break;
        }
    }

    /**
     * Besides closing the screen, discards the current user fields, including any credentials
     * saved by an unfinished email login.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CloudConfig.curUser().reset();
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
        // Resets the shared current user, which onClickLoginEmail may have filled, before starting
        // the WXLoginHepler flow.
        CloudConfig.curUser().reset();
        Log.d(TAG, "WXLoginHelper.loginWX()");
        mWXLoginHepler.loginWX();
    }

    /**
     * Request code checked in onActivityResult; it is the same value as in LoginActivity.
     */
    private static final int REQUEST_LINE_LOGIN = 10002;
    private void onClickLINE(){
        Intent loginIntent = null;
        // Exceptions are printed and the screen stays open.
        try {
            loginIntent = LineLoginApi.getLoginIntent(this, "00000000000");
            this.startActivityForResult(loginIntent, REQUEST_LINE_LOGIN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order: empty email, empty password, email format, a password shorter than 6
     * characters, then an attempt already running. Each failed check shows a toast and returns.
     * For example, a valid address with password 12345 stops at the length check.
     */
    private void onClickLoginEmail(){
        String email = mEdAddr.getText().toString();
        String password = mEdPw.getText().toString();
        if(TextUtils.isEmpty(email)){
            GlobalApplication.getInstance().showToast(R.string.email_is_null);
            return;
        }
        if(TextUtils.isEmpty(password)){
            GlobalApplication.getInstance().showToast(R.string.pd_is_null);
            return;
        }
        if(!Utils.isEmail(email)){
            GlobalApplication.getInstance().showToast(R.string.email_is_wrong);
            return;
        }
        if(password.length()<6){
            GlobalApplication.getInstance().showToast(R.string.pd_is_less);
            return;
        }
        if (isOnLoginProcess) {
            GlobalApplication.getInstance().showToast(R.string.connecting_server);
            return;
        }

        CloudConfig.LoginUser lu = CloudConfig.curUser();
        lu.nickname = email;

        lu.appname = CloudConfig.getAppname(this);
        lu.unionid = "EM:" + email;
        String pwMD5 = CloudStorage.nativeGetStrMD5(password);
        Log.d(TAG, "em:"+email);
        lu.password = pwMD5;
        // Saved before the connection is started below.
        lu.save();
        if (loadingDialog != null) {
            loadingDialog.show();
        }

        // Marks an attempt as running and clears any earlier failure, so a LOGIN_TYPE reply with
        // ret 0 can close the screen.
        isOnLoginProcess = true;
        isLoginErr = false;
        CloudUtil.getInstance().startConn();
    }

    /**
     * Each tap flips isShowPw and switches both the eye icon and the transformation method between
     * plain and masked text.
     */
    private void onClickShowPw(){
        isShowPw = !isShowPw;
        if (isShowPw) {//明文显示
            mIvShowPw.setImageDrawable(getResources().getDrawable(R.drawable.show_password_icon));
            mEdPw.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //设置密码明文显示
            mEdPw.setSelection(mEdPw.getText().toString().length());//光标移动到文本的最后
        } else {//密文显示
            mIvShowPw.setImageDrawable(getResources().getDrawable(R.drawable.hide_password_icon));
            mEdPw.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mEdPw.setSelection(mEdPw.getText().toString().length());
        }
    }
}
