package com.media.tool.interfaces;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * What GLMediaPlayer asks of a renderer. The surface and draw calls run on the GL thread; the
 * touch and sensor calls on the UI thread.
 */
public interface IMediaRenderer {
    void onSurfaceCreated(int width, int height);

    void onSurfaceChanged(int width, int height);

    void onSurfaceDestroyed();

    void onDrawFrame();

    void setFrameSize(int width, int height);

    void setPhoto(Bitmap bitmap);

    void getImageTexture(Bitmap bitmap);

    void setRotate(int rotate);

    void setMediaType(int mediaType);

    void setCallback(RendererCallback callback);

    void onDown(float x, float y);

    void onScroll(float distanceX, float distanceY);

    void onFling(float velocityX, float velocityY);

    void onScale(float scaleFactor, PointF focus);

    void onScaleBegin();

    void onScaleEnd();

    void onDoubleTap(PointF point);

    void onSensor(int sensorMode, float yaw, float pitch, float roll);

    void onLinkage(boolean linked);

    void onPanoMode(int mode);

    void onPanoEnableVR(boolean enable);

    void setBig();

    boolean getSplitStatus();
}
