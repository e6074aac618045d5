package com.media.tool.interfaces;

import com.media.tool.GPSData;

import java.nio.ByteBuffer;

/** GPS track of a video: the whole track found in the file, and each sample while playing. */
public interface VideoLocationListener {
    void onVideoLocationDataBuffer(ByteBuffer buffer);

    void onVideoLocationChange(GPSData data);
}
