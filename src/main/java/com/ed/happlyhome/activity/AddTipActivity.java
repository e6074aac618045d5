/*
 * Shows a tip screen before a smart socket is added, choosing its content from the int "type" in
 * the launching intent's extras. The two EP1 outlet types get a device picture and a content text.
 * Any other type gets a tip line whose leading phrase is bold and colored. The Next button checks
 * that Wi-Fi is switched on and connected before it passes the same extras on to
 * ChooseWIFIActivity, and the back button finishes the screen.
 */
package com.ed.happlyhome.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.interfaces.IDeviceType;
import com.ed.happlyhome.utils.WifiUtils;
import com.squareup.picasso.Picasso;
import com.widgetlibrary.toast.T;

public class AddTipActivity extends BaseActivity {


    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    /**
     * Declared as a TextView despite its name, matching how it is bound, and hidden in initView.
     */
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.iv_picture)
    ImageView ivPicture;

    /**
     * Hidden in initView but still takes space, and its listener below is what enables or disables
     * Next.
     */
    @BindView(R.id.cb_is_check)
    CheckBox cbCheck;
    @BindView(R.id.btn_next)
    Button btnNext;

    @BindView(R.id.tv_tips)
    TextView tvTips;
    @BindView(R.id.tv_tips_content)
    TextView tvTipsContent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device_tip;
    }

    @Override
    protected void initView() {
        ivBack.setOnClickListener(this);
        tvTitle.setText(getString(R.string.add_smart_socket));
        ivRight.setVisibility(View.GONE);
        btnNext.setBackgroundResource(R.drawable.selector_button_frame);
        cbCheck.setVisibility(View.INVISIBLE);
        // Kept final because the Next listener forwards this same bundle. The intent must carry
        // extras, or getInt below throws on null.
        final Bundle extras = getIntent().getExtras();

        int type = extras.getInt("type");
        // Both EP1 variants share one layout state: the tip line is removed and the picture and
        // content text are filled in.
        if(IDeviceType.WIFI_OUTLET_EP1 == type || IDeviceType.WIFI_OUTLET_EP1_S == type){
            tvTips.setVisibility(View.GONE);
            Picasso.get().load(R.drawable.icon_ep1)
                    .placeholder(R.drawable.icon_head)
                    .error(R.drawable.icon_head)
                    .into(ivPicture);
            tvTipsContent.setText(getString(R.string.add_tips_4));
        } else {
            // The trailing comma is part of str, so the styled prefix includes it. If confirm_tip
            // has 5 characters, str has 6.
            String str = getString(R.string.confirm_tip) + ",";
            String tips = str + getString(R.string.next_oper);
            SpannableString value = new SpannableString(tips);
            // tips starts with str, so indexOf returns 0 and the color span covers the same range
            // as the bold span. With a 6-character str that range is [0, 6).
            value.setSpan(new ForegroundColorSpan(Color.parseColor("#217fec")), tips.indexOf(str), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            value.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTips.setText(value);
        }

        // Checking the box enables Next with the normal frame, and unchecking disables it with the
        // "ban" frame.
        cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    btnNext.setEnabled(true);
                    btnNext.setBackgroundResource(R.drawable.selector_button_frame);
                }else{
                    btnNext.setEnabled(false);
                    btnNext.setBackgroundResource(R.drawable.selector_button_frame_ban);
                }
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wi-Fi being switched off is checked before connection, so the user is asked to
                // enable it rather than told they are disconnected.
                if(!WifiUtils.isWifiOpened(AddTipActivity.this)){
                    WifiUtils.showWifiDialog(AddTipActivity.this);
                }else {
                    if (WifiUtils.isWifiConnected(AddTipActivity.this)) {
                        pageSwitch(ChooseWIFIActivity.class, extras, true);
                    } else {
                        T.show(AddTipActivity.this,getString(R.string.not_connected_wifi),10);
                    }
                }
            }
        });

        // Replaces the listener set at the start of initView, so pressing back only finishes this
        // screen.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }
}
