/*
 * Draws either a video frame, which the RendererCallback supplies as Y, U and V textures, or one
 * Bitmap photo, as a single textured quad placed at displayRect. computeFitScale() letterboxes the
 * frame into the view and sets the zoom limits. scaleAt(), onScroll() and the double-tap animation
 * then resize and move displayRect, and constrainRect() keeps it centred or covering the view.
 * onSurfaceCreated() must run on the GL thread before drawing because it builds both programs and
 * the YUV textures. A rotation of ±90 swaps the frame dimensions and selects rotated texture
 * coordinates.
 */
package com.media.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.media.tool.interfaces.IMediaRenderer;
import com.media.tool.interfaces.RendererCallback;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

public class MediaRenderer implements IMediaRenderer {
    private static final String TAG = "c";

    /**
     * Makes every later computeFitScale() start zoomed to midScale instead of the fitted size.
     */
    @Override
    public void setBig() {
        this.big = true;
    }

    // 媒体播放类型, 0:视频，1: 图片
    private int mediaType = 0;

    private static final int ANIMATION_DURATION = 300;
    private ShaderProgram textureProgram;
    private ShaderProgram yuvProgram;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private boolean animating = false;
    private float viewWidth = 0f;
    private float viewHeight = 0f;
    /**
     * The frame size as shown, already swapped for ±90 by setFrameSize(); while frameHeight is 0,
     * computeFitScale() does nothing.
     */
    private float frameWidth = 0f;
    private float frameHeight = 0f;

    // 起始帧的纹理id
    private int photoTexture = -1;
    /**
     * A bitmap waiting for upload; onDrawFrame() turns it into photoTexture on the GL thread and
     * then recycles it.
     */
    private Bitmap photo;

    // yuv
    private int textureIdY = -1;
    private int textureIdU = -1;
    private int textureIdV = -1;

    /**
     * Locations looked up in initPrograms(); the texture* handles belong to textureProgram and the
     * others to yuvProgram.
     */
    private int textureSamplerHandle;
    private int textureRotationHandle;
    private int yHandle, uHandle, vHandle;
    private int rotationHandle;
    private int texCoordHandle;
    private int textureTexCoordHandle;
    private int positionHandle;
    private int texturePositionHandle;

    private long animStartTime;
    /**
     * Zoom is relative to the fitted rect at 1; midScale fills the view's other dimension, and
     * maxScale is midScale + 3.
     */
    private float currentScale = 1.0f;
    private float maxScale = 1.0f;
    private float minScale = 1.0f;
    private float midScale = 1.0f;
    private float animStartScale = 1.0f;

    private float animEndScale = 1.0f;
    private PointF lastTapPoint = new PointF();
    /**
     * The quad's position in view pixels with y running bottom-up; baseRect is the fitted,
     * unzoomed placement it is reset from.
     */
    private RectF displayRect = new RectF();
    private RectF baseRect = new RectF();
    /**
     * onDrawFrame() skips drawing while both are false; onSurfaceDestroyed() clears both.
     */
    private boolean needsRedraw;
    private boolean surfaceReady;
    private int rotation = 0;
    RendererCallback callback;

    private boolean big;


    public MediaRenderer(Context context, int mediaType) {
        this.mediaType = mediaType;
    }

    private void initPrograms() {
        // The fragment stage subtracts 0.5 from u and v inside the constants, e.g. 1.4022 × 0.5 =
        // 0.7011 for red and 0.3456 × 0.5 + 0.7145 × 0.5 = 0.53005 for green. onDrawFrame() always
        // sets uPreferredRotation to 0, which makes the matrix the identity; rotation comes from
        // the texture coordinates instead.
        yuvProgram = new ShaderProgram(
                "attribute vec4 aPosition;" +
                        "attribute vec2 aTextureCoord;" +
                        "uniform float uPreferredRotation;" +
                        "varying mediump vec2 vTextureCoord;" +
                        "void main () {" +
                        "mat4 rotationMatrix = mat4(" +
                        "cos(uPreferredRotation), -sin(uPreferredRotation), 0.0, 0.0," +
                        "sin(uPreferredRotation), cos(uPreferredRotation), 0.0, 0.0," +
                        "0.0, 0.0, 1.0, 0.0," +
                        "0.0, 0.0, 0.0, 1.0);" +
                        "gl_Position = aPosition * rotationMatrix;" +
                        "vTextureCoord = aTextureCoord;" +
                        "}",
                "varying mediump vec2 vTextureCoord;" +
                        "uniform sampler2D SamplerY;" +
                        "uniform sampler2D SamplerU;" +
                        "uniform sampler2D SamplerV;" +
                        "void main () {" +
                        "highp float y = texture2D(SamplerY, vTextureCoord).r;" +
                        "highp float u = texture2D(SamplerU, vTextureCoord).r;" +
                        "highp float v = texture2D(SamplerV, vTextureCoord).r;" +
                        "highp float r = clamp(y + 1.4022 * v - 0.7011, 0.0, 1.0);" +
                        "highp float g = clamp(y - 0.3456 * u - 0.7145 * v + 0.53005, 0.0, 1.0);" +
                        "highp float b = clamp(y + 1.771 * u - 0.8855, 0.0, 1.0);" +
                        "gl_FragColor = vec4(r,g,b,1.0);" +
                        "}");
        textureProgram = new ShaderProgram(
                "attribute vec4 aPosition;" +
                        "attribute vec2 aTextureCoord;" +
                        "uniform float uPreferredRotation;" +
                        "varying mediump vec2 vTextureCoord;" +
                        "void main () {" +
                        "mat4 rotationMatrix = mat4(" +
                        "cos(uPreferredRotation), -sin(uPreferredRotation), 0.0, 0.0," +
                        "sin(uPreferredRotation), cos(uPreferredRotation), 0.0, 0.0," +
                        "0.0, 0.0, 1.0, 0.0," +
                        "0.0, 0.0, 0.0, 1.0);" +
                        "gl_Position = aPosition * rotationMatrix;" +
                        "vTextureCoord = aTextureCoord;" +
                        "}",
                "precision mediump float;" +
                        "varying mediump vec2 vTextureCoord;" +
                        "uniform sampler2D sTexture;" +
                        "void main () {" +
                        "vec4 color = texture2D(sTexture, vTextureCoord);" +
                        "gl_FragColor = color;" +
                        "}");

        rotationHandle = yuvProgram.getUniformLocation("uPreferredRotation");
        positionHandle = yuvProgram.getAttribLocation("aPosition");
        texCoordHandle = yuvProgram.getAttribLocation("aTextureCoord");

        yHandle = yuvProgram.getUniformLocation("SamplerY");
        uHandle = yuvProgram.getUniformLocation("SamplerU");
        vHandle = yuvProgram.getUniformLocation("SamplerV");

        // The planes take units 0, 1 and 2 in order, matching the sampler values set each frame.
        textureIdY = GlUtil.createTexture(GL_TEXTURE0);
        textureIdU = GlUtil.createTexture(GL_TEXTURE1);
        textureIdV = GlUtil.createTexture(GL_TEXTURE2);

        textureRotationHandle = textureProgram.getUniformLocation("uPreferredRotation");
        texturePositionHandle = textureProgram.getAttribLocation("aPosition");
        textureTexCoordHandle = textureProgram.getAttribLocation("aTextureCoord");
        textureSamplerHandle = textureProgram.getUniformLocation("sTexture");


        glDisable(GL_DEPTH_TEST);
    }

    /**
     * scaleAt() takes a ratio, so the interpolated target is divided by currentScale. For example,
     * going from 1 to 2.5, at 150 of 300 ms the curve gives 0.5, which makes the target 1.75. On
     * the final pass, currentScale is set to the end value outright and the callback is told.
     */
    private void updateAnimation() {
        if (animating) {
            long currentTime = AnimationUtils.currentAnimationTimeMillis();
            int currentDelta = (int) (currentTime - animStartTime);
            if (currentDelta < ANIMATION_DURATION) {
                float interpolatedRatio = interpolator.getInterpolation((float) currentDelta / ANIMATION_DURATION);
                float newScale = animStartScale + interpolatedRatio * (animEndScale - animStartScale);
                scaleAt(newScale / currentScale, lastTapPoint);
            } else {
                scaleAt(animEndScale / currentScale, lastTapPoint);
                currentScale = animEndScale;
                animating = false;
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }
        }
    }

    /**
     * Fits the frame inside the view while keeping its aspect ratio, centred on the spare axis,
     * and resets zoom to 1. For example, a 1920x1080 frame in a 1080x1920 view takes the else
     * branch: the height is 1080/1.778 ≈ 607.5 and top ≈ 656, so midScale = 1920/607.5 ≈ 3.16 and
     * maxScale ≈ 6.16. The method returns early with the rects unchanged if either height is not
     * positive.
     */
    private void computeFitScale() {
        if (viewHeight <= 0 || this.frameHeight <= 0) {
            return;
        }
        // scale and translate frame to fit orig_rect
        if (viewWidth / viewHeight >= frameWidth / frameHeight) {
            baseRect.set((viewWidth - viewHeight * frameWidth / frameHeight) / 2,
                    0,
                    (viewWidth - viewHeight * frameWidth / frameHeight) / 2 + frameWidth * viewHeight / frameHeight,
                    viewHeight);
        } else {
            baseRect.set(0,
                    (viewHeight - viewWidth / (frameWidth / frameHeight)) / 2,
                    viewWidth,
                    (viewHeight - viewWidth / (frameWidth / frameHeight)) / 2 + viewWidth / (frameWidth / frameHeight));
        }
        displayRect.set(baseRect);
        minScale = 1;
        currentScale = minScale;
        if (displayRect.left == 0) {
            midScale = viewHeight / displayRect.height();
        } else {
            midScale = viewWidth / displayRect.width();
        }
        maxScale = midScale + 3.0f;
        Log.d(TAG, "initQuadData minScale: " + minScale + ", midScale: " + midScale + ", maxScale: " + maxScale);
        if (big) {
            scaleAt(midScale / currentScale, new PointF(0, 0));
        }
    }

    /**
     * On each axis, a rect smaller than the view is centred; otherwise its edges are pushed so it
     * covers the view. For example, a width of 800 in a 1080 view gives bounds 140 to 940, so a
     * left edge at 200 moves back by 60.
     */
    private void constrainRect() {
        float viewMinX = 0;
        float viewMaxX = viewWidth;
        float viewMinY = 0;
        float viewMaxY = viewHeight;
        if (displayRect.width() < viewWidth) {
            viewMinX = (viewWidth - displayRect.width()) / 2;
            viewMaxX = viewMinX + displayRect.width();
        }
        if (displayRect.left > viewMinX) {
            displayRect.offset(viewMinX - displayRect.left, 0);
        }
        if (displayRect.right < viewMaxX) {
            displayRect.offset(viewMaxX - displayRect.right, 0);
        }
        if (displayRect.height() < viewHeight) {
            viewMinY = (viewHeight - displayRect.height()) / 2;
            viewMaxY = viewMinY + displayRect.height();
        }
        if (displayRect.top > viewMinY) {
            // Bounds are computed only for the smaller axis; the same checks then pin a larger
            // rect's edges at 0 and at the view size.
            displayRect.offset(0, viewMinY - displayRect.top);
        }
        if (displayRect.bottom < viewMaxY) {
            displayRect.offset(0, viewMaxY - displayRect.bottom);
        }
    }

    /**
     * Creates a texture on unit 0 and uploads the bitmap as RGBA level 0. This needs the GL
     * thread, so setPhoto() only stores the bitmap and onDrawFrame() calls this.
     */
    @Override
    public void getImageTexture(Bitmap bitmap) {
        photoTexture = GlUtil.createTexture(GL_TEXTURE0);
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, GL_RGBA, bitmap, GL_UNSIGNED_BYTE, 0);
        GlUtil.checkGlError("glTexImage2D");
    }

    /**
     * Above midScale the target is midScale; at the fitted size when midScale equals minScale, it
     * is maxScale. Otherwise, with minScale 1, the test is midScale > currentScale², so a zoom
     * below √midScale goes to midScale and any other goes to minScale. For example, with midScale
     * 3.16, 1 goes to 3.16 and 3.16 goes back to 1. The caller's PointF object is kept and read on
     * every animation step.
     */
    @Override
    public void onDoubleTap(PointF point) {
        lastTapPoint = point;
        animStartScale = currentScale;
        if (currentScale > midScale) {
            animEndScale = midScale;
        } else if (midScale == currentScale && currentScale == minScale) {
            animEndScale = maxScale;
        } else if (midScale / currentScale > currentScale / minScale) {
            animEndScale = midScale;
        } else {
            animEndScale = minScale;
        }
        animStartTime = AnimationUtils.currentAnimationTimeMillis();
        animating = true;
        if (callback != null) {
            callback.onAnimationStart();
        }
    }

    @Override
    public void onDown(float x, float y) {

    }

    /**
     * Any mediaType other than 0 takes the photo path. In the video path the callback is used
     * without a null check, so setCallback() must come first; a return of 0 ends the frame after
     * the clear.
     */
    @Override
    public void onDrawFrame() {

        if (!surfaceReady && !needsRedraw) {
            return;
        }
        updateAnimation();
        glViewport(0, 0, (int) viewWidth, (int) viewHeight);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        // This colour applies from the next glClear; the clear just done used the value set
        // earlier.
        glClearColor(48 / 255f, 50 / 255f, 63 / 255f, 1.0f);
        int positionLoc;
        int texCoordLoc;
        //设置正方形画布，着色器，纹理坐标。。。
        if (mediaType == 0) {
            //1.启动着色器
            glUseProgram(yuvProgram.getProgram());
            glUniform1f(rotationHandle, 0);
            positionLoc = positionHandle;
            texCoordLoc = texCoordHandle;
            //根据上面我们定义好的回调，在这里s设置纹理
            int status = callback.onDrawFrame(textureIdY, textureIdU, textureIdV);
            if (status == 0) {
                return;
            }
            // Each sampler points at the unit its plane texture was created on.
            glUniform1i(yHandle, 0);
            glUniform1i(uHandle, 1);
            glUniform1i(vHandle, 2);
        } else {
            //1.启动着色器
            glUseProgram(textureProgram.getProgram());
            glUniform1f(textureRotationHandle, 0);
            positionLoc = texturePositionHandle;
            texCoordLoc = textureTexCoordHandle;
            //根据上面定义好的回调，在这里设置纹理
            if (photoTexture == -1) {
                if (photo == null) {
                    return;
                }
                getImageTexture(photo);
                setFrameSize(photo.getWidth(), photo.getHeight());
                photo.recycle();
                photo = null;
            }
            glActiveTexture(GL_TEXTURE0);
            glBindTexture(GL_TEXTURE_2D, photoTexture);
            glUniform1i(textureSamplerHandle, 0);
        }
        //计算顶点数据
        float pVertex[] = {
                displayRect.left / viewWidth * 2.0f - 1.0f, displayRect.top / viewHeight * 2.0f - 1.0f,
                displayRect.right / viewWidth * 2.0f - 1.0f, displayRect.top / viewHeight * 2.0f - 1.0f,
                displayRect.left / viewWidth * 2.0f - 1.0f, displayRect.bottom / viewHeight * 2.0f - 1.0f,
                displayRect.right / viewWidth * 2.0f - 1.0f, displayRect.bottom / viewHeight * 2.0f - 1.0f,
        };
        // The quad maps view pixels to clip space as x/width×2−1, e.g. 0 to −1 and 1080 of 1080 to
        // 1. y is mapped without flipping, so displayRect.top lands at the bottom of clip space.
        // GL reads this data outside the Java heap, which needs a direct buffer in native order.
        FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(pVertex.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(pVertex, 0, pVertex.length);
        vertexBuffer.position(0);
        //加载顶点
        glVertexAttribPointer(positionLoc, 2, GL_FLOAT, false, 8,
                vertexBuffer);
        //启用顶点的句柄
        glEnableVertexAttribArray(positionLoc);
        // The vertex order is left-top, right-top, left-bottom, right-bottom. t=1 sits on the
        // vertices at the bottom of clip space, so the first uploaded row of the image appears on
        // top.
        float pCoord[] = {
                0, 1,
                1, 1,
                0, 0,
                1, 0
        };
        //判断纹理2D的旋转角度
        float pCoord90[] = {
                1, 1,
                1, 0,
                0, 1,
                0, 0
        };
        float pCoord270[] = {
                0, 0,
                0, 1,
                1, 0,
                1, 1
        };
        FloatBuffer coordBuffer = ByteBuffer.allocateDirect(pCoord.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // 90 and −90 use quarter-turns in opposite directions; any other value uses the upright
        // set.
        if (rotation == 90) {
            coordBuffer.put(pCoord90, 0, pCoord90.length);
        } else if (rotation == -90) {
            coordBuffer.put(pCoord270, 0, pCoord270.length);
        } else {
            coordBuffer.put(pCoord, 0, pCoord.length);
        }
        coordBuffer.position(0);
        //加载纹理s
        glVertexAttribPointer(texCoordLoc, 2, GL_FLOAT, false, 8,
                coordBuffer);
        //启用纹理的句柄s
        glEnableVertexAttribArray(texCoordLoc);
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        if (needsRedraw) {
        }
    }

    @Override
    public void onFling(float velocityX, float velocityY) {
    }

    @Override
    public void onLinkage(boolean isLinkage) {
    }

    @Override
    public void onPanoEnableVR(boolean isEnableVR) {
    }

    @Override
    public void onPanoMode(int i) {
    }

    /**
     * The gesture factor is squared, so a pinch of 1.1 zooms by 1.21.
     */
    @Override
    public void onScale(float v, PointF point) {
        scaleAt(v * v, point);
    }

    @Override
    public void onScaleBegin() {

    }

    @Override
    public void onScaleEnd() {

    }

    /**
     * Only an axis on which the frame exceeds the view is panned; dx is negated and dy is not,
     * matching displayRect's bottom-up y.
     */
    @Override
    public void onScroll(float dx, float dy) {
        if (displayRect.width() > viewWidth) {
            displayRect.offset(-dx, 0);
        }
        if (displayRect.height() > viewHeight) {
            displayRect.offset(0, dy);
        }
        constrainRect(); //修正显示区域的矩形，以免超出屏幕之外
        needsRedraw = true;    //设置需要重绘标志位
    }

    @Override
    public void onSensor(int sensorMode, float yaw, float pitch, float roll) {
    }

    /**
     * Refits only on a real size change, so a repeated call keeps the current zoom and pan.
     */
    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.d(TAG, "onSurfaceChanged w: " + width + ", h: " + height);
        if (this.viewWidth != width || this.viewHeight != height) {
            this.viewWidth = width;
            this.viewHeight = height;
            computeFitScale();
            //设置画布的大小
            glViewport(0, 0, width, height);
            GlUtil.checkGlError("glViewport");
            needsRedraw = true;
        }

    }

    @Override
    public void onSurfaceCreated(int w, int h) {
        Log.d(TAG, "onSurfaceCreated w: " + w + ", h: " + h);
        this.viewWidth = w;
        this.viewHeight = h;
        computeFitScale();
        //设置渲染器
        initPrograms();
        //设置画布的大小
        glViewport(0, 0, w, h);
        GlUtil.checkGlError("glViewport");
        //设置窗口颜色
        glClearColor(48 / 255f, 50 / 255f, 63 / 255f, 1.0f);
        needsRedraw = true;
    }

    /**
     * Every texture is deleted and its id reset to -1, and both programs are released, so
     * onSurfaceCreated() must run again before drawing. The photo was recycled at upload, so it
     * has to be passed again through setPhoto().
     */
    @Override
    public void onSurfaceDestroyed() {
        Log.d(TAG, "onSurfaceDestroyed");

        if (photoTexture != -1) {
            int[] texture = {photoTexture};
            glDeleteTextures(1, texture, 0);
            photoTexture = -1;
        }

        // yuv
        if (textureIdY != -1) {
            int[] texture = {textureIdY};
            glDeleteTextures(1, texture, 0);
            textureIdY = -1;
        }
        if (textureIdU != -1) {
            int[] texture = {textureIdU};
            glDeleteTextures(1, texture, 0);
            textureIdU = -1;
        }
        if (textureIdV != -1) {
            int[] texture = {textureIdV};
            glDeleteTextures(1, texture, 0);
            textureIdV = -1;
        }
        surfaceReady = false;
        needsRedraw = false;
        yuvProgram.release();
        textureProgram.release();
    }

    @Override
    public void setCallback(RendererCallback rendererCallback) {
        callback = rendererCallback;
    }

    /**
     * For ±90 the incoming size is swapped. When the old and new ratios both equal one of the two
     * listed floats exactly, the size is stored without refitting, which keeps the zoom and pan;
     * any other change refits and resets the zoom.
     */
    @Override
    public void setFrameSize(int w, int h) {
        if (rotation == 90 || rotation == -90) {
            int temp = w;
            w = h;
            h = temp;
        }
        Log.d(TAG, "setFrameSize new_w: " + w + ", new_h: " + h + ", old_w: " + frameWidth + ", old_h: " + frameHeight);
        if (frameWidth != w || frameHeight != h) {
            boolean canComputeFitScale = true;
            if (frameWidth != 0 && frameHeight != 0 &&
                    (frameWidth / frameHeight == 1.7777778F || frameWidth / frameHeight == 1.7391304F)) {
                if ((float) w / h == 1.7777778F || (float) w / h == 1.7391304F) {
                    canComputeFitScale = false;
                }
            }
            this.frameWidth = w;
            this.frameHeight = h;
            if (canComputeFitScale) {
                computeFitScale();
            }
        }
    }

    // 设置媒体播放类型
    @Override
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public void setPhoto(Bitmap bitmap) {
        photo = bitmap;
    }

    // 设置旋转角度
    @Override
    public void setRotate(int rotate) {
        // Only 0, 90 and −90 are accepted, and a repeat is ignored.
        if (rotate != 0 &&
                rotate != 90 &&
                rotate != -90) {
            return;
        }
        if (rotate == rotation) {
            return;
        }
        // The stored size is handed back in unswapped order so setFrameSize() can swap it for the
        // new angle. For example, a 1920x1080 frame moving from 90 to −90 is stored as 1080x1920,
        // passed as 1920x1080 and swapped back to 1080x1920, so nothing refits.
        boolean wasSwapped = rotation != 0;
        rotation = rotate;
        // 旋转角度变化后，相当于宽、高发生了变化
        if (frameHeight > 0 && frameWidth > 0) {
            if (wasSwapped) {
                setFrameSize((int) frameHeight, (int) frameWidth);
            } else {
                setFrameSize((int) frameWidth, (int) frameHeight);
            }
        }
    }

    /**
     * The ratio is clamped so currentScale stays within minScale to maxScale; for example, a ratio
     * of 2 at currentScale 5 with maxScale 6.16 becomes 1.232. The point keeps its relative place
     * in the rect: width 1080 at left 0, ratio 2 and x 540 give left −540 and width 2160. y is
     * taken as viewHeight − point.y because displayRect runs bottom-up.
     */
    private void scaleAt(float num, PointF point) {
        float deltaScale = num;
        if (this.currentScale * num > this.maxScale) {
            deltaScale = this.maxScale / this.currentScale;
        } else if (this.currentScale * num < this.minScale) {
            deltaScale = this.minScale / this.currentScale;
        }
        this.currentScale *= deltaScale;
        float width = displayRect.width() * deltaScale;    //显示区域的宽度 = 当前显示区域宽度 * 缩放系数
        float height = displayRect.height() * deltaScale;    //显示区域的高度 = 当前显示区域的高度 * 缩放系数
        float left = displayRect.left - (width - displayRect.width()) * (point.x - displayRect.left) / displayRect.width();
        //显示区域的左边 = 当前显示区域左边 - (新的显示区域宽度 - 当前显示区域宽度)
        // * (当前点x坐标 - 当前显示区域左边) / 当前显示区域宽度
        float top = displayRect.top - (height - displayRect.height()) * (viewHeight - point.y - displayRect.top) / displayRect.height();
        //显示区域的上边 = 当前显示区域上边 - (新的显示区域高度 - 当前显示区域高度)
        // * (容器高度减去当前点y坐标 - 当前显示区域上边) / 当前显示区域高度
        displayRect.set(left, top, left + width, top + height);
        constrainRect();    //修正显示区域的矩形，以免超出屏幕之外
        needsRedraw = true;    //设置需要重绘标志位
    }

    @Override
    public boolean getSplitStatus(){
        return false;
    }
}
