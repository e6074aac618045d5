/*
 * Fills a fixed about page: hides the right title-bar icon, sets the title, shows the app name and
 * the installed version, and closes on the back icon.
 */
package com.ed.happlyhome.activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ed.happlyhome.R;

/**
 * 关于我们: the app's name and version (versionName from the package manager).
 */
public class AboutUsActivity extends BaseActivity {
    private ImageView ivBack;
    private TextView tvTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title_bar);
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        tvTitle.setText(getString(R.string.sdk_about_us));
        ivBack.setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_about_name)).setText(getString(R.string.app_name));
        // Stays empty if the package lookup fails, so the formatted version text then holds an
        // empty value and the screen still opens.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.sdk_version_fmt, version));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the back icon is wired to this listener here, so every other view id falls through
        // with no effect.
        if (v.getId() == R.id.iv_left)
            finish();
    }
}
