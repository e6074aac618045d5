/*
 * Shows the access-point reset instructions with one word in red and another in white, and closes
 * itself on a bond request, an AP-config-success cloud event or nextStep; it listens to EventBus
 * only between onCreate and onDestroy.
 */
package com.privaria.camera.qrcode;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.privaria.cloud.CloudEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResetAPActivity extends QrBaseActivity {
    private TextView mRestTips;

    /**
     * Colors the first occurrence of color in origin with colorId, then the first occurrence of
     * the "twice" string in white; the second span is skipped when that string is absent.
     */
    private Spannable setColorText(String origin, String color, int colorId) {
        Spannable spannable = new SpannableString(origin);

        int index = origin.indexOf(color);
        int length = color.length();
        spannable.setSpan(new ForegroundColorSpan(colorId), index, index + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        index = origin.indexOf(getString(com.ed.happlyhome.R.string.twice));
        if (index != -1) {
            length = getString(com.ed.happlyhome.R.string.twice).length();
            spannable.setSpan(new ForegroundColorSpan(Color.WHITE), index, index + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event != null) {
            // Either event means the reset step is over, so the screen closes.
            if (event.getType() == CloudEvent.BONDREQ_TYPE || event.getType() == CloudEvent.AP_CONFIG_SUCCESS_TYPE) {
                finish();
            }
        }
    }

    @Override
    public void nextStep() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ed.happlyhome.R.layout.activity_reset_ap);
        setTitle(com.ed.happlyhome.R.string.reset_ap);
        EventBus.getDefault().register(this);
        TextView mRestTips = (TextView) findViewById(com.ed.happlyhome.R.id.reset_tips);
        // The red string is both the text to find and, with Color.RED, the one that gets colored.
        mRestTips.setText(setColorText(getString(com.ed.happlyhome.R.string.reset_tips), getString(com.ed.happlyhome.R.string.red), Color.RED));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
