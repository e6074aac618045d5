/*
 * Provides GLES 2.0 helpers: one creates a 2D texture bound on a chosen unit with clamp-to-edge
 * wrapping and linear filtering, and the other logs a pending GL error under a caller-supplied
 * label.
 */
package com.media.tool;

import android.opengl.GLES20;
import android.util.Log;

import static android.opengl.GLES20.*;

public class GlUtil {
    private static final String TAG = "b";

    /**
     * 创建显示事例并且默认参数
     */
    public static int createTexture(int textureUnit) {
        int[] textures = new int[1];
        // -1 is the failure value callers test; it is returned if any GL call throws, after any
        // texture already generated has been deleted.
        int texId = -1;
        try {
            glGenTextures(1, textures, 0);
            texId = textures[0];
            glActiveTexture(textureUnit);
            glBindTexture(GL_TEXTURE_2D, texId);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        } catch (RuntimeException exception) {
            Log.e(TAG, exception.toString(), exception);
            if (texId != -1) {
                glDeleteTextures(1, textures, 0);
            }
            return -1;
        }
        return texId;
    }
    public static void checkGlError(String op) {
        // glGetError returns and clears one error flag, so each call logs at most one pending
        // error.
        int error = GLES20.glGetError();
        if (error == GLES20.GL_NO_ERROR) {
            return;
        }
        String msg = op + ": glError 0x" + Integer.toHexString(error);
        Log.e(TAG, msg);
    }
}
