package com.media.tool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the stream's audio and video configs and the latest audio packet, and, between startRecord
 * and stopRecord, queues every packet (track 0 audio, 1 video) for MediaRecorder.
 */
public class AVBufferQueue {
    private static final long TAKE_TIMEOUT_MS = 100;

    private final LinkedBlockingQueue<MediaPacket> mPackets = new LinkedBlockingQueue<MediaPacket>();
    private volatile byte[] mAudioConfig;
    private volatile byte[] mVideoConfig;
    private volatile byte[] mAudioPacket;
    private volatile boolean mRecording;

    public void addPacket(byte[] data, int pts, int track) {
        if (data == null) {
            return;
        }
        if (track == 0) {
            mAudioPacket = data;
        }
        if (mRecording) {
            mPackets.offer(new MediaPacket(data, pts, track));
        }
    }

    public void setAudioConfig(byte[] config) {
        mAudioConfig = config;
    }

    public void setVideoConfig(byte[] config) {
        mVideoConfig = config;
    }

    public byte[] getAudioConfig() {
        return mAudioConfig;
    }

    public byte[] getVideoConfig() {
        return mVideoConfig;
    }

    /** The latest audio packet (with its ADTS header), from which the AAC config is read. */
    public byte[] getAudioPacket() {
        return mAudioPacket;
    }

    /** Waits up to 100 ms for the next packet; null when none came. */
    public MediaPacket takePacket() {
        try {
            return mPackets.poll(TAKE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public void startRecord() {
        mPackets.clear();
        mRecording = true;
    }

    public void stopRecord() {
        mRecording = false;
        mPackets.clear();
    }
}
