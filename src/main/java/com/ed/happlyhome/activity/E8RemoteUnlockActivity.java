/*
 * Remote unlock prompt screen that plays the phone's default ringtone when it opens and closes
 * when the user refuses, opens or goes back. initView routes both buttons to this activity's click
 * handler and starts the ringtone. onDestroy stops the ringtone if it is still sounding, so the
 * sound ends with the screen.
 */
package com.ed.happlyhome.activity;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.widgetlibrary.imageView.CircleImageView;

public class E8RemoteUnlockActivity extends BaseActivity {

    /**
     * Set by defaultCallMediaPlayer; stays null if the lookup fails, which onDestroy checks for.
     */
    private Ringtone ringtone = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remotr_unlock;
    }


    public void defaultCallMediaPlayer() {
        // getRingtone may return null, for example with no usable default; the exception from
        // play() is caught and printed so the screen still opens.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            ringtone = RingtoneManager.getRingtone(this, notification);

            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @BindView(R.id.tv_refused)
    TextView tvRefused;
    @BindView(R.id.tv_open)
    TextView tvOpen;

    @BindView(R.id.civ_img)
    CircleImageView civImg;

    @Override
    protected void initView() {
       int deviceID= getIntent().getIntExtra("FUN_DEVICE_ID",0);
        tvRefused.setOnClickListener(this);
        tvOpen.setOnClickListener(this);

        defaultCallMediaPlayer();
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; after that, every id handled here simply closes the screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_refused:
                finish();
                break;

            case R.id.tv_open:
                finish();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // The isPlaying check skips stopping a ringtone that has already finished.
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        super.onDestroy();
    }

}
