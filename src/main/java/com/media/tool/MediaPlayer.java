/*
 * Plays media by wiring a MediaExtractor to an AudioPlayer and to a VideoPlayer built on the given
 * surface and handed that AudioPlayer. The extractor calls back into OnExtractorMsg, and
 * writeExtractorData routes each message by its code to the matching player. It also copies audio,
 * video and config data into an AVBufferQueue that a MediaRecorder can read. Callers run
 * setDataSource, then start, then pause, resume and seekTo, and end with stop, which clears the
 * components. For local MP4 sources a side thread scans the file for a GPS block and hands it to
 * the location listener.
 */
package com.media.tool;

import android.util.Log;
import android.view.Surface;

import com.media.tool.interfaces.ExtractorListener;
import com.media.tool.interfaces.OnBufferListener;
import com.media.tool.interfaces.OnInfoListener;
import com.media.tool.interfaces.VideoLocationListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class MediaPlayer implements ExtractorListener {
    private static String TAG = "MT_MediaPlayer";

    public static final int MEDIAPLAYER_BUFFERING_START = 0;
    public static final int MEDIAPLAYER_BUFFERING_END = 1;
    /**
     * Passed as the what argument of OnInfoListener.onInfo when a duration message arrives;
     * MEDIA_START_TIME_UPDATE does the same for the stream start time.
     */
    public static final int MEDIA_DURATION_UPDATE = 1000;
    public static final int MEDIA_START_TIME_UPDATE = 1001;

    private MediaExtractor mMediaExtractor = null;
    private VideoPlayer mVideoPlayer = null;
    private AudioPlayer mAudioPlayer = null;
    private String mOnlineStreamingURL = "cb://localhost";
    /**
     * Set only from duration messages (code 100002), and compared in seekTo and getCurrentPosition
     * in the same unit as the millisecond seek positions.
     */
    private int mDurationSeconds = 0;
    /**
     * Holds the first byte of the end-of-file message (code 100003); seekTo resets it to 0, so
     * isEOF reports 0 again after a seek.
     */
    private int mEndOfFile = 0;
    /**
     * Stays -1 until the first seekTo; getCurrentPosition falls back to it when neither player
     * reports a position.
     */
    private int mSeekTime = -1;

    // 监听器
    private OnInfoListener mOnInfoListener = null;
    private VideoLocationListener mVideoLocationListener = null;

    /**
     * Filled by writeExtractorData with packets and config blobs; MediaRecorder reads the same
     * instance through getAVBufferQueue.
     */
    private AVBufferQueue mAVBufferQueue;
    /**
     * Counts only video packet bytes added in writeExtractorData, unless replaced through
     * setPacketDataSize.
     */
    private long mPacketDataSize = 0;
    private int mLivingFlag = 0;

    public MediaPlayer(Surface surface) {
        mAVBufferQueue = new AVBufferQueue();
        mAudioPlayer = new AudioPlayer();
        // Both players live until stop() clears their fields, which is why most methods check them
        // for null.
        mVideoPlayer = new VideoPlayer(surface, mAudioPlayer);
    }

    /**
     * Searches only the first SEARCH_SIZE bytes of a local file for a top-level box whose 8 bytes
     * after the size field match gpsTag, and returns that box's body after one skipped int; every
     * failure returns null.
     */
    public static byte[] findMP4GPSData(String fname) {

        final int SEARCH_SIZE = 20 * 1024;    // 只返回一个数据包, 如果命中搜索不到的请调大此值
        // 去掉 'file://' 前缀

        if (fname.startsWith("file://")) {
            // Drops the 7-character scheme prefix so FileInputStream gets a plain path.
            fname = fname.substring(7);
        }
        FileInputStream fis = null;
        try {

            byte[] readBuffer = new byte[SEARCH_SIZE];

            fis = new FileInputStream(new File(fname));

            // 检查文件大小
            int readLen = fis.read(readBuffer, 0, SEARCH_SIZE);

            // A single read shorter than SEARCH_SIZE, such as any file under 20480 bytes, ends the
            // search with null.
            if (readLen < SEARCH_SIZE) {  // 角文件太小, 导致读不到完整的数据
                Log.d(TAG, "too little File:");
                return null;
            }

            ByteBuffer wrap = ByteBuffer.wrap(readBuffer);


            // Both arrays hold 8 bytes so Arrays.equals compares the whole header at once; gpsTag
            // repeats the same four values twice.
            byte[] gpsTag = new byte[8];
            byte[] fourcc = new byte[8];

            gpsTag[0] = 103;
            gpsTag[1] = 112;
            gpsTag[2] = 115;
            gpsTag[3] = 105;

            gpsTag[4] = 103;
            gpsTag[5] = 112;
            gpsTag[6] = 115;
            gpsTag[7] = 105;

            wrap.order(ByteOrder.BIG_ENDIAN); //设置高字节为优先

            while (true) {

                if (wrap.remaining() < 4) {
                    return null;
                }

                // Each box starts with a 4-byte big-endian size that counts itself, so the rest of
                // the box is atomsize - 4 bytes.
                int atomsize = wrap.getInt();

                // Stops on a size too small to cover its own field or on a box running past the
                // searched window, which also ends the loop when the window is used up.
                if (atomsize < 4 || wrap.remaining() < atomsize - 4) {
                    return null;
                }

                byte[] atom = new byte[atomsize - 4];

                wrap.get(atom);

                // Bodies shorter than the 8-byte header (atomsize 4 to 11) are skipped; the buffer
                // position has already moved past them.
                if (atom.length < 8) {
                    continue;
                }

                ByteBuffer wrap1 = ByteBuffer.wrap(atom);

                wrap1.get(fourcc);

                Log.d(TAG, "fourcc = " + fourcc[0] + fourcc[1] + fourcc[2] + fourcc[3]);
                if (Arrays.equals(fourcc, gpsTag)) {
                    // A matching box of 12 to 15 bytes has no room for the skipped int, so it
                    // returns null; e.g. atomsize 40 gives a 36-byte body, 8 + 4 bytes are
                    // consumed here and 24 bytes are returned.
                    if (atomsize < 16) {
                        return null;
                    }
                    wrap1.getInt(); //这个int值是压根不需要, 因为后面的包全部都是gps信息
                    byte[] gpsInfo = new byte[atomsize - 16];

                    wrap1.get(gpsInfo);

                    return gpsInfo;

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        // Reached after an IOException or OutOfMemoryError, which are only printed.
        return null;
    }

    // 媒体提取器读取回来的数据, 丝毫不做检测直接送去解码sdk
    @Override
    public void OnExtractorMsg(int what, byte[] buffer, int extra) {
        writeExtractorData(what, buffer, extra);
    }

    /**
     * Package-private so MediaRecorder can attach to the same queue this player fills.
     */
    AVBufferQueue getAVBufferQueue() {
        return mAVBufferQueue;
    }

    /**
     * The null checks let flush run after stop(); seekTo calls it right after repositioning the
     * extractor.
     */
    public void flush() {
        if (null != mMediaExtractor) {
            mMediaExtractor.flush();
        }
        if (null != mAudioPlayer) {
            mAudioPlayer.flush();
        }
        if (null != mVideoPlayer) {
            mVideoPlayer.flush();
        }
    }

    /**
     * Audio position wins, and -1 from it falls back to the video player's last packet time; the
     * result is clamped to the duration. Example: duration 60000, audio -1, video 61000 gives
     * 60000; if both give -1, the last seek time (or -1 before any seek) is returned. Both players
     * are used without null checks, so this needs a player that has not been stopped.
     */
    public int getCurrentPosition() {
        int position = mAudioPlayer.getCurrentPosition();
        if (position == -1) {
            position = mVideoPlayer.getLastPacketVideoTime();
        }
        if (position > mDurationSeconds) {
            position = mDurationSeconds;
        }
        
        if (position == -1) {
            position = mSeekTime;
        }
        return position;
    }

    public int getDuration() {
        return mDurationSeconds;
    }

    public long getPacketDataSize() {
        return mPacketDataSize;
    }

    // 获取上次播放过去的时间
    public int getPastDurationFromLastPlayback() {
        // A non-zero audio offset wins; otherwise the video player's value is returned as is.
        int past = mAudioPlayer.getPlaybackOffset();
        if (past != 0) {
            return past;
        }
        past = mVideoPlayer.getPastVideoTime();

        return past;
    }

    public int getVideoShowNumber() {
        return mVideoPlayer.getDisplayFrameNumbers();
    }

    public int isEOF() {
        return mEndOfFile;
    }

    /**
     * The audio player's state decides whenever it exists; once stop() has cleared both players
     * this returns false.
     */
    public boolean isPlaying() {
        if (mAudioPlayer != null) {
            return mAudioPlayer.isPlaying();
        } else if (mVideoPlayer != null) {
        	return mVideoPlayer.isRunning();
        } else {
            return false;
        }
    }

    public int mute(int mute) {
        if (mAudioPlayer != null) {
            mAudioPlayer.setMuted(mute);
        }
        return 0;
    }

    public int pause() {
        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
        }

        if (mVideoPlayer != null) {
            mVideoPlayer.pause();
        }

        return 0;
    }

    public int resume() {
        if (mAudioPlayer != null) {
            mAudioPlayer.resume();
        }

        if (mVideoPlayer != null) {
            mVideoPlayer.resume();
        }

        return 0;
    }

    /**
     * Needs setDataSource first, since mMediaExtractor is used without a null check. A paused
     * player is resumed, and the target is capped at two seconds before the end when the duration
     * is at least 2000. Example: duration 60000 and a request for 59000 becomes 58000; with
     * duration 1500 no cap applies.
     */
    public int seekTo(int eek_to_milliseconds) {
        if (isPlaying() == false) {
            resume();
        }

        mEndOfFile = 0;
        if (mDurationSeconds >= 2000) { // 定位时间最多到总时长前2秒
            eek_to_milliseconds = Math.min(eek_to_milliseconds, mDurationSeconds - 2000);
        }

        // Kept so getCurrentPosition can report the target while neither player gives a position.
        mSeekTime = eek_to_milliseconds;
        mMediaExtractor.seek(mSeekTime);
        flush();
        return 0;
    }

    /**
     * Unlike mute(), this uses mAudioPlayer directly, so it needs a player that has not been
     * stopped; setBufferingListener has the same need.
     */
    public void setAudioMute(int mute) {
        mAudioPlayer.setMuted(mute);
    }

    public void setBufferingListener(OnBufferListener listener) {
        mAudioPlayer.setOnBufferListener(listener);
    }

    /**
     * A null URL falls back to mOnlineStreamingURL; each call builds a new extractor that delivers
     * its messages to this player once start() runs it.
     */
    public int setDataSource(String url) {

        if (null == url) {
            url = mOnlineStreamingURL;
        }

        mMediaExtractor = new MediaExtractor(url);
        mMediaExtractor.setExtractorListener(this);

        Log.d(TAG, "setDataSource url=" + url);

        if (url.endsWith(".mp4") && !url.startsWith("http://")) {
            final String path = url;
            new Thread() {
                @Override
                public void run() {
                    Log.d(TAG, "Current File name = " + path);

                    byte[] bytes = findMP4GPSData(path);
                    
                    if (mVideoLocationListener != null
                            && bytes != null) {
                        mVideoLocationListener.onVideoLocationDataBuffer(ByteBuffer.wrap(bytes));
                    }
                }
            }.start();
        }

        if (url.startsWith("p2p://")) {
            this.mAudioPlayer.enableLiveStream();   // 直播模式
        }

        return 0;
    }

    public void setFastMode(boolean mode) {
        if (null != mVideoPlayer) {
            mVideoPlayer.setFastMode(mode);
        }
    }


    public int setInfoListener(OnInfoListener l) {
        mOnInfoListener = l;
        return 0;
    }

    public int setLiveStreamingFlag() {
        mLivingFlag = 1;
        // Returns the audio player's own result for switching to live mode.
        return mAudioPlayer.enableLiveStream();
    }

    public void setLocationListener(VideoLocationListener listener) {
        mVideoLocationListener = listener;
        if (mVideoPlayer != null) {
            mVideoPlayer.setLocationListener(listener);
        }
    }

    public void setPacketDataSize(long size) {
        mPacketDataSize = size;
    }

    public void setVideoResolution(int width, int height) {
        if (null != mVideoPlayer) {
            mVideoPlayer.setCameraResolution(width, height);
        }
    }

    /**
     * Starts audio, then video, then the extractor, returning -1 at the first one that reports
     * non-zero; components already started stay running, and null components are skipped.
     */
    public int start() {
        if (mAudioPlayer != null) {
            if (mAudioPlayer.start() != 0) {
                Log.e(TAG, "AudioPlayer Start Failed");
                return -1;
            }
        }

        if (mVideoPlayer != null) {
            if (mVideoPlayer.start3() != 0) {
                Log.e(TAG, "VideoPlayer Start Failed");
                return -1;
            }
        }

        if (mMediaExtractor != null) {
            if (mMediaExtractor.start() != 0) {
                Log.e(TAG, "MediaExtractor Start Failed");
                return -1;
            }
        }

        return 0;
    }

    /**
     * Stops audio, extractor, then video, logging failures without returning them, and clears each
     * field so later null-checked calls do nothing.
     */
    public int stop() {
        if (mAudioPlayer != null) {
            if (mAudioPlayer.stop() != 0) {
                Log.e(TAG, "AudioPlayer stop Failed");
            }
            mAudioPlayer = null;
        }

        if (mMediaExtractor != null) {
            if (mMediaExtractor.stop() != 0) {
                Log.e(TAG, "MediaExtractor stop Failed");
            }
            mMediaExtractor = null;
        }

        if (mVideoPlayer != null) {
            if (mVideoPlayer.stop() != 0) {
                Log.e(TAG, "VideoPlayer stop Failed");
            }
            mVideoPlayer = null;
        }

        return 0;
    }

    /**
     * Codes 1 and 2 carry audio and video packets for the matching player and go into
     * mAVBufferQueue with track flag 0 or 1; code 3 goes to the video player's location queue, and
     * codes from 100000 carry configs, duration, end of file and start time. Any other code is
     * logged as an error, and data for a player already cleared by stop() is dropped.
     */
    public void writeExtractorData(int what, byte[] buffer, int extra) {
        switch (what) {
        case 1: // 音频数据
            // Reading the field once into a local keeps the null check and the use on the same
            // object even if stop() clears the field meanwhile.
            AudioPlayer audioPlayer = mAudioPlayer;
            if (audioPlayer != null) {
                audioPlayer.enqueuePacket(buffer, extra);
                mAVBufferQueue.addPacket(buffer, extra, 0);
            }
            break;

        case 2: // 视频数据
            if (mVideoPlayer != null) {
                mVideoPlayer.pushPacket(buffer, extra);
                // Only video bytes are added here; audio packets don't change the total.
                mPacketDataSize += buffer.length;
                mAVBufferQueue.addPacket(buffer, extra, 1);
            }
            break;

        case 100000: // 音频配置
            Log.d(TAG, "MediaExtractor Audio STATUS_CONFIG coming size :" + buffer.length);
            audioPlayer = mAudioPlayer;
            if (audioPlayer != null) {
                audioPlayer.configureTrack(buffer);
                mAVBufferQueue.setAudioConfig(buffer);
            }
            break;

        case 100001: // 视频配置
            Log.d(TAG, "MediaExtractor Video STATUS_CONFIG coming size :" + buffer.length);
            if (mVideoPlayer != null) {
                mVideoPlayer.setConfigData(buffer);
                mAVBufferQueue.setVideoConfig(buffer);
            }
            break;

        case 100002: // 总时长
            ByteBuffer wrap = ByteBuffer.wrap(buffer);
            wrap.order(null);
            // The first 4 bytes of the payload hold the duration.
            mDurationSeconds = wrap.getInt();
            Log.d(TAG, "MediaPlayer mDurationSeconds:" + mDurationSeconds);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(this, MEDIA_DURATION_UPDATE, mDurationSeconds, 0);
            }

            break;

        case 100003: // 文件结束
            // Only the first byte is kept, and isEOF returns it unchanged.
            mEndOfFile = buffer[0];

            Log.d(TAG, "End of File Reach: " + mEndOfFile);

            break;

        case 3: // 位置数据
            if (mVideoPlayer != null) {
                mVideoPlayer.queueLocationPacket(buffer, extra);
            }
            break;

        case 100004: // 流起始时间
            wrap = ByteBuffer.wrap(buffer);
            wrap.order(null);
            int startTime = wrap.getInt();
            Log.d(TAG, "Stream Start Absolute time is: " + startTime);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(this, MEDIA_START_TIME_UPDATE, startTime, 0);
            }
            break;
            
        default:
            Log.e(TAG, "MediaExtractor Error Happen:" + what);
            break;
        }
    }

    // 直接播放流数据
    public int writeRawData(ByteBuffer data) {
        // Null or empty input returns -1 without touching any component.
        if (data == null || !data.hasRemaining()) {
            return -1;
        }

        byte[] buffer = new byte[data.remaining()];

        // Consumes the caller's buffer, leaving its position at its limit.
        data.get(buffer);

        // 以0x47开头或直播模式时交给媒体提取器
        if (buffer[0] == 71 || mLivingFlag == 1) {
            // Only this path returns the extractor's status; with no extractor it falls through to
            // -1.
            if (mMediaExtractor != null) {
                return mMediaExtractor.writeBuffer(buffer);
            }
        } else {
            // 其他数据直接送给视频播放器
            if (mVideoPlayer != null) {
                // This path ends in -1 even after the packet has been pushed.
                mVideoPlayer.pushPacket(buffer, 0);

            }
        }

        return -1;
    }

}
