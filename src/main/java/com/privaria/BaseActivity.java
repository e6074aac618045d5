/*
 * Base for screens such as the two login activities: it pins the font scale to 1 so the system
 * text-size setting does not resize layouts, hides the action bar, gives the status bar a white
 * background with dark icons, and logs each lifecycle step under one tag. Subclasses get all of
 * this by extending it and calling super in their own lifecycle methods.
 */
package com.privaria;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.privaria.utils.LogUtil;

public class BaseActivity extends AppCompatActivity {
    protected final Context context = this;

    /**
     * Applies whenever this activity's resources are read, including the status-bar color in
     * setDarkStatusIcon. When the system font scale is not 1, it forces 1. On API 17 and later it
     * returns resources from a configuration context built with that value. Example: density 3.0
     * with a system scale of 1.3 leaves scaledDensity at 3.0 instead of 3.9, so sp text matches
     * dp.
     */
    @Override
    public Resources getResources() {
        // 禁止应用字体大小变化影响界面
        // 重写getResources()方法，对字体进行缩放处理
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics metrics = res.getDisplayMetrics();
        if (res != null && config.fontScale != 1) {//非默认值
            config.fontScale = 1; // 根据自己的需求是否固定当前应用的字体大小为系统默认的标准 这里不随着系统字体大小的改变而改变
            // 下面采用两种方法去只更新一次
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Context configurationContext = createConfigurationContext(config);
                res = configurationContext.getResources();
                metrics.scaledDensity = metrics.density * config.fontScale;
            } else {
                // Before API 17 createConfigurationContext is not available, so the existing
                // Resources object is updated in place.
                res.updateConfiguration(config, metrics);
            }
        }
        return res;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtil.d("VEyes_BaseActivity", "onCreate");
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();//隐藏标题栏
        if (actionBar != null){
            actionBar.hide();
        }

        // Called with true, so every subclass starts with dark icons on the white bar.
        setDarkStatusIcon(true);//设置图标是否高亮
    }
    @Override
    protected void onDestroy() {
        LogUtil.d("VEyes_BaseActivity", "onDestroy");
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        LogUtil.d("VEyes_BaseActivity", "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtil.d("VEyes_BaseActivity", "onResume");
        super.onResume();
    }

    @Override
    protected void onStart() {
        LogUtil.d("VEyes_BaseActivity", "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        LogUtil.d("VEyes_BaseActivity", "onStop");
        super.onStop();
    }

    /**
     * 设置状态栏图标为深色和白色
     */
    public void setDarkStatusIcon(boolean bDrawDark){
        // The bar color is set to white in every case. True ORs the light-status-bar flag in,
        // which gives dark icons. False masks that flag out. Other system UI flags in vis keep
        // their values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //android 6.0以下不支持设置状态栏高亮
            View decorView = getWindow().getDecorView();
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));//设置状态栏背景色
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (bDrawDark){
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }


}
