package com.media.tool;

import android.opengl.GLES20;
import android.util.Log;

/**
 * A linked GLES 2.0 program built from vertex and fragment shader source. Must be created, used
 * and released on the thread that owns the GL context. On a compile or link failure the log says
 * why and getProgram() returns 0.
 */
public class ShaderProgram {
    private static final String TAG = "ShaderProgram";

    private int mProgram;

    public ShaderProgram(String vertexSource, String fragmentSource) {
        int vs = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fs = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vs == 0 || fs == 0) {
            deleteShaders(vs, fs);
            return;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // The shaders are no longer needed once linked; the program keeps what it uses.
        deleteShaders(vs, fs);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return;
        }
        mProgram = program;
    }

    public int getProgram() {
        return mProgram;
    }

    public int getAttribLocation(String name) {
        int loc = GLES20.glGetAttribLocation(mProgram, name);
        if (loc < 0) {
            Log.w(TAG, "no attribute " + name);
        }
        return loc;
    }

    public int getUniformLocation(String name) {
        int loc = GLES20.glGetUniformLocation(mProgram, name);
        if (loc < 0) {
            Log.w(TAG, "no uniform " + name);
        }
        return loc;
    }

    public void release() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            Log.e(TAG, "glCreateShader failed: 0x" + Integer.toHexString(GLES20.glGetError()));
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static void deleteShaders(int vs, int fs) {
        if (vs != 0) {
            GLES20.glDeleteShader(vs);
        }
        if (fs != 0) {
            GLES20.glDeleteShader(fs);
        }
    }
}
