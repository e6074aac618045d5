/*
 * Shows a web page under a title bar with a progress bar, keeps navigation inside the WebView, and
 * maps the back key to page history.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.ed.happlyhome.R;

/**
 * A web page under a title bar: loads the extra "url" and shows the extra "title" (the banner's
 * goods details and other plain pages). Views are bound by LogisticsActivity_ViewBinding.
 */
public class LogisticsActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.wv_show)
    WebView pwvShow;
    @BindView(R.id.pb_progress)
    ProgressBar pbProgress;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_logistics;
    }

    @Override
    protected void initView() {
        ivBack.setOnClickListener(this);
        ivRight.setVisibility(View.GONE);
        String title = getIntent().getStringExtra("title");
        // Without a title extra the title text from the layout stays.
        if (title != null)
            tvTitle.setText(title);

        // JavaScript and DOM storage are turned on so pages that use them work in this view.
        pwvShow.getSettings().setJavaScriptEnabled(true);
        pwvShow.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps clicked links loading inside this WebView instead of handing
        // them to an outside browser.
        pwvShow.setWebViewClient(new WebViewClient());
        pwvShow.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 percent and reappears for any later load below 100.
                pbProgress.setVisibility(100 == newProgress ? View.GONE : View.VISIBLE);
                pbProgress.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        String url = getIntent().getStringExtra("url");
        // Without a url extra nothing is loaded.
        if (url != null)
            pwvShow.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_left)
            finish();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and only leaves the screen once there is none.
        if (pwvShow.canGoBack())
            pwvShow.goBack();
        else
            super.onBackPressed();
    }
}
