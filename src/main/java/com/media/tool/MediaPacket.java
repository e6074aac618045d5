/*
 * Holds one media sample with its PTS and type, and tests video data for an H.264 IDR frame by its
 * start code.
 */
package com.media.tool;

public final class MediaPacket {
	public byte[] mData;
	public int  mPTS; 
	/**
	 * Type 0 means audio and 1 means video; the boolean constructor leaves the type at 0.
	 */
	int mediaType = 0;
	boolean keyFrame = false;
	
	public MediaPacket(byte[] data, int pts){
		mData = data;
		mPTS = pts;
	}
	
	public MediaPacket(byte[] data, int pts, boolean keyframe){
		this(data, pts);
		keyFrame = keyframe;
	}
	
	public MediaPacket(byte[] data, int pts, int type){
		this(data,pts);
		mediaType = type;
	}
	
    /**
     * Any nonzero type is named Video, while isVideo is true only for 1.
     */
    String getTypeName() {
        return (mediaType == 0 ? "Audio" : "Video");
    }
    
    boolean isAudio() {return (mediaType == 0 ? true : false);}
    boolean isVideo() {return (mediaType == 1 ? true : false);}
    
    /**
     * The packet must hold at least four bytes, and five once the start code matches, or indexing
     * throws ArrayIndexOutOfBoundsException; the stored keyFrame flag is not consulted.
     */
    boolean isVideoKeyFrame() {
        if (!isVideo()) return false;
        // 4-byte start code followed by a NAL header of type 5 (IDR)
        if (mData[0] == 0 && mData[1] == 0 && mData[2] == 0 && mData[3] == 1)
            return ((mData[4]& 0x1f) == 0x05 ? true : false);
        else
            return false;
    }

    public int size() {return mData.length;}    
    
    @Override
	public String toString() {
    	return ("type: " + getTypeName() + " videoKey: " + isVideoKeyFrame()
                + " size: " + size() + " time: " + mPTS);
	}
}
