/*
 * Base for QR-flow screens that share a header with a back button, a title and an optional next
 * button. Views are looked up in onResume, after the subclass has set its layout: back finishes,
 * next calls nextStep, and the title shows the resource id stored by setTitle, which defaults to
 * scan_qr_code.
 */
package com.privaria.camera.qrcode;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.privaria.BaseActivity;

public abstract class QrBaseActivity extends BaseActivity {

    private ImageView mBack;
    public TextView mNextStep;
    private TextView mTitleView;
    private int mTitle = R.string.scan_qr_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();

        mBack = (ImageView) findViewById(R.id.make_code_back_image);
        mNextStep = (TextView) findViewById(R.id.next_step);
        mTitleView = (TextView) findViewById(R.id.make_code_title);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if(mNextStep != null){
            mNextStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextStep();
                }
            });
        }

        mTitleView.setText(getResources().getString(mTitle));
    }


    public abstract void nextStep();

    @Override
    public void setTitle(int title) {
        mTitle = title;
    }
}
