/*
 * Collects a new password twice, plus the current one when changing it, and sends it to one of
 * three server endpoints chosen by registerType from the launching Intent: 1 registers, 2 changes
 * the signed-in user's password, 3 resets it with a temporary code. initView reads the extras and
 * wires up the text watchers and show/hide toggles. Each watcher updates its field's toggle and
 * calls showUI, which enables the submit button only when every field the mode needs has text.
 * commitData validates the input, builds a map of MD5 digests and account data, and passes it to
 * UserAPI.registerUserInfo with mHadler. When the reply arrives, handleMessage reacts to its
 * status and, after a successful registration, login stores the user and opens MainActivity.
 */
package com.ed.happlyhome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.api.UserAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.entity.UserInfoEntity;
import com.ed.happlyhome.security.MD5;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.SharedPreferencesUtils;
import com.ed.happlyhome.utils.StringUtils;
import com.widgetlibrary.toast.T;

import java.util.HashMap;

public class SetPasswordActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.rl_original_pwd)
    RelativeLayout rlOriginalPwd;

    @BindView(R.id.btn_commit)
    Button btnCommit;
    @BindView(R.id.ed_old_pwd)
    EditText edOldPwd;
    @BindView(R.id.ed_new_pwd)
    EditText edNewPwd;
    @BindView(R.id.ed_commit_pwd)
    EditText edCommitPwd;
    @BindView(R.id.v_line)
    View vLine;
    @BindView(R.id.tb_old_pwd)
    ToggleButton tbOldPwd;
    @BindView(R.id.tb_new_pwd)
    ToggleButton tbNewPwd;
    @BindView(R.id.tb_commit_pwd)
    ToggleButton tbCommitPwd;


    /**
     * Temporary verification code from the "tempCode" extra; it is sent as "tempCode" for both
     * registration and reset.
     */
    private String checkCode = null;
    //点击注册时输入的账号
    private String checkType = null;
    private String userName = null;
    //1:注册 2:修改密码 3:重置密码
    private int registerType = 1;
    private int flag = 1;

    private String code = null;

    /**
     * Plain new password saved by commitData so that login can digest it after the asynchronous
     * reply; the local pwd inside commitData hides this field, which is why it is assigned through
     * this.pwd.
     */
    private String pwd = null;
    /**
     * Comes from the "areaCode" extra and is sent only with a registration.
     */
    private String areaCode;

    /**
     * Receives the result of UserAPI.registerUserInfo: msg.what is a status code checked against
     * HttpRequestCode.REQUEST_SUCCESS, and for a registration msg.obj holds the server reply as a
     * String. It is built without a Looper argument, so it is tied to the thread that creates the
     * activity and handleMessage runs there.
     */
    private Handler mHadler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int status = msg.what;
            if (HttpRequestCode.REQUEST_SUCCESS == status) {
                // Reset: shows a success toast and closes through GlobalApplication.closeActivity;
                // the return skips the shared closeActivity call at the end of this branch.
                if (3 == registerType) {
                    T.show(SetPasswordActivity.this, getString(R.string.password_reset_success), 10);
                    GlobalApplication.getInstance().closeActivity();
                    return;
                } else {
                    if (1 == registerType) {
                        T.showShort(SetPasswordActivity.this, getString(R.string.register_success));
                        //      注册成功  直接登录
                        String result = (String) msg.obj;
                        // login depends on the plain password that commitData stored in the pwd
                        // field before sending.
                        login(result);
                    }

                    // Password change: the saved credentials no longer match, so the in-memory
                    // user and the persisted "user" object are cleared and LoginActivity is
                    // started; mainActivity is also finished when GlobalApplication holds one.
                    if (2 == registerType) {
                        T.show(SetPasswordActivity.this, getString(R.string.again_login), 10);
                        //清空用户信息
                        GlobalApplication.getInstance().user = null;
                        SharedPreferencesUtils.saveObject(SetPasswordActivity.this, "user", null);
                        Intent intent = new Intent(SetPasswordActivity.this, LoginActivity.class);
                        startActivity(intent);
                        GlobalApplication.getInstance().closeActivity();
                        if (GlobalApplication.getInstance().mainActivity != null) {
                            GlobalApplication.getInstance().mainActivity.finish();
                        }
                    }
                }
                // Reached after a registration, after a password change, and when registerType
                // matches none of the three modes, for example 0.
                GlobalApplication.getInstance().closeActivity();
            } else {
                // Any other status is turned into a message by ErrorCodeUtils and shown in a
                // toast; the screen stays open for another try.
                String errorInfo = ErrorCodeUtils.getErrorCode(SetPasswordActivity.this, status);
                T.show(SetPasswordActivity.this, errorInfo, 10);
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected void initView() {
        tvTitle.setText(getString(R.string.set_pwd));
        ivBack.setOnClickListener(this);
        btnCommit.setOnClickListener(this);

        // Without extras, registerType keeps its default of 1 (registration) and the visibility of
        // the original-password row stays as the layout sets it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            checkCode = bundle.getString("tempCode");
            checkType = bundle.getString("checkType");
            // getInt returns 0 when the key is missing, which matches none of the three modes;
            // commitData then falls through to the registration branch.
            registerType = bundle.getInt("registerType");
            code = bundle.getString("code");
            flag = bundle.getInt("flag");
            areaCode = bundle.getString("areaCode");
            // Only a password change asks for the current password, so the row and its divider
            // line are shown in that mode alone.
            if (2 == registerType) {
                rlOriginalPwd.setVisibility(View.VISIBLE);
                vLine.setVisibility(View.VISIBLE);
            } else {
                rlOriginalPwd.setVisibility(View.GONE);
                vLine.setVisibility(View.GONE);
            }
            flag = bundle.getInt("flag");
        }
        edOldPwd.addTextChangedListener(oldPwdWatcher);
        edNewPwd.addTextChangedListener(newPwdWatcher);
        edCommitPwd.addTextChangedListener(commitPwdWatcher);
        tbOldPwd.setOnCheckedChangeListener(oldPwdToggleListener);
        tbNewPwd.setOnCheckedChangeListener(newPwdToggleListener);
        tbCommitPwd.setOnCheckedChangeListener(commitPwdToggleListener);
        // Registers this activity with GlobalApplication, whose closeActivity is then called after
        // a successful submit.
        GlobalApplication.getInstance().setActivity(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_commit:
                //提交密码
                commitData();
                break;
            case R.id.rl_set_pwd:
                View v = getWindow().peekDecorView();
                // peekDecorView returns null before the window content exists; both null checks
                // prevent asking the input method manager to hide the keyboard without a window
                // token.
                if (null != v && null != v.getWindowToken()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                break;
        }

    }

    /**
     * Checks the fields in order and stops with a toast at the first failure, then chooses the
     * endpoint and request map by registerType and sends them. The new password needs at least 4
     * characters: "abc" is rejected, while "abcd" passes if the confirmation is exactly the same.
     */
    private void commitData() {
        String pwd = edNewPwd.getText().toString();
        String password = edCommitPwd.getText().toString();
        if (TextUtils.isEmpty(pwd) || 4 > pwd.length()) {
            T.show(SetPasswordActivity.this, getString(R.string.input_correct_password), 10);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            T.show(SetPasswordActivity.this, getString(R.string.input_confirmation_password), 10);
            return;
        }
        // The comparison is exact and case-sensitive, so "Abcd" against "abcd" is reported as
        // inconsistent.
        if (!password.equals(pwd)) {
            T.show(SetPasswordActivity.this, getString(R.string.password_inconsistencies), 10);
            return;
        }
        // The registration endpoint is the default; the change and reset branches replace it.
        String accountUrl = GlobalConfig.getServiceUrl("regAccount");
        HashMap<String, Object> userMap = new HashMap<String, Object>();
        String oldPwd = "";
        // The current password is checked only here, after the new ones, because its field is
        // shown only in this mode.
        if (2 == registerType) {
            oldPwd = edOldPwd.getText().toString();
            if (TextUtils.isEmpty(oldPwd)) {
                T.show(SetPasswordActivity.this, getString(R.string.input_original_pwd), 10);
                return;
            }
            //   账号修改密码调用
            accountUrl = GlobalConfig.getServiceUrl("updatePwd");
            // Needs a signed-in user in GlobalApplication; the uid is sent as a string, and both
            // the old and the new password are sent as MD5 digests.
            userMap.put("uid", GlobalApplication.getInstance().user.getUid() + "");
            userMap.put("password", MD5.getMD5(oldPwd));
            userMap.put("newPassword", MD5.getMD5(pwd));
        } else if (3 == registerType) {
            // A reset identifies the user by the account and the temporary code rather than by the
            // old password.
            accountUrl = GlobalConfig.getServiceUrl("v3repasPassword");
            //       重置密码
            userMap.put("account", checkType);
            userMap.put("password", MD5.getMD5(pwd));
            userMap.put("tempCode", checkCode);
        } else {
            userMap.put("account", checkType);
            userMap.put("password", MD5.getMD5(pwd));
            userMap.put("areaCode", areaCode);
            // The account type comes from the account text: anything StringUtils.isEmail rejects,
            // such as a phone number, is sent as MOBILE.
            if (!StringUtils.isEmail(checkType)) {
                userMap.put("type", "MOBILE");
            } else {
                userMap.put("type", "EMAIL");
            }
            userMap.put("tempCode", checkCode);
            userMap.put("platform", "2");
        }
        this.pwd = pwd;
        // All modes use the same API call and differ only in URL and map; the outcome arrives
        // later in mHadler.
        UserAPI.registerUserInfo(SetPasswordActivity.this, mHadler, accountUrl, userMap);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Sets the submit button's state before any text watcher has fired.
        showUI();
    }

    /**
     * Enables the submit button and switches its background only when every field the mode needs
     * has text: three fields for a change, two otherwise. Length and match checks are left to
     * commitData, so "a" and "b" still enable the button.
     */
    private void showUI() {
        String originPwd = edOldPwd.getText().toString();
        String pwd = edNewPwd.getText().toString();
        String password = edCommitPwd.getText().toString();
        boolean isShow = false;
        if (2 == registerType) {
            if ((!TextUtils.isEmpty(originPwd)) && (!TextUtils.isEmpty(pwd)) && (!TextUtils.isEmpty(password))) {
                isShow = true;
            } else {
                isShow = false;
            }
        } else {
            if ((!TextUtils.isEmpty(pwd)) && (!TextUtils.isEmpty(password))) {
                isShow = true;
            } else {
                isShow = false;
            }
        }
        if (isShow) {
            btnCommit.setBackground(getResources().getDrawable(R.drawable.selector_button_frame));
            btnCommit.setEnabled(true);
        } else {
            btnCommit.setBackground(getResources().getDrawable(R.drawable.login_bg_disabled));
            btnCommit.setEnabled(false);
        }
    }

    /**
     * After each edit, shows the old-password toggle only while the field has text, then
     * recomputes the button state; the other two watchers follow the same pattern for their own
     * fields.
     */
    private TextWatcher oldPwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // afterTextChanged already runs on the main thread, so runOnUiThread runs the runnable
            // at once instead of posting it.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!TextUtils.isEmpty(edOldPwd.getText().toString())) {
                        tbOldPwd.setVisibility(View.VISIBLE);
                    } else {
                        tbOldPwd.setVisibility(View.GONE);
                    }
                    showUI();
                }
            });
        }
    };

    private TextWatcher newPwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!TextUtils.isEmpty(edNewPwd.getText().toString())) {
                        tbNewPwd.setVisibility(View.VISIBLE);
                    } else {
                        tbNewPwd.setVisibility(View.GONE);
                    }
                    showUI();
                }
            });
        }
    };


    private TextWatcher commitPwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!TextUtils.isEmpty(edCommitPwd.getText().toString())) {
                        tbCommitPwd.setVisibility(View.VISIBLE);
                    } else {
                        tbCommitPwd.setVisibility(View.GONE);
                    }
                    showUI();
                }
            });
        }
    };

    /**
     * 密码显示隐藏事件
     */
    ToggleButton.OnCheckedChangeListener oldPwdToggleListener = new CompoundButton.OnCheckedChangeListener() {
        // Checked shows the text in plain form and unchecked masks it again; the two listeners
        // below apply the same rule to the new and confirmation fields.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                edOldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                edOldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    };
    ToggleButton.OnCheckedChangeListener newPwdToggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                edNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                edNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    };
    ToggleButton.OnCheckedChangeListener commitPwdToggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                edCommitPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                edCommitPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    };

    /**
     * Turns the registration reply into a signed-in session: parses it as UserInfoEntity, stores
     * the user in GlobalApplication and in shared preferences under "account", "pwd" and "user",
     * then opens MainActivity and finishes this screen. An empty reply does nothing, and a null
     * result or a parse exception shows the server-busy message.
     */
    private void login(String loginResult) {
        if (!TextUtils.isEmpty(loginResult)) {
            try {
                UserInfoEntity user = JSON.parseObject(loginResult, UserInfoEntity.class);
                if (user != null) {
                    // Only the password's digest is kept, as a sign-in keeps it (UserAPI.userLogic).
                    user.setPwd(MD5.getMD5(pwd));
                    GlobalApplication.getInstance().user = user;
                    // The saved account is the one the user entered, checkType, not a value taken
                    // from the reply.
                    SharedPreferencesUtils.setParam(SetPasswordActivity.this, "account", checkType);
                    SharedPreferencesUtils.setParam(SetPasswordActivity.this, "pwd", user.getPwd());
                    SharedPreferencesUtils.saveObject(SetPasswordActivity.this, "user", user);
                    Intent intent = new Intent(SetPasswordActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    T.showLong(SetPasswordActivity.this, getString(R.string.server_busy));
                }
            } catch (Exception e) {
                e.printStackTrace();
                T.showLong(SetPasswordActivity.this, getString(R.string.server_busy));
            }

        }
    }

}
