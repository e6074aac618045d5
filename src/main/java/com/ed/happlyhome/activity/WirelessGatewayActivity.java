/*
 * Shows the first step of adding a wireless gateway: a looping animated image, a back button and a
 * next button. initView hides the right title item, shifts the image a quarter of the screen width
 * to the right, and starts the image's frame animation. Next opens the Wi-Fi chooser tagged with
 * the gateway device type. onDestroy stops the animation.
 */
package com.ed.happlyhome.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.interfaces.IDeviceType;
import com.ed.happlyhome.utils.ScreenUtils;

public class WirelessGatewayActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.iv_img)
    ImageView ivImg;
    @BindView(R.id.btn_next)
    Button btnNext;


    /**
     * Kept as a field so onDestroy can stop the animation that initView started.
     */
    private AnimationDrawable animationDrawable;
    @Override
    protected void initView() {
        tvTitle.setText(R.string.add_gateway);
        ivRight.setVisibility(View.GONE);

        //获取屏幕宽度
        int screenWidth = ScreenUtils.getScreenWidth(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivImg.getLayoutParams();
        // The left margin is a quarter of the screen width; for example a width of 1080 px gives a
        // margin of 270 px.
        layoutParams.leftMargin  = (int)(screenWidth * 0.25);
        ivImg.setLayoutParams(layoutParams);



        // The cast requires the drawable set on iv_img to be an AnimationDrawable, or a
        // ClassCastException is thrown.
        animationDrawable = (AnimationDrawable)ivImg.getDrawable();
        animationDrawable.start();

        btnNext.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wireless_gateway;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_next:
                Intent intent = new Intent(this, ChooseWIFIActivity.class);
                // The "type" extra tells ChooseWIFIActivity which device kind is being added.
                intent.putExtra("type", IDeviceType.ZIGBEE_WIRELESS_GATEWAY);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initView assigned the drawable.
        if(null != animationDrawable){
            animationDrawable.stop();
        }
    }
}
