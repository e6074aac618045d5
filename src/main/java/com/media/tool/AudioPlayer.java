/*
 * Plays a timestamped audio stream by having callers queue packets while a dedicated handler
 * thread takes them in order, decodes them with MediaCodec and writes the PCM to an AudioTrack.
 * One monitor object guards the packet queue and the pause, stop, flush and buffering flags, and
 * wait/notify passes control between the producer and the decoder thread. The codec is built
 * lazily from the first packet, while configureTrack builds the AudioTrack from a text parameter
 * string. start posts the first decode message and stop releases the codec, track and worker
 * thread. The queue's PTS span drives producer backpressure, buffering progress callbacks and, for
 * live streams, a playback-rate catch-up.
 */
package com.media.tool;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.media.tool.interfaces.OnBufferListener;

import java.lang.reflect.Method;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

class AudioPlayer {
    /**
     * Substring of Build.PRODUCT that makes initDecode create the named software AAC decoder
     * instead of picking one by MIME type.
     */
    private final String MT8227_CARCENTER_PRODUCT = "generic_ac8317";
    /**
     * Monitor for the packet queue and every 0/1 flag; producer and decoder thread both wait on it
     * and wake each other with notify.
     */
    private final Object mObject = new Object();
    /**
     * The only message the worker handles; each copy reposts itself before doing work, which keeps
     * the decode loop running until stop removes it.
     */
    private static final int MSG_AUDIO_DECODER_DECODE = 10000;
    /**
     * Compared against the queue's PTS span, logged as milliseconds: above it a non-live producer
     * blocks, and a live stream speeds up; ten times it drops the live queue.
     */
    private final int AUDIO_MAX_BUFFER_TIME = 5000;
    /**
     * PTS span the queue must exceed before buffering ends; for live streams, falling below it
     * restores the normal playback rate.
     */
    private final int AUDIO_MIN_BUFFER_TIME = 1000;
    /**
     * Values matched against the codec_id parsed in configureTrack; initDecode maps each to a MIME
     * type and rejects any other.
     */
    private static final int AAC_CODEC_ID = 0x15002;
    private static final int MP3_CODEC_ID = 0x15001;
    private static final int PCM_S16LE_ID = 0x10000;

    private String TAG = "MT_AudioPlayer";
    private String mMimeString = "audio/mp4a-latm";
    private MediaCodec mMediaCodec = null;
    private AudioTrack mAudioTrack = null;
    private HandlerThread mWorkThread = null;
    private AudioHandler mAudioHandler = null;
    private ByteBuffer[] mCodecInputBuffers = null;
    private ByteBuffer[] mCodecOutputBuffers = null;
    /**
     * Last value returned by getCurrentPosition, returned unchanged while paused.
     */
    private int mCurrentPosition = -1;
    /**
     * PTS of the packet most recently taken for decoding, -1 before the first one or after flush.
     */
    private int mCurrentMediaPosition = -1;
    /**
     * Wall-clock time of that take, used to extrapolate the position between packets.
     */
    private long mAudioUpdateTime = -1;
    /**
     * PTS of the first packet queued since creation or the last flush; getPlaybackOffset measures
     * from it.
     */
    private int mStartPlaybackPosition = -1;
    private int mCodecId = 0;
    private int mSampleRate = 8000;
    /**
     * Rate currently set on the track; differs from mSampleRate only while a live stream is
     * catching up.
     */
    private int mPlaybackSampleRate = 8000;
    private int mChannel = 1;
    private int mBitDepth = AudioFormat.ENCODING_PCM_16BIT;
    private int mCodecInited = 0;
    private List<MediaPacket> mDataList = new ArrayList<MediaPacket>();
    private OnBufferListener mOnBufferListener = null;
    /**
     * 1 while the decoder has run dry and waits for enough data; enqueuePacket clears it and wakes
     * the decoder.
     */
    private int mWaitBuffer = 1;
    private int mPaused = 0;
    private int mStopped = 0;
    /**
     * Set by flush so the decoder thread, not the caller, flushes the codec before its next input.
     */
    private int mAudioFlush = 0;
    private int mLivingFlag = 0;

    ///////////////////////////////////////////////////////////////////////////////////////////////

    private class AudioHandler extends Handler {
        AudioHandler(Looper looper) {
            super(looper);
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_AUDIO_DECODER_DECODE:
                {
                    // Reposting first means the next iteration is queued even after the
                    // empty-queue break below.
                    sendEmptyMessage(MSG_AUDIO_DECODER_DECODE);
                    MediaPacket packet = null;
                    synchronized (mObject) {
                        // Polls every 10 ms rather than waiting indefinitely, so a resume or a
                        // stop clearing the flag is noticed even if a notify was consumed
                        // elsewhere.
                        while (mPaused == 1) {
                            try {
                                mObject.wait(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Empty queue: report buffering, mark mWaitBuffer and sleep until a
                        // producer, flush or stop notifies; after a stop the wait is skipped so
                        // the thread is not parked.
                        if (mDataList.isEmpty()) {
                            try {
                                if (mOnBufferListener != null) {
                                    mOnBufferListener.onBuffeing(0, 0, 0);
                                }
                                mWaitBuffer = 1;
                                if (mStopped != 1) {
                                    Log.d(TAG, "start mObject wait");
                                    mObject.wait();
                                    Log.d(TAG, "stop mObject wait");
                                } else {
                                    Log.d(TAG, "start wait mStopped = " + mStopped);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        packet = mDataList.get(0);
                        mCurrentMediaPosition = packet.mPTS;
                        mAudioUpdateTime = System.currentTimeMillis();
                        mDataList.remove(0);
                        // Wakes a producer that is blocked in enqueuePacket because the queue span
                        // was too long.
                        mObject.notify();
                    }
                    // Decoding happens outside the lock so producers and control calls are not
                    // held up by the codec.
                    decodeAndOutput(packet.mData);
                }
                break;
            default:
                break;
            }
        }
    }

    private void decodeAndOutput(byte[] data) {
        try {
            synchronized (mObject) {
                if (mAudioFlush == 1) {
                    // Runs here on the decoder thread so the codec is flushed between packets,
                    // never while a buffer is being filled or drained.
                    mMediaCodec.flush();
                    mAudioFlush = 0;
                }
            }
            // A timeout of -1 blocks until the codec frees an input buffer.
            int inputBufIndex = mMediaCodec.dequeueInputBuffer(-1);
            if (inputBufIndex >= 0) {
                int offset = 0;
                // An 0xFF 0xF1 start marks a 7-byte ADTS header without CRC. The header is
                // stripped because the codec gets its config from csd-0.
                if (data.length > 1 && data[0] == (byte)0xFF && data[1] == (byte)0xF1) {
                    offset = 7;
                }
                ByteBuffer inputBuffer = mCodecInputBuffers[inputBufIndex];
                inputBuffer.rewind();
                // A packet shorter than its header or larger than the buffer is dropped, and the
                // buffer goes back to the codec empty, so none is lost.
                int size = data.length - offset;
                if (size < 0 || size > inputBuffer.remaining()) {
                    size = 0;
                } else {
                    inputBuffer.put(data, offset, size);
                }
                mMediaCodec.queueInputBuffer(inputBufIndex, 0 /* offset */, size, 0 /* timeUs */, 0 /* flags */);
            } else {
                Log.d(TAG, "failed to dequeueInputBuffer buffer");
                return;
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // The timeout is in microseconds, so each try waits 5 ms. Every output ready by then
            // is drained, so none piles up in the codec and blocks its input.
            int index;
            while ((index = mMediaCodec.dequeueOutputBuffer(bufferInfo, 5000)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                // stop() may release and clear the track meanwhile; a released track only returns
                // an error code.
                AudioTrack track = mAudioTrack;
                if (index >= 0) {
                    ByteBuffer outBuffer = mCodecOutputBuffers[index];
                    // The PCM is copied out so the codec buffer can be cleared and returned at
                    // once.
                    byte[] outData = new byte[bufferInfo.size];
                    outBuffer.get(outData);
                    mCodecOutputBuffers[index].clear();
                    if (bufferInfo.size > 0 && track != null) {
                        track.write(outData, 0, bufferInfo.size);
                    }
                    mMediaCodec.releaseOutputBuffer(index, false /* render */);
                } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // Older codec API: the cached buffer array must be refreshed or later indexes
                    // would point at stale buffers.
                    mCodecOutputBuffers = mMediaCodec.getOutputBuffers();
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && track != null) {
                    MediaFormat outputFormat = mMediaCodec.getOutputFormat();
                    Log.d(TAG, "Output format has changed to " + outputFormat);
                    // The track follows the decoder's reported rate, which can differ from the
                    // rate in the configured format.
                    track.setPlaybackRate(outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (BufferOverflowException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the PTS span between the oldest and newest queued packets, 0 when empty; e.g. PTS
     * 1000 to 6200 gives 5200. It can be negative if timestamps go backwards.
     */
    private int getBufferDuration() {
        int duration = 0;
        synchronized (mObject) {
            if (mDataList.size() == 0) {
                return 0;
            }
            MediaPacket p1 = mDataList.get(0);
            MediaPacket p2 = mDataList.get(mDataList.size()-1);
            duration = p2.mPTS - p1.mPTS;
        }
        return duration;
    }

    /**
     * Builds and starts a decoder from the first packet, returning 0 or -1; a -1 drops the packet
     * and the next one tries again. For AAC it reads the ADTS header and builds a two-byte csd-0
     * config.
     */
    private int initDecode(byte[] data) {
        int[] SAMPLE_RATE_TABLES = {
            96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000,
            7350
        };
        int[] CHANNEL_TABLES = {0, 1, 2};

        byte[] assetDataBytes = null;
        try {
            if (mCodecId == AAC_CODEC_ID) {
                // A packet shorter than four bytes, a frequency index above 12 or a channel config
                // above 2 throws ArrayIndexOutOfBoundsException in this block and yields -1.
                if (data[0] != (byte)0xFF || data[1] != (byte)0xF1) {
                    Log.e(TAG, "Only Support ADTS AAC now " + data[0] + " " + data[1]);
                    return -1;
                }
                mMimeString = "audio/mp4a-latm";
                // With data[2] = 0x50 and data[3] = 0x80: profile 1, freqIdx 4 (44100 from the
                // table), chanCfg 2; the sign extension of data[3] >> 6 is removed by the & 3
                // mask.
                byte profile = (byte)((data[2] >> 6) & 3);
                byte freqIdx = (byte)((data[2] >> 2) & 0x0F);
                byte chanCfg = (byte)(((data[2] & 1) << 2) | ((data[3] >> 6) & 3));
                int sampleRateIdx = freqIdx;
                int audioObjType = profile;
                int channelConfig = chanCfg;

                // AudioSpecificConfig: object type (5 bits) | frequency index (4 bits) | channel config (4 bits)
                byte[] dataBytes = new byte[2];
                // The ADTS profile is the object type minus one; continuing the example, object
                // type 2 and index 4 give 0x12, then channel 2 gives 0x10 as the second byte.
                dataBytes[0] = (byte)(((audioObjType + 1) & 0x1F) << 3); // 5 bits
                dataBytes[0] |= (byte)((sampleRateIdx >> 1) & 0x07);
                dataBytes[1] = (byte)((sampleRateIdx & 0x01) << 7);
                dataBytes[1] |= (byte)(((channelConfig & 0x0F) << 3));
                assetDataBytes = dataBytes;
                mSampleRate = SAMPLE_RATE_TABLES[sampleRateIdx];
                mChannel = CHANNEL_TABLES[channelConfig];
            } else if (mCodecId == MP3_CODEC_ID) {
                mMimeString = "audio/mpeg";
            } else if (mCodecId == PCM_S16LE_ID) {
                mMimeString = "audio/raw";
            } else {
                Log.e(TAG, "Audio Codec ID Error = " + mCodecId);
                return -1;
            }
            String product = Build.PRODUCT;
            if (product.contains(MT8227_CARCENTER_PRODUCT)) {
                mMediaCodec = MediaCodec.createByCodecName("OMX.google.aac.decoder"); //software decode
                Log.d(TAG, "Build.Product = " + product + " Create Audio MediaCodec by name: OMX.google.aac.decoder");
            } else {
                mMediaCodec = MediaCodec.createDecoderByType(mMimeString);
                Log.d(TAG, "Build.Product = " + product + " Create Audio MediaCodec by tyoe: " + mMimeString);
            }
        } catch (ArrayIndexOutOfBoundsException e1) {
            Log.e(TAG, "ArrayIndexOutOfBoundsException:", e1);
            return -1;
        } catch (Exception e) {
            Log.e(TAG, "createDecoderByType:" + mMimeString + " Failed", e);
            return -1;
        }
        Log.d(TAG, "mCodecId = " + mCodecId + " mSampleRate = " + mSampleRate + " mChanel = " + mChannel);
        // MP3 and raw PCM use the sample rate and channel count left by configureTrack, or the
        // defaults, since no header is parsed for them.
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(mMimeString, mSampleRate, mChannel);
        if (assetDataBytes != null) {
            ByteBuffer bb = ByteBuffer.wrap(assetDataBytes);
            mediaFormat.setByteBuffer("csd-0", bb);
        }
        try {
            mMediaCodec.configure(mediaFormat, null, null, 0);
            mMediaCodec.start();
            mCodecInputBuffers = mMediaCodec.getInputBuffers();
            mCodecOutputBuffers = mMediaCodec.getOutputBuffers();
        } catch (Exception e) {
            e.printStackTrace();
            // The next packet builds a new codec, so this one is released.
            mMediaCodec.release();
            mMediaCodec = null;
            return -1;
        }
        Log.d(TAG, "Audio MediaCodec Create OK " + mMediaCodec);
        return 0;
    }

    /**
     * Calls AudioTrack.setVolume through reflection and returns its int result, or -1 if the
     * lookup or call throws.
     */
    private int setVolume(AudioTrack audioTrack, float volume) {
        try {
            Class audioTrackClass = Class.forName("android.media.AudioTrack");
            Method setVolume = audioTrackClass.getMethod("setVolume", Float.TYPE);
            if (setVolume != null) {
                Object ret = setVolume.invoke(audioTrack, volume);
                Log.d(TAG, "setVolume return " + ret);
                return (Integer)ret;
            } else {
                Log.w(TAG, "not found setVolume");
            }
        }catch (Exception e) {
            Log.e(TAG, "failed to call setVolume()");
            e.printStackTrace();
        }
        return -1;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    AudioPlayer() {
        // The worker thread and its looper exist from construction, so packets can be queued
        // before start.
        mWorkThread = new HandlerThread("AudioPlayer");
        mWorkThread.start();
        mAudioHandler = new AudioHandler(mWorkThread.getLooper());
    }

    /**
     * Parses comma-separated key:value pairs such as samplerate:44100,channel:2, matching keys by
     * substring, then creates and starts a streaming track. Any channel value other than 2 gives
     * mono output.
     */
    void configureTrack(byte[] data) {
        String str = new String(data);
        String[] param = str.split(",");
        int channcelConfig = AudioFormat.CHANNEL_OUT_MONO;
        for (String info : param) {
            String[] pair = info.split(":");
            String key = pair[0];
            if (key.contains("codec_id")) {
                mCodecId = Integer.parseInt(pair[1]);
            }
            if (key.contains("samplerate")) {
                mSampleRate = Integer.parseInt(pair[1]);
            }
            if (key.contains("channel")) {
                mChannel = Integer.parseInt(pair[1]);
                if (mChannel == 2) {
                    channcelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                } else {
                    channcelConfig = AudioFormat.CHANNEL_OUT_MONO;
                }
            }
        }
        Log.d(TAG, "Create Audio Track mSampleRate = " + mSampleRate + " mChannel = " + mChannel + " bit = " + mBitDepth);
        // Twice the platform minimum, and ten times for MP3, so the track can absorb bursts of
        // decoded output.
        int audioBufferSize = 2*AudioTrack.getMinBufferSize(mSampleRate, channcelConfig, mBitDepth);
        if (mCodecId == MP3_CODEC_ID) {
            audioBufferSize = 5*audioBufferSize;
        }
        // Created under the lock because the decoder thread and stop read and release mAudioTrack.
        synchronized (mObject) {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, channcelConfig, mBitDepth, audioBufferSize, AudioTrack.MODE_STREAM);
            mAudioTrack.play();
        }
        Log.d(TAG, "mAudioTrack = " + mAudioTrack + " audioBufferSize = " + audioBufferSize);
    }

    /**
     * Queues one packet, building the codec on the first call, and then applies backpressure or
     * live-rate control and updates the buffering state.
     */
    void enqueuePacket(byte[] data, int pts) {
        synchronized (mObject) {
            if (mCodecInited == 0) {
                int ret = initDecode(data);
                if (ret == -1) {
                    return;
                }
                mCodecInited = 1;
            }
            MediaPacket packet = new MediaPacket(data, pts);
            if (mStartPlaybackPosition == -1) {
                mStartPlaybackPosition = pts;
            }
            mDataList.add(packet);
            if (mLivingFlag == 0) {
                // wait releases mObject, so the decoder can drain the queue while the producer
                // polls every 5 ms.
                while (getBufferDuration() > AUDIO_MAX_BUFFER_TIME) {
                    try {
                        mObject.wait(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (getBufferDuration() > (AUDIO_MAX_BUFFER_TIME*10)) {
                    Log.d(TAG, "Living Stream buffer too big " + getBufferDuration() + "ms, drop the buffer");
                    // The queue is more than ten times the limit behind, so it is dropped and this
                    // packet is lost; the return skips the buffering update.
                    mDataList.clear();
                    return;
                } else if (getBufferDuration() > AUDIO_MAX_BUFFER_TIME) {
                    //speed-up sample-rate
                    if (mPlaybackSampleRate != mSampleRate*21/20) {
                        // Plays 5% faster to drain the backlog; e.g. 44100 becomes 46305. The rate
                        // is reset only below 1000, so spans in between keep the current rate.
                        mPlaybackSampleRate = mSampleRate*21/20;
                        if (mAudioTrack != null) {
                            mAudioTrack.setPlaybackRate(mPlaybackSampleRate);
                        }
                        Log.d(TAG, "Living Stream buffer a little big " + getBufferDuration() + "ms, set audio samplerate to " + mPlaybackSampleRate);
                    }
                } else if (getBufferDuration() < AUDIO_MIN_BUFFER_TIME) {
                    if (mPlaybackSampleRate != mSampleRate) {
                        mPlaybackSampleRate = mSampleRate;
                        if (mAudioTrack != null) {
                            mAudioTrack.setPlaybackRate(mPlaybackSampleRate);
                        }
                        Log.d(TAG, "Living Stream buffer " + getBufferDuration() + "ms, set audio samplerate to " + mPlaybackSampleRate);
                    }
                }
            }
            if (mWaitBuffer == 1) {
                if (getBufferDuration() > AUDIO_MIN_BUFFER_TIME) {
                    mWaitBuffer = 0;
                    // Wakes the decoder thread waiting on the empty queue.
                    mObject.notify();
                    if (mOnBufferListener != null) {
                        mOnBufferListener.onBuffeing(1, 0, 0);
                    }
                } else {
                    if (mOnBufferListener != null) {
                        // Progress toward the threshold; e.g. a 400 span reports 40. A negative
                        // span returns without reporting.
                        int percent = 100*getBufferDuration()/AUDIO_MIN_BUFFER_TIME;
                        if (percent < 0) {
                            return;
                        } else if (percent > 100) {
                            percent = 100;
                        }
                        mOnBufferListener.onBuffeing(0, percent, 0);
                    }
                }
            }
        }
    }

    /**
     * Blocks the caller, polling every 10 ms, until buffering ends, a stop happens or the queue
     * empties.
     */
    void waitUntilBuffered() {
        synchronized (mObject) {
            while (mWaitBuffer == 1 && mStopped == 0 && !mDataList.isEmpty()) {
                try {
                    mObject.wait(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void reportBufferEmpty() {
        if (mOnBufferListener != null && mDataList.isEmpty()) {
            mOnBufferListener.onBuffeing(1, 0, 0);
        }
    }

    /**
     * Drops queued packets and asks the decoder thread to flush the codec; positions return to -1,
     * so the next queued PTS becomes the new start.
     */
    void flush() {
        synchronized (mObject) {
            mDataList.clear();
            mObject.notify();
            mAudioFlush = 1;
            mCurrentMediaPosition = -1;
            mStartPlaybackPosition = -1;
        }
    }

    /**
     * Extrapolates from the last decoded packet's PTS plus wall-clock time since it was taken;
     * e.g. PTS 2000 taken 150 ms ago gives 2150. It returns -1 before any packet, and a frozen
     * value while paused.
     */
    int getCurrentPosition() {
        if (mCurrentMediaPosition == -1) {
            return -1;
        }
        if (mPaused == 1) {
            return mCurrentPosition;
        }
        mCurrentPosition = (int)(mCurrentMediaPosition + (System.currentTimeMillis() - mAudioUpdateTime));
        return mCurrentPosition;
    }

    int getPlaybackOffset() {
        Log.d(TAG, "mStartPlaybackPosition = " + mStartPlaybackPosition + " mCurrentMediaPosition = " + mCurrentMediaPosition);
        return mCurrentMediaPosition - mStartPlaybackPosition;
    }

    /**
     * Reflects only the pause flag.
     */
    boolean isPlaying() {
        boolean playing = false;
        synchronized (mObject) {
            if (mPaused == 0) {
                playing = true;
            }
        }
        return playing;
    }

    /**
     * The result of setVolume is not passed on; this always returns 0.
     */
    int setMuted(int mute) {
        synchronized (mObject) {
            if (mAudioTrack != null) {
                if (mute == 1) {
                    setVolume(mAudioTrack, 0.0f);
                } else {
                    setVolume(mAudioTrack, 1.0f);
                }
            }
        }
        return 0;
    }

    void pause() {
        synchronized (mObject) {
            if (mPaused == 0) {
                mPaused = 1;
                mObject.notify();
            }
        }
    }

    void resume() {
        synchronized (mObject) {
            if (mPaused == 1) {
                mPaused = 0;
                mObject.notify();
            }
        }
    }
    void setOnBufferListener(OnBufferListener listener) {
        mOnBufferListener = listener;
    }

    /**
     * Switches enqueuePacket from blocking the producer to dropping data and adjusting playback
     * rate.
     */
    int enableLiveStream() {
        mLivingFlag = 1;
        return 0;
    }

    /**
     * Posts the first decode message; later ones are reposted by the handler itself.
     */
    int start() {
        mStopped = 0;
        mAudioHandler.sendEmptyMessage(MSG_AUDIO_DECODER_DECODE);
        return 0;
    }

    /**
     * The notify lets a decoder waiting on the empty queue return before messages are removed and
     * the looper quits; the codec and track are released afterwards. Exceptions are printed and 0
     * is still returned.
     */
    int stop() {
        try {
            synchronized (mObject) {
                mPaused = 0;
                mStopped = 1;
                Log.d(TAG, "stop call mStopped = " + mStopped);
                mDataList.clear();
                mObject.notify();
                mAudioHandler.removeMessages(MSG_AUDIO_DECODER_DECODE);
                mWorkThread.quit();
                if (mMediaCodec != null) {
                    mMediaCodec.stop();
                    mMediaCodec.release();
                }
                if (mAudioTrack != null) {
                    mAudioTrack.stop();
                    mAudioTrack.release();
                    mAudioTrack = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }
}
