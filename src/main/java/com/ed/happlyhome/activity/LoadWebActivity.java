/*
 * Shows a web page in a WebView. The address comes from the launching intent's "url" extra, and
 * the logged-in user's token and language are appended to it. initView sets the layout margins and
 * WebView settings, installs a client that hands certain links to other apps, drives a progress
 * bar from load progress, and adds a JavaScript bridge whose only call closes the screen. A load
 * error hides the page container and shows a no-network panel; the refresh button reloads the
 * stored address and swaps the panels back. Without a token no page is loaded and the user is
 * logged out.
 */
package com.ed.happlyhome.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.security.Base64Utils;
import com.ed.happlyhome.utils.ScreenUtils;
import com.widgetlibrary.toast.T;

import java.util.HashMap;
import java.util.Map;

public class LoadWebActivity extends BaseActivity {
    @BindView(R.id.ll_malls)
    LinearLayout llMalls;
    @BindView(R.id.wv_show)
    WebView pwvShow;
    @BindView(R.id.pb_progress)
    ProgressBar pbProgress;
    @BindView(R.id.ll_not_network)
    LinearLayout llNotNetwork;
    @BindView(R.id.btn_refresh)
    Button btnRefresh;

    /**
     * Built once in initView from the extra plus the encoded parameters, then reused unchanged by
     * the refresh button, so a reload sends the same token the page started with.
     */
    private StringBuffer url = new StringBuffer();

    /**
     * Decides whether a link should leave the WebView as an intent URI; the parameter shadows the
     * url field. Every SDK accepts the exact substring "platformapi/startapp", but only above API
     * 23 are the two words also accepted apart. For example, "platformapi/x?startapp" is true on
     * API 24 and false on API 23.
     */
    private boolean parseScheme(String url) {
        if (url.contains("platformapi/startapp")) {
            return true;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (url.contains("platformapi") && url.contains("startapp")) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_malls;
    }

    @Override
    protected void initView() {
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        // Pushes the content container below the status bar; the no-network panel gets the same
        // params object, so both share one top margin.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llMalls.getLayoutParams();
        layoutParams.setMargins(0, statusBarHeight, 0, 0);
        llMalls.setLayoutParams(layoutParams);
        llNotNetwork.setLayoutParams(layoutParams);

        btnRefresh.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        // extras is used without a null check, so an intent with no extras throws here, and a
        // missing "url" key appends the text "null".
        String urlString = extras.getString("url");
        url.append(urlString);

        WebSettings settings = pwvShow.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        pwvShow.clearCache(true);

        // Renders the WebView in software rather than on a hardware layer.
        pwvShow.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        pwvShow.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Swapping panels instead of loading an error page leaves the refresh button as
                // the way back to the page.
                llMalls.setVisibility(View.GONE);
                llNotNetwork.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with this pay scheme prefix are handed to whatever app handles them and
                // reported as consumed. This holds even when no app is found and startActivity
                // throws.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (parseScheme(url)) {
                    try {
                        // Parses the link as an intent URI. Clearing the component and selector
                        // makes the system resolve it by action, data and categories rather than
                        // by a class named in the link. On a parse or launch failure it falls
                        // through and the WebView tries the link itself.
                        Intent intent = Intent.parseUri(url,
                                Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // false lets the WebView load ordinary links in place.
                return false;
            }
        });

        pwvShow.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and reappears on the next progress callback below 100, so
                // each new page shows it again.
                if (100 == newProgress) {
                    pbProgress.setVisibility(View.GONE);
                } else {
                    if (View.GONE == pbProgress.getVisibility()) {
                        pbProgress.setVisibility(View.VISIBLE);
                    }

                    pbProgress.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }
        });

        //设置供js调用的java接口
        pwvShow.addJavascriptInterface(new AndroidtoJs(), "smart");

        // The page loads only when a non-empty token exists. The token and localized language are
        // serialized to JSON, Base64-encoded and appended straight onto the given address with no
        // separator, so the extra must already end with whatever precedes the value.
        if (GlobalApplication.getInstance().user != null && !TextUtils.isEmpty(GlobalApplication.getInstance().user.getToken())) {
            Map<String, String> parameter = new HashMap<>();
            parameter.put("token", GlobalApplication.getInstance().user.getToken());
            //语言选择
            parameter.put("language", getString(R.string.language));

            String json = JSON.toJSONString(parameter);
            String base64 = Base64Utils.getBase64(json);

            url.append(base64);

            pwvShow.loadUrl(url.toString());
        } else {
            // Shows the not-logged-in message and logs out without loading anything, so the
            // WebView stays blank.
            T.show(LoadWebActivity.this, getString(R.string.not_login), 10);
            //退出登录
            GlobalApplication.getInstance().exitLogin();
        }

    }

    //供JS调用的对象
    public class AndroidtoJs {
        // 定义JS需要调用的方法，方法名就是前端js调用的方法，方法名要标记Android可调用
        @JavascriptInterface
        public void onBack() {
            // Reached from page script as smart.onBack() through the bridge registered in
            // initView; it closes this screen.
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_refresh:
                // Reloads the stored address, token included, and restores the page panel that
                // onReceivedError hid.
                pwvShow.loadUrl(url.toString());

                llMalls.setVisibility(View.VISIBLE);
                llNotNetwork.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }
}
