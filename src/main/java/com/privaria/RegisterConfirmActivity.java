/*
 * Second step of email sign-up or password reset. It reads the email and action type from the
 * starting intent, collects a verification code and a password typed twice, checks them locally,
 * and then sends a register or reset request through RegisterClient. While the request runs, a
 * loading dialog blocks the screen; the callback dismisses it, then either finishes with a success
 * toast or shows a dialog or toast for the error code. Leaving by the back key or the back icon
 * always asks for confirmation first.
 */
package com.privaria;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudStorage;
import com.privaria.register.RegisterClient;
import com.privaria.register.RegisterHttpCallback;
import com.privaria.register.request.RegisterEmailAccountReq;
import com.privaria.register.request.ResetEmailAccountReq;
import com.privaria.widget.dialogs.LoadingDialog;

public class RegisterConfirmActivity extends BaseActivity implements View.OnClickListener
{
  private View mBack;
  private TextView mTvConfirm, mTvEmail;
  private EditText mEdIdentify, mEdPw, mEdConfirmPw;
  private ImageView mIvShowPw1, mIvShowPw2;

  /**
   * Account email from the email intent extra; it is shown in mTvEmail and sent as the request's
   * uuid.
   */
  private String mEmail;
  private int mActionType;
  private LoadingDialog mLoadDialog;
  /**
   * Separate show/hide state for each of the two password boxes, toggled in onClick.
   */
  private boolean isShowPw1 = false, isShowPw2 = false;

  /**
   * Checks run in order, and the first failure toasts and returns, so no request is sent. The
   * code, password and confirmation must be non-empty, the password 6 to 20 in length inclusive,
   * and the confirmation equal to it. Example: password abc12 with a matching confirmation fails
   * on length (5) before equality is checked.
   */
  private void confirmAll() {
    String identify = mEdIdentify.getText().toString();
    String pd = mEdPw.getText().toString();
    String confirmPd = mEdConfirmPw.getText().toString();

    if (TextUtils.isEmpty(identify)) {
      GlobalApplication.getInstance();
      GlobalApplication.showToast(R.string.identify_is_null);
      return;
    }
    if (TextUtils.isEmpty(pd)) {
      GlobalApplication.getInstance();
      GlobalApplication.showToast(R.string.pd_is_null);
      return;
    }
    if (TextUtils.isEmpty(confirmPd)) {
      GlobalApplication.getInstance();
      GlobalApplication.showToast(R.string.confirm_pd_is_null);
      return;
    }

    if (pd.length() < 6 || pd.length() > 20) {
      GlobalApplication.getInstance();
      GlobalApplication.showToast(R.string.pd_length_is_wrong);
      return;
    }

    if (!pd.equals(confirmPd)) {
      GlobalApplication.getInstance();
      GlobalApplication.showToast(R.string.pd_not_equal_confirm_pd);
      return;
    }
    // With mActionType 1 or 2, the dialog stays up until the request callback calls
    // dismissLoadingDialog.
    if (mLoadDialog != null) {
      mLoadDialog.show();
    }
    // 1: register a new account, 2: reset the password
    if (mActionType == 1) {
      registerEmail(identify, pd);
    } else if (mActionType == 2) {
      resetPd(identify, pd);
    }
  }

  /**
   * Shared by the back key and the back icon. The dialog is not cancelable, so the user must
   * choose: OK dismisses it and finishes the screen, while Cancel only dismisses it and keeps the
   * typed input.
   */
  private void confirmBack() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
            .setTitle(getString(R.string.app_name)).setMessage(getString(R.string.quit_confirm_register))
            .setIcon(R.drawable.ic_launcher).setCancelable(false)
            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                RegisterConfirmActivity.this.finish();
              }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            });
    builder.create().show();
  }

  /**
   * Checks for null and for isShowing, so the callbacks can call it whether or not the dialog is
   * still up.
   */
  private void dismissLoadingDialog() {
    if (mLoadDialog != null && mLoadDialog.isShowing()) {
      mLoadDialog.dismiss();
    }
  }

  /**
   * Fills a RegisterEmailAccountReq with the code, the password passed through
   * CloudStorage.nativeGetStrMD5 rather than as typed, the email as uuid and the app name, then
   * lets RegisterClient send it. The callback maps errorCode 0 to a success toast and finish, 531
   * to a code_is_wrong dialog, 512 to a code_is_out_of_date dialog, and any other value to the
   * http_request_out_of_time toast.
   */
  private void registerEmail(String identify, String pd) {
    RegisterClient registerClient = RegisterClient.getClient();
    RegisterEmailAccountReq request = new RegisterEmailAccountReq();
    request.code = identify;
    request.password = CloudStorage.nativeGetStrMD5(pd);
    request.uuid = mEmail;
    request.appname = CloudConfig.getAppname(this);
    registerClient.requestRegisterEmailAccount(request, new RegisterHttpCallback() {
      @Override
      public void onRegisterHttpCallback(int errorCode) {
        // Dismissed first, so every outcome, including the finishing case, clears the loading
        // dialog.
        dismissLoadingDialog();
        if (errorCode == 0) {
          GlobalApplication.getInstance();
          GlobalApplication.showToast(R.string.register_success);
          finish();
        } else if (isFinishing()) {
          // The user has left the screen: no dialog can show on it any more.
        } else if (errorCode == 531) {
          // Example: errorCode 531 on a visible screen shows this OK-only dialog and keeps the
          // input so the user can retype the code; 512 below does the same with the out-of-date
          // message.
          AlertDialog.Builder builder = new AlertDialog.Builder(RegisterConfirmActivity.this, AlertDialog.THEME_HOLO_DARK)
                  .setTitle(getString(R.string.app_name)).setMessage(getString(R.string.code_is_wrong))
                  .setIcon(R.drawable.ic_launcher).setCancelable(false)
                  .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  });
          builder.create().show();
        } else if (errorCode == 512) {
          AlertDialog.Builder builder = new AlertDialog.Builder(RegisterConfirmActivity.this, AlertDialog.THEME_HOLO_DARK)
                  .setTitle(getString(R.string.app_name)).setMessage(getString(R.string.code_is_out_of_date))
                  .setIcon(R.drawable.ic_launcher).setCancelable(false)
                  .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  });
          builder.create().show();
        } else {
          // Because the isFinishing branch comes before this one, a screen that is already closing
          // gets neither an error dialog nor this toast.
          GlobalApplication.getInstance();
          GlobalApplication.showToast(R.string.http_request_out_of_time);
        }
      }
    });
  }

  /**
   * Same flow as registerEmail, but with a ResetEmailAccountReq, requestResetEmailAccount and a
   * reset_success toast; the two callbacks handle the error codes identically.
   */
  private void resetPd(String identify, String pd) {
    RegisterClient registerClient = RegisterClient.getClient();
    ResetEmailAccountReq request = new ResetEmailAccountReq();
    request.code = identify;
    request.password =CloudStorage.nativeGetStrMD5(pd);
    request.uuid = mEmail;
    request.appname = CloudConfig.getAppname(this);
    registerClient.requestResetEmailAccount(request, new RegisterHttpCallback() {
      @Override
      public void onRegisterHttpCallback(int errorCode) {
        dismissLoadingDialog();
        if (errorCode == 0) {
          GlobalApplication.getInstance();
          GlobalApplication.showToast(R.string.reset_success);
          finish();
        } else if (isFinishing()) {
          // The user has left the screen: no dialog can show on it any more.
        } else if (errorCode == 531) {
          AlertDialog.Builder builder = new AlertDialog.Builder(RegisterConfirmActivity.this, AlertDialog.THEME_HOLO_DARK)
                  .setTitle(getString(R.string.app_name)).setMessage(getString(R.string.code_is_wrong))
                  .setIcon(R.drawable.ic_launcher).setCancelable(false)
                  .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  });
          builder.create().show();
        } else if (errorCode == 512) {
          AlertDialog.Builder builder = new AlertDialog.Builder(RegisterConfirmActivity.this, AlertDialog.THEME_HOLO_DARK)
                  .setTitle(getString(R.string.app_name)).setMessage(getString(R.string.code_is_out_of_date))
                  .setIcon(R.drawable.ic_launcher).setCancelable(false)
                  .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  });
          builder.create().show();
        } else {
          GlobalApplication.getInstance();
          GlobalApplication.showToast(R.string.http_request_out_of_time);
        }
      }
    });
  }

  /**
   * super is not called, so the back key never closes the screen directly; only OK in confirmBack
   * finishes it.
   */
  @Override
  public void onBackPressed() {
    Log.i("VEyes_BaseActivity", "onBackPressed");
    confirmBack();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.register_confirm_back:
        confirmBack();
        break;
      case R.id.register_tv_confirm:
        confirmAll();
        break;
      case R.id.register_confirm_iv_show_pw1:
        // HideReturnsTransformationMethod shows the text in plain form and
        // PasswordTransformationMethod masks it, and the icon follows the new state. setSelection
        // puts the cursor back at the end of the text after the switch.
        isShowPw1 = !isShowPw1;
        if (isShowPw1) {
          mIvShowPw1.setImageDrawable(getDrawable(R.drawable.show_password_icon));
          mEdPw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
          mEdPw.setSelection(mEdPw.getText().toString().length());
        } else {
          mIvShowPw1.setImageDrawable(getDrawable(R.drawable.hide_password_icon));
          mEdPw.setTransformationMethod(PasswordTransformationMethod.getInstance());
          mEdPw.setSelection(mEdPw.getText().toString().length());
        }
        break;
      case R.id.register_confirm_iv_show_pw2:
        // Same toggle for the confirmation field with its own flag, so the two boxes are shown or
        // hidden independently.
        isShowPw2 = !isShowPw2;
        if (isShowPw2) {
          mIvShowPw2.setImageDrawable(getDrawable(R.drawable.show_password_icon));
          mEdConfirmPw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
          mEdConfirmPw.setSelection(mEdConfirmPw.getText().toString().length());
        } else {
          mIvShowPw2.setImageDrawable(getDrawable(R.drawable.hide_password_icon));
          mEdConfirmPw.setTransformationMethod(PasswordTransformationMethod.getInstance());
          mEdConfirmPw.setSelection(mEdConfirmPw.getText().toString().length());
        }
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register_confirm);
    Intent intent = getIntent();
    // action_type defaults to 1, the register path in confirmAll.
    mActionType = intent.getIntExtra("action_type", 1);
    mEmail = intent.getStringExtra("email");
    mBack = findViewById(R.id.register_confirm_back);
    mTvConfirm = (TextView) findViewById(R.id.register_tv_confirm);
    mEdConfirmPw = (EditText) findViewById(R.id.register_confirm_ed_confirm_password);
    mEdPw = (EditText) findViewById(R.id.register_confirm_ed_password);
    mEdIdentify = (EditText) findViewById(R.id.register_confirm_ed_identity);
    mTvEmail = (TextView) findViewById(R.id.register_confirm_email);
    mIvShowPw1 = (ImageView) findViewById(R.id.register_confirm_iv_show_pw1);
    mIvShowPw2 = (ImageView) findViewById(R.id.register_confirm_iv_show_pw2);
    // An empty or missing email finishes at once, before the loading dialog and click listeners
    // are set up, so confirmAll cannot run without an email to send as uuid.
    if (TextUtils.isEmpty(mEmail)) {
      finish();
      return;
    }else {
      mTvEmail.setText(mEmail);
    }
    mLoadDialog = new LoadingDialog(this);
    // Touching outside does not close the loading dialog while a request is pending.
    mLoadDialog.setCanceledOnTouchOutside(false);
    mBack.setOnClickListener(this);
    mTvConfirm.setOnClickListener(this);
    mIvShowPw1.setOnClickListener(this);
    mIvShowPw2.setOnClickListener(this);
  }
}
