/*
 * Builds the list of UDP packet lengths that carry a WiFi SSID and password. All the work happens
 * in the constructor, which fills encoded field by field in a fixed order. getEncodedData copies
 * that list out, and getRandomChar returns the random byte placed between the password and the
 * SSID.
 */
package com.ed.happlyhome.utils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Random;

/**
 * @Detail：AirKiss 配网编码. 把 SSID 和密码编成一串 UDP 广播包长度 (包内容无意义):
 * 引导域 1,2,3,4; 魔术码域 (数据总长与 SSID 的 CRC8); 前导域 (密码长度与其 CRC8);
 * 数据域 (密码 + 随机字符 + SSID, 每 4 字节一组, 组头为 CRC8 与组序号).
 * 设备配上网后向 UDP 10000 端口连续回发这个随机字符.
 */
public class AirKissEncoder {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final ArrayList<Integer> encoded = new ArrayList<>();
    private final char randomChar;

    public AirKissEncoder(String ssid, String password) {
        byte[] ssidBytes = ssid == null ? new byte[0] : ssid.getBytes(UTF8);
        byte[] pwdBytes = password == null ? new byte[0] : password.getBytes(UTF8);
        // nextInt(0x7F) yields 0 to 126, so the byte always fits in seven bits.
        randomChar = (char) new Random().nextInt(0x7F);

        // 引导域
        for (int i = 0; i < 50; i++) {
            // The guide field is 50 repeats of 1, 2, 3, 4, which makes 200 values.
            for (int j = 1; j <= 4; j++) {
                encoded.add(j);
            }
        }

        // 数据: 密码 + 随机字符 + SSID
        byte[] data = new byte[pwdBytes.length + 1 + ssidBytes.length];
        System.arraycopy(pwdBytes, 0, data, 0, pwdBytes.length);
        data[pwdBytes.length] = (byte) randomChar;
        System.arraycopy(ssidBytes, 0, data, pwdBytes.length + 1, ssidBytes.length);

        // 魔术码域
        int ssidCrc = crc8(ssidBytes, 0, ssidBytes.length);
        for (int i = 0; i < 20; i++) {
            // Each value is split into two tagged nibbles, so a data length of 0x1A becomes 0x01
            // followed by 0x1A. Only the low eight bits of a value survive.
            addNibbles(0x00, 0x10, data.length);
            addNibbles(0x20, 0x30, ssidCrc);
        }

        // 前导域
        int pwdLenCrc = crc8(new byte[]{(byte) pwdBytes.length}, 0, 1);
        for (int i = 0; i < 20; i++) {
            addNibbles(0x40, 0x50, pwdBytes.length);
            addNibbles(0x60, 0x70, pwdLenCrc);
        }

        // 数据域
        int groups = (data.length + 3) / 4;
        for (int round = 0; round < 15; round++) {
            for (int index = 0; index < groups; index++) {
                int start = index * 4;
                int len = Math.min(4, data.length - start);
                byte[] crcInput = new byte[len + 1];
                crcInput[0] = (byte) index;
                System.arraycopy(data, start, crcInput, 1, len);
                // The group header is the CRC8 of the index byte followed by the group's bytes,
                // cut to seven bits and tagged 0x80, then the index tagged 0x80. Data bytes are
                // tagged 0x100, so they fall in 256 to 511 and never clash with headers.
                encoded.add(0x80 | (crc8(crcInput, 0, crcInput.length) & 0x7F));
                encoded.add(0x80 | index);
                for (int k = 0; k < len; k++) {
                    encoded.add(0x100 | (data[start + k] & 0xFF));
                }
            }
        }
    }

    private void addNibbles(int highTag, int lowTag, int value) {
        encoded.add(highTag | ((value >> 4) & 0x0F));
        encoded.add(lowTag | (value & 0x0F));
    }

    /**
     * CRC-8 (多项式 x^8+x^5+x^4+1, 反射形式 0x8C, 初值 0)
     */
    private static int crc8(byte[] bytes, int off, int len) {
        int crc = 0;
        // Works least significant bit first: each byte is XORed in, then shifted right eight
        // times, XORing 0x8C whenever the bit shifted out is 1.
        for (int i = off; i < off + len; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        return crc & 0xFF;
    }

    /**
     * 依次要发送的 UDP 包长度
     */
    public int[] getEncodedData() {
        // Returns a new array, so callers cannot change encoded.
        int[] out = new int[encoded.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = encoded.get(i);
        }
        return out;
    }

    public char getRandomChar() {
        return randomChar;
    }
}
