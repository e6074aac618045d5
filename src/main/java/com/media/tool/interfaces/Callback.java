package com.media.tool.interfaces;

/**
 * Player events that GLMediaPlayer delivers to its registered listeners on the thread that built
 * the player.
 */
public interface Callback {
    void onMediaPrepared();

    void onPlaybackComplete();

    void onBuffering(boolean start);

    void onMediaSeekComplete();

    void onStartUnixTime(int unixTime);

    void onDownloadSize(int size);

    void onRecorderDone();

    void onStreamMode(int mode);

    void onMediaErr(int error);

    void onEndOfFile();

    void onVideoResolutionChanged(int width, int height);

    void onFirstFrame();

    void onDoubleClick();

    void onClick();
}
