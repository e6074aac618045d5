/*
 * Validates an e-mail address and drives one or two server requests through RegisterClient,
 * keeping a loading dialog up from the tap until the last reply. next() checks the format; for
 * sign-up it chains the used-address check into sendCode, and for any other action it goes
 * straight to sendCode. Each callback reports an int: 0 is success, a positive value is a
 * server-side refusal, and a negative one is shown as a request timeout.
 */
package com.privaria;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.privaria.cloud.CloudConfig;
import com.privaria.register.RegisterClient;
import com.privaria.register.RegisterHttpCallback;
import com.privaria.register.request.CheckEmailActiveReq;
import com.privaria.register.request.CheckEmailUsedReq;
import com.privaria.utils.Utils;
import com.privaria.widget.dialogs.LoadingDialog;

import java.util.Locale;

/**
 * First step of e-mail sign-up (extra "action_type" 1) or password reset (2): takes the address,
 * has the server send a verification code to it, then opens RegisterConfirmActivity with
 * "action_type" and "email". For sign-up the address must not be registered yet.
 */
public class RegisterEmailActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEdEmail;
    private int mActionType;
    private LoadingDialog mLoadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email);
        // A missing extra counts as sign-up (1). Only 2 gives the reset title, while every value
        // other than 1 follows the reset path in next() and sendCode.
        mActionType = getIntent().getIntExtra("action_type", 1);
        ((TextView) findViewById(R.id.register_email_title)).setText(
                mActionType == 2 ? R.string.register_email_title_reset : R.string.register_email_title_new);
        mEdEmail = (EditText) findViewById(R.id.register_email_input);
        findViewById(R.id.register_email_back).setOnClickListener(this);
        findViewById(R.id.register_email_next).setOnClickListener(this);
        mLoadDialog = new LoadingDialog(this);
        // Touches outside don't close the dialog, so the screen stays blocked while a request is
        // pending.
        mLoadDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_email_back:
                finish();
                break;
            case R.id.register_email_next:
                next();
                break;
            default:
                break;
        }
    }

    private void next() {
        // Trimmed first, so surrounding spaces neither fail the format check nor reach the server.
        final String email = mEdEmail.getText().toString().trim();
        if (!Utils.isEmail(email)) {
            GlobalApplication.showToast(R.string.register_email_invalid);
            return;
        }
        // Shown before the requests; each failure path and sendCode's callback dismiss it.
        mLoadDialog.show();
        if (mActionType == 1) {
            CheckEmailUsedReq req = new CheckEmailUsedReq();
            req.email = email;
            req.appname = CloudConfig.getAppname(this);
            RegisterClient.getClient().requestCheckEmailUsed(req, new RegisterHttpCallback() {
                @Override
                public void onRegisterHttpCallback(int result) {
                    // 0 means the address is free, and the dialog stays up into sendCode. For
                    // example, a result of 1 shows the already-used toast and -1 the timeout
                    // toast.
                    if (result == 0) {
                        sendCode(email);
                    } else {
                        dismissLoadingDialog();
                        GlobalApplication.showToast(result > 0
                                ? R.string.register_email_used : R.string.http_request_out_of_time);
                    }
                }
            });
        } else {
            sendCode(email);
        }
    }

    /** Asks the server to mail the verification code; on success the confirm screen opens. */
    private void sendCode(final String email) {
        CheckEmailActiveReq req = new CheckEmailActiveReq();
        req.email = email;
        // iscreate is 1 for sign-up and 0 otherwise, following the same action rule as next().
        req.iscreate = mActionType == 1 ? 1 : 0;
        req.appname = CloudConfig.getAppname(this);
        // The device's language code, e.g. "en".
        req.language = Locale.getDefault().getLanguage();
        RegisterClient.getClient().requestCheckEmailActive(req, new RegisterHttpCallback() {
            @Override
            public void onRegisterHttpCallback(int result) {
                // Dismissed before any outcome is handled, so every result path ends with the
                // dialog closed.
                dismissLoadingDialog();
                if (result == 0) {
                    GlobalApplication.showToast(R.string.register_email_code_sent);
                    Intent intent = new Intent(RegisterEmailActivity.this, RegisterConfirmActivity.class);
                    intent.putExtra("action_type", mActionType);
                    intent.putExtra("email", email);
                    startActivity(intent);
                    // Finishing here means Back from the confirm screen doesn't return to the
                    // address form.
                    finish();
                } else if (result > 0) {
                    // A refusal reads as "already used" for sign-up and as "unknown address" for
                    // reset.
                    GlobalApplication.showToast(mActionType == 1
                            ? R.string.register_email_used : R.string.register_email_unknown);
                } else {
                    GlobalApplication.showToast(R.string.http_request_out_of_time);
                }
            }
        });
    }

    private void dismissLoadingDialog() {
        // isShowing guards calls made when the dialog was never shown or is already closed.
        if (mLoadDialog != null && mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
        }
    }
}
