/*
 * Decodes a raw elementary video stream with Android MediaCodec on a dedicated HandlerThread, and
 * paces the rendered frames against an AudioPlayer. pushPacket runs on the caller's thread. It
 * sniffs start codes to tell H.264, MPEG-4 and ISPG-tagged location packets apart, posts the first
 * configuration data as a CONFIG message, then queues each frame as a DECODE message.
 * DecoderHandler serializes all codec work: DECODE feeds input buffers and triggers SHOW, which
 * drains one output buffer, sleeps in syncAudio and reschedules itself. Fields guarded by mObject
 * carry pause, flush and buffer-count state between the two threads, while a static counter
 * guarded by sMutex lets only one instance at a time hold a created decoder.
 */
package com.media.tool;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.media.tool.interfaces.VideoLocationListener;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class VideoPlayer {

	/**
	 * Message codes handled by DecoderHandler: START only logs, CONFIG creates the codec, DECODE
	 * feeds input, SHOW drains output, and STOP releases the codec and quits the worker thread.
	 */
	private static final int MSG_VIDEO_DECODER_START = 10000;
	private static final int MSG_VIDEO_DECODER_CONFIG = 10001;
	private static final int MSG_VIDEO_DECODER_DECODE = 10002;
	private static final int MSG_VIDEO_DECODER_SHOW = 10003;
	private static final int MSG_VIDEO_DECODER_STOP = 10004;

	/**
	 * Number of live decoders across all VideoPlayer instances, guarded by sMutex. CONFIG waits
	 * until it is zero before creating a codec, and stop() waits until it returns to zero.
	 */
	private static int sMediaCodecCount = 0; //解码器计数
    private final String mH264MimeString = "video/avc"; //各种码流的Mime类型
    private final String mMPEG4MimeString = "video/mp4v-es";

    /**
     * NAL unit types, compared against the low four bits of the byte that follows a start code.
     */
    private final int SLICE_TYPE = 1; //IPB Frame
    private final int IDR_TYPE = 5; // Switch GOP
    private final int SEI_TYPE = 6; // SEI NAL
    private final int SPS_TYPE = 7; // Head
    /**
     * Bits of mVideoFlush set by flush(). PACKET_FLUSH makes incoming H.264 packets be dropped
     * until a resynchronizing NAL arrives. FRAME_FLUSH makes the next decoded packet restart its
     * timestamp at zero.
     */
    private final int PACKET_FLUSH = 1;
    private final int FRAME_FLUSH = 2;

	private static final Object sMutex = new Object();
	private final Object mObject = new Object();
	private String TAG = "MT_VideoPlayer"; // Log Tag String
	private String mMimeString = "video/avc"; //解码流的类型,默认H264
	private Surface mSurface = null; // Surface For Display 用于显示的
	private MediaCodec mMediaCodec = null; // Android MediaCodec 核心解码器
	private ByteBuffer[] mCodecInputBuffers = null; //解码的Buffer

	private HandlerThread mWorkThread = null; // Handler Thread, 用于耗时等待 用于解码
	private DecoderHandler mVideoHandler = null; //具体的Handler
	private AudioPlayer mAudioPlayer = null; // AudioPlayer 用于同步AV
	private int mWidth = 1920; // Camera Width
	private int mHeight = 1080; // Camera Height 相机的默认大小
	/**
	 * 0 means no configuration has been posted yet, 1 means the producer thread has posted a
	 * CONFIG message, and 2 means the worker thread has handled CONFIG.
	 */
	private int mConfiged = 0; // 解码器是否Config完成
	private byte[] mConfigData = null;
	private int mInputFrame = 0; // 输入视频帧数
	private int mOutputFrame = 0; // 输出视频帧数
	private long mLastDecodeTime = 0; // 上一帧解码的时间,用于控制速率
	private int mLastPacketVideoTime = -1; // 最后一帧解析的时候
	private int mStartVideoTime = -1; // 视频开始显示的时候
	private long mDecodeInterval = 30; // 解码间隔(毫秒)
	private long mStartUnixTime = -1; // 视频开始显示的时候
	/**
	 * Non-zero while any flush bit is pending. Until both bits are cleared, SHOW releases output
	 * buffers without rendering them.
	 */
	private int mVideoFlush = 0; //缓存是否需要刷新

	private VideoLocationListener mLocationListener = null;
	private int mPaused = 0; // 播放是否暂停,external
	private int mStop = 0; // 停止是否完成，用于外部暂停时的唤醒
	private int mAddFrameNumbers = 0; //添加的视频解码帧的数目
	private int mDisplayFrameNumbers = 0; //显示的视频解码帧的数目
	/**
	 * Counts packets posted but not yet handed to the codec. pushPacket increments it, and DECODE
	 * decrements it and notifies waiters, which throttles the producer.
	 */
	private int mBufferedFrameNumbers = 0; // 缓存的视频帧数
	private int mMaxBufferFrameNumber = 200; //最大存储帧个数
	private boolean mFastMode = false; //用于快速还原视频
	private int mFastModeInterval = 100; //用于快速还原视频的时间间隔

	private class DecoderHandler extends Handler {
		
		DecoderHandler(Looper looper) {
			super(looper);
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		}

		@Override
		public void handleMessage(Message msg) {

	        switch (msg.what) {
	        
	        case MSG_VIDEO_DECODER_START:
	        	Log.d(TAG, "Video Decoder start Finish sMediaCodecCount = " + sMediaCodecCount + "this = " + this);
	        	break;

	        case MSG_VIDEO_DECODER_CONFIG:{
	        	Log.d(TAG, "MSG_VIDEO_DECODER_CONFIG sMediaCodecCount = " + sMediaCodecCount + "this = " + this);
	        	// A second CONFIG after a handled one is ignored, so only the first configuration
	        	// data reaches the codec.
	        	if(mConfiged == 2) {
	        		Log.e(TAG, "Video Decoder Has been configed");
	        		break;
	        	}
	        	//Step 1: Wait Until Decoder Availiable
	        	synchronized(sMutex) {
	        		// Blocks the worker thread while another instance holds a decoder. An
	        		// interrupt leaves the loop, and the slot is still taken.
	        		while (sMediaCodecCount > 0) {
	        			try {
	        				sMutex.wait();
	        			} catch (InterruptedException e) {
	        				break;
	        			}
	        		}
	        		sMediaCodecCount++;
	        	}

	        	//Step 2: Create Decoder
	    		try {
	        		mMediaCodec = MediaCodec.createDecoderByType(mMimeString);
	    		} catch (Exception ex) {
	    		    Log.e(TAG, "createDecoderByType:" + mMimeString, ex);
	    		    mMediaCodec = null;
	    		}
	    		// On creation failure the reserved slot is given back and waiters are woken;
	    		// otherwise other instances and stop() would keep waiting on a count that never
	    		// drops.
	    		if (mMediaCodec == null) {
	        		synchronized(sMutex) {
	        			Log.e(TAG, "mMediaCodec Create Failed, sMediaCodecCount=" + sMediaCodecCount);
	        			if (sMediaCodecCount > 0) {
	        				sMediaCodecCount--;
	        			}
	        			sMutex.notifyAll();
	        		}
	        		break;
	    		}
                Log.d(TAG, "mMediaCodec Create OK mMimeString = " + mMimeString + " mWidth = " + mWidth + " mHeight = " + mHeight);
            	MediaFormat format = MediaFormat.createVideoFormat(mMimeString, mWidth, mHeight);	        	
    		
	    		// The message payload becomes csd-0. For H.264 it is the whole SPS packet or the
	    		// span cut out of an SEI packet; for MPEG-4 it is the first packet seen.
	    		mConfigData = (byte[]) msg.obj;
	    		//Set Configure Data;
	    		format.setByteBuffer("csd-0", ByteBuffer.wrap(mConfigData));

	        	try {
	        		mMediaCodec.configure(format, mSurface, null, 0);
	        		mMediaCodec.start();
	                mCodecInputBuffers = mMediaCodec.getInputBuffers();
	        	}catch(Exception e) {
	        		e.printStackTrace();
	        	}

	    		Log.d(TAG, "Video Decoder confige Finish sMediaCodecCount = " + sMediaCodecCount + "this = " + this);
	    		mConfiged = 2;
	    		break;
	        }
	        case MSG_VIDEO_DECODER_DECODE:{
				if (mMediaCodec == null) {
        			Log.e(TAG, "mMediaCodec not inited");
        			break;
				}

	    		//Step 1: Process Pause Flag and Wait Until Video Player Made Necessary Buffer Makeup
        		synchronized( mObject ) {
        			// Pause is polled every 10 ms instead of waiting for a notify, so decoding
        			// continues within about 10 ms after resume() or stop() clears mPaused.
        			while(mPaused == 1) {
						try {
							mObject.wait(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
        			}
        		}

        		MediaPacket pack = null;
		    	try {
            		pack = (MediaPacket) msg.obj;
            		// Location packets travel through the same DECODE queue, so they are reported
            		// in order with the video frames, and they never reach the codec.
            		if(pack.keyFrame) {
    	        		updateLocation(pack.mData);
            			break;
            		}

            		//收到了FRAME_FLUSH包,代表这个时候需要清空一下前面的帧,将其丢弃
            		if((mVideoFlush & FRAME_FLUSH) != 0) {
	        			mVideoFlush &= ~FRAME_FLUSH;
	        			pack.mPTS = 0;
            		}

                    // Waits up to 5000 µs for a free input buffer. If none is free, the same
                    // packet is reposted at the front of the queue so ordering is kept, unless
                    // stop() has set mStop.
                    int indexInput = mMediaCodec.dequeueInputBuffer(5000);
                    if (indexInput < 0) {
        				if(mStop != 1) {
        					sendMessageAtFrontOfQueue(mVideoHandler.obtainMessage(MSG_VIDEO_DECODER_DECODE, pack));
        				}
        			}
                    else {
	                    ((Buffer) mCodecInputBuffers[indexInput]).rewind(); //always reset it
	                    mCodecInputBuffers[indexInput].put(pack.mData);

                    	// The PTS is given in milliseconds and converted to microseconds: 40 ms
                    	// becomes 40000 µs, which SHOW divides back to 40 for syncAudio.
                    	mMediaCodec.queueInputBuffer(indexInput, 0, pack.size(), pack.mPTS * 1000L, 0);

                        mInputFrame++;

                        // Frees one slot for pushPacket and wakes a producer that is blocked at
                        // the buffer limit.
                        synchronized( mObject ) {
                        	mBufferedFrameNumbers--;
                        	mObject.notifyAll();
                        }
                    }

                    // Each fed packet also tries to drain output at once, ahead of any DECODE
                    // messages already queued.
                    sendMessageAtFrontOfQueue(obtainMessage(MSG_VIDEO_DECODER_SHOW));

				} 
				catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				
				break;
			}
	        case MSG_VIDEO_DECODER_SHOW:
	        	try {
    				MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    				// Waits at most 1 ms. When no frame is ready, nothing is rescheduled here, and
    				// the next DECODE triggers another attempt.
    				int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 1000);

                    if (outputBufferIndex >= 0) {

                        mOutputFrame++;

                        // Because flush() resets mOutputFrame, the audio player is told once per
                        // start or flush, on the first output frame.
                        if(mOutputFrame == 1 && mAudioPlayer != null) {
                        	mAudioPlayer.reportBufferEmpty();
                        }

                        // Blocks this worker thread until the frame is due relative to audio or to
                        // the decode interval, so rendering is paced here.
                        syncAudio((int) (bufferInfo.presentationTimeUs / 1000));

                        // Renders to the Surface only when no flush is pending; otherwise the
                        // frame is dropped, but its buffer is still returned to the codec.
                        mMediaCodec.releaseOutputBuffer(outputBufferIndex, (mVideoFlush == 0) ? true : false);
                        
                        //Update Statistical Information
                        addDisplayFrameNumber();

                        // Keeps a single pending SHOW and polls again after 30 ms, so frames still
                        // inside the codec get drained after input stops.
                        removeMessages(MSG_VIDEO_DECODER_SHOW);
                        sendEmptyMessageDelayed(MSG_VIDEO_DECODER_SHOW, 30);
                    }

                } catch (IllegalStateException e) {
                	e.printStackTrace();
                } catch(ArrayIndexOutOfBoundsException e) {
                	e.printStackTrace();
                } catch (InterruptedException e) {
					e.printStackTrace();
				}
                
	        	break;

	        case MSG_VIDEO_DECODER_STOP:{
	        	Log.d(TAG, "MSG_VIDEO_DECODER_STOP sMediaCodecCount = " + sMediaCodecCount + "this = " + this);
        		// Clears any pause and wakes waiters on mObject, such as a producer blocked in
        		// pushPacket.
        		synchronized( mObject ) {
        			if(mPaused == 1) {
            			mPaused = 0;
		    			mObject.notifyAll();
        			}
        		}

        		if(mMediaCodec != null) {
        			try {
        				mMediaCodec.stop();
        				mMediaCodec.release();
        			} catch(IllegalStateException e) {
        				e.printStackTrace();
        			}
	        		// Gives back the global decoder slot and wakes both a CONFIG waiting in
	        		// another instance and a stop() waiting for the count to reach zero.
	        		synchronized(sMutex) {
		        		if (sMediaCodecCount > 0) {
		        			sMediaCodecCount--;
		        		} 
	        			sMutex.notifyAll();
	        		}
        		}

        		// 释放HandlerThread
        		mWorkThread.quit();

	        	Log.d(TAG, "Video Decoder stop Finish sMediaCodecCount = " + sMediaCodecCount + "this = " + this);
	        	break;
			}
	        }
		}
	}

	/**
	 * The worker thread is started before getLooper so the handler binds to a running looper, and
	 * all codec calls then run on that thread.
	 */
	VideoPlayer(Surface surface, AudioPlayer audioPlayer) {
		mSurface = surface;
		mAudioPlayer = audioPlayer;
		mWorkThread = new HandlerThread("VideoPlayer");
		// 用于耗时操作, 耗时操作会阻塞线程成为Sleeping状态
		mWorkThread.start();
		mVideoHandler = new DecoderHandler(mWorkThread.getLooper());
		Log.d(TAG, "VideoPlayer Created sMediaCodecCount = " + sMediaCodecCount + "this = " + this);
	}

	private int addDisplayFrameNumber() {
		synchronized(mObject) {
			mDisplayFrameNumbers ++;
		}
		return 0;
	}
	
	/**
	 * Returns -1 only for SPS, so pushPacket does not queue that packet as a frame; every other
	 * packet returns 0 and is queued unless it is dropped after a flush.
	 */
	private int processH264Packet(byte[] data, int length) {
		int index = 0;
		
		int naltype = data[4] & 0x0f; //Current Pack Type 当前包的类型
		synchronized( mObject ) {
			// After a flush, a packet of type 1 is logged and dropped. The first IDR, SPS or SEI
			// clears PACKET_FLUSH, and decoding resumes from that packet.
			if( (mVideoFlush & PACKET_FLUSH)!= 0 ) {
				if(naltype != IDR_TYPE && naltype != SPS_TYPE && naltype != SEI_TYPE){
					Log.d(TAG, "Skip the naltype " + naltype + " after flush");
					return 0;
				}
				mVideoFlush &= ~PACKET_FLUSH; //FLUSH已完成
			}
		}

		//如果是SPS for H.264 (Sequence Parameter Set) 
		if(naltype == SPS_TYPE) {
			Log.d(TAG, "H264 Config Data Coming NALType = " + naltype);
			// Only the first SPS configures the codec, and later SPS packets are still kept out of
			// the frame queue by the -1 return.
			if(mConfiged == 0) {
        		Message msg = mVideoHandler.obtainMessage(MSG_VIDEO_DECODER_CONFIG, data);
        		mVideoHandler.sendMessage(msg);
        		mConfiged = 1;
        		mMimeString = mH264MimeString;
			}
			return -1;
		}
		else if(naltype == SEI_TYPE) {
			// SEI后面可能带有SPS, 从中截取SPS作为配置数据
			if(mConfiged == 0) {
				int spsstart = -1;
				int spsend = -1;

				int tmpstreamlen = 0;
				// Shifts bytes into a rolling value that equals 1 right after a 00 00 00 01 start
				// code. The following byte's type marks where the SPS starts, or where the slice
				// that ends the configuration begins.
				for(index = 0; index < data.length - 1; index++) {
					tmpstreamlen = (tmpstreamlen << 8) | data[index];
					if(tmpstreamlen == 1) {
						int next_nal = data[index+1] & 0x0f;
						if(next_nal == SPS_TYPE) {
			        		// index points at the 01 byte, so index - 3 is the first 00 of the
			        		// four-byte start code.
			        		spsstart = index - 3;
			        		Log.d(TAG, "Find SPS after SEI, Pos = " + spsstart);
						}
						if(next_nal == IDR_TYPE || next_nal == SLICE_TYPE) {
			        		spsend = index;
			        		spsend = spsend - 3; //00 00 01	
			        		Log.d(TAG, "Find NAL " + next_nal + " after SEI, Pos = " + spsend);
			        		break;
						}
					}
				}

	        	Log.d(TAG, "spsstart = " + spsstart + " spsend = " + spsend);
				// Configuration is sent only when an SPS is found before a slice. For example, an
				// SPS code at 20 and an IDR code whose 01 byte is at 60 give spsend 57, so bytes
				// 20 to 56 (37 bytes) are copied.
				if ( spsstart >= 0 && spsend > spsstart) {
					byte[] csdBuffer = new byte[spsend - spsstart];
					System.arraycopy(data, spsstart, csdBuffer, 0, csdBuffer.length);
            		Message msg = mVideoHandler.obtainMessage(MSG_VIDEO_DECODER_CONFIG, csdBuffer);
            		mVideoHandler.sendMessage(msg);
            		mConfiged = 1;
	        	}
			}
			return 0;
		}

		return 0;
		
	}

	/**
	 * Posts the first MPEG-4 packet as configuration, and pushPacket still queues that packet as a
	 * frame. PACKET_FLUSH is cleared immediately, so MPEG-4 has no resync wait after a flush.
	 */
	private int processMPEG4Packet(byte[] data, int length) {
		if(mConfiged == 0) {
    		Message msg = mVideoHandler.obtainMessage(MSG_VIDEO_DECODER_CONFIG, data);
    		mVideoHandler.sendMessage(msg);
    		mConfiged = 1;
    		mMimeString = mMPEG4MimeString;
		}

		synchronized( mObject ) {
			if( (mVideoFlush & PACKET_FLUSH)!= 0 ) {
				mVideoFlush &= ~PACKET_FLUSH; //FLUSH已完成
			}
		}
		
		return 0;
	}

    /** 
     * 同步AV
     * 先检测Audio的播放进度，然后根据进度规定播放视频帧 
     */  
	private void syncAudio(int position) throws InterruptedException {
		// Position 0 is paced at a fixed rate. For example, with a 28 ms interval and 10 ms
		// elapsed since the last frame, it sleeps 18 ms. In fast mode the 100 ms target is still
		// capped at mDecodeInterval per sleep.
		if(position == 0) {
			long sleeptime = mDecodeInterval;
			
			//Wait Time Control
	    	synchronized( mObject ) {
    			if(mFastMode) {
    				sleeptime = mFastModeInterval;
    			}
	    	}
	    	
	    	sleeptime = sleeptime - (System.currentTimeMillis() - mLastDecodeTime);
        	if(sleeptime > 0) {
        		Thread.sleep(Math.min(sleeptime, mDecodeInterval));
        	}
			
	    	mLastDecodeTime = System.currentTimeMillis();
        	return ;
		}
		
		// From the second output frame on, waits for the audio player to be buffered before
		// reading its position.
		if(mOutputFrame > 1) {
			mAudioPlayer.waitUntilBuffered();
		}

		long audioposition = mAudioPlayer.getCurrentPosition();
		// A position of -1 means there is no audio, so frames are paced by PTS gaps capped at 100
		// ms. For example, PTS 1000 after 960 gives 40 ms; if 50 ms have already passed, 10 ms is
		// taken off and it sleeps 30 ms.
		if(audioposition == -1) {
			//FIXME: 如果没有音频应该如何处理
			if(mLastPacketVideoTime == -1) {
				mLastPacketVideoTime = position;
				return ;
			}
        	long sleeptime = Math.min(Math.abs(position - mLastPacketVideoTime), 100);
        	if( (position - mLastPacketVideoTime) <  (System.currentTimeMillis() - mLastDecodeTime))
        	{
        		sleeptime = sleeptime - (System.currentTimeMillis() - mLastDecodeTime - (position - mLastPacketVideoTime) );
        	} 

        	mLastDecodeTime = System.currentTimeMillis();
            mLastPacketVideoTime = position;
        	
        	if(sleeptime > 0) {
        		Thread.sleep(sleeptime);
        	}
        	
        	return ;
		}
		
		// A positive delta means audio is ahead, and the frame is shown at once. If video is
		// ahead, for example audio at 900 and video at 950, it sleeps 50 ms, capped at 100.
		int delta = (int) (audioposition - position);
		if(delta <= 0) {
       		Thread.sleep(Math.min(Math.abs(delta), 100));
		}

		mLastPacketVideoTime = position;
    }

    /**
     * 更新地理信息
     */
	private void updateLocation(byte[] data) {
		if(mLocationListener != null) {
			// The record needs 16 bytes: time, latitude and longitude in millionths of a degree,
			// and one packed word.
			if(data == null || data.length < 16) {
				Log.e(TAG, "Location packet too short");
				return;
			}
			
			ByteBuffer bb = ByteBuffer.wrap(data);
			bb.order(null);
			
			GPSData sdata = new GPSData();
			sdata.time = bb.getInt();
			
			sdata.latitude = bb.getInt()/1000000.0;  //纬度
			sdata.longitude = bb.getInt()/1000000.0; //经度
			
			int othidata = bb.getInt();

			// When both top bits are set, the record is GPS: altitude is the signed upper 16 bits,
			// angle is bits 7 to 15, and speed is the low 7 bits.
			if( (othidata & 0xC0000000) == 0xC0000000 ) {
				sdata.coordType = GPSData.COORD_TYPE_GPS;
				sdata.altitude  = ( othidata>>16 ); //海拔
				sdata.angle   = ( othidata & 0xffff )>>>7; //角度
				sdata.speed   = ( othidata & 0x7f );
			}
			else {
				// Otherwise the top two bits give the coordinate type. Altitude is the signed
				// 14-bit field below them, extracted by shifting left 2 and then arithmetically
				// right 18.
				sdata.coordType = ( othidata>>>30 ); //0x0 (GCoord) 0x1( BCoord)
				sdata.altitude = ( (othidata << 2) & 0xffffFFFF )>>18; //海拔
				sdata.angle = ( (othidata & 0xffff)>>>7);
				sdata.speed = ( othidata & 0x7f);
			} 
			
			mLocationListener.onVideoLocationChange(sdata);
			Log.i(TAG, "data = " + sdata);
		}
		else {
			Log.d(TAG, "Please set the Location Listener");
		}
	}
	
	/**
	 * Wraps the payload as a key-frame packet, so DECODE routes it to updateLocation instead of
	 * the codec.
	 */
	int queueLocationPacket(byte[] data,  int length) {
		MediaPacket pkt = new MediaPacket(data, length, true);
		Message msg = mVideoHandler.obtainMessage(MSG_VIDEO_DECODER_DECODE, pkt);
		mVideoHandler.sendMessage(msg);
		return 0;
	}

	/**
	 * Only stores the array; CONFIG overwrites mConfigData with the payload of its own message.
	 */
	void setConfigData(byte[] data) {
		mConfigData = data;
	}

	int pushPacket(byte[] data, int length) {
		int ret = 0;

		// Five bytes are required because the format checks and the NAL type read up to data[4].
		if(data.length < 5) {
			return 0;
		}
		
		// A four-byte start code means H.264. A three-byte code followed by a VOS header, or by a
		// VOP whose next byte has its top two bits clear, means MPEG-4. An ISPG tag marks a
		// location record.
		if(data[0] == 0x00  && data[1] == 0x00  && data[2] == 0x00  && data[3] == 0x01) {
			ret = processH264Packet(data, length);
			if(ret == -1) {
				return 0;
			}
		} else if(data[0] == 0x00 && data[1] == 0x00 && data[2] == 0x01 && 
				( /* VOS */
					( (data[3] & 0xff) == 0xB0 ) || 
		  		  (  (data[3] & 0xff) == 0xB6) && ((data[4] & 0xc0) == 0x00)  /* VOP */ )
				 ) {
			processMPEG4Packet(data, length);
		} 
		else if(data[0] == 'I' && data[1] == 'S'  && data[2] == 'P'  && data[3] == 'G' ) {
			// Strips the four-byte tag before queueing the location payload.
			int pktlen = data.length - 4;
			byte[] tmpdata = new byte[pktlen];
			System.arraycopy(data, 4, tmpdata, 0, pktlen);
			
			queueLocationPacket(tmpdata, length);
			return 0;
		}
		else {
			return 0;
		}
		
		// Frames that arrive before any configuration has been posted are dropped.
		if(mConfiged == 0) {
    		Log.d(TAG, "Raw Stream Error, VOS/SPS should come first, Current Data " 
    					+ data[0] + " " + data[1] + " " + data[2] + " " + data[3] + " " + data[4]);
    		return 0;
		}

		// Back-pressure: at the limit, the producer waits once, for up to 50 ms or until DECODE
		// frees a slot, and then posts the packet anyway.
		synchronized(mObject){
			mBufferedFrameNumbers ++;
			if(mBufferedFrameNumbers >= mMaxBufferFrameNumber) {
				try {
					mObject.wait(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		

		MediaPacket pkt = new MediaPacket(data, length, false);
		Message msg = mVideoHandler.obtainMessage(MSG_VIDEO_DECODER_DECODE, pkt);
		mVideoHandler.sendMessage(msg);

        //统计和监控信息
        mAddFrameNumbers++;
        if(mStartVideoTime == -1) {
        	mStartVideoTime = length;
        }
        
        if(mStartUnixTime == -1) {
        	mStartUnixTime = System.nanoTime();
        }
        
        //30个解码包更新一次时间
        if(mAddFrameNumbers % 30 == 0) {
            long deltaNano = System.nanoTime() - mStartUnixTime;
            double fps = 30.0 * 1000000000 / deltaNano;

            //把过快或过慢都限制到一定范围
    		if(fps > 30) {
    			fps = 30;
    		}
    		else if(fps < 15) {
    			fps = 15;
    		}
    		mDecodeInterval = (long) (1000 / fps) - 5;
    		mStartUnixTime = System.nanoTime();
   		}

		return 0;
	}
	
	/**
	 * Resets the counters and the timeline, and drops queued DECODE and SHOW messages. Frames
	 * already inside the codec still come out, but SHOW discards them until both flush bits clear.
	 */
	void flush() {
		synchronized(mObject) {
			mVideoFlush = PACKET_FLUSH |  FRAME_FLUSH;
			mDisplayFrameNumbers = 0;
			mBufferedFrameNumbers = 0;
			mLastPacketVideoTime = -1;
			mStartVideoTime = -1;
			mInputFrame = 0;
			mOutputFrame = 0;
        	mAddFrameNumbers = 0;
		}
		
		mVideoHandler.removeMessages(MSG_VIDEO_DECODER_DECODE);
		mVideoHandler.removeMessages(MSG_VIDEO_DECODER_SHOW);
	}

	int getLastPacketVideoTime() {
		return mLastPacketVideoTime;
	}

	int getDisplayFrameNumbers(){
		synchronized(mObject){
			return mDisplayFrameNumbers;
		}
	}

	int getPastVideoTime() {
		Log.d(TAG, "getPastVideoTime mLastPacketVideoTime = " + mLastPacketVideoTime + " mStartVideoTime = " + mStartVideoTime);
		return mLastPacketVideoTime - mStartVideoTime;
	}

	boolean isRunning() {
		synchronized( mObject ) {
			return (mPaused == 0);
		}
	}

	/**
	 * While mPaused is set, the next DECODE polls every 10 ms until resume() or stop() clears it.
	 */
	void pause() {
		synchronized( mObject ) {
			if(mPaused == 0) {
				mPaused = 1;
				mObject.notify();
			}
		}
	}

	void resume() {
		synchronized( mObject ) {
			if(mPaused == 1) {
				mPaused = 0;
				mObject.notifyAll();
			}
		}
	}
	
	void setFastMode(boolean fastmode) {
		synchronized( mObject ) {
			mFastMode = fastmode;
			if(fastmode) {
				// Fast mode shrinks the buffer limit to 3000 / 100 = 30 packets.
				mMaxBufferFrameNumber = 3000 / mFastModeInterval;
			} 
			else {
				mMaxBufferFrameNumber = 200;
			}
		}
	}

	void setLocationListener(VideoLocationListener locationlistener) {
		mLocationListener = locationlistener;
	}

	void setCameraResolution(int width, int height) {
		mWidth = width;
		mHeight = height;
		Log.d(TAG, "device report camera resolution " + width + "x" + height);
	}

	int start3() {
		Log.d(TAG, "VideoPlayer start sMediaCodecCount = " + sMediaCodecCount + "this = " + this);
		mVideoHandler.sendEmptyMessage(MSG_VIDEO_DECODER_START);
		return 0;
	}

	/**
	 * Marks the stop so DECODE no longer reposts, flushes queued work and posts STOP. It then
	 * blocks the caller until the global decoder count reaches zero, which waits for every
	 * instance's decoder, not only this one.
	 */
	int stop() {
		Log.d(TAG, "VideoPlayer stop sMediaCodecCount = " + sMediaCodecCount + "this = " + this);
		
		synchronized(mObject) 
		{
			mPaused = 0;
		    mStop = 1;
			mObject.notifyAll();
		}
		
		flush();
		mVideoHandler.sendEmptyMessage(MSG_VIDEO_DECODER_STOP);

		synchronized(sMutex) {
			while (sMediaCodecCount > 0) {
				try {
					sMutex.wait();
				} catch (InterruptedException e) {
				}
			}
		}

		return 0;
	}

}
