/*
 * Password dialog for a six-character code. The constructor builds the view at once, so mPdInput
 * and the buttons are ready right after construction. OK and the Enter key both hand the password
 * to the listener only when it is exactly six characters long; the dialog stays open, and only
 * cancel dismisses it.
 */
package com.privaria.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.privaria.widget.PasswordView;

/**
 * @description 显示密码输入框
 */
public class InputDialog extends Dialog {

    private Context context;
    public PasswordView mPdInput;
    private TextView mOk;
    private TextView mCancel;
    /**
     * Called without a null check, so it must be set before the user can confirm a password.
     */
    private  PdInputListener mPdInputListener;

    public InputDialog(Context mcontext, int theme) {
        super(mcontext, theme);
    }

    public InputDialog(Context context) {
        this(context, R.style.veyes_dialog_theme);
        this.context = context;
        // The title feature is requested before setContentView, as Android requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input);
        initView();
    }

    private void initView() {
        mPdInput = (PasswordView) findViewById(R.id.pd_input_pd);
        mOk = (TextView) findViewById(R.id.tv_input_ok);
        mCancel = (TextView) findViewById(R.id.tv_input_cancel);
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty, shorter or longer password is ignored without feedback.
                if(!TextUtils.isEmpty(mPdInput.getPassword()) && mPdInput.getPassword().length() == 6) {
                    mPdInputListener.onPdInputListener(mPdInput.getPassword());
                }
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mPdInput.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void passwordChange(String password) {

            }

            @Override
            public void keyEnterPress(String password, boolean enter) {
                // Same rule as the OK button, so Enter and OK behave alike.
                if(!TextUtils.isEmpty(mPdInput.getPassword()) && mPdInput.getPassword().length() == 6) {
                    mPdInputListener.onPdInputListener(mPdInput.getPassword());
                }
            }

            @Override
            public void passwordComplete() {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setPdInputListener(PdInputListener listener){
        this.mPdInputListener = listener;
    }
    public interface PdInputListener{
        public void onPdInputListener(String inputPd);
    }
}
