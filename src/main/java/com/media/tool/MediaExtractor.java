/*
 * Wraps a native extractor that reads a media file and returns its output through one direct
 * buffer that is shared with native code and delivered to an ExtractorListener.
 */
package com.media.tool;

import android.util.Log;

import com.media.tool.interfaces.ExtractorListener;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class MediaExtractor{
	
	private static final int DIRECT_BUFFER_SIZE       = 1024*1024;
	private static final String TAG     = "MT_MediaExtractor";	
	// Error message
	public static final int MEDIAEXTRACTOR_OPEN_ERROR = -1;
	public static final int MEDIAEXTRACTOR_READ_ERROR = -2;
	
	private ByteBuffer mOutputDirectBuffer = null;
	private long mNativeContext;
	private ExtractorListener mExtractorListener = null;
	
	/**
	 * A failed open is only logged, so the object is still built and the buffer still registered.
	 */
	MediaExtractor(String filepath){
		// A failed open is logged. The output buffer is attached only after the data source is
		// set.
		int ret = setDataSource(filepath);
		if (ret < 0) {
			Log.e(TAG, "setDataSource failed for " + filepath + ", ret=" + ret);
		}
		// The single 1 MiB buffer limits each delivered chunk to DIRECT_BUFFER_SIZE bytes.
		mOutputDirectBuffer = ByteBuffer.allocateDirect(DIRECT_BUFFER_SIZE);
		nativeSetOutputBuffer(mOutputDirectBuffer, DIRECT_BUFFER_SIZE);
	}
	
	void setExtractorListener(ExtractorListener extractorListener){
		mExtractorListener = extractorListener;
	}
	
	/**
	 * Copies size bytes from the buffer's current position, so size must not exceed the remaining
	 * bytes or get throws BufferUnderflowException. It then clears the buffer for the next chunk;
	 * with no listener, the buffer is neither read nor cleared.
	 */
	public void onExtractorMsg(int msgType, int bufid, int size){
		if(mExtractorListener != null){
			byte[] data = new byte[size];
			mOutputDirectBuffer.get(data, 0, size);
			((Buffer) mOutputDirectBuffer).clear();
			mExtractorListener.OnExtractorMsg(msgType, data, bufid);			
		}
	}
	
	private native int nativeSetOutputBuffer(Object direct_buffer, int length);
	
	public native int setDataSource(String filepath);	
	public native int start();
	public native int getDuration();
	public native int stop();
	public native int writeBuffer(byte[] buffer);
	public native int seek(int seek_duration);	
	public native int flush();

	static {
		// A load failure is only logged, so any later native call in this class throws
		// UnsatisfiedLinkError.
		try {
			System.loadLibrary("ffmpeg");
			System.loadLibrary("MediaToolJNI");
		} catch (Throwable e) {
			Log.e("MT_MediaExtractor", "can't load libMediaToolJNI.so library:" + e.toString());
		}
	}
}
