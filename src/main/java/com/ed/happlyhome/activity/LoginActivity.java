/*
 * Login screen: it positions the logo, the account and password rows and the login button using
 * margins taken from the screen height and from ScreenUtils.dip2px values, pre-fills both fields
 * from saved preferences, and requests three runtime permissions. Typing in either field runs
 * showUI through textWatcher, which enables the login button only while both fields are non-empty.
 * Pressing the button runs login(). login() checks that both values are at least four characters
 * long, strips spaces from the account and passes both to UserAPI.userLogic. onStart also calls
 * login() whenever a saved "user" object can be read. The register and forgot-password links both
 * open RegisterActivity, each with a different "type" value.
 */
package com.ed.happlyhome.activity;

import android.Manifest;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.api.UserAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.entity.UserInfoEntity;
import com.ed.happlyhome.utils.PermissionUtils;
import com.ed.happlyhome.utils.ScreenUtils;
import com.ed.happlyhome.utils.SharedPreferencesUtils;
import com.widgetlibrary.toast.T;

public class LoginActivity extends BaseActivity {
    @BindView(R.id.rl_account)
    RelativeLayout rlAccount;
    @BindView(R.id.rl_pwd)
    RelativeLayout rlPwd;
    @BindView(R.id.rl_other)
    RelativeLayout rlOther;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.tv_forgot_pwd)
    TextView tvForgotPwd;
    @BindView(R.id.rl_login)
    RelativeLayout rlLogin;
    @BindView(R.id.ed_pwd)
    EditText edPwd;
    @BindView(R.id.ed_account)
    EditText edAccount;
    @BindView(R.id.v_line_1)
    View vLine1;
    @BindView(R.id.v_line_2)
    View vLine2;
    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    @BindView(R.id.tb_hidde_pwd)
    ToggleButton tbHiddePwd;
    /**
     * Set by login() from the two fields: the account is kept with its spaces removed and the
     * password as typed.
     */
    private String account = null;//用户账户
    private String pwd = null;//用户密码
    /**
     * A new Bundle is created on each register or forgot-password click, so extras from an earlier
     * click never carry over.
     */
    private Bundle bundle;//传输的数据
    /**
     * The whole array is passed to PermissionUtils.setPermission at the end of initView.
     */
    private String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};//动态加载的权限

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        //计算边距和屏幕高度
        int destWidth = ScreenUtils.dip2px(this, 45);
        int widthPadding = ScreenUtils.dip2px(this, 40);
        int space = ScreenUtils.dip2px(this, 10);
        // The height is kept as a double so the 0.18 and 0.4 fractions below are applied before
        // truncating to int; on a 2000 px tall screen the logo gets a 360 px top margin and the
        // account row an 800 px one.
        double height = ScreenUtils.getScreenHeight(this);
        //修改公司logo的位置
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivLogo.getLayoutParams();
        layoutParams.topMargin = (int) (height * 0.18);
        ivLogo.setLayoutParams(layoutParams);
        //设置输入账户的位置
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rlAccount.getLayoutParams();
        layoutParams1.setMargins(widthPadding, (int) (height * 0.4), widthPadding, 0);
        rlAccount.setLayoutParams(layoutParams1);
        //设置分隔线的位置
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) vLine1.getLayoutParams();
        layoutParams2.setMargins(widthPadding, 0, widthPadding, 0);
        vLine1.setLayoutParams(layoutParams2);

        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) rlPwd.getLayoutParams();
        // Adds a rule that anchors the password row under the account row, on top of whatever the
        // layout file already sets, before the horizontal margins are applied.
        layoutParams3.addRule(RelativeLayout.BELOW, R.id.rl_account);
        layoutParams3.setMargins(widthPadding, 0, widthPadding, 0);
        rlPwd.setLayoutParams(layoutParams3);

        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) vLine2.getLayoutParams();
        layoutParams4.setMargins(widthPadding, 0, widthPadding, 0);
        vLine2.setLayoutParams(layoutParams4);

        RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) btnLogin.getLayoutParams();
        // The gap above the button is 1.2 times destWidth; for example, a destWidth of 135 px
        // gives (int) 162.0 = 162 px.
        layoutParams5.setMargins(widthPadding, (int) (destWidth * 1.2), widthPadding, 0);
        btnLogin.setLayoutParams(layoutParams5);

        RelativeLayout.LayoutParams layoutParams6 = (RelativeLayout.LayoutParams) rlOther.getLayoutParams();
        layoutParams6.setMargins(widthPadding, space, widthPadding, 0);
        rlOther.setLayoutParams(layoutParams6);

        // onClick in this activity handles all four clicks. The one text watcher is shared by both
        // fields, so a change to either one re-checks the button state.
        btnLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvForgotPwd.setOnClickListener(this);
        rlLogin.setOnClickListener(this);
        edAccount.addTextChangedListener(textWatcher);
        edPwd.addTextChangedListener(textWatcher);
        tbHiddePwd.setOnCheckedChangeListener(pwdVisibilityListener);

        // "0" is the default returned when nothing was saved, and it is treated like an empty
        // value, so a stored account or password of exactly "0" is never restored. Setting text
        // here fires textWatcher and therefore showUI.
        String strAccount = (String) SharedPreferencesUtils.getParam(LoginActivity.this, "account", "0");//用户账户
        String strPwd = (String) SharedPreferencesUtils.getParam(LoginActivity.this, "pwd", "0");//用户密码
        if (!TextUtils.isEmpty(strAccount) && !"0".equals(strAccount)) {
            edAccount.setText(strAccount);
        }
        if (!TextUtils.isEmpty(strPwd) && !"0".equals(strPwd)) {
            edPwd.setText(strPwd);
        }
        PermissionUtils.setPermission(this, permission);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_register:
                //注册账户
                bundle = new Bundle();
                bundle.putInt("type", 1);
                pageSwitch(RegisterActivity.class, bundle, false);
                break;
            case R.id.tv_forgot_pwd:
                //忘记密码
                bundle = new Bundle();
                bundle.putInt("type", 3);
                pageSwitch(RegisterActivity.class, bundle, false);
                break;
            case R.id.rl_login:
                //隐藏键盘
                View view = getWindow().peekDecorView();
                if (null != view) {
                    if (null != view.getWindowToken()) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 登录后台服务器
     */
    private void login() {
        account = edAccount.getText().toString();
        pwd = edPwd.getText().toString();
        // Length is checked before spaces are removed, so "ab  c" (5 chars) passes and is sent as
        // "abc"; any value under 4 chars shows a toast and stops here.
        if (TextUtils.isEmpty(account) || 4 > account.length()) {
            //提示用户输入正确的用户名
            T.show(this, getString(R.string.input_correct_username), 10);
            return;
        }
        if (TextUtils.isEmpty(pwd) || 4 > pwd.length()) {
            //提示用户输入正确的密码
            T.show(this, getString(R.string.input_correct_password), 10);
            return;
        }
        // replace removes every space, not only leading or trailing ones; the password is sent
        // unchanged.
        account = account.replace(" ", "");
        UserAPI.userLogic(this, account, pwd);
    }

    /**
     * 显示页面
     */
    private void showUI() {
        String strAccount = edAccount.getText().toString();
        String strPwd = edPwd.getText().toString();
        // Only emptiness is checked here, so a 1 to 3 character entry still enables the button,
        // and the length rule is left to login().
        if (TextUtils.isEmpty(strAccount) || TextUtils.isEmpty(strPwd)) {
            btnLogin.setBackground(getResources().getDrawable(R.drawable.login_bg_disabled));
            btnLogin.setEnabled(false);
        } else {
            btnLogin.setBackground(getResources().getDrawable(R.drawable.selector_button_frame));
            btnLogin.setEnabled(true);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // afterTextChanged is already called on the UI thread, so runOnUiThread runs showUI at
            // once instead of queueing it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUI();
                }
            });
        }
    };

    CompoundButton.OnCheckedChangeListener pwdVisibilityListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked shows the password as plain text; unchecked masks it again.
            if (isChecked) {
                //密码可见
                edPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                //密码不可见
                edPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalApplication.getInstance().closeActivity();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reading the stored "user" object may throw; the exception is only printed, and showUI
        // still runs afterwards so the button state matches the text in the fields.
        try {
            UserInfoEntity userInfoEntity = (UserInfoEntity) SharedPreferencesUtils.readObject(this, "user");
            if (null != userInfoEntity) {
                // Any saved user object triggers login() with whatever the fields hold at this
                // moment, including its toasts if a value is too short.
                login();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showUI();
    }
}
