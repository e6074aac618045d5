package com.media.tool.interfaces;

import android.graphics.Bitmap;

/** Messages of a native media task (conversion progress, thumbnails). */
public interface MediaProcessListener {
    void MediaProcessCallback(int msgType, int value, Bitmap bitmap);
}
