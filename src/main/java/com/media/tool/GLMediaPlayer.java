/*
 * Embeds a media player in a GLSurfaceView that acts as its own GLSurfaceView.Renderer. It draws
 * through an IMediaRenderer chosen by setPlayerType and drives playback through native methods.
 * Playback events pass through onEvent, which requests redraws and posts callbacks to registered
 * Callback listeners through a Handler bound to the thread that built the view. Touch gestures,
 * and for panorama rendering the rotation-vector sensor, become renderer calls followed by
 * requestRender, since drawing normally happens only when dirty. setPlayerType must run before the
 * GL surface is created and before any renderer-backed method, because mRenderer is null until
 * then.
 */
package com.media.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.media.tool.interfaces.Callback;
import com.media.tool.interfaces.CallbackList;
import com.media.tool.interfaces.IMediaRenderer;
import com.media.tool.interfaces.RendererCallback;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLMediaPlayer extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * Default audio player; playAudioStream writes to its track whenever that track is non-null.
     */
    private AudioPlayer2 mATManager = new AudioPlayer2();

    /**
     * Null until startAudioTrackSessionId builds it with a session id, so playAudioStreamWithId
     * checks it for null first.
     */
    private AudioPlayer2 mATManagerWithId;

    private int mAudioSessionId;

    private static final String TAG = "GLMediaPlayer";
    private static final boolean DEBUG_ORIENTATION = false;
    private static final boolean DEBUG = false;
    public static final int SCALE_MODE_BEST_FIT   = 0;
    public static final int SCALE_MODE_FULL_SCREEN = 1;
    public static final int SENSOR_OFF = -1;
    public static final int SENSOR_ON = 1;
    public static final int SENSOR_CHANGED = 0;

    public static final int MEDIA_ERROR = 100;
    public static final int MEDIA_INFO = 200;
    public static final int MEDIA_PREPARED = 1;
    public static final int MEDIA_PLAYBACK_COMPLETE = 2;
    public static final int MEDIA_BUFFERING = 3;
    public static final int MEDIA_SEEK_COMPLETE = 4;
    public static final int MEDIA_SET_VIDEO_SIZE = 5;
    public static final int MEDIA_EOF = 201;
    public static final int VIDEO_FRAME_FAKE = 999;
    public static final int VIDEO_FRAME_COME = 1000;
    public static final int AUDIO_FRAME_COME = 1001;

    public static final int MEDIA_INFO_STARTTIME      = 0;
    public static final int MEDIA_INFO_DOWNLOAD_SIZE  = 1;
    public static final int MEDIA_INFO_RECORD_FINISH  = 2;
    public static final int MEDIA_INFO_STREAM_MODE  = 3;

    public static final int VIDEO_RECORD_FILE_TOO_BIG = 2000;

    public static final int BUFFERING_END   = 0;
    public static final int BUFFERING_BEGIN = 1;
    public static final int BUFFERING_TYPE_AUDIO   = 0;
    public static final int BUFFERING_TYPE_VIDEO   = 1;

    public static final int ERROR_CODE_NO_ERROR                 = 0;
    public static final int ERROR_CODE_NO_DATA                  = -1;
    public static final int ERROR_CODE_INVALID_PARAMETER        = -2;
    public static final int ERROR_CODE_INVALID_DATA             = -3;
    public static final int ERROR_CODE_OPEN_FILE_FAILED         = -4;

    public static final String MEDIA_PANORAMA_VIDEO    = "media-panorama-video";
    public static final String MEDIA_DECREYPT_KEY      = "media-decrypt-key";

    /**
     * -1 means no frame size is known yet; setDataSource(long) resets both to -1 so the next
     * decoded frame reports its size again.
     */
    private int mVideoW = -1;
    private int mVideoH = -1;
    /**
     * Only read in surfaceCreated, where a positive handle is logged.
     */
    private long mDataSourceHandle;
    /**
     * Created in setPlayerType; every method that touches it, including the GL and surface
     * callbacks, assumes setPlayerType has already run.
     */
    private IMediaRenderer mRenderer;
    /**
     * Static, so the value is shared by all instances of this view.
     */
    private static int mAbsWidth;
    private static int mAbsHeight;
    /**
     * While true, the next VIDEO_FRAME_COME posts onFirstFrame once and clears it;
     * setDataSource(long) sets it again.
     */
    private boolean mFirstFrameCome = true;
    /**
     * Set true by the GL surface callbacks; until then frame events do not call requestRender.
     */
    private boolean mIsSurfaceReady = false;

    /**
     * A value of 0 routes surface create, change and destroy to the native side as well as to the
     * renderer.
     */
    private int mMediaType = 0;
    /**
     * 0 selects MediaRenderer; any other value selects PanoramaRenderer and enables
     * setInteractiveMode. surfaceCreated and surfaceDestroyed manage the sensor only when it is 1.
     */
    private int mRendererType = 0;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so every listener
     * callback posted through it runs there rather than on the GL thread.
     */
    private final Handler mHandler = new Handler();
    private CallbackList<Callback> mCallbacks = new CallbackList<Callback>();
    /**
     * Lets the renderer switch between continuous and on-demand drawing and delegate per-frame
     * drawing to the native layer.
     */
    RendererCallback rendererCallback = new RendererCallback() {

        @Override
        public void onAnimationStart() {
            // Used while an animation runs; onAnimationEnd goes back to RENDERMODE_WHEN_DIRTY.
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }

        @Override
        public void onAnimationEnd() {
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        @Override
        public int onDrawFrame(int textureId, int width, int height) {
            // Passes the texture id, width and height straight through as the three native
            // arguments.
            return onDrawFrameNative(textureId, width, height);
        }
    };

    public GLMediaPlayer(Context context) {
        super(context);
        init(context);
    }

    public GLMediaPlayer(Context context, AttributeSet attrs){
      super(context, attrs);
      init(context);
    }

    public GLMediaPlayer(Context context, AttributeSet attrs, int defStyle){
      super(context, attrs);
      init(context);
    }

    /**
     * Shared by every constructor.
     */
    private void init(Context context) {
        Log.d(TAG, "API OK,"+Build.VERSION.SDK_INT);
        // The ES 2 context version has to be chosen before setRenderer, which starts the GL
        // thread. setRenderMode can only follow setRenderer.
        setEGLContextClientVersion(2);
        setFocusable(true);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        mGestureDetector = new GestureDetector(getContext(), mDragListener);

        mScaleGestureDetector = new ScaleGestureDetector(getContext(), mScaleListner);
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Every event goes to the scale detector, but only the gesture detector's result
                // decides whether the touch is consumed.
                mScaleGestureDetector.onTouchEvent(event);
                return mGestureDetector.onTouchEvent(event);

            }
        });

        // Casting the context to Activity requires the view to be created with an Activity
        // context; otherwise the cast throws ClassCastException.
        mDeviceRotation  = ((Activity)getContext()).getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * Builds 16-bit samples from little-endian byte pairs; an odd trailing byte is dropped. For
     * example, bytes {0x34, 0x12} give 0x1234, and {0x00, 0x80} give (short) 0x8000, which is
     * -32768.
     */
    private short[] toShortArray(byte[] src) {
        int count = src.length >> 1;
        short[] dest = new short[count];
        for (int i = 0; i < count; i++) {
            dest[i] = (short) (src[i * 2] & 0xff | (src[2 * i + 1] & 0xff) << 8);
        }
        return dest;
    }

    /**
     * Turns an event code and two integer parameters into redraw requests and posted Callback
     * calls. The parameters are final because the anonymous runnables capture them and read them
     * later on the Handler thread. readData is not used by any case here.
     */
    private void onEvent(final int what, final int param1, final int param2, final byte[] readData) {
        switch (what) {
        case MEDIA_PREPARED:
            mCallbacks.postCall(mHandler, new CallbackList.CallbackRunnable() {
                public void dispatch(Callback l) {
                    l.onMediaPrepared();
                    Log.d(TAG, "onMediaPrepared:" + param1 + "," + param2);
                }

                @Override
                public void fireEvent(Object o) {
                    dispatch((Callback) o);
                }
            });
            break;
        case MEDIA_PLAYBACK_COMPLETE:
            mCallbacks.postCall(mHandler, new CallbackList.CallbackRunnable() {
                public void dispatch(Callback l) {
                    l.onPlaybackComplete();
                }

                @Override
                public void fireEvent(Object o) {
                    dispatch((Callback) o);
                }
            });
            break;
        case MEDIA_SET_VIDEO_SIZE:
            Log.d(TAG, "Video size is " + param1 + "x" + param2);
            break;
        case MEDIA_BUFFERING:
            mCallbacks.postCall(mHandler, new CallbackList.CallbackRunnable() {
                public void dispatch(Callback l) {
                    // Only video buffering reaches listeners: param1 equal to BUFFERING_BEGIN
                    // gives true, and any other value gives false.
                    if (param2 == BUFFERING_TYPE_VIDEO) {
                        l.onBuffering(param1==BUFFERING_BEGIN);
                    }
                }

                @Override
                public void fireEvent(Object o) {
                    dispatch((Callback) o);
                }
            });
            break;
        case MEDIA_SEEK_COMPLETE:
            mCallbacks.postCall(mHandler, new CallbackList.CallbackRunnable() {
                public void dispatch(Callback l) {
                    l.onMediaSeekComplete();
                    Log.d(TAG, "onMediaSeekComplete:" + param1 + "," + param2);
                }

                @Override
                public void fireEvent(Object o) {
                    dispatch((Callback) o);
                }
            });
            break;
        case MEDIA_INFO:
            mCallbacks.postCall(mHandler, new CallbackList.CallbackRunnable() {
                public void dispatch(Callback l) {
                    // param1 selects the info kind and param2 carries its value; unknown kinds are
                    // dropped silently.
                    if (param1 == MEDIA_INFO_STARTTIME) {
                        l.onStartUnixTime(param2);
                    }
                    else if (param1 == MEDIA_INFO_DOWNLOAD_SIZE) {
                        l.onDownloadSize(param2);
                    }
                    else if (param1 == MEDIA_INFO_RECORD_FINISH) {
                        l.onRecorderDone();
                    }
                    else if (param1 == MEDIA_INFO_STREAM_MODE) {
                        l.onStreamMode(param2);
                    }
                }

                @Override
                public void fireEvent(Object o) {
                    dispatch((Callback) o);
                }
            });
            break;
        case MEDIA_ERROR:
            mCallbacks.postCall(mHandler, new CallbackList.CallbackRunnable() {
                public void dispatch(Callback l) {
                    l.onMediaErr(param1);
                    Log.d(TAG, "Media error status code:" + param1);
                }

                @Override
                public void fireEvent(Object o) {
                    dispatch((Callback) o);
                }
            });
            break;
        case MEDIA_EOF:
            mCallbacks.postCall(mHandler, new CallbackList.CallbackRunnable() {
                public void dispatch(Callback l) {
                    l.onEndOfFile();
                    Log.d(TAG, "EOF reach!");
                }

                @Override
                public void fireEvent(Object o) {
                    dispatch((Callback) o);
                }
            });
            break;
        case VIDEO_RECORD_FILE_TOO_BIG:
            Log.w(TAG, "video reached max file size, force stop record!");
            break;
        case VIDEO_FRAME_FAKE:
            // A redraw with no size or first-frame handling, used after surface creation or
            // change.
            if (mIsSurfaceReady) {
                requestRender();
            }
            break;
        case VIDEO_FRAME_COME:
            if (!mIsSurfaceReady) {
                break;
            }
            requestRender();

            // frame size is packed into param2: width in bits 8..15, height in bits 0..7, both in units of 8 pixels
            int videoW = (param2 >> 8 & 0xff) << 3;
            int videoH = (param2 & 0xff) << 3;

            // For example, param2 = 0x5A44 gives videoW = 0x5A << 3 = 720 and videoH = 0x44 << 3 =
            // 544. A zero in either byte skips the update, and an unchanged size posts nothing.
            if (videoW > 0 && videoH > 0 && (videoW != mVideoW || videoH != mVideoH)) {
                mVideoW = videoW;
                mVideoH = videoH;
                mRenderer.setFrameSize(videoW, videoH);
                mCallbacks.postCall(mHandler, new CallbackList.CallbackRunnable() {
                    public void dispatch(Callback l) {
                        // Reads the fields when the Handler runs the callback, not when it was
                        // posted, so a later size change made before dispatch is what listeners
                        // see.
                        l.onVideoResolutionChanged(mVideoW, mVideoH);
                        Log.d(TAG, "onVideoResolutionChanged: " + mVideoW + "x" + mVideoH);
                    }

                    @Override
                    public void fireEvent(Object o) {
                        dispatch((Callback) o);
                    }
                });
            }
            if (mFirstFrameCome) {
                mFirstFrameCome = false;
                mCallbacks.postCall(mHandler, new CallbackList.CallbackRunnable() {
                    public void dispatch(Callback l) {
                        l.onFirstFrame();
                    }

                    @Override
                    public void fireEvent(Object o) {
                        dispatch((Callback) o);
                    }
                });
            }
            break;
        case AUDIO_FRAME_COME:
            break;
        default:
            Log.w(TAG, "unsupported video event, type:" + what + ",param:" + param1);
            break;
        }
    }

    /**
     * Writes the samples and calls play after every write so the track is running. The write count
     * is only logged and the caller gets 0.
     */
    private int playAudioStream(short[] samples, int len) {
        int ret = 0;

        if (mATManager.getTrack() != null) {
            ret = mATManager.getTrack().write(samples, 0, len);
            Log.d(TAG, "audio track write size:" + ret);
            mATManager.getTrack().play();
        }
        return 0;
    }

    private int playAudioStreamWithId(short[] samples, int len) {
        int ret = 0;

        if (mATManagerWithId != null && mATManagerWithId.getSessionTrack() != null) {
            ret = mATManagerWithId.getSessionTrack().write(samples, 0, len);
            Log.d(TAG, "audio track write size:" + ret);
            mATManagerWithId.getSessionTrack().play();
        }
        return 0;
    }

    /**
     * Forwards to the renderer only; it does not stop native playback or release audio.
     */
    public void destroy() {
        mRenderer.onSurfaceDestroyed();
    }

    public int getVideoHeight() {
        return mVideoH;
    }

    public int getVideoWidth() {
        return mVideoW;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Runs on the GL thread; the renderer may call back into rendererCallback.onDrawFrame,
        // which reaches onDrawFrameNative.
        mRenderer.onDrawFrame();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Writes the stored static size back through setAbsoluteSize on each layout pass.
        setAbsoluteSize(mAbsWidth, mAbsHeight);
    }

    public void onMode(final int mode) {
        mRenderer.onPanoMode(mode);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(TAG, "onSurfaceChanged");

        // Rotation is read again here because a configuration change can alter it; the sensor
        // listener uses it to pick its axis remapping.
        mDeviceRotation  = ((Activity)getContext()).getWindowManager().getDefaultDisplay().getRotation();
        mRenderer.onSurfaceChanged(width, height);

        if (mMediaType == 0) {
            onSurfaceChangedNative(width, height);
        }

        onEvent(VIDEO_FRAME_FAKE, 0, 0, null);
        // From here on, frame events may call requestRender.
        mIsSurfaceReady = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated");
        // The view's current width and height are passed, since the GL callback gives no size at
        // creation.
        mRenderer.onSurfaceCreated(getWidth(), getHeight());

        if (mMediaType == 0) {
            onSurfaceCreatedNative();
        }
        onEvent(VIDEO_FRAME_FAKE, 0, 0, null);
        mIsSurfaceReady = true;
        Log.i(TAG, "onSurfaceCreated1");
    }

    public void registerCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    private static int mDeviceRotation;
    /**
     * Safe to call repeatedly: it returns early once registered. If the device lacks a
     * rotation-vector sensor, the flag stays false, so a later call tries again.
     */
    public void registerSensor() {
        if (mSensorRegistered) {
            return;
        }
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);

        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor == null) {
            Log.e(TAG, "TYPE_ROTATION_VECTOR sensor not support!");
        } else {
            // SENSOR_DELAY_GAME gives updates fast enough for smooth head tracking. Each reading
            // leads to a requestRender.
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
            mRenderer.onSensor(SENSOR_ON, 0, 0, 0);
            mSensorRegistered = true;
        }
    }

    public void setAbsoluteSize(int w, int h) {
        mAbsWidth = w;
        mAbsHeight = h;
    }

    public void setBig() {
        mRenderer.setBig();
    }

    public void setDataSource(final String url, final boolean compat) {
        setDataSourceUrl(url, compat);
    }

    /**
     * Resets the first-frame flag and the known size so the new source produces onFirstFrame and
     * onVideoResolutionChanged again. The String overload forwards without these resets.
     */
    public void setDataSource(final long handle, final boolean compat) {
        mDataSourceHandle = handle;
        mFirstFrameCome = true;
        mVideoW = -1;
        mVideoH = -1;
        setDataSourceHandle(handle, compat);
    }

    private GestureDetector mGestureDetector;
    private GestureDetector.SimpleOnGestureListener mDragListener
        = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(final MotionEvent e) {
            // Returning true from onDown makes the touch listener report the DOWN as consumed, so
            // the view keeps receiving the rest of the gesture.
            mRenderer.onDown(e.getX(), e.getY());
            requestRender();
            return true;
        }

        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            if (mHandler == null) {
                return false;
            }

            PointF point = new PointF(e.getX(), e.getY());
            mRenderer.onDoubleTap(point);
            requestRender();
            mCallbacks.postCall(mHandler, new CallbackList.CallbackRunnable() {
                public void dispatch(Callback l) {
                    l.onDoubleClick();
                }

                @Override
                public void fireEvent(Object o) {
                    dispatch((Callback) o);
                }
            });
            return true;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                final float velocityX, final float velocityY) {
            // Interactive mode 1 is sensor-driven (setInteractiveMode registers the sensor for
            // it), so touch panning is ignored.
            if (mHandler == null || mInteractiveMode == 1) {
                return false;
            }

            float vX = velocityX;
            float vY = velocityY;
            // With the sensor on, the velocity vector is rotated by the pitch angle
            // mOrientation[1]. For example, at a pitch of pi/2, (100, 0) becomes vX = 0 and vY =
            // -100, so onFling receives (0, 100) after the Y negation below.
            if (mSensorRegistered) {
                double sin = Math.sin(mOrientation[1]);
                double cos = Math.cos(mOrientation[1]);
                vX = (float) (velocityX * cos + velocityY * sin);
                vY = (float) (velocityY * cos - velocityX * sin);
            }
            // Fling negates Y before passing it on; onScroll passes its Y unchanged.
            mRenderer.onFling(vX, -vY);
            requestRender();

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            if (mHandler == null || mInteractiveMode == 1) {
                return false;
            }

            float dX = distanceX;
            float dY = distanceY;
            if (mSensorRegistered) {
                double sin = Math.sin(mOrientation[1]);
                double cos = Math.cos(mOrientation[1]);
                // Same rotation as in onFling, applied to the scroll distance.
                dX = (float) (distanceX * cos + distanceY * sin);
                dY = (float) (distanceY * cos - distanceX * sin);
            }
            mRenderer.onScroll(dX, dY);
            requestRender();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Called only once the detector has ruled out a double tap, so onClick and
            // onDoubleClick do not both fire for one double tap.
            mCallbacks.postCall(mHandler, new CallbackList.CallbackRunnable() {
                public void dispatch(Callback l) {
                    l.onClick();
                }

                @Override
                public void fireEvent(Object o) {
                    dispatch((Callback) o);
                }
            });
            return true;
        }
    };

    private ScaleGestureDetector mScaleGestureDetector;
    private ScaleGestureDetector.SimpleOnScaleGestureListener mScaleListner
        = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(final ScaleGestureDetector detector) {
            // return false to disable any additional update while scaling
            return true;
        }

        @Override
        public void onScaleEnd(final ScaleGestureDetector detector) {
        }

        // The raw per-event scale factor and focus point go to the renderer, which is expected to
        // accumulate zoom itself.
        @Override
        public boolean onScale(final ScaleGestureDetector detector) {
            if (mHandler == null || mInteractiveMode == 1) {
                return false;
            }
            float sf = detector.getScaleFactor();
            int scale = Math.round(sf * 1.0F * 100.0F);
            PointF point = new PointF(detector.getFocusX(), detector.getFocusY());
            mRenderer.onScale(detector.getScaleFactor(), point);
            requestRender();
            return true;
        }
    };

    private boolean mSensorRegistered = false;

    /**
     * No-op unless registered, and it tells the renderer the sensor is off. It pairs with
     * registerSensor through mSensorRegistered.
     */
    public void unregisterSensor() {
        if (!mSensorRegistered) {
            return;
        }

        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);

        sensorManager.unregisterListener(sensorListener);
        mRenderer.onSensor(SENSOR_OFF, 0, 0, 0);
        mSensorRegistered = false;
    }

    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    private float[] mRotationMatrix = new float[16];
    private float[] mOrientation = new float[3];
    /**
     * Static scratch matrix shared by all instances; it only holds the unmapped rotation before
     * remapCoordinateSystem copies it into mRotationMatrix.
     */
    private static float[] mTmp = new float[16];
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (mHandler == null) {
                return;
            }

            // Unreliable readings are dropped so the view does not jump.
            if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
                return;
            }

            switch (event.sensor.getType()) {

            case Sensor.TYPE_ROTATION_VECTOR:
                // calculate the rotation matrix
                if (mDeviceRotation == Surface.ROTATION_0 || mDeviceRotation == Surface.ROTATION_180){
                    // In portrait orientations the axes are remapped to (-Y, X); ROTATION_90 uses
                    // the matrix as is, and the remaining case, ROTATION_270, remaps to (-X, -Y).
                    SensorManager.getRotationMatrixFromVector(mTmp, event.values);
                    SensorManager.remapCoordinateSystem(mTmp, SensorManager.AXIS_MINUS_Y,
                        SensorManager.AXIS_X, mRotationMatrix);
                }
                else if (mDeviceRotation == Surface.ROTATION_90){
                    SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
                }
                else {
                    SensorManager.getRotationMatrixFromVector(mTmp, event.values);
                    SensorManager.remapCoordinateSystem(mTmp, SensorManager.AXIS_MINUS_X,
                        SensorManager.AXIS_MINUS_Y, mRotationMatrix);
                }

                // get the orientation values
                SensorManager.getOrientation(mRotationMatrix, mOrientation);
                // getOrientation fills azimuth, pitch, roll in that order; the renderer receives
                // them reordered as azimuth, roll, pitch.
                mRenderer.onSensor(SENSOR_CHANGED, mOrientation[0],
                    mOrientation[2], mOrientation[1]);

                requestRender();
                break;
            }
        }
    };

    public void setPhoto(Bitmap bitmap) {
        mRenderer.setPhoto(bitmap);
        requestRender();
        Log.d(TAG, "setPhoto: " + bitmap);

    }

    public boolean getSplitStatus() {
        return mRenderer.getSplitStatus();
    }

    public void setPlayerRotate(int rotate) {
        mRenderer.setRotate(rotate);
    }

    private int mInteractiveMode;
    /**
     * Ignored, and not even stored, for the plain renderer type 0. Modes 1 and 3 turn the rotation
     * sensor on; any other mode turns it off.
     */
    public void setInteractiveMode(int interactiveMode) {
        if (mRendererType == 0) {
            return;
        }
        mInteractiveMode = interactiveMode;
        if (mInteractiveMode == 3 || mInteractiveMode == 1) {
            registerSensor();
            Log.d(TAG, "setInteractiveMode: registerSensor");
        } else {
            unregisterSensor();
            Log.d(TAG, "setInteractiveMode: unregisterSensor");
        }
    }

    public void setLinkage(boolean isLinkage) {
        mRenderer.onLinkage(isLinkage);
    }

    /**
     * Chooses and creates the renderer, tells the native side through the media-panorama-video
     * parameter whether the content is panoramic ("1" for any non-zero renderer type), and wires
     * rendererCallback. It must precede surface creation because the GL callbacks call mRenderer
     * directly.
     */
    public void setPlayerType(int mediaType, int rendererType) {
        Log.d(TAG, "setPlayerType: mMediaType=" + mediaType +", mRendererType="+rendererType);

        mMediaType = mediaType;
        mRendererType = rendererType;
        if(mRendererType == 0){
            mRenderer = new MediaRenderer(getContext(),mMediaType);
        }else{
            mRenderer = new PanoramaRenderer(getContext(),mMediaType);
        }

        int isPanoramaVideo = mRendererType == 0?0:1;
        setParameter(MEDIA_PANORAMA_VIDEO,String.valueOf(isPanoramaVideo));
        mRenderer.setCallback(rendererCallback);
    }

    public void setVR(boolean vr) {
        mRenderer.onPanoEnableVR(vr);
        requestRender();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated");

        // The base class sets up its GL state first. The sensor is then re-registered so it
        // follows the surface lifetime, matching the unregister in surfaceDestroyed.
        super.surfaceCreated(holder);
        if(mDataSourceHandle > 0){
            Log.i(TAG, "datasource = "+mDataSourceHandle);
        }
        if (mRendererType == 1 && (mInteractiveMode == 3 || mInteractiveMode == 1)) {
            registerSensor();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed");
        // Native teardown runs before super.surfaceDestroyed, while the view still treats the
        // surface as present.
        if (mMediaType == 0) {
            onSurfaceDestroyedNative();
        }
        if(mRendererType == 1){
            unregisterSensor();
        }

        super.surfaceDestroyed(holder);
    }

    /**
     * Releases any previous session player before creating a new one bound to the given audio
     * session id, which then plays a fixed PCM file under external storage.
     */
    public void startAudioTrackSessionId(int init) {
        mAudioSessionId = init;
        stopAudioTrackSessionId();
        mATManagerWithId = new AudioPlayer2(mAudioSessionId);
        mATManagerWithId.play(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SampleMedia/test.pcm");
    }

    public void stopAudioTrackSessionId() {
        // Releases the player but keeps the reference in the field.
        if (mATManagerWithId != null) {
            mATManagerWithId.release();
        }
    }

    public native boolean setDataSourceUrl(final String path, final boolean useSwdecoder);

    private native boolean setDataSourceHandle(final long handle, final boolean useSwdecoder);

    public native void setParameter(final String key, final String value);

    public native void mute(final boolean state);

    public native void pause();

    public native void seekTo(final int time_ms);

    public native void start();

    public native boolean stop();

    public native void stopRecord();

    public native int getCurrentPosition();

    public native int getDuration();

    public native int sendData(final String type, final byte[] exraInfo);

    public native int snapshot(final String filePath);

    public native int writeBuffer(final byte[] buffer);

    public native int startRecord(final String url, final int recordType);

    private native void onSurfaceChangedNative(final int width, final int height);

    private native void onSurfaceCreatedNative();

    private native void onSurfaceDestroyedNative();

    /**
     * Called from rendererCallback.onDrawFrame with the texture id, width and height as its three
     * arguments.
     */
    private native int onDrawFrameNative(final int texture, final int nMode, final int nLinkage);

}
