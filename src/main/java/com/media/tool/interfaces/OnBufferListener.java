package com.media.tool.interfaces;

/** Audio buffering state: state 1 buffering, 0 playing; percent of the buffer filled. */
public interface OnBufferListener {
    void onBuffeing(int state, int percent, int extra);
}
