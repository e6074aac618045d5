package com.ed.happlyhome.security;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @Detail：AES 加解密 (AES/CBC/PKCS5Padding, 128 位密钥), 密文为 Base64 文本.
 * The app (HTTP bodies, replies, MQTT payloads) and the stand-in server share this class.
 */
public class AESOperator {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "hApPlYh0mE-k3y16".getBytes(Charset.forName("UTF-8"));
    private static final byte[] IV = "hApPlYh0mE-iv-16".getBytes(Charset.forName("UTF-8"));
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final AESOperator instance = new AESOperator();

    private AESOperator() {
    }

    public static AESOperator getInstance() {
        return instance;
    }

    /**
     * 加密: 明文(UTF-8) → AES → Base64; 失败返回 null
     */
    public String encrypt(String src) {
        if (src == null) {
            return null;
        }
        try {
            return Base64Utils.encode(cipher(Cipher.ENCRYPT_MODE).doFinal(src.getBytes(UTF8)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解密: Base64 → AES → 明文(UTF-8); 不是本类生成的密文时返回 null
     */
    public String decrypt(String src) {
        if (src == null) {
            return null;
        }
        try {
            byte[] data = Base64Utils.decode(src);
            if (data.length == 0 || data.length % 16 != 0) {
                return null;
            }
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
