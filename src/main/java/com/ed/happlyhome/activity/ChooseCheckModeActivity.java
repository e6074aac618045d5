/*
 * Handles the first step of password retrieval: the user types a phone number or email, and the
 * Next button is enabled only while the field has text. Pressing Next runs checkData, which sends
 * a reset-code request to the sendPwdCode service. On a success reply the Handler opens
 * CheckCodeActivity with the cleaned account, code type 3 and operType 2, closing this page. Any
 * other reply code is shown as a toast.
 */
package com.ed.happlyhome.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.api.UserAPI;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.StringUtils;
import com.widgetlibrary.toast.T;

import java.util.HashMap;

/**
 * @description 选择验证方式页面
 */
public class ChooseCheckModeActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.ed_phone_email)
    EditText edPhoneEmail;


    /**
     * 注册的方式(1.手机注册，2.邮箱注册)
     */
    private int registerType = 1;

    /**
     * Passed to CheckCodeActivity as "operType", which forwards it to SetPasswordActivity as
     * "flag".
     */
    private int operType = 2;

    /**
     * The account from the input with spaces removed; set in checkData and read when the success
     * reply arrives.
     */
    private String checkType;


    private Handler mHadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (HttpRequestCode.REQUEST_SUCCESS == what) {
                Bundle bundle = new Bundle();
                bundle.putString("account",checkType);
                // The code was sent for a password reset, so the code page checks it as code
                // type 3 and SetPasswordActivity resets (registerType here only chose phone or
                // email for sendPwdCode).
                bundle.putInt("registerType",3);
                bundle.putInt("operType",operType);
                pageSwitch(CheckCodeActivity.class,bundle,true);
            } else {
                String info = ErrorCodeUtils.getErrorCode(ChooseCheckModeActivity.this, what);
                T.show(ChooseCheckModeActivity.this, info, 10);

            }
        }
    };


    @Override
    protected void initView() {
        tvTitle.setText(getString(R.string.password_retrieval));
        ivBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        edPhoneEmail.addTextChangedListener(textWatcher);
    }

    private void checkData() {
        checkType = edPhoneEmail.getText().toString();
        if (TextUtils.isEmpty(checkType)) {
            T.show(this, getString(R.string.input_phone_number), 10);
            return;
        }
        // Spaces are removed only after the empty check, so "555 1234" is validated and sent as
        // "5551234".
        checkType = checkType.replaceAll(" ", "");
        boolean isPhone = StringUtils.isMobileNO(checkType);
        boolean isEmail = StringUtils.isEmail(checkType);
        // Input that is neither a phone number nor an email gets the same prompt as empty input
        // and sends nothing.
        if (!isPhone && !isEmail) {
            T.show(this, getString(R.string.input_phone_number), 10);
            return;
        }
        String url = GlobalConfig.getServiceUrl("sendPwdCode");
        HashMap params = new HashMap();
        // The phone test comes first, so the request carries either a phone or an email field,
        // never both, and type is sent as the string "1" or "2".
        if (isPhone) {
            registerType = 1;
            params.put("phone", checkType);
        } else if (isEmail) {
            registerType = 2;
            params.put("email", checkType);
        }
        params.put("type", registerType + "");
        UserAPI.sendPwdCode(this, mHadler, url, params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_check_mode;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_next:
                checkData();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        showUI();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // showUI reads the field again rather than using the editable, so it reflects the text
            // at the time the runnable runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUI();
                }
            });
        }
    };

    /**
     * Only checks for non-empty text; the phone or email format is checked in checkData when Next
     * is pressed.
     */
    private void showUI() {
        String phoneNum = edPhoneEmail.getText().toString();
        if (!TextUtils.isEmpty(phoneNum)) {
            btnNext.setBackground(getResources().getDrawable(R.drawable.selector_button_frame));
            btnNext.setEnabled(true);
        } else {
            btnNext.setBackground(getResources().getDrawable(R.drawable.login_bg_disabled));
            btnNext.setEnabled(false);
        }
    }
}
