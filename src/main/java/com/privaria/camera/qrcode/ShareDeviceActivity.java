/*
 * Asks the cloud for a share link for one device and shows it as a QR code that can also be sent
 * as text. initData sends the request for the CloudDeviceInfo passed in the intent. The reply
 * arrives as a DEVICESHARE event, which either reports the device limit or draws the QR code,
 * stores the URL and reveals the share button. A bond request event closes the screen.
 */
package com.privaria.camera.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.mysafelock.zxing.scan.encoding.EncodingUtils;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareDeviceActivity extends QrBaseActivity {
    private ImageView mLoadingView;
    private ImageView mQrView;
    private TextView mTvView;

    private String mShareUrl;
    private CloudDeviceInfo mDeviceInfo;
    private Context mContext;
    private ImageView mIvShare;

    private void initData() {
        mDeviceInfo = (CloudDeviceInfo) getIntent().getSerializableExtra("CloudDeviceInfo");
        // The reply comes back later as a cloud event handled in EventOnCloudSocketEvent.
        CloudUtil.getInstance().hostDeviceShareReq(mDeviceInfo.getDeviceid());
    }

    private void initView() {
        mLoadingView = (ImageView) findViewById(R.id.dialog_share_load_pb);

        mQrView = (ImageView) findViewById(R.id.dialog_share_qr_iv);
        mTvView = (TextView) findViewById(R.id.dialog_share_tv);

        mIvShare = (ImageView) findViewById(R.id.make_code_right_ctrl);

        mIvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareWindow();
            }
        });
    }

    /**
     * Does nothing until both the user's nickname and a share URL exist; the message is the
     * formatted nickname text followed by the URL, offered through a chooser.
     */
    private void showShareWindow() {
        if (TextUtils.isEmpty(CloudConfig.curUser().nickname)
                || TextUtils.isEmpty(mShareUrl))
            return;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                String.format(getString(R.string.share_device_content),
                        CloudConfig.curUser().nickname)
                        + mShareUrl);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_to)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event != null) {
            if (event.getType() == CloudEvent.DEVICESHARE_TYPE) {
                String url = event.getUrl();
                // A url equal to LIVECOUNT_LIMIT is treated as a refusal: a device-count toast is
                // shown and the loader hidden, with no QR code or share button.
                if ("LIVECOUNT_LIMIT".equals(url)){
                    GlobalApplication.getInstance().showToast(com.ed.happlyhome.R.string.err_device_count_overflow);
                    mLoadingView.setVisibility(View.GONE);
                }else {
                    EncodingUtils mEncodingUtils = new EncodingUtils();
                    // Draws a 200 by 200 pixel code, and the URL is kept for showShareWindow.
                    Bitmap bitmap = mEncodingUtils.createQRCode(url, 200, 200, null);
                    mShareUrl = url;
                    mQrView.setImageBitmap(bitmap);
                    mQrView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.GONE);
                    mIvShare.setVisibility(View.VISIBLE);
                }

            } else if (event.getType() == CloudEvent.BONDREQ_TYPE) {
                finish();
            }
        }
    }

    /**
     * Nothing happens on this step for this screen.
     */
    @Override
    public void nextStep() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device);
        setTitle(R.string.family_share_device);
        mContext = this;
        // Registration and initView come before initData, so the views exist and the subscriber is
        // listening before the share request goes out.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
