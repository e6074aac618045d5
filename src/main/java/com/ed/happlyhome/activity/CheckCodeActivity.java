/*
 * Shows the verification-code step of registration or password reset. It reads the account, area
 * code and code type from the Intent extras, tells the user where the code was sent, and runs a
 * 120-second countdown that keeps the resend link disabled. Resend requests and code checks both
 * reply through the one Handler, and the oper field, set just before each request, tells the
 * Handler which reply it is. Once the four-digit input is complete, the code goes to the
 * v3validCode service. On success the returned tempCode is passed, with the code and account
 * details, to SetPasswordActivity, and failed requests show a toast built from the reply code.
 */
package com.ed.happlyhome.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.api.UserAPI;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.StringUtils;
import com.widgetlibrary.toast.T;
import com.widgetlibrary.verifyedittext.VerifyEditText;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 验证码输入页面
 */
public class CheckCodeActivity extends BaseActivity {


    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.tv_tips_t)
    TextView tvTips;
    @BindView(R.id.tv_tips_d)
    TextView tvDTips;
    @BindView(R.id.rl_check_code)
    RelativeLayout rlCheckCode;
    @BindView(R.id.tv_reset_sms)
    TextView tvResetSms;
    @BindView(R.id.tv_not_received_code)
    TextView tvNotReceivedCode;
    @BindView(R.id.ve_pwd)
    VerifyEditText vePwd;

    /**
     * Filled from the Intent extras in localTips; account is sent with both the resend and
     * validation requests, and areaCode is forwarded to SetPasswordActivity.
     */
    private String account, countryCode, areaCode;
    /**
     * registerType is the server's code type (1 register, 3 reset); operType is passed on to
     * SetPasswordActivity as "flag".
     */
    private int registerType, operType = 1;
    /**
     * Seconds left before resend is allowed; the runnable takes one off per tick and the resend
     * click puts it back to 120.
     */
    private int count = 120;
    /**
     * 1 when the last request was a resend, 2 when it was a code check; the Handler reads it to
     * decide how to treat a success reply.
     */
    private int oper = 1;

    /**
     * The last complete code entered, kept so it can be forwarded as "code" once validation
     * succeeds.
     */
    private String code = null;

    private Handler mHadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // A successful resend restarts the countdown; a successful check expects msg.obj to be
            // a JSON string holding "tempCode".
            if (HttpRequestCode.REQUEST_SUCCESS == what) {
                if (1 == oper) {
                    T.show(CheckCodeActivity.this, getString(R.string.get_check_code_success), 10);
                    setSendBg();
                } else if (2 == oper) {
                    String result = (String) msg.obj;
                    try {
                        JSONObject obj = new JSONObject(result);
                        String tempCode = obj.getString("tempCode");
                        Bundle bundle = new Bundle();
                        bundle.putString("tempCode", tempCode);
                        bundle.putString("code", code);
                        bundle.putString("checkType",account);
                        bundle.putInt("registerType",registerType);
                        bundle.putString("areaCode",areaCode);
                        bundle.putInt("flag",operType);
                        pageSwitch(SetPasswordActivity.class,bundle,true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Any other what value is treated as an error code and turned into a message.
                String info = ErrorCodeUtils.getErrorCode(CheckCodeActivity.this, what);
                T.show(CheckCodeActivity.this, info, 10);

            }
        }
    };


    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Runs once a second. With count at 120 the first tick shows "(119S)"; after 120 ticks
            // count reaches 0, which stops the chain and turns the label back into an enabled
            // resend link.
            count--;
            if (1 > count) {
                tvResetSms.setText(getString(R.string.reset_send));
                mHadler.removeCallbacks(this);
                tvResetSms.setEnabled(true);
                tvResetSms.setTextColor(getResources().getColor(R.color.font_text_blue));
            } else {
                tvResetSms.setText(getString(R.string.reset_send) + "(" + count + "S)");
                mHadler.postDelayed(this, 1000);
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending tick so the countdown does not touch this screen's views after it is
        // destroyed.
        if (null != runnable) {
            mHadler.removeCallbacks(runnable);
        }
    }

    @Override
    protected void initView() {
        tvTitle.setText(getString(R.string.input_verification_code));
        ivBack.setOnClickListener(this);
        rlCheckCode.setOnClickListener(this);
        tvResetSms.setOnClickListener(this);
        // Four boxes; when all are filled the listener passes the code to authCode.
        vePwd.setInputCount(4);
        vePwd.setInputCompleteListener(completeListener);
        setSendBg();
        localTips();
    }

    VerifyEditText.inputCompleteListener completeListener = new VerifyEditText.inputCompleteListener() {
        @Override
        public void inputComplete(VerifyEditText et, String code) {
            authCode(code);
        }
    };


    /**
     * oper is set to 2 before posting so the Handler routes the reply to the SetPasswordActivity
     * branch; codeType is registerType, so the value 3 sent by ChooseCheckModeActivity checks a
     * reset code.
     */
    private void authCode(String code){
        oper = 2;
        this.code = code;
        String url = GlobalConfig.getServiceUrl("v3validCode");
        HashMap<String, Object> params = new HashMap<>();
        params.put("codeType", registerType);
        params.put("code", this.code);
        params.put("account", account);
        UserAPI.publicMethods(this, mHadler, url, params);
    }


    /**
     * Reads the Intent extras and fills the hint texts. Phone accounts are shown as " +areaCode
     * account" (" account" without an area code), and other accounts as the plain account.
     */
    @SuppressLint("StringFormatInvalid")
    private void localTips() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            registerType = bundle.getInt("registerType");
            // registerType falls back to 0 when the extra is absent, while operType keeps its
            // field default of 1.
            operType = bundle.getInt("operType", operType);
            account = bundle.getString("account");
            countryCode = bundle.getString("countryCode");
            areaCode = bundle.getString("areaCode");

            StringBuffer sb = new StringBuffer();
            String warn = "";
            String txt = "";
            String sendTo = "";
            // Any account that is not an email is treated as a phone number; for example, area
            // code 1 and account 5551234 give " +1 5551234" in the sent-to hint.
            if (!StringUtils.isEmail(account)) {
                // Password retrieval (ChooseCheckModeActivity) passes no area code.
                if (!TextUtils.isEmpty(areaCode)) {
                    sb.append(" +" + areaCode);
                }
                sb.append(" ").append(account);
                sendTo = sb.toString();
                warn = String.format(getResources().getString(R.string.send_check_code_to), sendTo);
                txt = getResources().getString(R.string.input_check_code);
                // sendTo is reused here for the not-received hint, which is the same string for
                // phone and email accounts.
                sendTo = getResources().getString(R.string.not_sms_phone);
            } else {
                sendTo = account;
                warn = String.format(getResources().getString(R.string.send_check_code_to), sendTo);
                txt = getResources().getString(R.string.email_get_verification_code);
                sendTo = getResources().getString(R.string.not_sms_phone);
            }
            // initView has already started the countdown; setSendBg removes the pending tick
            // first, so this call restarts it instead of adding a second chain.
            setSendBg();
            tvDTips.setText(txt);
            tvTips.setText(warn);
            tvNotReceivedCode.setText(sendTo);
        }
    }

    /**
     * Disables the resend link, shows the current count and schedules the first tick one second
     * later.
     */
    private void setSendBg() {
        tvResetSms.setTextColor(getResources().getColor(R.color.font_text_blue));
        tvResetSms.setEnabled(false);
        tvResetSms.setText(getString(R.string.reset_send) + "(" + count + "S)");
        // keep a single countdown running
        mHadler.removeCallbacks(runnable);
        mHadler.postDelayed(runnable, 1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_code;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_reset_sms:
                // count is reset before the request, but the countdown only restarts when the
                // success reply reaches the Handler; on failure the link stays enabled.
                count = 120;
                oper = 1;
                UserAPI.getVerificationCode(this, registerType, account, countryCode, mHadler);
                break;
            case R.id.rl_check_code:
                // peekDecorView returns null if the window has no decor yet, so the keyboard is
                // hidden only once the view is attached.
                View v = getWindow().peekDecorView();
                if (null != v && null != v.getWindowToken()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                break;
        }
    }
}
