/*
 * Turns text into the lower-case hex of its DES encryption and back, using one key built once in a
 * lazily created singleton. encrypt() encodes the text as UTF-8, encrypts it and hex-encodes the
 * result; decrypt() undoes each step in reverse order. A new Cipher is made for each call, so the
 * shared instance holds only the key.
 */
package com.velnomex.wipico.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the key phone and box share. The same text always gives the same
 * lower-case hex, so stored values can be looked up by encrypting the key again.
 */
public class DesUtils {
    private static final String KEY = "wipico01";
    private static DesUtils instance;

    private final javax.crypto.SecretKey secretKey;

    private DesUtils() throws Exception {
        secretKey = SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8)));
    }

    public static synchronized DesUtils getInstance() throws Exception {
        if (instance == null) {
            instance = new DesUtils();
        }
        return instance;
    }

    public String encrypt(String text) throws Exception {
        // PKCS5 padding rounds up to the next 8-byte block: 5 bytes of text give 8 bytes, and 8
        // bytes give 16, so the hex is 16 or 32 characters long.
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff prints a negative byte as two hex digits, so -1 becomes ff rather
            // than a sign-extended value.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public String decrypt(String hex) throws Exception {
        // Each pair of hex characters becomes one byte, and an odd trailing character is dropped.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes), StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        // A Cipher keeps state between calls, so making a new one each time keeps concurrent calls
        // on the singleton apart.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, secretKey);
        return cipher;
    }
}
