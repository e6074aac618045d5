/*
 * Encodes bytes as standard Base64 text with '=' padding and no line breaks, and decodes such text
 * back to bytes. getBase64 turns a string into UTF-8 bytes and passes them to encode. Both methods
 * keep no state and share only the constant alphabet.
 */
package com.ed.happlyhome.security;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * @Detail：Base64 编解码 (标准字母表, 带 '=' 补齐, 不换行). Pure Java, so it runs on every API level
 * and on a plain JVM.
 */
public class Base64Utils {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * 字符串(UTF-8)转 Base64
     */
    public static String getBase64(String str) {
        if (str == null) {
            return null;
        }
        return encode(str.getBytes(UTF8));
    }

    public static String encode(byte[] data) {
        // Every group of up to three input bytes gives four characters, so four bytes need
        // (4+2)/3*4 = 8 characters.
        StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xff;
            int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
            // Packs up to three bytes into a 24-bit number. A missing byte counts as zero, and the
            // character it would produce becomes '='. For example, the single byte 0x4D gives
            // "TQ==".
            int n = (b0 << 16) | (b1 << 8) | b2;
            sb.append(ALPHABET[(n >> 18) & 63]).append(ALPHABET[(n >> 12) & 63]);
            sb.append(i + 1 < data.length ? ALPHABET[(n >> 6) & 63] : '=');
            sb.append(i + 2 < data.length ? ALPHABET[n & 63] : '=');
        }
        return sb.toString();
    }

    /**
     * Base64 转字节; 忽略空白, 遇到非法字符抛 IllegalArgumentException
     */
    public static byte[] decode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(text.length() * 3 / 4);
        int n = 0, bits = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int v;
            // Also accepts the URL-safe '-' and '_' as 62 and 63. The first '=' ends decoding, and
            // whitespace is skipped.
            if (c >= 'A' && c <= 'Z') v = c - 'A';
            else if (c >= 'a' && c <= 'z') v = c - 'a' + 26;
            else if (c >= '0' && c <= '9') v = c - '0' + 52;
            else if (c == '+' || c == '-') v = 62;
            else if (c == '/' || c == '_') v = 63;
            else if (c == '=') break;
            else if (Character.isWhitespace(c)) continue;
            else throw new IllegalArgumentException("bad base64 char: " + c);
            // Takes in six bits per character and writes a byte once eight or more are buffered.
            // For example, "TQ" gives 12 bits, writes 0x4D and leaves four bits unused. n
            // overflows on long input, but only its low bits are ever read.
            n = (n << 6) | v;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out.write((n >> bits) & 0xff);
            }
        }
        return out.toByteArray();
    }
}
