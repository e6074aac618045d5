package com.media.tool.interfaces;

/** Progress of a MediaCapture clip. */
public interface CaptureListener {
    void onCaptureFinish();

    void onCaptureProcess(int duration);
}
