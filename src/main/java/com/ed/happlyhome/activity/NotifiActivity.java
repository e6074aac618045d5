/*
 * Displays a notice about a timed device action, built from a JSON string passed in the intent
 * under "data"; when there is no data, the screen closes at once.
 */
package com.ed.happlyhome.activity;

import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.NotifiEntity;

public class NotifiActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;

    @Override
    protected void initView() {
        String data = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(data)) {
            // The JSON must map onto NotifiEntity fields for the device name, task time and mode.
            NotifiEntity entity = JSON.parseObject(data, NotifiEntity.class);
            StringBuffer buffer = new StringBuffer();
            String deviceNameTips = getString(R.string.your_device_tips);
            String willBeIn = getString(R.string.will_be_in);
            // The text is: tip, quoted device name, a comma, the will-be-in text, quoted task
            // time, and then close or open.
            buffer.append(deviceNameTips + "\"" + entity.getDevicename() + "\"," +
                    willBeIn + "\"" + entity.getTacktime() + "\"");
            // Mode 0 appends close and mode 1 appends open; any other mode appends nothing.
            int mode = entity.getMode();
            if (0 == mode) {
                buffer.append(getString(R.string.close));
            } else if (1 == mode) {
                buffer.append(getString(R.string.open));
            }
            tvContent.setText(buffer.toString());
        } else {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notifi;
    }
}
