package com.media.tool;

import java.nio.ByteBuffer;

/**
 * Codec-specific data for MediaMuxer: the SPS and PPS NAL units (with their start codes) out of an
 * H.264 Annex B config, and the AudioSpecificConfig out of an AAC packet's ADTS header.
 */
public class utils {
    private static final int NAL_SPS = 7;
    private static final int NAL_PPS = 8;

    public static ByteBuffer findSPSSize(byte[] config) {
        return findNal(config, NAL_SPS);
    }

    public static ByteBuffer findPPSSize(byte[] config) {
        return findNal(config, NAL_PPS);
    }

    /**
     * Reads profile, sampling-frequency index and channel configuration from the 7-byte ADTS
     * header and packs them into the 2-byte AudioSpecificConfig.
     */
    public static ByteBuffer retriveCSDfromAACPacket(byte[] packet) {
        if (packet == null || packet.length < 7 || (packet[0] & 0xff) != 0xff || (packet[1] & 0xf0) != 0xf0) {
            return null;
        }
        int objectType = ((packet[2] >> 6) & 0x03) + 1;
        int freqIndex = (packet[2] >> 2) & 0x0f;
        int channels = ((packet[2] & 0x01) << 2) | ((packet[3] >> 6) & 0x03);
        if (freqIndex > 12) { // 13..15 are reserved / explicit rates
            return null;
        }
        byte[] csd = new byte[2];
        csd[0] = (byte) ((objectType << 3) | (freqIndex >> 1));
        csd[1] = (byte) (((freqIndex & 0x01) << 7) | (channels << 3));
        return ByteBuffer.wrap(csd);
    }

    /** The NAL unit of the given type, from its start code up to the next start code. */
    private static ByteBuffer findNal(byte[] data, int type) {
        if (data == null) {
            return null;
        }
        int start = -1;
        int i = 0;
        while (i + 3 <= data.length) {
            int codeLen = startCodeAt(data, i);
            if (codeLen == 0) {
                i++;
                continue;
            }
            if (start >= 0) {
                return ByteBuffer.wrap(data, start, i - start).slice();
            }
            int header = i + codeLen;
            if (header < data.length && (data[header] & 0x1f) == type) {
                start = i;
            }
            i = header;
        }
        return start >= 0 ? ByteBuffer.wrap(data, start, data.length - start).slice() : null;
    }

    private static int startCodeAt(byte[] data, int i) {
        if (data[i] != 0 || data[i + 1] != 0) {
            return 0;
        }
        if (data[i + 2] == 1) {
            return 3;
        }
        if (i + 4 <= data.length && data[i + 2] == 0 && data[i + 3] == 1) {
            return 4;
        }
        return 0;
    }
}
