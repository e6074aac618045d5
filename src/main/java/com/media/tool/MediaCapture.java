/*
 * Records an incoming MPEG transport stream to a temporary file for a set length of time, then
 * converts that file to MP4. The public methods run on the caller's thread: they set the shared
 * capture flag under a lock and post messages to one worker HandlerThread. The worker opens the
 * file on start, writes and times each queued buffer, and on stop closes the streams, converts and
 * deletes the temporary file, and quits. Timing comes from PCR values in the packets, which count
 * down the remaining duration and drive the listener's progress and finish callbacks.
 */
package com.media.tool;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.media.tool.interfaces.CaptureListener;
import com.media.tool.interfaces.MediaProcessListener;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaCapture implements MediaProcessListener {
	/**
	 * Lock that guards mCapturing between the caller threads and the worker thread.
	 */
	private final Object  mObject = new Object();
	private String TAG = "MT_MediaCapture";

	private static final int MSG_CAPTURE_START = 0;
	private static final int MSG_CAPTURE_PACKET = 1;
	private static final int MSG_CAPTURE_STOP = 2;
	private static final int MSG_CAPTURE_CANCEL = 3;
	private static final int PCR_PID = 0x01E3;
	
	/**
	 * 1 while packets are accepted and 0 otherwise; WriteTSData drops buffers on the caller side
	 * and parseTSPacket drops them on the worker side.
	 */
	private int mCapturing = 0;
	/**
	 * -1 until the first PCR of a capture arrives; after that it holds the time of the previous
	 * PCR in ms, so each new PCR subtracts only the time since the last one.
	 */
	private long mStartTimeMS = -1;
	private CaptureHandler mCaptureHandler = null;
	private String mFileName = null;
	private String mTmpFileName;
	/**
	 * Remaining capture time in ms; it is set in startCapture and lowered only on the worker
	 * thread.
	 */
	private  long mCaptureDuration = 0;
	private CaptureListener mCaptureListener = null;
    private FileOutputStream mOutputStream = null;
    private DataOutputStream mDataStream = null;
    private HandlerThread mWorkThread = null;


    /**
     * Runs every step on the worker looper in the order the messages were posted, so the file is
     * opened before any queued packet is written.
     */
    private  class CaptureHandler extends Handler{
        CaptureHandler(Looper l){
            super(l);
        }
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case MSG_CAPTURE_START:
                    try {
                        // The file is opened in truncate mode, so bytes already in an existing
                        // temporary file are discarded before the new capture.
                        mOutputStream = new FileOutputStream(mTmpFileName,false);
                        // Writes go through a 2048-byte buffer, so bytes reach the file only when
                        // the buffer fills or the stream is closed.
                        mDataStream = new DataOutputStream(new BufferedOutputStream(mOutputStream, 2048));
                        Log.d(TAG, "startCapture filename:" + mTmpFileName + " captureDuration=" + mCaptureDuration);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_CAPTURE_PACKET:
                    ByteBuffer bf=(ByteBuffer)msg.obj;
                    parseTSPacket(bf);
                    break;
                case MSG_CAPTURE_STOP:
                    // Drops packet messages still queued so nothing is written after the streams
                    // close.
                    removeMessages(MSG_CAPTURE_PACKET);
                    try {
                        if (mDataStream != null) {
                            mDataStream.close();
                        }
                        if(mOutputStream !=null) {
                            mOutputStream.close();

                        }
                        // Runs after close so the buffered bytes are already in the temporary file
                        // when conversion reads it.
                        ConvertfromTStoMP4(mTmpFileName,mFileName);

                        // The listener is null here if parseTSPacket already reported the end of
                        // the duration, so onCaptureFinish is delivered only once.
                        if (mCaptureListener != null) {
                           mCaptureListener.onCaptureFinish();
                           mCaptureListener = null;
							synchronized (mObject) {
	                            mCapturing = 0;
							}
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The looper stops after this, and only the constructor starts a worker
                    // thread, so each instance serves one capture.
                    mWorkThread.quit();
                    break;
                case MSG_CAPTURE_CANCEL:
                    removeMessages(MSG_CAPTURE_PACKET);
                    try {
                        if (mDataStream != null) {
                            mDataStream.close();
                        }
                        if(mOutputStream !=null) {
                            mOutputStream.close();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Cancel closes the streams but neither converts nor deletes the temporary
                    // file and sends no callback.
                    mWorkThread.quit();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Starts the worker thread before creating the handler, because getLooper needs a started
     * thread.
     */
    public MediaCapture(){
        mWorkThread = new HandlerThread("CaptureThread");
        mWorkThread.start();
        mCaptureHandler = new CaptureHandler(mWorkThread.getLooper());
    }

    /**
     * Converts with MediaProcess type 1, passing this object as its listener, and always returns
     * 0.
     */
    private int ConvertfromTStoMP4(String source, String dist){
        Log.d(TAG,"mTmpFileName " + mTmpFileName + " =>");
        Log.d(TAG,"mFileName " + mFileName);
        MediaProcess target_convert = new MediaProcess(1);
        target_convert.setInputFile(source);
        target_convert.setOutFile(dist);
        target_convert.setListener(this);
        target_convert.start();
        target_convert.destroy();
        // Deletes the temporary TS file as soon as destroy returns.
        File tmp_file = new File(source);
        tmp_file.delete();

        return 0;
    }
	/**
	 * Runs on the worker thread; it appends the buffer to the file and then scans it in 188-byte
	 * packets for PCRs that update the countdown.
	 */
	private int parseTSPacket(ByteBuffer TSPacket){
        // Scratch array that holds each 188-byte packet while it is read.
        byte[] packet = new byte[188];

		synchronized (mObject) {
			if(mCapturing ==0){
				return 0;
			}
		}

		if(mDataStream != null) {
			try {
				// Writes the whole remaining region from the backing array without moving the
				// position, so the scan below still sees every byte.
				mDataStream.write(TSPacket.array(),TSPacket.position(),TSPacket.remaining());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        // Trailing bytes shorter than a full packet are written to the file but not scanned.
        while (TSPacket.remaining() >= 188) {
            TSPacket.get(packet);
            // The PID is the low 5 bits of byte 1 followed by byte 2, a 13-bit value.
            int pid = (0x1F & packet[1])<<8 | (0xFF & packet[2]);
            if (pid == PCR_PID && (packet[3] & 0x20) != 0
                    && (0xFF & packet[4]) >= 7 && (packet[5] & 0x10) != 0) {
                // Reads a 33-bit PCR base and a 9-bit extension at the fixed offsets 6 to 11,
                // only when an adaptation field is present and its PCR flag is set.
                long pcr_high = ((long) (0xff & packet[6])) << 25
                        |  ((long) (0xff & packet[7])) << 17
                        |  ((long) (0xff & packet[8])) << 9
                        |  ((long) (0xff & packet[9])) << 1
                        | (((long) (0xff & packet[10])) >> 7);

                long pcr_low = (0x01 & (long) packet[10]) << 8
                        |  ((long) (0xff & packet[11]));
                // PCR time unit ms
                int timeMS = (int) ((pcr_high * 300 + pcr_low)/27/1000);
                Log.d(TAG, "The First pcr_high "+ pcr_high + " pcr_low = " + pcr_low + " timeMS = " + timeMS);
                // The first PCR only sets the baseline, so it subtracts 0 from the remaining time.
                if (mStartTimeMS == -1&&timeMS!=-1){
                    mStartTimeMS = timeMS;
                    Log.d(TAG, "The First mStartTimeMS = " + mStartTimeMS );
                }
                if (mStartTimeMS != -1) {
                    // For example, with 5999 ms remaining, a previous PCR of 10000 ms and a new
                    // one of 10040 ms, the remaining time drops to 5959.
                    if(timeMS>=mStartTimeMS){
                        mCaptureDuration -= timeMS - mStartTimeMS;
                    }else{
                        // A PCR earlier than the previous one, such as after a wrap or a
                        // discontinuity, is charged a fixed 500 ms.
                        mCaptureDuration -= 500;
                    }

                    Log.d(TAG,"mStartTimeMS = "+ mStartTimeMS+ " timeMS = " + timeMS + " mCaptureDuration = " +mCaptureDuration);
                    mStartTimeMS = timeMS;
                    // At expiry, capturing stops and later packets are ignored, but the file stays
                    // open until stopCapture or cancelCapture.
                    if (mCaptureDuration <= 0) {
                        if (mCaptureListener != null) {
                            mCaptureListener.onCaptureFinish();
                            mCaptureListener = null;
                            synchronized (mObject) {
                                mCapturing = 0;
                            }
                            // Returns without scanning the rest of the buffer; all of it was
                            // already written above.
                            return 0;
                        }

                    } else {
                        if (mCaptureListener != null) {
                            mCaptureListener.onCaptureProcess((int)mCaptureDuration);
                        }
                    }
                }
            }
        }
        return 0;
	}

    @Override
    public void MediaProcessCallback(final int msgType, final int value, Bitmap bitmap) {
        Log.d(TAG, "MediaProcessCallback msgType "+ msgType + " value "+value);
    }
	
	/**
	 * Queues the buffer itself, not a copy, so its contents and position are read later on the
	 * worker thread and the caller must not reuse it meanwhile.
	 */
	public int WriteTSData(ByteBuffer TSBuf){
		synchronized (mObject) {
			if(mCapturing !=1)
				return 0;
		}
		
		Message msg = mCaptureHandler.obtainMessage(MSG_CAPTURE_PACKET, TSBuf);
		mCaptureHandler.sendMessage(msg);
		return 0;
	}
	
	/**
	 * Clears the flag at once so WriteTSData stops queueing, then asks the worker to close without
	 * converting.
	 */
	public int cancelCapture(){
		synchronized (mObject) {
			mCapturing = 0;
			Message msg = mCaptureHandler.obtainMessage(MSG_CAPTURE_CANCEL);
			mCaptureHandler.sendMessage(msg);
			return 0;
		}
	}
	
	public int isCapturing(){
		synchronized (mObject) {
			return mCapturing;
		}
	}
	
	public int setCaptureListener(CaptureListener listener){
		synchronized (mObject) {
			mCaptureListener = listener;
			return 0;
		}
	}

	/**
	 * Adds 999 ms to the requested duration, so 5000 becomes 5999; it also resets the PCR baseline
	 * and queues the file open before any packet can be queued.
	 */
	public int startCapture(String tmpFileName,String fileName, long captureDuration){
		synchronized (mObject) {
			mCapturing = 1;
			mStartTimeMS = -1;
			mFileName = fileName;
			mTmpFileName = tmpFileName;
			mCaptureDuration = captureDuration+999;

			Message msg = mCaptureHandler.obtainMessage(MSG_CAPTURE_START);
			mCaptureHandler.sendMessage(msg);
		}

		return 0;
	}
	
	/**
	 * Clears the flag so no more buffers are queued, then asks the worker to close, convert,
	 * notify and quit.
	 */
	public int stopCapture(){
		synchronized (mObject) {
			mCapturing = 0;
			Message msg = mCaptureHandler.obtainMessage(MSG_CAPTURE_STOP);
			mCaptureHandler.sendMessage(msg);
		}
		return 0;
	}
}
