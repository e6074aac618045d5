/*
 * Builds a recommendation message from the app name and a store link made from the running package
 * name, then shows it on screen. The share button hands that same text to the system chooser, and
 * the back button closes the screen.
 */
package com.privaria.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.privaria.BaseActivity;

/**
 * Recommends the app to others through the system share sheet, with its store link.
 */
public class ShareAppActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built once in onCreate and reused by onClick, so the shared text always matches what the
     * screen shows.
     */
    private String mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);
        // For a package named a.b the link ends in "details?id=a.b".
        String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
        mText = getString(R.string.share_app_text, getString(R.string.app_name), link);
        ((TextView) findViewById(R.id.share_app_text)).setText(mText);
        findViewById(R.id.share_app_back).setOnClickListener(this);
        findViewById(R.id.share_app_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_app_back:
                finish();
                break;
            case R.id.share_app_button:
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                send.putExtra(Intent.EXTRA_TEXT, mText);
                // The chooser makes the user pick a target each time, rather than going straight
                // to a remembered default app.
                startActivity(Intent.createChooser(send, getString(R.string.share_app_title)));
                break;
            default:
                break;
        }
    }
}
