/*
 * Handles both sign-up (type 1) and password reset (type 3): the user supplies an account and a
 * country, a verification code is requested, and the screen moves on to CheckCodeActivity. The
 * country list is read from the local edoai.db database, or fetched from the countries service and
 * cached there when the table is empty. handleData picks a default country, which the country
 * picker can replace. One Handler serves both requests, so oper must be set before each call to
 * tell the handler what msg.obj holds.
 */
package com.ed.happlyhome.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.api.UserAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.db.DBUtils;
import com.ed.happlyhome.entity.CountriesEnity;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.SystemUtils;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:
 * 用户注册、重置密码的界面
 */
public class RegisterActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;

    @BindView(R.id.ed_check_type)
    EditText edCheckType;
    @BindView(R.id.cb_check)
    CheckBox cbCheck;

    @BindView(R.id.tv_protocol)
    TextView tvProtocol;
    @BindView(R.id.tv_tips)
    TextView tvTips;

    @BindView(R.id.btn_identify_code)
    Button btnIdentifyCode;

    @BindView(R.id.tv_countries_code)
    TextView tvCountriesCode;
    @BindView(R.id.ll_po)
    LinearLayout llPo;

    /**
     * Read from the "type" extra in initView. Any value other than 1 or 3 leaves the title unset
     * and every view visible.
     */
    private int registerType = 1;//注册类型，默认手机号注册;3重置密码

    /**
     * The handler branches on this field, not on the message, so it must be set just before the
     * matching request is sent.
     */
    private int oper = 1;//1获取国家区号信息：2获取验证码的请求
    /**
     * Captured when the code is requested and forwarded to the next screen, so edits made to the
     * text box afterwards are not sent.
     */
    private String account = null;//手机号
    private List<CountriesEnity> cList = new ArrayList<>();
    /**
     * Selected country, set by handleData or by the CountriesUsActivity result. checkData refuses
     * to send while it is null or has no area code.
     */
    private CountriesEnity enity = null;
    private PopupWindow mPopWindow = null;


    private Handler mHadler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int errorCode = msg.what;
            if(HttpRequestCode.REQUEST_SUCCESS == errorCode){
                if(1 == oper){
                    String resultStr = (String) msg.obj;
                    if(!TextUtils.isEmpty(resultStr)){
                        List<CountriesEnity> list = JSON.parseArray(resultStr, CountriesEnity.class);
                        if(list != null){
                            // Fetched entries are kept in memory and cached in the database, so
                            // later launches take the local path in initView.
                            cList.addAll(list);
                            DBUtils db = new DBUtils(RegisterActivity.this, "edoai.db");
                            db.insertCountries(list);
                            handleData();
                        }
                    }
                } else {
                    // The extras repeat the account, type and country code used for the request,
                    // along with the area code.
                    T.show(RegisterActivity.this,getString(R.string.get_check_code_success),10);
                    Bundle bundle = new Bundle();
                    bundle.putString("account",account);
                    bundle.putInt("registerType",registerType);
                    bundle.putString("areaCode",enity.getAreaCode());
                    bundle.putString("countryCode",enity.getCountryCode());
                    pageSwitch(CheckCodeActivity.class,bundle,false);
                }
            } else {
                String errorTip = ErrorCodeUtils.getErrorCode(RegisterActivity.this, msg.what);
                T.show(RegisterActivity.this, errorTip, 10);
            }
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        // Callers must start this screen with an extras Bundle containing "type".
        registerType = bundle.getInt("type");
        if(1 == registerType){
            tvTitle.setText(getString(R.string.registers));
        } else if(3 == registerType){
            tvTitle.setText(getString(R.string.password_retrieval));
            // Password reset hides the tips text and the llPo container.
            tvTips.setVisibility(View.GONE);
            llPo.setVisibility(View.GONE);
        }
        ivBack.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
        btnIdentifyCode.setOnClickListener(this);
        edCheckType.addTextChangedListener(textWatcher);
        tvCountriesCode.setOnClickListener(this);
        GlobalApplication.getInstance().setActivity(this);

        DBUtils db = new DBUtils(this, "edoai.db");
        List<CountriesEnity> list = db.queryAllCountries();
        // A non-empty cached table avoids the network request entirely.
        if(list != null && list.size() > 0){
            cList.addAll(list);
            handleData();
        } else {
            getCountriesCode();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10021 matches the request code used to open CountriesUsActivity.
        if(10021 == requestCode){
            if(data != null){
                Bundle bundle = data.getExtras();
                // The country picked here overrides the default chosen by handleData.
                enity = (CountriesEnity) bundle.getSerializable("enity");
                tvCountriesCode.setText("+" + enity.getAreaCode() + " (" + enity.getCountry() + ")");
            }
        }
    }

    /**
     * 获取国家区号信息
     */
    private void getCountriesCode(){
        oper = 1;
        String url = GlobalConfig.getServiceUrl("countries");
        UserAPI.publicMethods(this,mHadler,url,null);
    }

    /**
     * Matching is by substring, ignoring case, and the first entry in list order wins. If
     * SystemUtils.getCountry returns text containing "us", the first entry whose country code is
     * "US" is selected. When nothing matches, enity stays null and checkData blocks the request.
     */
    private void handleData(){
        if(cList.size() > 0){
            String eduName = SystemUtils.getCountry(this);
            for(CountriesEnity enity : cList){
                if(eduName.toLowerCase().contains(enity.getCountryCode().toLowerCase())){
                    RegisterActivity.this.enity = enity;
                    tvCountriesCode.setText("+" + enity.getAreaCode() + " (" + enity.getCountry() + ")");
                    break;
                }
            }
        }
    }

    /**
     * 点击事件的回调
     *
     * @param v 控件view
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_identify_code:
                checkData();
                break;
            case R.id.tv_protocol:
                Intent intent = new Intent(this, FAQActivity.class);
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
            case R.id.tv_countries_code:
                intent = new Intent(this, CountriesUsActivity.class);
                startActivityForResult(intent, 10021);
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
        public void afterTextChanged(Editable editable) {
            // runOnUiThread runs the update at once when called on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUI();
                }
            });
        }
    };

    private void showUI(){
        String emailPhone = edCheckType.getText().toString();
        if(!TextUtils.isEmpty(emailPhone)){
            btnIdentifyCode.setBackground(getResources().getDrawable(R.drawable.selector_button_frame));
            btnIdentifyCode.setEnabled(true);
        } else {
            btnIdentifyCode.setBackground(getResources().getDrawable(R.drawable.login_bg_disabled));
            btnIdentifyCode.setEnabled(false);
        }
    }

    private void checkData(){
        // The country is checked first, so with no country chosen the user sees the data-exception
        // message even if the input is empty.
        if(null == enity || TextUtils.isEmpty(enity.getAreaCode())){
            T.showLong(this,getString(R.string.data_exception));
            return;
        }
        String emailPhone = edCheckType.getText().toString();
        boolean isChecked = cbCheck.isChecked();
        if(TextUtils.isEmpty(emailPhone)){
            T.show(this,getString(R.string.input_phone_number),10);
            return;
        }

        if(!isChecked){
            T.show(this,getString(R.string.server_protocol_tip),10);
            return;
        }
        account = emailPhone;
        // Set before the call so the handler treats the reply as a code request and opens
        // CheckCodeActivity.
        oper = 2;
        UserAPI.getVerificationCode(this,registerType,emailPhone,enity.getCountryCode(),mHadler);

    }

    /**
     * 获取布局文件
     *
     * @return 布局文件id
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the button state matches any text restored in the field.
        showUI();
    }
}
