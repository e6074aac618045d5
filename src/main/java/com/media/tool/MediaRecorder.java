/*
 * Records the packets a MediaPlayer receives into an MPEG-4 file on its own thread, sharing that
 * player's AVBufferQueue. startRecord creates the muxer, switches the queue into recording and
 * starts the thread. run adds tracks from the queued configs, writes each packet it takes until
 * stopRecord sets the exit flag, then releases the muxer. setOutputFile must come before
 * startRecord.
 */
package com.media.tool;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaRecorder extends Thread {
    private AVBufferQueue mAVBufferQueue = null;
    /**
     * Guarded by this object's lock and read once per loop in run().
     */
    private boolean mExit = false;
    private String mRecordFile = null;
    private android.media.MediaMuxer mMediaMuxer = null;
    /**
     * Stays -1 until writeHeader adds the track; packets for a track left at -1 are not written.
     */
    private int mAudioTrackIndex = -1;
    private int mVideoTrackIndex = -1;
    private String TAG = "MT_MediaRecorder";
    
    public MediaRecorder(MediaPlayer mediaPlayer) {
        mAVBufferQueue = mediaPlayer.getAVBufferQueue();
        Log.d(TAG, "MediaRecorder mAVBufferQueue = " + mAVBufferQueue);
    }
    
    private void writeHeader() {
        byte[] config = mAVBufferQueue.getVideoConfig();
        byte[] config0 = mAVBufferQueue.getAudioConfig();
        byte[] config1 = mAVBufferQueue.getAudioPacket();
        
        if (config != null) {
            // The video track has fixed 1280x720 dimensions, with SPS as csd-0 and PPS as csd-1,
            // both taken from the stored video config.
            MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", 1280, 720);
            ByteBuffer sps = utils.findSPSSize(config);
            ByteBuffer pps = utils.findPPSSize(config);
            
            mediaFormat.setByteBuffer("csd-0", sps);
            mediaFormat.setByteBuffer("csd-1", pps);
            mVideoTrackIndex = mMediaMuxer.addTrack(mediaFormat);
        }
        
        if (config0 != null) {
            // The audio track is fixed at 8000 Hz mono; its csd-0 comes from the stored audio
            // packet in config1, while config0 is only checked for null and logged.
            MediaFormat mediaFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1);
            Log.d(TAG, "writeHeader config: " + new String(config0));
            
            ByteBuffer csd = utils.retriveCSDfromAACPacket(config1);
            mediaFormat.setByteBuffer("csd-0", csd);
            mAudioTrackIndex = mMediaMuxer.addTrack(mediaFormat);
        }
        
        // The muxer starts only when at least one track exists; with none, writePacket skips every
        // packet.
        if (mVideoTrackIndex != -1 || mAudioTrackIndex != -1) {
            mMediaMuxer.start();
        }
        Log.d(TAG, "writeHeader mVideoTrackIndex = " + mVideoTrackIndex + " mAudioTrackIndex " + mAudioTrackIndex);
    }
    
    private void writePacket(MediaPacket mediaPacket) {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        bufferInfo.offset = 0;
        bufferInfo.size = mediaPacket.size();
        // 录制的时间戳要用microseconds单位换算
        bufferInfo.presentationTimeUs = mediaPacket.mPTS * 1000;
        // Every audio packet is flagged as a key frame, video only when the packet says it is one.
        bufferInfo.flags = (mediaPacket.isAudio() || mediaPacket.isVideoKeyFrame()) ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
        
        ByteBuffer byteBuffer = ByteBuffer.wrap(mediaPacket.mData);
        if (mediaPacket.isAudio() && mAudioTrackIndex != -1) {
            // The first 7 bytes of each audio packet are left out: a 200-byte packet is written as
            // 193 bytes from offset 7.
            bufferInfo.offset = 7;
            bufferInfo.size = mediaPacket.size() - 7;
            mMediaMuxer.writeSampleData(mAudioTrackIndex, byteBuffer, bufferInfo);
        }
        if (mediaPacket.isVideo() && mVideoTrackIndex != -1) {
            mMediaMuxer.writeSampleData(mVideoTrackIndex, byteBuffer, bufferInfo);
        }
    }
    
    private void writeTailer() {
        mMediaMuxer.release();
    }
    
    @Override
    public void run() {
        Log.d(TAG, "MediaRecorder Thread Start");
        
        // Returns at once when the thread runs without startRecord having created the muxer.
        if (null == mMediaMuxer) {
            return;
        }
        
        writeHeader();
        
        while (true) {
            // The flag is checked only between packets, so stopRecord returns before the muxer is
            // released here.
            synchronized (this) {
                if (mExit) {
                    break;
                }
            }
            
            MediaPacket mediaPacket = mAVBufferQueue.takePacket();
            // A null take just loops back to the exit check.
            if (mediaPacket == null) {
                continue;
            }
            
            writePacket(mediaPacket);
        }
        
        writeTailer();
        Log.d(TAG, "MediaRecorder Thread Exit");
    }
    
    public void setOutputFile(String outputFile) {
        // Creates the parent directory chain so MediaMuxer can open the file; a bare file name has
        // no parent and skips this.
        String strFile = new File(outputFile).getParent();
        
        if (strFile != null) {
            File dirs = new File(strFile);
            if (false == dirs.exists()) {
                dirs.mkdirs();
            }
        }
        
        mRecordFile = outputFile;
        
        Log.d(TAG, "setOutputFile mRecordFile = " + mRecordFile);
    }
    
    public int startRecord() {
        synchronized (this) {
            mExit = false; // 启动的时候手动清零
        }
        
        try {
            mMediaMuxer = new android.media.MediaMuxer(mRecordFile, android.media.MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            Log.e(TAG, "MediaMuxer Create Failed:" + e);
            return -1;
        }
        
        mAVBufferQueue.startRecord();
        // Runs run() on the new thread; Thread allows this only once per instance, so a second
        // startRecord throws IllegalThreadStateException.
        super.start();
        
        Log.d(TAG, "startRecord");
        
        return 0;
    }
    
    /**
     * Only asks the thread to stop; the muxer is released later on the recorder thread.
     */
    public void stopRecord() {
        synchronized (this) {
            mExit = true;
        }
        
        mAVBufferQueue.stopRecord();
        
        Log.d(TAG, "stopRecord");
    }
}
