/*
 * Shows an update prompt in a dialog-sized window for the ProgramUpgradeEntity passed in the
 * intent under "entity". It shows the installed version and the offered version. On confirm, it
 * swaps the prompt panel for a progress panel and streams the package from the entity's file path
 * to a fixed local file. The percentage is posted to the main thread as bytes arrive, and reaching
 * 100 opens the package installer. Failure restores the prompt. When the entity's isforce is 1,
 * cancelling exits the app, and Back is swallowed while isDown is true.
 */
package com.ed.happlyhome.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ed.happlyhome.R;
import com.ed.happlyhome.api.UserAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.entity.ProgramUpgradeEntity;
import com.ed.happlyhome.utils.LocalInfoUtils;
import com.ed.happlyhome.utils.ScreenUtils;
import com.privaria.utils.LogUtil;
import com.widgetlibrary.toast.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 在线更新的弹框
 */
public class TipsDialogActivity extends Activity implements View.OnClickListener {
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.tv_description)
    TextView tvDescription;
    @BindView(R.id.tv_now_version)
    TextView tvNowVersion;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.ll_tips)
    LinearLayout llTips;
    @BindView(R.id.ll_progress)
    LinearLayout llProgress;
    @BindView(R.id.pb_progress)
    ProgressBar pbProgress;
    @BindView(R.id.tv_percentage)
    TextView tvPercentage;
    /**
     * Set on confirm and cleared on failure. onKeyDown reads it to decide whether Back is ignored
     * during a forced update.
     */
    private boolean isDown = false;
    private ProgramUpgradeEntity entity = null;

    private void initView() {
        // Read without a null check. The caller must supply a ProgramUpgradeEntity under "entity"
        // before the lines below use it.
        entity = (ProgramUpgradeEntity) getIntent().getSerializableExtra("entity");

        GlobalApplication.getInstance().setActivity(this);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvNowVersion.setText(LocalInfoUtils.getAppVersionName(this));
        tvVersion.setText(entity.getVersionname());
        tvDescription.setText(entity.getDescription());

        // Starts in prompt mode. The progress panel only appears once the user confirms.
        llTips.setVisibility(View.VISIBLE);
        llProgress.setVisibility(View.GONE);
    }

    private void setWindowsSize() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 75% of the screen width, truncated; a 1080 px screen gives 810. Gravity
        // keeps the window centred.
        lp.width = (int) (ScreenUtils.getScreenWidth(this) * 0.75);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    private void updateApp(String fileUrlDefault, final String saveFile) {
        UserAPI.downloadFile(fileUrlDefault, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 下载失败
                e.printStackTrace();
                LogUtil.i("updateApp", "download failed");
                downloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                String savePath = saveFile;
                String url = fileUrlDefault;
                try {
                    // An error page is no update: it fails like a lost connection.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    is = response.body().byteStream();
                    // The total is needed for the percentage below.
                    long total = response.body().contentLength();
                    File file = new File(savePath);
                    if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Float ratio times 100, truncated: 1,500,000 of 3,000,000 bytes gives 50.
                        // The value reaches 100 only when sum equals total.
                        final int progress = (int) (sum * 1.0f / total * 100);
                        // This callback runs on OkHttp's thread; the views change on the main one.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbProgress.setProgress(progress);
                                tvPercentage.setText(progress + "%");
                            }
                        });
                        // install() runs from inside the read loop, on the chunk where the
                        // percentage first reaches 100.
                        if (100 == progress) {
                            install(saveFile);
                        }
                    }
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    downloadFailed();
                } finally {
                    // Each stream is closed separately, so a failure closing one still lets the
                    // other close. Errors from close are ignored.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                    }

                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * A failed download says so and shows the prompt again, so the update can be tried again or,
     * if it is not forced, cancelled.
     */
    private void downloadFailed() {
        // Posted to the main thread because the caller is OkHttp's callback thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                T.show(TipsDialogActivity.this, getString(R.string.download_error), 10);
                isDown = false;
                llProgress.setVisibility(View.GONE);
                llTips.setVisibility(View.VISIBLE);
            }
        });
    }

    public void install(String apkPath) {
        // ACTION_VIEW with the Android package MIME type hands the file to the system installer.
        // finish() then closes the prompt.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), type);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel: // 取消
                //如果是强制更新的话就直接退出应用
                if (null != entity && 1 == entity.getIsforce()) {
                    GlobalApplication.getInstance().exitApp();
                } else {
                    finish();
                }
                break;
            case R.id.tv_confirm: // 确定
                llTips.setVisibility(View.GONE);
                llProgress.setVisibility(View.VISIBLE);
                // Marks the download as running, so Back is ignored for a forced update until it
                // succeeds or fails.
                isDown = true;

                // This is the local save path, with a fixed file name under GlobalConfig.FILEPATH.
                // The entity's file path is the download URL.
                String fileUrl = GlobalConfig.FILEPATH + "intelligentControlCenter.apk";
                this.updateApp(entity.getFilepath(), fileUrl);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the window is already sized and centred when the layout
        // is inflated.
        setWindowsSize();
        setContentView(R.layout.activity_tips_dialog);
        // Must come before initView, which uses the bound views.
        ButterKnife.bind(this);

        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps the default Back handling from starting, so
        // the window stays open during a forced download.
        if (null != entity && 1 == entity.getIsforce() && keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDown) {
                return false;
            } else {
                // A forced update cannot be skipped: if Back is pressed before the download
                // starts, the whole app exits.
                GlobalApplication.getInstance().exitApp();
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
