/*
 * Declares a user-confirmation screen that only supplies its layout; initView sets nothing up.
 */
package com.ed.happlyhome.activity;

import com.ed.happlyhome.R;

/**
 * @description 确认用户页面
 */
public class CheckUserActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_user;
    }

    @Override
    protected void initView() {

    }
}
