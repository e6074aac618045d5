/*
 * Shows the shop page in an embedded WebView, loaded from GlobalConfig.SHOP_URL followed by a
 * Base64 string of JSON holding the logged-in user's token and the app language. setupViews moves
 * the content and the no-network panel below the status bar. initData configures the WebView,
 * passes payment and app-launch URLs to other apps through intents, and shows load progress in the
 * bar. A load error swaps the web layout for the no-network panel, and the refresh button reloads
 * the same stored url and swaps them back. Nothing loads when there is no user or token.
 */
package com.ed.happlyhome.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.security.Base64Utils;
import com.ed.happlyhome.utils.ScreenUtils;
import com.widgetlibrary.toast.T;

import java.util.HashMap;
import java.util.Map;

/**购物商城
 */

public class MallsFragment extends BaseFragment {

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
     * Built in initData from the shop base plus the encoded login info; the refresh button reloads
     * exactly this text, so it must be filled before a refresh can show the page.
     */
    private StringBuffer url = new StringBuffer();

    /**
     * Returns true for URLs that should open another app: any URL holding platformapi/startapp,
     * or, on API level 24 and above, any URL holding both words apart, e.g.
     * .../platformapi/x/startapp matches there but not on older devices.
     */
    private boolean parseScheme(String url) {
        if(url.contains("platformapi/startapp")){
            return true;
        }else if(Build.VERSION.SDK_INT > 23 && url.contains("platformapi") && url.contains("startapp")){
            return true;
        }
        return false;
    }

    @Override
    protected void setupViews(View v) {
        // 状态栏高度
        int statusBarHeight = ScreenUtils.getStatusBarHeight(getActivity());
        // 重置线性布局的顶边距
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llMalls.getLayoutParams();
        layoutParams.setMargins(0, statusBarHeight, 0, 0);
        llMalls.setLayoutParams(layoutParams);
        /**网络较差或没网*/
        llNotNetwork.setLayoutParams(layoutParams);
        btnRefresh.setOnClickListener(this);
    }

    public WebView getWebView() {
        return pwvShow;
    }

    @Override
    public void initData() {
        url.append(GlobalConfig.SHOP_URL);
        WebSettings webSettings = pwvShow.getSettings();
        //设置支持js
        webSettings.setJavaScriptEnabled(true);
        //设置支持Dom
        webSettings.setDomStorageEnabled(true);
        pwvShow.clearCache(true);
        pwvShow.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        pwvShow.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                }

                @Override
                public void onPageFinished(WebView webView, String s) {

                }

            // Hides the web content and shows the no-network panel; only the refresh button in
            // onClick brings the web layout back.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                llMalls.setVisibility(View.GONE);
                llNotNetwork.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself; a payment URL is
                // always consumed here, and if no app handles it the error is only printed.
                if(url.startsWith("weixin://wap/pay?")) {
                    //商户在判断需要支付客户端支付时，使用下面的方法。
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                if(parseScheme(url)){
                    try {
                        // Parses the URL as an intent URI; adding CATEGORY_BROWSABLE and clearing
                        // the component and selector leave only apps whose filters accept
                        // browsable links to receive it. On any parse or launch exception the code
                        // falls through to false and the WebView tries to load the URL itself.
                        Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME );
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        pwvShow.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again if it was hidden, so
                // each new page load brings the bar back.
                if (100 == newProgress){
                    pbProgress.setVisibility(View.GONE);
                }else{
                    if (View.GONE == pbProgress.getVisibility()) {
                        pbProgress.setVisibility(View.VISIBLE);
                    }
                    pbProgress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Without a user or token the page is never loaded: a toast is shown, the login is
        // cleared, and url keeps only the shop base.
        if (GlobalApplication.getInstance().user == null || TextUtils.isEmpty(GlobalApplication.getInstance().user.getToken())) {
            T.show(getActivity(), getString(R.string.not_login), 10);
            GlobalApplication.getInstance().exitLogin();
            return;
        }
        Map<String,String> info = new HashMap<>();
        info.put("token", GlobalApplication.getInstance().user.getToken());
        info.put("language", getString(R.string.language));
        // Token and language become a JSON object with those two keys, and its Base64 text is
        // appended directly after SHOP_URL.
        String base64 = Base64Utils.getBase64(JSON.toJSONString(info));
        url.append(base64);
        pwvShow.loadUrl(url.toString());
    }


    @Override
    public View initView(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(R.layout.fragment_malls, null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_refresh: /**刷新*/
                // Reloads the stored url and shows the web layout again; a new load error will
                // hide it once more.
                pwvShow.loadUrl(url.toString());
                llMalls.setVisibility(View.VISIBLE);
                llNotNetwork.setVisibility(View.GONE);
                break;
        }
    }
}
