/*
 * Shows the activity_voice_test layout and attaches a record-finish listener to its
 * AudioRecorderButton. The listener receives the length in seconds, the file path or null, and the
 * STATE_ code describing how the recording ended.
 */
package com.privaria.voice;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ed.happlyhome.R;

public class VoiceTestActivity extends Activity {
    AudioRecorderButton recordButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_test);

        recordButton = findViewById(R.id.recordButton);
        recordButton.setOnRecordFinishListener(new AudioRecorderButton.OnRecordFinishListener() {
            @Override
            public void onRecordFinish(float second, String path, int code) {

            }
        });
    }
}
