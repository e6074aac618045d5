/*
 * Shows a remote FAQ page in a WebView with a progress bar and a tap-to-retry error view. initView
 * configures the WebView, attaches both client objects and starts the load. The WebViewClient
 * records whether an error occurred, and when the page finishes, showLoadUi swaps between the
 * WebView and the error view. The WebChromeClient drives the progress bar. Tapping the error view
 * reloads the same address, and onDestroy tears the WebView down.
 */
package com.privaria;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ed.happlyhome.R;

public class FaqActivity extends AppCompatActivity implements View.OnClickListener {
    final static private String TAG = "VPai_FaqActivity";
    private WebView mWebView;
    private View mErrorView;
    private ProgressBar mLoadProgressBar;

    /**
     * Reassigned in initView with a time query. That final value is what a retry reloads.
     */
    private String mFaqUrl = "http://www.vendor.example/faq.html";

    private WebViewClient mWebViewClient = new WebViewClient() {
        // Shared across the callbacks of one load. onReceivedError clears it, and onPageFinished
        // reports it and then sets it back to true so the next load starts as a success.
        boolean pageLoadSucceeded = true;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "onPageStarted: ");
            // Making the WebView visible here also undoes the INVISIBLE state set by a retry in
            // onClick.
            mWebView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished: ");

            showLoadUi(pageLoadSucceeded);
            pageLoadSucceeded = true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e(TAG, "onReceivedError, errorCode:" + errorCode + ", description:" + description + ", failingUrl:" + failingUrl);
            pageLoadSucceeded = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every followed link loads inside this WebView rather than leaving the screen.
            // Returning true marks the navigation as handled.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Log.d(TAG, "onLoadResource: ");
        }

    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.d(TAG, "onProgressChanged: " + newProgress);
            mLoadProgressBar.setProgress(newProgress);
            if (newProgress == 100) {
                mLoadProgressBar.setVisibility(View.GONE);
            } else {
                mLoadProgressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq);

        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Stops the load and clears the cache before destroy. Nulling the field lets showLoadUi
        // ignore any callback that arrives afterwards.
        mWebView.stopLoading();
        mWebView.clearCache(true);
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
    }



    private void initView() {

        ActionBar actionBar = getSupportActionBar();
        // Unlike BaseActivity subclasses, this screen keeps its action bar and styles it with a
        // background and a centered title.
        if(actionBar != null) {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
            setActionBarMidtitleAndUpIndicator(getString(R.string.about_problem), R.drawable.back);
        }

        mErrorView = findViewById(R.id.faq_err_view);
        mErrorView.setOnClickListener(this);

        mWebView = (WebView) findViewById(R.id.faq_webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);

        mFaqUrl = "http://www.vendor.example/faq.html";
        // Appending the current time in milliseconds makes each opened screen request a distinct
        // address, so a cached copy is not reused. For example, a clock value of 123456 gives the
        // page address plus ?radom=123456.
        mFaqUrl += "?radom=" + System.currentTimeMillis();
        mWebView.loadUrl(mFaqUrl);
        mLoadProgressBar = (ProgressBar) this.findViewById(R.id.faq_load_progressbar);
    }

    /**
     * Replaces the default title with a centered white TextView shown as a custom view. The plain
     * title is still set but hidden by setDisplayShowTitleEnabled(false). The custom up icon is
     * applied only on API 18 and later.
     */
    private void setActionBarMidtitleAndUpIndicator(String midTitle, int upIcon) {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar == null){
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= 18) {
            actionBar.setHomeAsUpIndicator(upIcon);
        }
        actionBar.setTitle(midTitle);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        TextView title = new TextView(this);
        title.setText(midTitle);
        title.setTextColor(Color.WHITE);
        // getDimension returns pixels, so the size is passed as COMPLEX_UNIT_PX to avoid scaling
        // it a second time.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.title_size));
        actionBar.setCustomView(title, new ActionBar.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        actionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Returns true for every item, but only the home (up) item closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            Log.d(TAG, "finish()");
            finish();

        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows one of the WebView and the error view and hides the other, based on the flag passed
     * from onPageFinished.
     */
    private void showLoadUi(boolean loadSucceeded) {
        if (mWebView == null) {
            Log.d(TAG, "showLoadUi() mWebView==null");
            return;
        }
        if (loadSucceeded) {
            mWebView.setVisibility(View.VISIBLE);
            mErrorView.setVisibility(View.GONE);
        } else {
            mWebView.setVisibility(View.GONE);
            mErrorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.faq_err_view) {
            // Retry clears history and child views and hides the error view. The WebView stays
            // INVISIBLE, still holding its space, until onPageStarted shows it for the reload of
            // the same address.
            mWebView.removeAllViews();
            mWebView.clearHistory();
            mErrorView.setVisibility(View.GONE);
            mWebView.setVisibility(View.INVISIBLE);
            mWebView.loadUrl(mFaqUrl);
        }
    }
}
