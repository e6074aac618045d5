/*
 * The dialog is built once on first show and reused afterwards; every state change and level
 * update is ignored unless it is currently showing, so late calls after dismissal do nothing. The
 * owner drives it: show, then switch states while the finger moves, then dismiss.
 */
package com.privaria.voice;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ed.happlyhome.R;

/**
 * The overlay shown while a push-to-talk message is recorded: a microphone, the voice level (1-7)
 * and a hint that changes between recording, want-to-cancel and too-short.
 */
public class RecordDialogManager {
    private static final int MAX_LEVEL = 7;

    private final Context mContext;
    private Dialog mDialog;
    private ImageView mIcon;
    private ProgressBar mLevel;
    private TextView mLabel;

    public RecordDialogManager(Context context) {
        mContext = context;
    }

    public void showRecordingDialog() {
        if (mDialog == null) {
            build();
        }
        // Show comes first because recording() does nothing unless the dialog is showing.
        mDialog.show();
        recording();
    }

    public void recording() {
        if (isShowing()) {
            mIcon.setImageResource(R.drawable.lock_record_ing);
            mLevel.setVisibility(ProgressBar.VISIBLE);
            mLabel.setText(R.string.media_record_slide_up);
        }
    }

    public void wantToCancel() {
        if (isShowing()) {
            mIcon.setImageResource(R.drawable.lock_record);
            // The level bar is hidden in this state and made visible again by recording().
            mLevel.setVisibility(ProgressBar.INVISIBLE);
            mLabel.setText(R.string.media_record_release_cancel);
        }
    }

    public void tooShort() {
        if (isShowing()) {
            mIcon.setImageResource(R.drawable.lock_record);
            mLevel.setVisibility(ProgressBar.INVISIBLE);
            mLabel.setText(R.string.media_record_too_short);
        }
    }

    public void dismissDialog() {
        if (isShowing()) {
            mDialog.dismiss();
        }
    }

    /** level 1 to 7. */
    public void updateVoiceLevel(int level) {
        if (isShowing()) {
            // Clamped to 0..7, the bar's max: 9 becomes 7, -2 becomes 0.
            mLevel.setProgress(Math.max(0, Math.min(MAX_LEVEL, level)));
        }
    }

    private boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    private void build() {
        mDialog = new Dialog(mContext, R.style.veyes_dialog_theme);
        // requestWindowFeature must come before setContentView, or the framework throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels; at density 2 this is 32 px, and the level bar is 8 times that wide (256
        // px).
        int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // ARGB: black with alpha 0xCC, about 80% opaque.
        root.setBackgroundColor(0xCC000000);
        root.setPadding(pad, pad, pad, pad);

        mIcon = new ImageView(mContext);
        root.addView(mIcon);

        mLevel = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        mLevel.setMax(MAX_LEVEL);
        root.addView(mLevel, new LinearLayout.LayoutParams(pad * 8, LinearLayout.LayoutParams.WRAP_CONTENT));

        mLabel = new TextView(mContext);
        mLabel.setTextColor(Color.WHITE);
        mLabel.setPadding(0, pad / 2, 0, 0);
        root.addView(mLabel);

        mDialog.setContentView(root);
        // Neither back nor an outside touch closes it; only dismissDialog() does.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
    }
}
