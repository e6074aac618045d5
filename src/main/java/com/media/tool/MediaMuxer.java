/*
 * Java front end for a native muxer that writes encoded audio and video streams to a TS, MP4 or
 * FLV output. The constructor gets a native handle, and every other call passes it through: set
 * the output, configure the streams, start, write encoded packets, then stop. Native events reach
 * nativeCallback and are posted to the main thread, where the current listener receives them.
 */
package com.media.tool;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MediaMuxer {
	
	public static final int MEDIA_MUXER_INFO = 3;
	public static final int MEDIA_MUXER_STARTED = 1;
	public static final int MEDIA_MUXER_STOPPED = 2;
	public static final int MEDIA_MUXER_ERROR = -1;
	
	/**
	 * Output format codes passed to MuxerInit through the constructor.
	 */
	public static final int MUXER_OUT_TYPE_TS = 0;
	public static final int MUXER_OUT_TYPE_MP4 = 1;
	public static final int MUXER_OUT_TYPE_FLV = 2;
	
	public static final int MUXER_DATA_MODE_UNDEF = 0;
	public static final int MUXER_DATA_MODE_RAW = 1;
	public static final int MUXER_DATA_MODE_ENCODED = 2;
	
	/** Video data. */
	public static final int MUXER_DATA_TYPE_VIDEO = 1;
	/** Audio data. */
	public static final int MUXER_DATA_TYPE_AUDIO = 2;
	/** Subtitle data. */
	public static final int MUXER_DATA_TYPE_SUB = 4;
	
	public static final int BUFFER_FLAG_KEY_FRAME = 1;
	public static final int BUFFER_FLAG_CODEC_CONFIG = 2;
	
	private final String TAG = "MediaMuxer";

	/**
	 * Handler on the main looper, so listener callbacks always run on the main thread whatever
	 * thread the native code calls from.
	 */
	private final Handler mUIHandler;
	public long mNativeCookie = 0;	
	private final long mNativeObject;
	private MuxerListener mListener = null;
	
	public interface MuxerListener {
		public void onMuxerMessage(int msgType, int value1, int value2, String message);
	}
	public void setListener(MuxerListener listener) {
		// The lock is the class object, so all instances share it when setting or reading a
		// listener.
		synchronized (MediaMuxer.class) {
			mListener = listener;
		}
	}
	private final class MessageTask implements Runnable {
		
		private int msgType;
		private int value;
		private int value2;
		private String message;
				
		MessageTask(int msgType, int value, int value2, Object object){
			this.msgType = msgType;
			this.value = value;
			this.value2 = value2;
			// The payload must be a String or null, or this cast throws ClassCastException on the
			// calling thread.
			this.message = (String)object;
		}

		@Override
		public void run() {
			// Reads the listener when the task runs, not when it was posted, so a listener set or
			// cleared in between decides who receives queued messages.
			MuxerListener listener = null;
			synchronized (MediaMuxer.class) {
				listener = mListener;
			}  
			if (listener != null) {
				listener.onMuxerMessage(msgType, value,value2,message);                
			}
		}   
	}
	
	/**
	 * Only posts the message and returns, so native code never waits on the listener.
	 */
	public void nativeCallback(final int msgType, final int value1, final int value2, final Object message){
		MessageTask task = new MessageTask(msgType,value1,value2,message);
		mUIHandler.post(task);
		Log.d(TAG,"nativeCallback msgType = " + msgType + " value = " + value1+ " value2 = " + value2 + " obj = " + message);
	}

	public MediaMuxer(int format)
	{
		// The handle from MuxerInit is final and is passed to every native call.
		mNativeObject = MuxerInit(format);
		mUIHandler = new Handler(Looper.getMainLooper());
		
	}
	public int start(){
		return MuxerStart(mNativeObject);
	}
	/**
	 * Releases the native object right after stopping, so the instance cannot be started again or
	 * written to.
	 */
	public void stop(){
		MuxerStop(mNativeObject);		
		MuxerRelease(mNativeObject);
	}
	
	public void configVideo(int streamIndex,int width,int height,int fps,int bitRate){
		MuxerConfigVideo(mNativeObject,streamIndex,width,height,fps,bitRate);
	}
	
	public void configAudio(int streamIndex,int sample,int channels){
		MuxerConfigAudio(mNativeObject,streamIndex,sample,channels);
	}
	
	public void writeEncodedData(int streamType, long pts, byte[] data,int size, int flags){
		// The log shows the array length, while only size bytes are handed to the native writer.
		Log.d(TAG,"WriteEncodedData length:"+data.length+", pts:"+pts+", flag:"+flags);
		MuxerWriteEncodedData(mNativeObject,streamType,pts,data,size,flags);
	}
	
	public void setOutput(String output){
		MuxerSetOutput(mNativeObject,output);
	}
	
	private native int MuxerStart(long object);
	private native void MuxerStop(long object);
	private native long MuxerInit(int format);
	private native void MuxerConfigVideo(long object,int streamIndex,int width,int height,int fps,int bitRate);
	private native void MuxerConfigAudio(long object,int streamIndex,int sampleRate,int channel);
	private native void MuxerWriteEncodedData(long object,int streamType,long pts,byte[] data,int size,int flags);
	private native void MuxerSetOutput(long object,String output);
	private native void MuxerRelease(long object);
	
	static {
		// A load failure is only logged, so a later native call throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("ffmpeg");
			System.loadLibrary("vpaimedia");
		} catch (Throwable e) {
			Log.e("MediaMuxer", "can't load JNI library:" + e.toString());
		}
	}
	
}
