/*
 * Shows a scanning hint picture chosen by the device_type extra plus a how-to text, and closes on
 * nextStep.
 */
package com.privaria.camera.qrcode;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ed.happlyhome.R;

public class ScanTipsActivity extends QrBaseActivity {
    private ImageView mScanTips;
    private TextView mHow;

    @Override
    public void nextStep() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ed.happlyhome.R.layout.activity_scan_tips);
        mScanTips = (ImageView) findViewById(R.id.scan_tips_img);
        mHow = (TextView) findViewById(R.id.how_to_scan);
        // Without the extra, 1 selects the IP camera picture; QrCodeActivity always sends the
        // extra, with 0 when it had none, and 0 falls to the default case, leaving the layout's
        // own image.
        int intExtra = getIntent().getIntExtra("device_type", 1);

        // Types 1, 2, 3, 4 and 6 each have a picture; any other value keeps the layout's image.
        switch (intExtra) {
            case 6:
                mScanTips.setImageResource(com.ed.happlyhome.R.drawable.scan_hint_lock);
                break;
            case 2:
                mScanTips.setImageResource(com.ed.happlyhome.R.drawable.scan_hint_door_bell);
                break;
            case 3:
                mScanTips.setImageResource(com.ed.happlyhome.R.drawable.scan_hint_pano_camera);
                break;
            case 4:
                mScanTips.setImageResource(com.ed.happlyhome.R.drawable.scan_hint_solar_camera);
                break;
            case 1:
                mScanTips.setImageResource(com.ed.happlyhome.R.drawable.scan_hint_ip_camera);
                break;
            default:
                break;

        }
        mHow.setText(getString(com.ed.happlyhome.R.string.how_to_scan));
    }
}
