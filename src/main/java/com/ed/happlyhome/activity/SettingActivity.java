/*
 * Shows the settings screen: a back button, an "about" row and a clear-cache row whose label shows
 * the current size of the app's cache directory. The size is read once in initView and read again
 * after each clear. Clicking the clear-cache row asks for confirmation through
 * GlobalDialog.DeleteDialog; if confirmed, it calls DataCleanManagerUtils.deleteFolderFile on the
 * cache path and then refreshes the label.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.utils.DataCleanManagerUtils;
import com.widgetlibrary.dialog.ConfirmListener;
import com.widgetlibrary.dialog.GlobalDialog;

import java.io.File;

public class SettingActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.rl_clear_cache)
    RelativeLayout rlClearCache;
    @BindView(R.id.tv_clear_cache)
    TextView tvClearCache;
    @BindView(R.id.rl_about)
    RelativeLayout rlAbout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        ivBack.setVisibility(View.VISIBLE);
        // The right-hand title bar item is not used on this screen.
        ivRight.setVisibility(View.GONE);
        tvTitle.setText(getString(R.string.setting));
        ivBack.setOnClickListener(this);
        rlClearCache.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        getCacheSize();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.rl_about:
                // Opens AboutUsActivity with no extras; the false argument is passed to pageSwitch
                // as given.
                pageSwitch(AboutUsActivity.class, null, false);
                break;
            case R.id.rl_clear_cache:
                ConfirmListener confirmListener = new ConfirmListener() {
                    @Override
                    public void isConfirm(int confirm) {
                        // Only a confirm value of 1 triggers the clear. Exceptions are only
                        // logged, and the label is refreshed only when the deletion returns
                        // normally.
                        if (1 == confirm) {
                            try {
                                DataCleanManagerUtils.deleteFolderFile(getCacheDir().getPath(), true);
                                getCacheSize();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                GlobalDialog.DeleteDialog(SettingActivity.this, getString(R.string.want_clear_cache), confirmListener);
                break;
        }
    }

    /**
     * Shows the size string that DataCleanManagerUtils computes for the cache directory; if that
     * throws, the label keeps its previous text.
     */
    private void getCacheSize() {
        File file = new File(this.getCacheDir().getPath());
        try {
            String cacheSize = DataCleanManagerUtils.getCacheSize(file);
            tvClearCache.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
