/*
 * Screen that only supplies the activity_phone_check layout; initView sets nothing up.
 */
package com.ed.happlyhome.activity;

import com.ed.happlyhome.R;

public class PhoneCheckActivity extends BaseActivity {

    @Override
    protected void initView() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_check;
    }
}
