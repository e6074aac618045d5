/*
 * Lets the user add a family member by entering a relation and an account, then sending both to
 * the server. initView wires the back and add buttons to onClick, and the add button runs
 * addFamilyMember. That method checks that both fields are non-empty and calls
 * UserAPI.addFamilyMember with the handler. On success the handler finishes the screen with
 * RESULT_OK. On any other code it shows the error text for that code and keeps the screen open, so
 * the user can try again.
 */
package com.ed.happlyhome.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.api.UserAPI;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.widgetlibrary.toast.T;

public class AddFamilyMemberActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;

    @BindView(R.id.btn_add)
    Button btnAdd;

    @BindView(R.id.ed_relation)
    EditText edRelation;
    @BindView(R.id.ed_account)
    EditText edAccount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_family_member;
    }

    @Override
    protected void initView() {
        tvTitle.setText(getString(R.string.add_family_member));
        ivRight.setVisibility(View.GONE);
        ivBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_add:
                addFamilyMember();
                break;
        }
    }

    /**
     * Checks the relation first, then the account, and stops with a toast at the first empty
     * field; nothing is sent unless both hold text.
     */
    private void addFamilyMember() {
        String relat = edRelation.getText().toString();
        String account = edAccount.getText().toString();

        if(TextUtils.isEmpty(relat)){
            T.show(this, getString(R.string.enter_address),10);
            return;
        }

        if(TextUtils.isEmpty(account)){
            T.show(this, getString(R.string.enter_account),10);
            return;
        }

        UserAPI.addFamilyMember(this, account, relat, mHadler);


    }

    /**
     * The handler is tied to the looper of the thread that creates the activity, so the reply is
     * handled there; msg.what carries the result code.
     */
    private Handler mHadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (HttpRequestCode.REQUEST_SUCCESS == msg.what) {
                T.show(AddFamilyMemberActivity.this, getString(R.string.add_success), 10);
                // An empty intent with RESULT_OK is the only signal the caller receives that the
                // add succeeded.
                Intent intent = new Intent();
                AddFamilyMemberActivity.this.setResult(RESULT_OK, intent);
                finish();

            } else {
                String msgs = ErrorCodeUtils.getErrorCode(AddFamilyMemberActivity.this, msg.what);
                T.show(AddFamilyMemberActivity.this, msgs, 10);
            }
        }
    };

}
