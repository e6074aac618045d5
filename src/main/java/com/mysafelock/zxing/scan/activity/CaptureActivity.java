package com.mysafelock.zxing.scan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ed.happlyhome.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR code scanner (ZXing). Frames come from the back camera's preview; an image can be given
 * instead, as a file path in the extra {@link #EXTRA_IMAGE_PATH} or a Bitmap in
 * {@link #EXTRA_BITMAP}, and is then decoded without a camera. The decoded text is returned as the
 * extra "result" with RESULT_OK; an image without a code, or a camera that cannot open, ends the
 * screen with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final String EXTRA_BITMAP = "bitmap";

    private SurfaceView surfaceView;
    private Camera camera;
    private boolean surfaceReady;
    private boolean finished;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final Handler mainHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView);
        TextView hint = new TextView(this);
        hint.setText(R.string.scan_qr_code);
        hint.setTextColor(0xffffffff);
        root.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        Intent intent = getIntent();
        Bitmap image = intent.getParcelableExtra(EXTRA_BITMAP);
        String path = intent.getStringExtra(EXTRA_IMAGE_PATH);
        if (image == null && path != null)
            image = BitmapFactory.decodeFile(path);
        if (image != null || path != null) {
            String text = image == null ? null : decode(image);
            if (text != null) {
                deliver(text);
            } else {
                Toast.makeText(this, R.string.msg_wrong_format_qrcode, Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
            return;
        }

        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (surfaceReady)
            openCamera(surfaceView.getHolder());
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        closeCamera();
        if (decodeThread != null)
            decodeThread.quit();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        closeCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        if (camera != null || finished)
            return;
        try {
            camera = Camera.open();
            if (camera == null)
                throw new RuntimeException("no back camera");
            Camera.Parameters params = camera.getParameters();
            if (params.getSupportedFocusModes() != null
                    && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
            Toast.makeText(this, R.string.camera_err_msg, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** One preview frame at a time is decoded off the main thread; a miss asks for the next frame. */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (data == null || decodeHandler == null)
            return;
        final Camera.Size size = cam.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height,
                        0, 0, size.width, size.height, false));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finished)
                            return;
                        if (text != null)
                            deliver(text);
                        else if (camera != null)
                            camera.setOneShotPreviewCallback(CaptureActivity.this);
                    }
                });
            }
        });
    }

    /** Decodes a QR code in the image, or returns null when there is none. */
    public static String decode(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return decode(new RGBLuminanceSource(w, h, pixels));
    }

    private static String decode(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void deliver(String text) {
        finished = true;
        closeCamera();
        onScanned(text);
    }

    /** Returns the text to the caller as "result" with RESULT_OK. */
    protected void onScanned(String text) {
        Intent data = new Intent();
        data.putExtra("result", text);
        setResult(RESULT_OK, data);
        finish();
    }
}
