/*
 * Draws a panoramic image, either a YUV video frame supplied through the callback or a photo
 * bitmap, as a texture on a sphere with OpenGL ES 2.0, in a single view, a side-by-side stereo
 * pair, or two or four split panes that each face a different yaw. Touch and sensor handlers
 * (scroll, fling, pinch, double tap, orientation) only change yaw, pitch, scale and split state.
 * onDrawFrame then advances the running animations and fling, rebuilds every camera matrix in
 * updateCamera, and draws from those matrices. onSurfaceCreated must run on the GL thread before
 * the first frame because it builds the programs, YUV textures and meshes that drawing reads, and
 * onSurfaceDestroyed releases them.
 */
package com.media.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.media.tool.interfaces.IMediaRenderer;
import com.media.tool.interfaces.RendererCallback;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class PanoramaRenderer implements IMediaRenderer {

    private static final String logTag = "f";

    // OpenGL ES : Program
    private ShaderProgram lineProgram;
    /**
     * Three programs are built in createPrograms: a flat-colour program for the split divider, a
     * three-plane YUV-to-RGB program for video, and a single-texture program shared by photos and
     * the overlay.
     */
    private ShaderProgram yuvProgram;
    private ShaderProgram photoProgram;

    /**
     * Supplies YUV planes in drawEye and receives animation start and end notices; drawEye calls
     * it without a null check when mediaType is 0, so it must be set before video frames are
     * drawn.
     */
    RendererCallback callback;

    // OpenGL ES : Line
    private FloatBuffer quadVertexBuffer;
    private int linePositionLoc, lineColorLoc;
    /**
     * Two line segments in clip space, horizontal first (vertices 0 and 1) and vertical second
     * (vertices 2 and 3); drawSplitDivider rewrites the y of the first pair and the x of the
     * second pair every time it runs.
     */
    private float[] quadCoords = new float[] {
            -1f, 0f,
            1f, 0f,
            0f, -1f,
            0f, 1f,
    };

    // OpenGL ES : YUV420
    private int yuvPositionLoc;
    private int yuvTexCoordLoc;
    private int yuvTexMatrixLoc;
    private int yuvMvpLoc;
    private int samplerYLoc, samplerULoc, samplerVLoc;
    /**
     * A value of -1 marks a texture that has not been created or has been deleted;
     * onSurfaceDestroyed checks and restores this sentinel.
     */
    private int textureY = -1, textureU = -1, textureV = -1;

    // OpenGL ES : Photo
    private int photoPositionLoc;
    private int photoTexCoordLoc;
    private int photoTexMatrixLoc;
    private int photoMvpLoc;
    private int photoSamplerLoc;

    // OpenGL ES : EGL Texture
    private int imageTexture = -1;
    /**
     * Bound by drawOverlay; nothing in this class assigns it a real texture name.
     */
    private int overlayTexture = -1;

    // OpenGL ES : Surface Size
    private int viewWidth, viewHeight;

    /**
     * mainMesh carries every photo and video frame, while the two stereo meshes are drawn only as
     * the overlay.
     */
    private SphereMesh mainMesh;
    private SphereMesh stereoRightMesh;
    private SphereMesh stereoLeftMesh;

    // about screen image
    private boolean bigImage;
    private int frameWidth;
    private int frameHeight;
    private int rotation;
    /**
     * A bitmap handed over by setPhoto and waiting for the GL thread; drawEye uploads it, recycles
     * it and clears this field.
     */
    private Bitmap pendingPhoto;

    // Panorama
    private int panoMode = 0;
    private boolean vrEnabled = false;
    private float fov;
    private float scale;
    /**
     * maxScale and minScale are where onScaleEnd snaps back to, while zoomLimitHigh and
     * zoomLimitLow are the hard clamp applied during the pinch itself.
     */
    private float maxScale = 1.5f;
    private float minScale = 0.2f;
    private float zoomLimitHigh = 2.0f;
    private float zoomLimitLow = 0.1f;

    /**
     * One start time and one interpolator serve both the pano animation and the split animation,
     * so starting either one restarts the other's clock.
     */
    private long animStartTime;
    private boolean panoAnimating;
    private float animStartFov;
    private float animStartScale;
    private float animEndFov;
    private float animEndScale;
    private float animStartYaw;
    private float animEndYaw;
    private float animStartPitch;
    private float animEndPitch;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();

    private long flingStartTime;
    private float flingDuration;
    private float flingSpeed;
    private boolean flingDone = true;
    private float flingStartYaw, flingStartPitch;
    private float flingVelocityX, flingVelocityY;
    /**
     * Deceleration used by the fling arithmetic, fixed at construction from the display density so
     * that the slowdown scales with pixel density.
     */
    private final float friction;

    // Camera
    private float aspectRatio;
    /**
     * modelMatrix stays identity and is used as the texture matrix; monoView holds the single-view
     * rotation; the eye views hold look-at matrices from updateCamera.
     */
    private float[] modelMatrix;
    private float[] monoView;
    private float[] leftEyeView;
    private float[] rightEyeView;
    private float[] projection;
    private float[] eyePosition;

    // MultiView
    private boolean multiView = true;
    /**
     * currentSplit equals targetSplit while every pane is shown; when one pane fills the screen it
     * holds that pane's index instead, which is always below targetSplit.
     */
    private int currentSplit = 2;
    private int targetSplit = 2;
    private int selectedView = 0;
    private boolean splitting;
    private float splitStartX, splitEndX;
    private float splitStartY, splitEndY;
    /**
     * Fractions of the screen where the panes meet, 0.5 at rest; during a split animation they
     * move toward 0 or 1 so one pane grows to fill the screen.
     */
    private float splitRatioX = 0.5f;
    private float splitRatioY = 0.5f;
    private float[] viewAspects;
    /**
     * One rotation and one projection per pane, sized for the four-pane layout; only the first two
     * are used in the two-pane layout.
     */
    private float[][] viewMatrices = new float[4][16];
    private float[][] viewProjections = new float[4][16];

    // Camera
    private float pitch;
    private float yaw;
    /**
     * Per-pane yaw and pitch in degrees, added to each pane's fixed yaw offset in updateCamera.
     */
    private float[] viewYaws = new float[4];
    private float[] viewPitches = new float[4];
    private float[] flingStartYaws = new float[4];
    private float[] flingStartPitches = new float[4];

    // Sensor
    private boolean sensorReset;
    /**
     * Degrees per radian; the sensor angles arrive in radians and are multiplied by this before
     * being mixed with the degree-based yaw and pitch.
     */
    private final float radToDeg = 57.29578F;
    /**
     * Latest device orientation from onSensor, in radians; updateCamera adds it on top of the
     * stored yaw and pitch every frame until it is folded in and zeroed.
     */
    private float sensorYaw, sensorPitch, sensorRoll;
    private float animStartRoll, animEndRoll;

    // VR
    private boolean linked;
    /**
     * Longitude of the right eye in VR; onPanoEnableVR puts the left eye at -1.5, so with the
     * constructor's 1.5 the two eyes sit 3 degrees apart.
     */
    private float eyeLongitude;
    private float lookLatitude;
    private float lookLongitude;

    // Overlay
    private boolean overlayVisible = false;
    /**
     * 2 draws only the right overlay mesh, 1 only the left, and any other value both (see
     * drawOverlay).
     */
    private int overlayFaces = 2;

    /**
     * Scratch matrices reused by drawEye; drawOverlay reads mvpMatrix as left by the previous
     * drawEye call.
     */
    private float[] intermediateMatrix;
    private float[] mvpMatrix;

    // Resource Status
    private boolean surfaceReady;
    private boolean needsRedraw;
    private boolean rolling;

    private int mediaType = 0;

    /**
     * Sets up CPU-side state only; no GL call is made here, so it can run off the GL thread, and
     * GL resources wait for onSurfaceCreated.
     */
    public PanoramaRenderer(Context context, int mediaType) {
        this.mediaType = mediaType;

        // GL reads vertex arrays from native memory, so the divider buffer is a direct buffer in
        // native byte order, 4 bytes per float.
        quadVertexBuffer = ByteBuffer.allocateDirect(quadCoords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        quadVertexBuffer.put(quadCoords);
        ((Buffer) quadVertexBuffer).position(0);

        // Camera
        modelMatrix = new float[16];
        monoView = new float[16];
        leftEyeView = new float[16];
        rightEyeView = new float[16];
        projection = new float[16];
        eyePosition = new float[3];
        intermediateMatrix = new float[16];
        mvpMatrix = new float[16];

        // MultiView
        viewAspects = new float[4];

        // Panorama
        scale = 0.5f;
        fov = 100f;


        lookLatitude = 0.0f;
        lookLongitude = 0.0f;
        eyeLongitude = 1.5f;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scaling by display density keeps the fling deceleration proportional to screen pixels,
        // so a fling of the same physical speed travels a similar angle on different screens.
        friction = metrics.density * 160.0F * 386.0878F * 0.15f;

        panoMode = 0;

        // Resource Status
        surfaceReady = true;
        needsRedraw = true;

    }

    /**
     * Records the surface size, picks the pane count from orientation, builds all GL objects and
     * sets the starting projection. Landscape or square surfaces get four panes, portrait gets
     * two, and any single-pane zoom is dropped.
     */
    @Override
    public void onSurfaceCreated(int width, int height) {
        Log.d(logTag, "onSurfaceCreated w: " + width + ", h: " + height);

        viewWidth = width;
        viewHeight = height;

        surfaceReady = true;
        needsRedraw = true;

        if (width >= height) {
            targetSplit = 4;
            currentSplit = 4;
        } else {
            targetSplit = 2;
            currentSplit = targetSplit;
        }

        // OpenGL ES : Program
        createPrograms();

        // OpenGL ES : Surface Size
        GLES20.glViewport(0, 0, width, height);
        GlUtil.checkGlError("glViewport");

        // Camera
        if (!multiView) {
            // In a single view with VR on, each eye gets half the width, so a 1920x1080 surface
            // gives 960/1080, about 0.89.
            boolean stereo = vrEnabled;
            float aspect = width * 1f;
            if (stereo) {
                aspect /= 2f;
            }
            aspectRatio = aspect / height;
        } else {
            // Two panes stack vertically, so each has full width and half height: 1080x1920 gives
            // 1080/960 = 1.125. Four panes halve both sides, which leaves the full-screen ratio.
            if (targetSplit == 2) {
                aspectRatio = width / (height / 2f);
            } else {
                aspectRatio = width * 1f / height;
            }
        }

        // The field of view depends on the mode and the surface shape; updateCamera recomputes the
        // projection every frame, so this one only lasts until the first draw.
        fov = computeFov(width, height);
        float near = 1.0f;
        float far = 10000.0f;
        Matrix.perspectiveM(projection, 0, fov, aspectRatio, near, far);
        Matrix.setIdentityM(leftEyeView, 0);
        Matrix.setIdentityM(rightEyeView, 0);
        Matrix.setIdentityM(modelMatrix, 0);

        // Background Color
        GLES20.glClearColor(0.1882353f, 0.19607843f, 0.24705882f, 1.0f);

        Log.d(logTag, "onSurfaceCreated");
    }

    /**
     * Create Renderer
     */
    private void createPrograms() {

        // Compiles the three programs, looks up their attribute and uniform locations, creates the
        // three YUV textures and builds the sphere meshes. It needs a current GL context and must
        // run again after onSurfaceDestroyed, because that releases the programs.
        Log.d(logTag, "createRenderer in");

        String vs;
        String fs;

        // Line
        vs = ""
                + "attribute vec4 aPosition;"
                + "void main() {"
                + "gl_Position = aPosition;"
                + "}";
        fs = ""
                + "precision mediump float;"
                + "uniform vec4 uColor;"
                + "void main() {"
                + "gl_FragColor = uColor;"
                + "}";
        // The divider program passes clip-space positions through unchanged, so quadCoords are
        // drawn without any matrix.
        lineProgram = new ShaderProgram(vs, fs);

        // Yuv
        vs = ""
                + "uniform mat4 uMVPMatrix;"
                + "uniform mat4 uTextureMatrix;"
                + "attribute vec4 aPosition;"
                + "attribute vec4 aTextureCoord;"
                + "varying mediump vec2 vTextureCoord;"
                + "void main () {"
                + "gl_Position = uMVPMatrix * aPosition * vec4(1, -1, 1, 1);"
                + "vTextureCoord = (uTextureMatrix * aTextureCoord).xy;"
                + "}";
        // Samples the single channel of each plane and converts it to RGB with fixed linear
        // coefficients, clamping each channel to 0..1; the three samplers are bound to texture
        // units 0, 1 and 2 in drawEye.
        fs = ""
                + "varying mediump vec2 vTextureCoord;"
                + "uniform sampler2D SamplerY;"
                + "uniform sampler2D SamplerU;"
                + "uniform sampler2D SamplerV;"
                + "void main () {"
                + "highp float y = texture2D(SamplerY, vTextureCoord).r;"
                + "highp float u = texture2D(SamplerU, vTextureCoord).r;"
                + "highp float v = texture2D(SamplerV, vTextureCoord).r;"
                + "highp float r = clamp(y + 1.4022 * v - 0.7011, 0.0, 1.0);"
                + "highp float g = clamp(y - 0.3456 * u - 0.7145 * v + 0.53005, 0.0, 1.0);"
                + "highp float b = clamp(y + 1.771 * u - 0.8855, 0.0, 1.0);"
                + "gl_FragColor = vec4(r,g,b,1.0);"
                + "}";
        // Both texture vertex shaders multiply the position by (1, -1, 1, 1), which flips the
        // sphere's y axis before projection.
        yuvProgram = new ShaderProgram(vs, fs);

        // Photo
        vs = ""
                + "uniform mat4 uMVPMatrix;"
                + "uniform mat4 uTextureMatrix;"
                + "attribute vec4 aPosition;"
                + "attribute vec4 aTextureCoord;"
                + "varying mediump vec2 vTextureCoord;"
                + "void main () {"
                + "gl_Position = uMVPMatrix * aPosition * vec4(1, -1, 1, 1);"
                + "vTextureCoord = (uTextureMatrix * aTextureCoord).xy;"
                + "}";
        fs = ""
                + "precision mediump float;"
                + "varying mediump vec2 vTextureCoord;"
                + "uniform sampler2D sTexture;"
                + "void main () {"
                + "vec4 color = texture2D(sTexture, vTextureCoord);"
                + "gl_FragColor = color;"
                + "}";
        // The photo program is also used for the overlay; drawOverlay reuses its locations and
        // only swaps the texture and the vertex arrays.
        photoProgram = new ShaderProgram(vs, fs);

        // Line
        linePositionLoc = lineProgram.getAttribLocation("aPosition");
        lineColorLoc = lineProgram.getUniformLocation("uColor");

        // Yuv
        yuvPositionLoc = yuvProgram.getAttribLocation("aPosition");
        yuvTexCoordLoc = yuvProgram.getAttribLocation("aTextureCoord");
        yuvTexMatrixLoc = yuvProgram.getUniformLocation("uTextureMatrix");
        yuvMvpLoc = yuvProgram.getUniformLocation("uMVPMatrix");

        samplerYLoc = yuvProgram.getUniformLocation("SamplerY");
        samplerULoc = yuvProgram.getUniformLocation("SamplerU");
        samplerVLoc = yuvProgram.getUniformLocation("SamplerV");

        // One texture per plane, on units 0, 1 and 2 to match the sampler values set in drawEye.
        textureY = GlUtil.createTexture(GLES20.GL_TEXTURE0);
        textureU = GlUtil.createTexture(GLES20.GL_TEXTURE1);
        textureV = GlUtil.createTexture(GLES20.GL_TEXTURE2);

        // Photo
        photoPositionLoc = photoProgram.getAttribLocation("aPosition");
        photoTexCoordLoc = photoProgram.getAttribLocation("aTextureCoord");
        photoTexMatrixLoc = photoProgram.getUniformLocation("uTextureMatrix");
        photoMvpLoc = photoProgram.getUniformLocation("uMVPMatrix");
        photoSamplerLoc = photoProgram.getUniformLocation("sTexture");

        // Depth testing is off, so draw order alone decides what is visible; the overlay and
        // divider show because they are drawn after the sphere.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glFrontFace(GLES20.GL_CW);

        // All three spheres share the centre and radius; updateCamera places the eye at scale
        // times this same 500, so a scale below 1 puts the eye inside the sphere and above 1
        // outside it.
        int bands = 180;
        float centerX = 0.0f;
        float centerY = 0.0f;
        float centerZ = 0.0f;
        float radius = 500.0f;

        // The stereo meshes differ from each other only in the last argument, +0.075 against
        // -0.075.
        mainMesh = new SphereMesh(bands, centerX, centerY, centerZ, radius, 1, 1.0f);
        stereoLeftMesh = new SphereMesh(bands, centerX, centerY, centerZ, radius, 1, 0.075f);
        stereoRightMesh = new SphereMesh(bands, centerX, centerY, centerZ, radius, 1, -0.075f);

        Log.d(logTag, "createRenderer out");
    }

    /**
     * Creates a new texture and uploads the bitmap as RGBA level 0, leaving it bound; it must run
     * on the GL thread. drawEye deletes the previous imageTexture before calling this, so repeated
     * photos do not leave textures behind.
     */
    @Override
    public void getImageTexture(Bitmap bitmap) {
        imageTexture = GlUtil.createTexture(GLES20.GL_TEXTURE0);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap, GLES20.GL_UNSIGNED_BYTE, 0);
        GlUtil.checkGlError("glTexImage2D");
    }

    /**
     * Draw View
     */
    private void drawStereo() {
        // Splits the surface into left and right halves and draws the scene once per half with
        // that eye's look-at matrix, using scissoring so each clear touches only its half.
        aspectRatio = (viewWidth / 2f) / viewHeight;

        // With an odd width the cast drops the remainder: 1081 gives halves of 540, leaving the
        // last column undrawn.
        int halfWidth = (int)((viewWidth * 1f) / 2f);
        for (int i = 0; i < 2; i ++) {

            int x = halfWidth * i;
            int y = 0;

            GLES20.glViewport(x, y, halfWidth, viewHeight);
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            GLES20.glScissor(x, y, halfWidth, viewHeight);
            if (i == 1) { // right
                drawEye(modelMatrix, monoView, rightEyeView, projection);
            } else { // left
                drawEye(modelMatrix, monoView, leftEyeView, projection);
            }
            drawOverlay(overlayVisible, overlayFaces, modelMatrix);
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }
    }

    /**
     * Draws one full-surface view with the mono rotation; without a scissor box the clear in
     * drawEye covers the whole surface.
     */
    private void drawMono() {
        aspectRatio = (viewWidth * 1f) / viewHeight;
        GLES20.glViewport(0, 0, viewWidth, viewHeight);

        drawEye(modelMatrix, monoView, leftEyeView, projection);
        drawOverlay(overlayVisible, overlayFaces, modelMatrix);
    }

    /**
     * Lays out the panes for the current split state and draws each one with its own rotation
     * matrix. At rest the panes tile the surface evenly; while splitting, their sizes come from
     * splitRatioX and splitRatioY and each uses its own projection so the picture does not stretch
     * as the pane changes shape.
     */
    private void drawSplitViews() {
        if (targetSplit == 2) {
            aspectRatio = viewWidth / (viewHeight / 2f);
        } else {
            aspectRatio = (viewWidth * 1f) / viewHeight;
        }

        // Rest size of a pane: full width and half height for two panes, half of each for four. On
        // 1920x1080 with four panes that is 960x540.
        float w = viewWidth;
        float h = viewHeight / 2f;

        if (targetSplit != 2) { // 4split
            w /= 2f;
        }

        int x, y;
        int iw = (int)w;
        int ih = (int)h;

        // A single pane fills the screen; currentSplit holds its index here, so its own rotation
        // matrix is used with the shared full-screen projection.
        if (currentSplit < targetSplit && !splitting) {

            x = 0;
            y = 0;
            GLES20.glViewport(x, y, viewWidth, viewHeight);
            drawEye(modelMatrix, viewMatrices[currentSplit], leftEyeView, projection);
            drawOverlay(overlayVisible, overlayFaces, modelMatrix);

        } else { // split animation

            if (targetSplit == 2) {

                for (int i = 0; i < targetSplit; i ++) {

                    x = 0;
                    y = (int)(h * i);
                    iw = (int)w;
                    ih = (int)h;

                    // Pane 0 is the bottom pane in GL coordinates; with splitRatioY 0.75 on a
                    // 1920-high surface it is 1440 high and pane 1 starts at y 1440 with 480 left.
                    if (splitting) {

                        iw = viewWidth;
                        ih = viewHeight;

                        switch (i) {
                            case 0:
                                ih *= splitRatioY;
                                break;
                            case 1:
                                y = (int)(ih * splitRatioY);
                                ih *= 1f - splitRatioY;
                                break;
                        }
                    }

                    GLES20.glViewport(x, y, iw, ih);
                    GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                    GLES20.glScissor(x, y, iw, ih);
                    // The scissor box confines the clear inside drawEye to this pane, so drawing
                    // one pane does not erase the ones drawn before it.
                    drawEye(modelMatrix, viewMatrices[i], leftEyeView, splitting ? viewProjections[i] : projection);
                    drawOverlay(overlayVisible, overlayFaces, modelMatrix);
                    GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
                }

            } else {

                // Row i is bottom (0) or top (1) in GL coordinates and column j is left (0) or
                // right (1), so the pane index i*2+j matches the quadrant picked in onDown.
                for (int i = 0; i < 2; i ++) {

                    y = 0;

                    for (int j = 0; j < 2; j ++) {

                        x = 0;
                        iw = (int)w;
                        ih = (int)h;

                        if (splitting) {

                            iw = viewWidth;
                            ih = viewHeight;

                            // Each quadrant is cut from the full surface at the animated split
                            // point; with splitRatioX 1 and splitRatioY 1, pane 0 covers the whole
                            // surface and the other three shrink to zero width or height.
                            switch (i * 2 + j) {
                                case 0:
                                    iw *= splitRatioX;
                                    ih *= splitRatioY;
                                    break;
                                case 1:
                                    x = (int)(iw * splitRatioX);
                                    iw *= 1f - splitRatioX;
                                    ih *= splitRatioY;
                                    break;
                                case 2:
                                    y = (int)(ih * splitRatioY);
                                    iw *= splitRatioX;
                                    ih *= 1f - splitRatioY;
                                    break;
                                case 3:
                                    x = (int)(iw * splitRatioX);
                                    y = (int)(ih * splitRatioY);
                                    iw *= 1f - splitRatioX;
                                    ih *= 1f - splitRatioY;
                                    break;
                            }

                        } else {
                            // At rest each pane sits on the even grid: on 1920x1080, pane 3 is at
                            // (960, 540) with size 960x540.
                            x = (int)(w * j);
                            y = (int)(h * i);
                        }

                        GLES20.glViewport(x, y, iw, ih);
                        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                        GLES20.glScissor(x, y, iw, ih);
                        drawEye(modelMatrix, viewMatrices[i * 2 + j], leftEyeView, splitting ? viewProjections[i * 2 + j] : projection);
                        drawOverlay(overlayVisible, overlayFaces, modelMatrix);
                        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
                    }
                }
            }
        }
    }

    /**
     * Builds the MVP as projection times camera times view, clears the current viewport, then
     * draws mainMesh with either the video or the photo program. It returns early, leaving the
     * pane cleared but empty, when the callback reports no video frame or no photo texture exists
     * yet.
     */
    private void drawEye(float[] transform, float[] view, float[] camera, float[] projection) {
        Matrix.multiplyMM(intermediateMatrix, 0, projection, 0, camera, 0);
        Matrix.multiplyMM(mvpMatrix, 0, intermediateMatrix, 0, view, 0);

        // glClear uses the colour set by the previous glClearColor call; the colour set after it
        // applies from the next clear on.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearColor(0.1882353f, 0.19607843f, 0.24705882f, 1.0f);
        GLES20.glFrontFace(GLES20.GL_CW);

        int positionLoc;
        int texCoordLoc;
        int texMatrixLoc;
        int mvpLoc;

        // Media type 0 is video fed as three planes by the callback; any other value is a photo
        // drawn from imageTexture.
        if (mediaType == 0) {

            GLES20.glUseProgram(yuvProgram.getProgram());

            // The callback gets the three texture names and must fill them; a return of 0 means
            // nothing was drawn and the rest of this pane is skipped.
            if (callback.onDrawFrame(textureY, textureU, textureV) == 0) {
                return;
            }

            GLES20.glUniform1i(samplerYLoc, 0);
            GLES20.glUniform1i(samplerULoc, 1);
            GLES20.glUniform1i(samplerVLoc, 2);

            positionLoc = yuvPositionLoc;
            texCoordLoc = yuvTexCoordLoc;
            texMatrixLoc = yuvTexMatrixLoc;
            mvpLoc = yuvMvpLoc;

        } else {

            GLES20.glUseProgram(photoProgram.getProgram());

            // A pending photo is uploaded here because this runs on the GL thread; the old texture
            // is deleted first and the frame size is taken from the bitmap.
            if (pendingPhoto != null) {
                if (imageTexture != -1) {
                    GLES20.glDeleteTextures(1, new int[] { imageTexture }, 0);
                }
                getImageTexture(pendingPhoto);
                setFrameSize(pendingPhoto.getWidth(), pendingPhoto.getHeight());
                // The bitmap is recycled after upload, so a caller must not use it again once it
                // has been passed to setPhoto.
                pendingPhoto.recycle();
                pendingPhoto = null;
            } else if (imageTexture == -1) {
                return;
            }

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTexture);
            GLES20.glUniform1i(photoSamplerLoc, 0);

            // Attribute
            positionLoc = photoPositionLoc;
            texCoordLoc = photoTexCoordLoc;
            texMatrixLoc = photoTexMatrixLoc;
            mvpLoc = photoMvpLoc;
        }

        // Attribute
        GLES20.glEnableVertexAttribArray(positionLoc);
        // Vertices are interleaved: three position floats followed by texture coordinates, with
        // the stride from the mesh.
        GLES20.glVertexAttribPointer(positionLoc, 3, GLES20.GL_FLOAT, false,
                mainMesh.getStride(), mainMesh.getVertices());
        GlUtil.checkGlError("glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(texCoordLoc);
        // A duplicate shares the vertex data but has its own position, so moving it to float 3
        // points at the texture coordinates without changing the mesh buffer's own position.
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false,
                mainMesh.getStride(), ((Buffer) mainMesh.getVertices().duplicate()).position(3));
        GlUtil.checkGlError("glVertexAttribPointer");

        // Uniform
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, transform, 0);
        // mvpMatrix was filled at the top of this method; drawOverlay later relies on it still
        // holding this pane's value.
        GLES20.glUniformMatrix4fv(mvpLoc, 1, false, mvpMatrix, 0);

        // Draw
        for (int i = 0; i < mainMesh.getIndexCounts().length; i++) {
            // The mesh provides its indices as several batches; each is drawn with its own count
            // and offset as 16-bit indices.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, mainMesh.getIndexCounts()[i], GLES20.GL_UNSIGNED_SHORT, mainMesh.getIndexOffsets()[i]);
        }
    }

    /**
     * Blends one or both stereo meshes over the pane just drawn, using the photo program with
     * overlayTexture and the MVP left in mvpMatrix by drawEye. It does nothing unless visible is
     * true.
     */
    private void drawOverlay(boolean visible, int faces, float[] modelMatrix) {

        if (!visible) return;

        boolean drawLeft;
        boolean drawRight;
        // For example, faces 2 skips the left mesh and draws only the right one, while 0 or 3
        // draws both.
        if (faces == 2) {
            drawLeft = false;
            drawRight = true;
        } else if (faces == 1) {
            drawLeft = true;
            drawRight = false;
        } else {
            drawLeft = true;
            drawRight = true;
        }

        // The photo program is switched to here, so whichever program drawEye left active is
        // replaced; the texture matrix and MVP uniforms are set again below.
        GLES20.glUseProgram(photoProgram.getProgram());

        // Texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTexture);
        GLES20.glUniform1i(photoSamplerLoc, 0);

        // Transform
        GLES20.glUniformMatrix4fv(photoTexMatrixLoc, 1, false, modelMatrix, 0);

        // Camera
        GLES20.glUniformMatrix4fv(photoMvpLoc, 1, false, mvpMatrix, 0);

        // Rendering
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha blending so transparent parts of the overlay texture let the sphere show
        // through; it is switched off again at the end so later sphere draws are opaque.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        if (drawLeft) {

            GLES20.glFrontFace(GLES20.GL_CW);

            GLES20.glEnableVertexAttribArray(photoPositionLoc);
            GLES20.glVertexAttribPointer(photoPositionLoc, 3, GLES20.GL_FLOAT, false,
                    stereoLeftMesh.getStride(), stereoLeftMesh.getVertices());
            GlUtil.checkGlError("glVertexAttribPointer");

            GLES20.glEnableVertexAttribArray(photoTexCoordLoc);
            GLES20.glVertexAttribPointer(photoTexCoordLoc, 2, GLES20.GL_FLOAT, false,
                    stereoLeftMesh.getStride(), ((Buffer) stereoLeftMesh.getVertices().duplicate()).position(3));
            GlUtil.checkGlError("glVertexAttribPointer");

            for (int i = 0; i < stereoRightMesh.getIndexCounts().length; i++) {
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, stereoLeftMesh.getIndexCounts()[i], GLES20.GL_UNSIGNED_SHORT, stereoLeftMesh.getIndexOffsets()[i]);
            }
        }

        if (drawRight) {

            // The right mesh is drawn with counter-clockwise front faces while the left uses
            // clockwise, so with culling on each mesh shows the opposite winding.
            GLES20.glFrontFace(GLES20.GL_CCW);

            GLES20.glEnableVertexAttribArray(photoPositionLoc);
            GLES20.glVertexAttribPointer(photoPositionLoc, 3, GLES20.GL_FLOAT, false,
                    stereoRightMesh.getStride(), stereoRightMesh.getVertices());
            GlUtil.checkGlError("glVertexAttribPointer");

            GLES20.glEnableVertexAttribArray(photoTexCoordLoc);
            GLES20.glVertexAttribPointer(photoTexCoordLoc, 2, GLES20.GL_FLOAT, false,
                    stereoRightMesh.getStride(), ((Buffer) stereoRightMesh.getVertices().duplicate()).position(3));
            GlUtil.checkGlError("glVertexAttribPointer");

            for (int i = 0; i < stereoRightMesh.getIndexCounts().length; i++) {
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, stereoRightMesh.getIndexCounts()[i], GLES20.GL_UNSIGNED_SHORT, stereoRightMesh.getIndexOffsets()[i]);
            }
        }

        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Draws the black divider lines over the panes, in clip space across the whole surface. It
     * returns while one pane fills the screen without animation, and during a split animation the
     * lines follow the moving split point.
     */
    private void drawSplitDivider() {
        if (currentSplit != targetSplit && !splitting)
            return;

        GLES20.glUseProgram(lineProgram.getProgram());
        GLES20.glViewport(0, 0, viewWidth, viewHeight);

        if (splitting) {
            // A ratio maps to clip space as (ratio - 0.5) * 2: 0.5 gives 0 (centre), 0.75 gives
            // 0.5, 1 gives the top or right edge.
            quadCoords[1] = (splitRatioY - 0.5f) * 2f;
            quadCoords[3] = (splitRatioY - 0.5f) * 2f;
            quadCoords[4] = (splitRatioX - 0.5f) * 2f;
            quadCoords[6] = (splitRatioX - 0.5f) * 2f;
        } else {
            quadCoords[1] = 0;
            quadCoords[3] = 0;
            quadCoords[4] = 0;
            quadCoords[6] = 0;
        }

        // The buffer was rewound after the last write, so this put overwrites it from the start
        // with the updated coordinates.
        quadVertexBuffer.put(quadCoords);
        ((Buffer) quadVertexBuffer).position(0);

        GLES20.glEnableVertexAttribArray(linePositionLoc);
        GLES20.glVertexAttribPointer(linePositionLoc, 2, GLES20.GL_FLOAT, false, 0, quadVertexBuffer);
        GlUtil.checkGlError("glVertexAttribPointer");

        GLES20.glUniform4f(lineColorLoc, 0.f, 0.f, 0.f, 1.f);
        GLES20.glLineWidth(10.0f);

        // Two panes need only the horizontal line (two vertices); four panes add the vertical one.
        int len = targetSplit == 2 ? 2 : 4;
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, len);
    }

    /**
     * Only stores the size; nothing else in this class reads frameWidth or frameHeight.
     */
    @Override
    public void setFrameSize(int videoWidth, int videoHeight) {
        frameWidth = videoWidth;
        frameHeight = videoHeight;
    }

    /**
     * OpenGL ES
     */
    @Override
    public void onDrawFrame() {

        // After onSurfaceDestroyed both flags are false and the frame is skipped; the constructor
        // and onSurfaceCreated set both to true.
        if (!surfaceReady && !needsRedraw) return;

        // Animation and fling updates run before updateCamera so that the matrices built this
        // frame use the angles, scale and split ratios just computed.
        updatePanoAnimation();
        updateSplitAnimation();

        // Fling
        updateFling();

        // Camera
        updateCamera();

        if (vrEnabled) { // Stereo

            drawStereo();

        } else { // Mono

            if (multiView) {

                drawSplitViews();
                drawSplitDivider();

            } else {

                drawMono();
            }
        }
    }

    /**
     * Eases fov, scale, yaw and pitch from their start to their end values over 250 ms, and roll
     * too while rolling. The current sensor angles are added back each frame, so device movement
     * during the animation still shows.
     */
    private void updatePanoAnimation() {
        if (panoAnimating) {

            long now = AnimationUtils.currentAnimationTimeMillis();
            int durationMs = 250;
            int x = (int) (now - animStartTime);
            // Elapsed time is turned into a 0..1 fraction and capped at 1: 125 ms gives 0.5, which
            // the accelerate-decelerate curve also maps to 0.5, while 300 ms caps at 1.
            float value = interpolator.getInterpolation(Math.min(1f, x / (float)durationMs));

            fov = animStartFov + (animEndFov - animStartFov) * value;
            scale = animStartScale + (animEndScale - animStartScale) * value;

            // onPanoMode stored the start yaw with the sensor yaw taken out, so adding it here
            // makes the first frame match the yaw that was on screen.
            yaw = animStartYaw + (animEndYaw - animStartYaw) * value + radToDeg * sensorYaw;
            pitch = animStartPitch + (animEndPitch - animStartPitch) * value - radToDeg * sensorPitch;

            if (rolling) {
                sensorRoll = animStartRoll + (animEndRoll - animStartRoll) * value;
            }

            // The last frame has already set the end values because the fraction was capped at 1,
            // so stopping here leaves no gap.
            if (x >= durationMs) {
                panoAnimating = false;
                rolling = false;

                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }
        }
    }

    /**
     * Moves the split point from its start to its end over 250 ms on the shared clock; when it
     * finishes, drawSplitViews falls back to the rest layout or the single-pane layout depending
     * on currentSplit.
     */
    private void updateSplitAnimation() {
        if (splitting) {

            long now = AnimationUtils.currentAnimationTimeMillis();
            int durationMs = 250;
            int x = (int) (now - animStartTime);
            float _x = Math.min(1f, x / (float)durationMs);
            float value = interpolator.getInterpolation(_x);

            splitRatioX = splitStartX + (splitEndX - splitStartX) * value;
            splitRatioY = splitStartY + (splitEndY - splitStartY) * value;

            if (x >= durationMs) {
                splitting = false;

                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }
        }
    }

    /**
     * Advances a fling as motion under constant deceleration and rotates either every pane, the
     * selected pane, or the single view along the fling direction. A scroll, tap, pinch or mode
     * change sets flingDone and stops it.
     */
    private void updateFling() {
        if (!flingDone) {

            long now = AnimationUtils.currentAnimationTimeMillis();
            float t = now - flingStartTime;
            // Angle travelled is v*t - friction*t^2/2 with t in seconds. With speed 2000 and
            // friction 10000, after 0.2 s this is 400 - 200 = 200, which the 0.15 factor turns
            // into 30 degrees along the fling direction.
            float agl = flingSpeed * (t / 1000) - friction * (t / 1000) * (t / 1000) / 2.0F;

            if (multiView) {
                // Panes move together only when linkage is on and all panes are shown; otherwise
                // only the selected pane turns.
                if (currentSplit == targetSplit && linked) {

                    for (int i = 0; i < targetSplit; i ++) {
                        viewYaws[i] = flingStartYaws[i] + flingVelocityX * agl * 0.15F;
                        viewPitches[i] = flingStartPitches[i] + flingVelocityY * agl * 0.15F;
                    }
                } else {
                    viewYaws[selectedView] = flingStartYaws[selectedView] + flingVelocityX * agl * 0.15F;
                    viewPitches[selectedView] = flingStartPitches[selectedView] + flingVelocityY * agl * 0.15F;
                }
            } else {
                yaw = flingStartYaw + flingVelocityX * agl * 0.15F;
                pitch = flingStartPitch + flingVelocityY * agl * 0.15F;
            }

            // flingDuration is when the speed reaches zero, so the angle peaks there; stopping at
            // that point keeps the quadratic term from turning the view back.
            if (t >= flingDuration) {
                flingDone = true;

                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }
        }
    }

    /**
     * Builds every matrix the draw step needs: the eye look-at matrices, the per-pane or mono
     * rotation, per-pane projections during a split animation, and the shared projection. It runs
     * every frame and replaces whatever aspect ratio other methods set earlier.
     */
    private void updateCamera() {

        // Latitude is kept within ±85 degrees so the eye never reaches a pole, where the look
        // direction would run parallel to the up vector.
        lookLatitude = Math.max(-85, Math.min(85, lookLatitude));
        float theta = (float) Math.toRadians(90 - lookLatitude);
        float phi = (float) Math.toRadians(lookLongitude);

        // The eye sits on a sphere of radius scale*500 around the centre. At latitude 0 and
        // longitude 0, theta is 90 degrees and the eye is at (scale*500, 0, 0), for example (250,
        // 0, 0) at the default scale 0.5.
        eyePosition[0] = (float) ((scale * 500.0f) * Math.sin(theta) * Math.cos(phi));
        eyePosition[1] = (float) ((scale * 500.0f) * Math.cos(theta));
        eyePosition[2] = (float) ((scale * 500.0f) * Math.sin(theta) * Math.sin(phi));

        Matrix.setLookAtM(leftEyeView, 0, eyePosition[0], eyePosition[1], eyePosition[2], 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);

        // The right eye uses the same latitude and distance but eyeLongitude, so the two eyes
        // differ only in their angle around the vertical axis.
        if (vrEnabled) {
            phi = (float)Math.toRadians(eyeLongitude);

            eyePosition[0] = (float) ((scale * 500.0f) * Math.sin(theta) * Math.cos(phi));
            eyePosition[1] = (float) ((scale * 500.0f) * Math.cos(theta));
            eyePosition[2] = (float) ((scale * 500.0f) * Math.sin(theta) * Math.sin(phi));

            Matrix.setLookAtM(rightEyeView, 0, eyePosition[0], eyePosition[1], eyePosition[2], 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
        }

        // Each pane gets its yaw spread evenly around the circle plus its own yaw; the pane count
        // comes from targetSplit.
        if (multiView) {

            int viewCount = targetSplit;
            // Two panes are offset by 180 degrees and four by 90, so pane 3 of four starts at 270
            // plus its own yaw.
            int sgmY = 360 / viewCount;

            if (targetSplit == 2) {
                aspectRatio = viewWidth / (viewHeight / 2f);
            } else {
                aspectRatio = (viewWidth * 1f) / viewHeight;
            }

            // Every pane's matrix is rebuilt while all are shown or animating; while one pane
            // fills the screen only that pane's matrix is refreshed.
            if (currentSplit == targetSplit || splitting) {

                for (int i = 0; i < targetSplit; i ++) {

                    Matrix.setIdentityM(viewMatrices[i], 0);
                    // Each rotation is built as roll about x, then pitch about -z, then yaw about
                    // y, with the sensor angles converted to degrees and added in; the extra 180
                    // degrees on roll and yaw sets the starting orientation.
                    Matrix.rotateM(viewMatrices[i], 0,  radToDeg * sensorRoll + 180, 1, 0, 0); // sensor roll
                    Matrix.rotateM(viewMatrices[i], 0,  viewPitches[i] + radToDeg * sensorPitch, 0, 0, -1); // pitch
                    Matrix.rotateM(viewMatrices[i], 0,  sgmY * i + 180 + viewYaws[i] - radToDeg * sensorYaw, 0, 1, 0); // yaw

                    // While splitting, each pane's aspect ratio follows its animated size: with
                    // splitRatioY 0.75 on a 1080x1920 surface, pane 0 is 1080x1440 and gets 0.75.
                    if (splitting) {

                        float vw = viewWidth;
                        float vh = viewHeight;

                        if (targetSplit == 2) {

                            switch (i) {
                                case 0:
                                    vh *= splitRatioY;
                                    break;
                                case 1:
                                    vh *= 1f - splitRatioY;
                                    break;
                            }
                        } else {

                            switch (i) {
                                case 0:
                                    vw *= splitRatioX;
                                    vh *= splitRatioY;
                                    break;
                                case 1:
                                    vw *= 1f - splitRatioX;
                                    vh *= splitRatioY;
                                    break;
                                case 2:
                                    vw *= splitRatioX;
                                    vh *= 1f - splitRatioY;
                                    break;
                                case 3:
                                    vw *= 1f - splitRatioX;
                                    vh *= 1f - splitRatioY;
                                    break;
                            }
                        }

                        // A pane that has shrunk to zero height makes this ratio infinite; such a
                        // pane is drawn into a zero-sized viewport.
                        viewAspects[i] = vw / vh;
                        Matrix.perspectiveM(viewProjections[i], 0, fov, viewAspects[i], 1.0f, 10000.0f);
                    }
                }

            } else {

                // The single remaining pane covers the whole surface, so the full-screen ratio
                // applies.
                aspectRatio = (viewWidth * 1f) / viewHeight;

                Matrix.setIdentityM(viewMatrices[selectedView], 0);
                Matrix.rotateM(viewMatrices[selectedView], 0,  radToDeg * sensorRoll + 180, 1, 0, 0); // sensor roll
                Matrix.rotateM(viewMatrices[selectedView], 0,  viewPitches[selectedView] + radToDeg * sensorPitch, 0, 0, -1); // pitch
                Matrix.rotateM(viewMatrices[selectedView], 0,  sgmY * selectedView + 180 + viewYaws[selectedView] - radToDeg * sensorYaw, 0, 1, 0); // yaw
            }

        } else {

            if (vrEnabled) {
                aspectRatio = (viewWidth / 2f) / viewHeight;
            } else {
                aspectRatio = (viewWidth * 1f) / viewHeight;
            }

            // The single view uses the global yaw and pitch with the same rotation order as the
            // panes, without a per-pane offset.
            Matrix.setIdentityM(monoView, 0);
            Matrix.rotateM(monoView, 0,  radToDeg * sensorRoll + 180, 1, 0, 0); // sensor roll
            Matrix.rotateM(monoView, 0,  pitch + radToDeg * sensorPitch, 0, 0, -1); // pitch
            Matrix.rotateM(monoView, 0,  yaw + 180 - radToDeg * sensorYaw, 0, 1, 0); // yaw
        }

        float near = 1.0f;
        float far = 10000.0f;
        // The shared projection used at rest and by the single and stereo views, from the current
        // fov and the aspect ratio picked above.
        Matrix.perspectiveM(projection, 0, fov, aspectRatio, near, far);
    }

    /**
     * Interface : IMediaRenderer
     */

    @Override
    public void setPhoto(Bitmap photo) {
        // Only stores the bitmap; the upload waits for the next drawEye on the GL thread, and a
        // second call before then replaces the first bitmap without uploading it.
        pendingPhoto = photo;
    }

    @Override
    public void setRotate(int rotate) {
        rotation = rotate;
    }

    @Override
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Ignores calls with an unchanged size. Otherwise it records the size, resets the pane layout
     * to all panes for the new orientation, and recomputes fov and projection; programs and meshes
     * are kept.
     */
    @Override
    public void onSurfaceChanged(int width, int height) {

        Log.d(logTag, "onSurfaceChanged w: " + width + ", h: " + height);

        boolean wh = (viewWidth == width && viewHeight == height);

        if (wh) return;

        viewWidth = width;
        viewHeight = height;

        // Setting currentSplit equal to targetSplit ends any single-pane zoom, so a rotation
        // always shows every pane.
        if (width >= height) {
            targetSplit = 4;
            currentSplit = 4;
        } else {
            targetSplit = 2;
            currentSplit = 2;
        }

        GLES20.glViewport(0, 0, width, height);
        GlUtil.checkGlError("glViewport");

        // Camera
        if (!multiView) {
            float aspect;

            if (vrEnabled) {
                aspect = (width / 2f);
            } else {
                aspect = (width * 1f);
            }

            aspectRatio = aspect / height;

        } else {
            if (targetSplit == 2) {
                aspectRatio = width / (height / 2f);
            } else {
                aspectRatio = width * 1f / height;
            }
        }

        fov = computeFov(width, height);
        float near = 1.0f;
        float far = 10000.0f;
        Matrix.perspectiveM(projection, 0, fov, aspectRatio, near, far);

        needsRedraw = true;
    }

    /**
     * Picks the pane under a touch in split mode and stops any fling. When one pane fills the
     * screen the selection stays on it; otherwise the pane is found from the touch point.
     */
    @Override
    public void onDown(float dx, float dy) {
        if (multiView) {

            if (currentSplit < targetSplit) {
                selectedView = currentSplit;
            } else if (targetSplit == 2) {
                // Touch y runs downward while pane rows count up from the GL bottom, so y is
                // flipped first: on a 1920-high surface a touch at y 300 gives 1620, the top half,
                // which selects pane 1 of two or pane 2 or 3 of four.
                float offsetY = viewHeight - dy;
                if (offsetY < viewHeight / 2f) {
                    selectedView = 0;
                } else {
                    selectedView = 1;
                }
            } else {
                float offsetY = viewHeight - dy;
                if (offsetY < viewHeight / 2f) {
                    if (dx < viewWidth / 2f) {
                        selectedView = 0;
                    } else {
                        selectedView = 1;
                    }
                } else {
                    if (dx < viewWidth / 2f) {
                        selectedView = 2;
                    } else {
                        selectedView = 3;
                    }
                }
            }

            needsRedraw = true;
            flingDone = true;
        }
    }

    @Override
    public void onLinkage(boolean enabled) {
        linked = enabled;
    }

    /**
     * Deletes the textures this class created and releases the three programs, resetting the
     * texture names to -1. After this, onSurfaceCreated must run again before drawing.
     */
    @Override
    public void onSurfaceDestroyed() {
        if (imageTexture != -1) {
            GLES20.glDeleteTextures(1, new int[] { imageTexture }, 0);
            imageTexture = -1;
        }
        if (textureY != -1) {
            GLES20.glDeleteTextures(1, new int[] { textureY }, 0);
            textureY = -1;
        }
        if (textureU != -1) {
            GLES20.glDeleteTextures(1, new int[] { textureU }, 0);
            textureU = -1;
        }
        if (textureV != -1) {
            GLES20.glDeleteTextures(1, new int[] { textureV }, 0);
            textureV = -1;
        }

        // Clearing both flags makes onDrawFrame skip every frame until onSurfaceCreated sets them
        // again.
        surfaceReady = false;
        needsRedraw = false;

        lineProgram.release();
        yuvProgram.release();
        photoProgram.release();
    }

    /**
     * Switches the zoom preset and animates fov, scale, yaw and pitch toward that preset over 250
     * ms, also setting the scale limits used by pinch handling. Any fling is stopped.
     */
    @Override
    public void onPanoMode(int mode) {

        panoMode = mode;

        // The target fov comes from the new mode because panoMode is already set when computeFov
        // runs.
        animEndFov = computeFov(viewWidth, viewHeight);

        if (panoMode == 0) {

            animEndScale = 0.5f;
            animEndYaw = 0;
            animEndPitch = 0;

            maxScale = 1.5f;
            minScale = .2f;
            zoomLimitHigh = 2f;
            zoomLimitLow = .1f;
        } else if (panoMode == 1) {

            animEndScale = 1f;
            animEndYaw = 0;
            animEndPitch = 85;

            maxScale = 1f;
            minScale = .2f;
            zoomLimitHigh = 1.05f;
            zoomLimitLow = .1f;

        } else {

            animEndScale = 2f;
            animEndYaw = 0;
            animEndPitch = 0;

            maxScale = 2.5f;
            minScale = 1.75f;
            zoomLimitHigh = 3f;
            zoomLimitLow = 1.5f;
        }

        // Java's remainder keeps the sign: 725 becomes 5 and -370 becomes -10, so the animation
        // back to 0 turns less than a full circle.
        yaw %= 360;
        pitch %= 360;

        panoAnimating = true;

        if (callback != null) {
            callback.onAnimationStart();
        }

        animStartFov = fov;
        animStartScale = scale;

        // The sensor part is taken out of the start angles because updatePanoAnimation adds it
        // back each frame.
        animStartYaw = yaw - radToDeg * sensorYaw;
        animStartPitch = pitch + radToDeg * sensorPitch;
        animStartTime = AnimationUtils.currentAnimationTimeMillis();
        needsRedraw = true;
        flingDone = true;
    }

    /**
     * Starts a 250 ms split animation, either zooming the selected pane to fill the screen or
     * going back to all panes. currentSplit changes at the start, so input during the animation
     * already sees the new state.
     */
    public void toggleSplit() {
        if (currentSplit == targetSplit) {

            // Storing the pane index in currentSplit marks single-pane mode, since an index is
            // always below targetSplit.
            currentSplit = selectedView;

            if (targetSplit == 4) {

                splitStartX = 1.0f / 2f;
                splitStartY = 1.0f / 2f;

                // The split point moves to the far corner of the chosen pane: pane 1 (bottom
                // right) ends at X 0 and Y 1, so its width and height both become the full
                // surface.
                if (currentSplit == 0) {
                    splitEndX = 1;
                    splitEndY = 1;
                } else if (currentSplit ==1) {
                    splitEndX = 0;
                    splitEndY = 1;
                } else if (currentSplit ==2) {
                    splitEndX = 1;
                    splitEndY = 0;
                } else {
                    splitEndX = 0;
                    splitEndY = 0;
                }
            } else {

                splitStartX = 0;
                splitStartY = 1.0f / 2f;

                splitEndX = 0;
                if (currentSplit == 0) {
                    splitEndY = 1;
                } else {
                    splitEndY = 0;
                }
            }

        } else {

            // Going back, the split point starts at the zoomed pane's far corner and returns to
            // the centre at 0.5.
            currentSplit = targetSplit;

            if (targetSplit == 4) {

                if (selectedView == 0) {
                    splitStartX = 1f;
                    splitStartY = 1f;
                } else if (selectedView == 1) {
                    splitStartX = 0f;
                    splitStartY = 1f;
                } else if (selectedView == 2) {
                    splitStartX = 1f;
                    splitStartY = 0f;
                } else {
                    splitStartX = 0f;
                    splitStartY = 0f;
                }
                splitEndX = 1f / 2f;
                splitEndY = 1f / 2f;

            } else {

                splitStartX = 0;
                if (selectedView == 0) {
                    splitStartY = 1.0f;
                } else {
                    splitStartY = 0;
                }

                splitEndX = 0;
                splitEndY = 1.0f / 2f;
            }
        }

        // Setting splitting makes drawSplitViews use the animated ratios and per-pane projections
        // until updateSplitAnimation clears it.
        splitting = true;

        if (callback != null) {
            callback.onAnimationStart();
        }

        animStartTime = AnimationUtils.currentAnimationTimeMillis();
        needsRedraw = true;
        flingDone = true;
    }

    /**
     * Turns VR on or off; VR disables split mode and places the left eye at -1.5 degrees
     * longitude, while turning it off returns to split mode with the eye at 0. Repeating the
     * current state does nothing.
     */
    @Override
    public void onPanoEnableVR(boolean enable) {

        if (vrEnabled == enable) {
            return;
        }

        vrEnabled = enable;

        if (vrEnabled) {
            multiView = false;
            lookLongitude = -2.5f + 1.0f;
        } else {
            multiView = true;
            lookLongitude = 0.0f;
        }

        // updateCamera sets the aspect ratio again every frame, so this value lasts only until the
        // next draw.
        aspectRatio = (viewWidth * 1f / 2f) / viewHeight;
        needsRedraw = true;
        flingDone = true;
    }

    @Override
    public void setBig() {
        bigImage = true;
    }

    /**
     * Starts a fling from the current angles with a speed taken from the gesture velocity. The
     * direction is stored as a unit vector and the length of the motion comes from updateFling.
     */
    @Override
    public void onFling(float velocityX, float velocityY) {

        // Speed is the length of the velocity vector: (300, 400) gives 500.
        flingSpeed = (float) Math.hypot(velocityX, velocityY);
        // Time until the speed reaches zero, in milliseconds: speed 500 with friction 10000 gives
        // 50 ms.
        flingDuration = (flingSpeed / friction) * 1000.0F;
        flingStartTime = AnimationUtils.currentAnimationTimeMillis();

        if (multiView) {

            if (currentSplit == targetSplit && linked) {

                for (int i = 0; i < targetSplit; i ++) {
                    flingStartYaws[i] = viewYaws[i];
                    flingStartPitches[i] = viewPitches[i];
                }

            } else {
                flingStartYaws[selectedView] = viewYaws[selectedView];
                flingStartPitches[selectedView] = viewPitches[selectedView];
            }
        } else {
            flingStartYaw = yaw;
            flingStartPitch = pitch;
        }

        // With zero speed the direction defaults to 1, but the duration and travelled angle are
        // also zero, so the view does not move.
        flingVelocityX = flingSpeed == 0.0F ? 1 : velocityX / flingSpeed;
        flingVelocityY = flingSpeed == 0.0F ? 1 : velocityY / flingSpeed;

        needsRedraw = true;
        flingDone = false;
        if (callback != null) {
            callback.onAnimationStart();
        }
    }

    /**
     * In split mode a double tap first selects the pane under the tap, then zooms into it or back
     * out to all panes.
     */
    @Override
    public void onDoubleTap(PointF focus) {
        if (multiView) {
            onDown(focus.x, focus.y);
            toggleSplit();
        }
    }

    /**
     * Mode 0 stores the latest orientation and, if a reset is armed, folds it into the stored
     * angles; mode 1 arms that reset; any other mode makes the current sensor rotation permanent
     * and then clears it.
     */
    @Override
    public void onSensor(int sensorMode, float yaw, float pitch, float roll) {

        switch (sensorMode) {
            case 0: {
                sensorYaw = yaw;
                sensorPitch = pitch;
                sensorRoll = roll;

                // The reset subtracts the current sensor angles from the stored ones, so what
                // updateCamera draws (stored plus sensor) stays the same and the current device
                // pose becomes the new zero.
                if (sensorReset) {

                    sensorReset = false;

                    if (multiView) {
                        for (int i = 0; i < targetSplit; i++) {
                            viewPitches[i] -= radToDeg * sensorPitch;
                            viewYaws[i] += radToDeg * sensorYaw;
                        }
                    } else {
                        // Here pitch and yaw are the method's arguments, which shadow the fields,
                        // so this.pitch and this.yaw are the stored angles.
                        this.pitch -= pitch * radToDeg;
                        this.yaw += yaw * radToDeg;
                    }
                }

                break;
            }
            case 1: { // set reset
                sensorReset = true;
                break;
            }
            // Adding the sensor angles into the stored ones and then zeroing the sensor values
            // leaves the drawn orientation unchanged while ending sensor control.
            default: {

                if (multiView) {
                    for (int i = 0; i < targetSplit; i ++) {
                        viewPitches[i] += radToDeg * sensorPitch;
                        viewYaws[i] -= radToDeg * sensorYaw;
                    }
                } else {
                    this.pitch += radToDeg * sensorPitch;
                    this.yaw -= radToDeg * sensorYaw;
                }

                // While a roll animation runs, the roll is not cut to zero; instead a new pano
                // animation keeps fov, scale, yaw and pitch where they are and eases the roll back
                // to 0 over 250 ms.
                if (rolling) {

                    sensorPitch = 0;
                    sensorYaw = 0;

                    animStartFov = animEndFov = fov;
                    animStartScale = animEndScale = scale;

                    animStartYaw = animEndYaw = this.yaw;
                    animStartPitch = animEndPitch = this.pitch;

                    animEndRoll = 0;
                    animStartRoll = sensorRoll;

                    panoAnimating = true;
                    rolling = true;

                    animStartTime = AnimationUtils.currentAnimationTimeMillis();

                } else {
                    // Without a roll animation all three sensor angles drop to zero at once.
                    sensorRoll = 0;
                    sensorPitch = 0;
                    sensorYaw = 0;
                }

                break;
            }
        }

        needsRedraw = true;
    }

    /**
     * True while every pane is shown, false while one pane fills the screen.
     */
    @Override
    public boolean getSplitStatus() {
        return currentSplit == targetSplit;
    }

    /**
     * Turns the view by 0.15 degrees per pixel of drag and stops any fling: a 100 pixel horizontal
     * drag changes yaw by 15 degrees. It uses the same pane choice as a fling.
     */
    @Override
    public void onScroll(float distanceX, float distanceY) {
        if (multiView) {

            if (currentSplit == targetSplit && linked) {

                for (int i = 0; i < targetSplit; i ++) {
                    viewYaws[i] -= distanceX * 0.15F;
                    viewPitches[i] += distanceY * 0.15F;
                }

            } else {
                viewYaws[selectedView] -= distanceX * 0.15F;
                viewPitches[selectedView] += distanceY * 0.15F;
            }
        } else {
            yaw -= distanceX * 0.15F;
            pitch += distanceY * 0.15F;
        }

        needsRedraw = true;
        flingDone = true;
    }

    @Override
    public void onScaleBegin() {

    }

    /**
     * Divides the scale by the pinch factor, twice in mode 0, and clamps it to the mode's hard
     * limits. A larger eye distance zooms out, so spreading the fingers (factor above 1) brings
     * the eye closer.
     */
    @Override
    public void onScale(float scaleFactor, PointF focus) {

        Log.d(logTag, "onScale : " + scaleFactor);

        // In mode 0 a factor of 2 divides the scale by 4: 0.5 becomes 0.125, then the clamp to
        // zoomLimitLow 0.1 leaves it at 0.125.
        scale *= 1.0f / scaleFactor;
        if (panoMode == 0) {
            scale *= 1.0f / scaleFactor;
        }
        scale = Math.min(scale, zoomLimitHigh);
        scale = Math.max(scale, zoomLimitLow);

        needsRedraw = true;
        flingDone = true;
    }

    /**
     * After a pinch, a scale outside maxScale..minScale is eased back to the nearer bound over 250
     * ms with every other value held still; a scale already in range is left alone.
     */
    @Override
    public void onScaleEnd() {

        if (scale > maxScale || scale < minScale) {

            animEndFov = fov;
            animStartFov = animEndFov;

            // In mode 0, a pinch that ended at 1.8 animates down to maxScale 1.5; one that ended
            // at 0.15 animates up to minScale 0.2.
            animStartScale = scale;

            if (scale > maxScale) {
                animEndScale = maxScale;
            } else {
                animEndScale = minScale;
            }

            animStartYaw = yaw;
            animEndYaw = animStartYaw;

            animStartPitch = pitch;
            animEndPitch = animStartPitch;

            animEndRoll = sensorRoll;
            animStartRoll = sensorRoll;

            panoAnimating = true;
            rolling = false;

            animStartTime = AnimationUtils.currentAnimationTimeMillis();
        }
    }

    /**
     * Returns a vertical field of view in degrees for the current mode, choosing one of three
     * values by surface shape: wide (ratio above 1.2), tall (below 0.833) or near square.
     */
    private float computeFov(int width, int height) {

        float result;
        float ratio = width / (float) height;

        // Mode 0 example: 1920x1080 has ratio 1.78 and gets 70; 1080x1920 has 0.5625 and gets 100;
        // 1000x1000 gets 85.
        if (panoMode == 0) {

            if (ratio > 1.2F) {

                result = 70.0F;
            } else if (ratio < 0.833F) {

                result = 100.0F;
            } else {

                result = 85.0F;
            }

        } else if (panoMode == 1) {

            if (ratio > 1.2F) {

                result = 120.0F;
            } else if (ratio < 0.833F) {

                result = 145.0F;
            } else {

                result = 130.0F;
            }

        } else {

            if (ratio > 1.2F) {

                result = 60.0F;
            } else if (ratio < 0.833F) {

                result = 90.0F;
            } else {

                result = 70.0F;
            }
        }

        return result;
    }

    /**
     * Interface : IMediaRenderer
     */

    @Override
    public void setCallback(RendererCallback callback) {
        // Stored without a null check; the animation and fling code checks for null, but drawEye
        // uses it unchecked in video mode.
        this.callback = callback;
    }
}
