/*
 * Shows the operation guide image for the smart lock, choosing the simplified Chinese picture for
 * that locale and the English one for every other locale; the back button closes the page.
 */
package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.utils.SystemUtils;

/**
 * 功能描述：操作说明
 */

public class InstructionsActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView ivBack;//返回
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;//标题
    @BindView(R.id.iv_right)
    TextView ivRight;//右侧按钮
    @BindView(R.id.iv_img)
    ImageView ivImg;//操作说明图片

    @Override
    protected void initView() {
        // The right title button is hidden because this page has no action beyond going back.
        tvTitle.setText(getString(R.string.oper_instructions));
        ivRight.setVisibility(View.GONE);
        ivBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        // Only the simplified Chinese check picks the Chinese image, so other Chinese variants get
        // the English guide.
        if (SystemUtils.isSimplifiedChinese(this)) {//简体中文
            ivImg.setImageDrawable(getResources().getDrawable(R.drawable.intelligent_lock_oper_guide_zh));
        } else {
            ivImg.setImageDrawable(getResources().getDrawable(R.drawable.intelligent_lock_oper_guide_en));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_instructions;
    }
}
