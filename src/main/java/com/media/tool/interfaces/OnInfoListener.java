package com.media.tool.interfaces;

import com.media.tool.MediaPlayer;

/** Stream information from MediaPlayer (duration, start time). */
public interface OnInfoListener {
    void onInfo(MediaPlayer player, int what, int value, int extra);
}
