/*
 * Captures 8 kHz mono 16-bit microphone audio on a background thread and streams each packet to a
 * device through GLMediaPlayer.sendData, attaching the platform echo canceler and noise suppressor
 * to the recording session when they are available. Callers build an AudioAec, then call
 * startRecorderAndPlayer, which creates the inner Recorder, sets up the effects and starts the
 * loop. Later they call stopRecorderAndPlayer, which only clears the loop flag, so the recording
 * thread itself finishes and releases the AudioRecord. While recording, the loudness of every
 * third packet is posted in decibels to the caller's Handler, and a final null packet marks the
 * end of the stream. The music stream volume read at construction is written back when the loop
 * ends.
 */
package com.privaria.voice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.media.tool.GLMediaPlayer;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudStorage;
import com.privaria.utils.APPChannelManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class AudioAec {
    private static String TAG = "AudioAec";
    private static int BUFFER_PACKET_SIZE = 160;
    /**
     * Multiplier for the size of the packBuffer allocated in initRecorder.
     */
    private static int BUFFER_PACKET_WRAPCOUNT = 100; //100 packets

    private Context mContext;
    private Handler mHandler = null;
    private AcousticEchoCanceler m_canceler = null;
    private NoiseSuppressor m_suppressor = null;
    private Recorder m_recorder = null; //recorder instance
    private Player m_player = null; //player instance
    private GLMediaPlayer mGLMediaPlayer;
    private String m_AudioNamePCM = "";
    private String m_AudioNameWAVE = "";

    private CloudDeviceInfo mDeviceInfo;
    private String mDeviceID;
    private String mPlayID;

    private int mMaxAMVolume;
    /**
     * Music stream volume captured in the constructor and restored at the end of recordLoop.
     */
    private int mCurAMVolume;
    private AudioManager mAudioManager;

    private int mDecibelLevel;

    /**
     * Owns the AudioRecord and the recording thread; its aecEnabled flag starts true and is
     * independent of the flag passed to startRecorderAndPlayer.
     */
    class Recorder {
        AudioRecord audioRecord = null;
        Thread recordThread = null;
        int sampleRate = 8000;
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int bufferSizeInBytes = 0;
        short[] pcmBuffer = null;
        int packetCounter = 0;
        /**
         * Loop-continue flag: recordLoop runs while it is true, and stopMe() sets it false;
         * volatile so the recording thread sees the change made from another thread.
         */
        private volatile boolean stopMe = true;
	boolean aecEnabled = true;
        /**
         * Wraps a raw PCM file in a WAV container by writing a 44-byte header sized from the input
         * file's length and then copying the bytes through in chunks of bufferSizeInBytes; byte
         * rate is 16 * 8000 * 1 / 8 = 16000 bytes per second.
         */
        private void copyWaveFile(String inFilename, String outFilename){
		FileInputStream in = null;
		FileOutputStream out = null;
		long totalAudioLen = 0;
		long totalDataLen = 0;
		long longSampleRate = sampleRate;
		int channels = 1;
		long byteRate = 16 * sampleRate * channels/8;
		byte[] data = new byte[bufferSizeInBytes];
  
		try {
			in = new FileInputStream(inFilename);
			out = new FileOutputStream(outFilename);
			totalAudioLen = in.getChannel().size();
			// The RIFF size field counts everything after its own 8 bytes, so it is the audio
			// length plus the remaining 36 header bytes; for example, 16000 audio bytes give
			// 16036.
			totalDataLen = totalAudioLen + 36;
			writeWaveFileHeader(out, totalAudioLen, totalDataLen,longSampleRate, channels, byteRate);
			int len;
			while((len = in.read(data)) != -1){
				out.write(data, 0, len);
			}
			in.close();
			out.close();
  
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Every multi-byte field is written little-endian, one byte at a time by shifting and masking;
	 * lengths above 4 GB would be truncated to their low 32 bits.
	 */
	private void writeWaveFileHeader(FileOutputStream out, long totalAudioLen,
			long totalDataLen, long longSampleRate, int channels, long byteRate) throws IOException{
		byte[] header = new byte[44];

		header[0] = 'R'; // RIFF
		header[1] = 'I';
		header[2] = 'F';
		header[3] = 'F';
		header[4] = (byte) (totalDataLen & 0xff);//文件长度
		header[5] = (byte) ((totalDataLen >> 8) & 0xff);
		header[6] = (byte) ((totalDataLen >> 16) & 0xff);
		header[7] = (byte) ((totalDataLen >> 24) & 0xff);
		header[8] = 'W';//WAVE
		header[9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		header[12] = 'f'; // 'fmt ' 格式块标识
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' ';
		header[16] = 16; // 4 bytes: size of 'fmt ' chunk，存储fmt格式块数据大小
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;
		header[20] = 1; // format = 1
		header[21] = 0;
		header[22] = (byte) channels;
		header[23] = 0;
		header[24] = (byte) (longSampleRate & 0xff);//#每秒采样数#
		header[25] = (byte) ((longSampleRate >> 8) & 0xff);
		header[26] = (byte) ((longSampleRate >> 16) & 0xff);
		header[27] = (byte) ((longSampleRate >> 24) & 0xff);
		header[28] = (byte) (byteRate & 0xff);//#数据传输
		header[29] = (byte) ((byteRate >> 8) & 0xff);
		header[30] = (byte) ((byteRate >> 16) & 0xff);
		header[31] = (byte) ((byteRate >> 24) & 0xff);
		// Block align is bytes per sample frame: 16 bits times 1 channel over 8 gives 2.
		header[32] = (byte) (1 * 16*channels / 8); // block align
		header[33] = 0;
		header[34] = 16; // bits per sample
		header[35] = 0;
		header[36] = 'd';
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a';
		header[40] = (byte) (totalAudioLen & 0xff);
		header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
		header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
		header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

		out.write(header, 0, 44);
	}

        /**
         * The flipped value is read by sendPcmData on each later packet, so toggling mid-recording
         * changes how the following packets are tagged.
         */
        boolean toggleAecEnabled() {
	    if( aecEnabled == true) {
		aecEnabled = false;
	    } else {
		aecEnabled = true;
	    }
            return  aecEnabled;
        }

        int initRecorder() {
            // The minimum buffer size is in bytes, but pcmBuffer below holds that many shorts, so
            // each read asks for twice that many bytes; if the minimum were 640, each packet would
            // be 640 samples, or 1280 bytes.
            bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            Log.d(TAG, "m_bufferSizeInBytes:" + bufferSizeInBytes);
            if(chkNewDev()) {
                // The AudioRecord buffer is ten times the minimum, and the voice-communication
                // source is used in both branches.
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate, channelConfig, audioFormat, bufferSizeInBytes*10);
            } else {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate, channelConfig, audioFormat, bufferSizeInBytes*10);
            }
	    // When construction fails, the recorder is released and -1 tells startRecorderAndPlayer to
	    // abort before any effect or thread is set up.
	    if(audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
		audioRecord.release();
		audioRecord = null;
		return -1;
	    }
	    Log.d(TAG, "pcm packSize:" + bufferSizeInBytes);
	    pcmBuffer = new short[bufferSizeInBytes];
	    short[] rawBuffer = new short[bufferSizeInBytes];
	    short[] packBuffer = new short[bufferSizeInBytes*BUFFER_PACKET_WRAPCOUNT];

	    String TMP_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AAA";
	    File file = new File(TMP_FILE_PATH);
	    if (!file.exists()) {
	       file.mkdirs();
	     }
	    // Timestamp without a year, so names repeat each year and collide if two recorders start
	    // within the same second.
	    SimpleDateFormat sdf = new SimpleDateFormat("MM_dd_HH_mm_ss");
            String data = sdf.format(new Date(System.currentTimeMillis()));
	    String PCM_FILE_PATH = "voice_" + data + ".pcm";
	    String WAVE_FILE_PATH = "voice_" + data;
	    File pcmRawFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AAA", PCM_FILE_PATH);
	    if (!pcmRawFile.exists()) {
	       try {
			pcmRawFile.createNewFile();
	       } catch (IOException e) {
			e.printStackTrace();
	        }
	     }
	    // Both names share the timestamped stem under the AAA directory, differing only in
	    // extension.
	    m_AudioNamePCM = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AAA/" + WAVE_FILE_PATH + ".pcm";
	    m_AudioNameWAVE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AAA/" + WAVE_FILE_PATH + ".wav";	

            return 0;
        }

    /**
     * Nothing is sent when the URL is empty; a toast is shown instead. Otherwise the play id and
     * stream options are appended to the URL, and the packet goes out through the shared
     * GLMediaPlayer. A null streamData is what recordLoop sends to end the stream.
     */
    void sendPcmData(String putUrl, byte[] streamData) {
	 /* check url */
        if (TextUtils.isEmpty(putUrl)) {
            if (APPChannelManager.gBDebugFlagSwitch) {
                Log.e(TAG, "##putStream fail as url: "+ putUrl);
            }
	    GlobalApplication.getInstance();
            GlobalApplication.showToast(R.string.voice_failed);
            return;
        }

        StringBuilder sbUrl = new StringBuilder(putUrl);

        sbUrl.append("//playid=" + mPlayID + "//action=pcm2amrnb//realtime=1");

        // send audio data, marking it when AEC is turned off
        if(!aecEnabled){
		// This tag is added only while the Recorder's own aecEnabled flag is false, which happens
		// only after toggleAecEnabled.
		sbUrl = sbUrl.append("//aecm=0");
	}
	mGLMediaPlayer.sendData(sbUrl.toString(), streamData);
    }    

	// six random digits, each from 1 to 8
    int generateRandomId() {
		Random rand = new Random();
		String randomFS = "";
		for (int i=0;i<6;i++)
		{
			int randomInt = rand.nextInt(8)+1;
			randomFS += randomInt;
		} 

		return Integer.valueOf(randomFS);

    }

        /**
         * Every packet of one session goes to the same name, built from the hashed device id, the
         * start time in seconds and a random id, so the receiver can group them.
         */
        void recordLoop() {
		if(audioRecord == null) return;


    	String filename = "veyes/d1/" + CloudStorage.getDeviceIDHashValue(mDeviceID) + "/"+"voice"
            + "/" + System.currentTimeMillis()/ 1000 + "_" + generateRandomId() + ".pcm";

	        //recording
        	audioRecord.startRecording();
        	while (stopMe == true) {

		    int pcmSize = audioRecord.read(pcmBuffer, 0, pcmBuffer.length);
            	    // A zero or negative read, meaning no data or an AudioRecord error code, ends
            	    // the loop just as stopMe() does.
            	    if( pcmSize <= 0 ) break;

		    sendPcmData(filename, toByteArray(pcmBuffer));

            // report the volume every third packet
		    packetCounter++;
		    if( packetCounter % 3 == 0) {		
			// Each square is at most 32768 squared, which fits in an int; summing into a long
			// keeps the total from overflowing.
			long v = 0;
	          	for( int i = 0; i < pcmBuffer.length; i++ ) {
	           		v += pcmBuffer[i] * pcmBuffer[i];
	            	}
	            	double mean = v / (double)pcmSize;
	            	// Mean-square power in decibels: samples all at plus or minus 100 give a mean
	            	// of 10000 and 40 dB. A silent packet gives log10(0), negative infinity, which
	            	// the int cast turns into Integer.MIN_VALUE.
	            	double volume = 10*Math.log10(mean);
	            	Log.d(TAG,"volume:" + volume);
					Message msg = new Message();
					msg.what = 0x401;
					msg.arg1 = (int)volume;
					mHandler.sendMessage(msg);
	            	packetCounter = 0;
			}	 
       	 }
	 //end of data
	
	sendPcmData(filename,null);
	/* Release Resources */
        audioRecord.stop();
        audioRecord.release();
	// Puts back the music volume captured in the constructor, with FLAG_PLAY_SOUND, once the
	// recorder is released.
	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurAMVolume, AudioManager.FLAG_PLAY_SOUND);
        }

        int startThread() {

	    // recordLoop runs on this new thread, so the blocking reads and the sends stay off the
	    // caller's thread.
	    recordThread = new Thread(new Runnable() {
		@Override
		public void run() {
		    recordLoop();
		    }
	     });
	     recordThread.start();
	     return 0;
	   }

	   /**
	    * Goes through the outer m_recorder field rather than this instance, so it assumes both
	    * refer to the same Recorder.
	    */
	   int stopRecording() {
	     m_recorder.stopMe();
	     return 0;
        }

        public int getSessionId() {
                // Used to attach the echo canceler and noise suppressor to this recording, and
                // returned to the caller as the session handle.
                return audioRecord.getAudioSessionId();
        }
        public void stopMe() {
            stopMe = false;
        }

        /**
         * Splits each sample into two bytes, low byte first, so the stream is little-endian 16-bit
         * PCM.
         */
        public  byte[] toByteArray(short[] szSource) {
            int nLen = szSource.length;
            byte[] szTarget = new byte[nLen<<1];
            for (int i=0; i<nLen; i++) {
                int idx = i<<1;
                szTarget[idx] = (byte)(szSource[i]>>0);
                szTarget[idx+1] = (byte)(szSource[i]>>8);
            }
            return szTarget;
        }

        /**
         * Rebuilds samples with the first byte of each pair as the high byte; an odd trailing byte
         * is dropped by the halved length.
         */
        public  short[] toShortArray(byte[] szSource) {
            int nLen = szSource.length>>1;
            short[] szTarget = new short[nLen];
            for (int i=0; i<nLen; i++) {
                int idx = i<<1;
                szTarget[i] = (short)(szSource[idx]<<8|szSource[idx+1]&0xff);
            }
            return szTarget;
        }
    }

    class Player {
        private AudioTrack m_audioTrack;
        /**
         * Writes the first bufferSize samples to the track and reports 0 whatever write returns.
         */
        public int playAudio(short[] buffer, int bufferSize) {
            m_audioTrack.write(buffer,0,bufferSize);
            return 0;
        }

    }

    /**
     * Reads the device id and both music-stream volumes now, so the volume restored at the end of
     * recording is the one current at construction.
     */
    public AudioAec(Context context,Handler handler,CloudDeviceInfo deviceinfo, String playid, GLMediaPlayer glmp) {
        mContext = context;
        mHandler = handler;
        mDeviceInfo = deviceinfo;
        mDeviceID = mDeviceInfo.getDeviceid();
        mPlayID = playid;
        mGLMediaPlayer = glmp;
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        mMaxAMVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Log.d(TAG, "max stream volume:"+mMaxAMVolume);
	mCurAMVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

	// mDecibelLevel is set to 1 whether or not the device is panoramic.
	if(mDeviceInfo.isPano()) {
		mDecibelLevel = 1;
	} else {
		mDecibelLevel = 1;
	}
            	
    }        

    /**
     * True on API level 16 and later.
     */
    private boolean chkNewDev() {
	    if(Build.VERSION.SDK_INT >= 16) {
		return true;
	    } else {
		return false;
	    }
    }

    private boolean isDeviceSupport() {
        return AcousticEchoCanceler.isAvailable();
    }

    /**
     * Returns false when no Recorder exists yet; otherwise returns the new flag.
     */
    public boolean aecmOnOff() {
        if( m_recorder != null ) {
            return m_recorder.toggleAecEnabled();
        } else
            return false;
    }
    /**
     * Returns false without creating anything when the caller disabled AEC, when a canceler
     * already exists or when the platform cannot create one; the noise suppressor is only
     * attempted after the canceler succeeds.
     */
    public boolean initAEC(int session,boolean iAecEnabled) {
        if( !iAecEnabled)
            return false;
        if( m_canceler != null )
            return false;
        m_canceler = AcousticEchoCanceler.create(session);
        if( m_canceler == null )
            return false;
        m_canceler.setEnabled(iAecEnabled);
        NoiseSuppressor ns=null;
        if(NoiseSuppressor.isAvailable()) {
          ns = NoiseSuppressor.create(session);
          m_suppressor = ns;
           if(ns != null)
               ns.setEnabled(iAecEnabled);
        }
        Log.d("AudioAEC", "NoiseSuppressor is:" + m_canceler.getEnabled());
        return m_canceler.getEnabled();
    }

    /**
     * The suppressor is released even when no canceler exists; the return value only reports
     * whether a canceler was released.
     */
    public boolean release() {
        if(m_suppressor != null) {
            m_suppressor.release();
            m_suppressor = null;
        }
        if(m_canceler == null)
            return false;
        m_canceler.setEnabled(false);
        m_canceler.release();
        m_canceler = null;
        return true;
    }

    public boolean setAECEnabled(boolean iAecEnabled) {
        if(m_canceler == null)
            return false;
        m_canceler.setEnabled(iAecEnabled);
        Log.d(TAG, "AcousticEchoCanceler getEnabled:" + m_canceler.getEnabled());
        return m_canceler.getEnabled();
    }

    /**
     * Order matters: the recorder must initialise first so its session id exists, and release()
     * clears effects left from an earlier session, since initAEC refuses to run while a canceler
     * is still set. Effect failures do not stop recording; the session id is returned either way,
     * and -1 only when the AudioRecord could not be created.
     */
    public int startRecorderAndPlayer(boolean aecEnabled) {
        m_recorder = new Recorder();
        if(m_recorder.initRecorder() < 0) {
            return -1;
        }
        release();
        if(!isDeviceSupport()) {
            //just return audio session id
        }else if(!initAEC(m_recorder.getSessionId(), aecEnabled)) {
            //do nothing now
        } else {
            setAECEnabled(aecEnabled);
        }
        m_recorder.startThread();
        return m_recorder.getSessionId();
    }

    /**
     * Only signals the loop; stopping and releasing the AudioRecord happen on the recording thread
     * after its current read returns.
     */
    public int stopRecorderAndPlayer() {
        if( m_recorder != null) {
            m_recorder.stopRecording();
        }
        return 0;
    }
}
