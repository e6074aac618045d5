package com.privaria.utils;

/**
 * Base64 decoding of the encoded P2P addresses of the cloud messages.
 */
public class Base64 {
    public static byte[] decode(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
