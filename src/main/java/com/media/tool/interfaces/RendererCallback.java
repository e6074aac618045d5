package com.media.tool.interfaces;

/** Renderer to player: animation state, and drawing the current video frame into textures. */
public interface RendererCallback {
    void onAnimationStart();

    void onAnimationEnd();

    /** Fills the three textures with the current frame; returns 0 when there is no frame. */
    int onDrawFrame(int textureY, int textureU, int textureV);
}
