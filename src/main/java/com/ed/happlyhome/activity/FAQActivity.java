/*
 * Shows either a FAQ page or the user protocol from HTML files bundled in assets, inside a
 * WebView. initView reads the intent's "flag" extra to choose the title and the page. It turns on
 * JavaScript and DOM storage and attaches a progress listener that drives the progress bar. It
 * then loads the English or Chinese asset according to the system language. Tapping the back icon
 * finishes the activity.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.utils.SystemUtils;

public class FAQActivity extends BaseActivity{
    @BindView(R.id.iv_left)
    ImageView ivBack;
    //标题
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    //右侧设置
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.wv_show)
    WebView pwvShow;
    @BindView(R.id.pb_progress)
    ProgressBar pbProgress;

    //flag为0，faq；flag为1，用户协议
    private int flag = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_faq;
    }

    @Override
    protected void initView() {
        ivBack.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
        // A missing extra yields 0, so the FAQ is the default. Any value other than 1 gets the FAQ
        // title.
        flag = getIntent().getIntExtra("flag",0);
        if (1 == flag){
            tvTitle.setText(getString(R.string.server_protocol_title));
        }else{
            tvTitle.setText(getString(R.string.faq));
        }

        // The activity itself is the listener. onClick below only acts on iv_left.
        ivBack.setOnClickListener(this);
        //支持网页中的js脚本（若网页与js脚本交互则起用，否则建议不用）
        pwvShow.getSettings().setJavaScriptEnabled(true);
        // H5中的缓存机制只有Dom Storage Api模块中有实现,因此在使用H5时，需设置支持Dom Storage;否则，离开网页，在访问原来的网站，内容不会自动保存。
        pwvShow.getSettings().setDomStorageEnabled(true);
        //使用软件渲染，游戏方面一般用硬件处理
        pwvShow.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        //加载进度条
        pwvShow.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows it again if it was hidden, so a
                // later load brings the bar back after an earlier one completed.
                if(newProgress == 100){
                    pbProgress.setVisibility(View.GONE);//加载完网页进度条消失
                }else{
                    if(View.GONE == pbProgress.getVisibility()){//开始加载网页时显示进度条
                        pbProgress.setVisibility(View.VISIBLE);
                    }
                    pbProgress.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // Flag 0 picks faq_en or faq_cn, and flag 1 picks UserProtocol_en or UserProtocol_cn, both
        // by language. Any other flag, for example 2, always loads faq_cn whatever the language.
        String url = "";
        if (0 == flag){
            if (SystemUtils.isSimplifiedChinese(this) == false){
                url = "file:///android_asset/faq_en.html";
            }else{
                url = "file:///android_asset/faq_cn.html";
            }
        }else if (1 == flag){
            if (SystemUtils.isSimplifiedChinese(this) == false){
                url = "file:///android_asset/UserProtocol_en.html";
            }else{
                url = "file:///android_asset/UserProtocol_cn.html";
            }

        }else{
            url = "file:///android_asset/faq_cn.html";
        }
        pwvShow.loadUrl(url);

    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then only the back icon id is matched here.
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_left:
                finish();
                break;
        }
    }
}
