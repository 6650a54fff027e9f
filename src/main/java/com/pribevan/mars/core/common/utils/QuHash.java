package com.pribevan.mars.core.common.utils;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * Keyed reversible encoding: UTF-8 bytes XORed with the key's UTF-8 bytes (cycled), then Base64.
 */
public class QuHash {
    public static String Encrypt(String text, String key) {
        if (text == null)
            return "";
        // getBytes returns a new array, so Xor may change it in place.
        byte[] data = Xor(text.getBytes(StandardCharsets.UTF_8), key);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * "" for text that is not this encoding (not strict Base64, or not UTF-8 after the key).
     */
    public static String Decrypt(String text, String key) {
        // Checked before decoding: the length must be a multiple of 4, with padding only at the
        // end. "abc" and "ab=c" give "".
        if (text == null || text.length() % 4 != 0 || !text.matches("[A-Za-z0-9+/]*={0,2}"))
            return "";
        try {
            byte[] data = Xor(Base64.decode(text, Base64.NO_WRAP), key);
            // The strict decoder throws on malformed bytes instead of replacing them, so most
            // wrong keys give "".
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(data)).toString();
        } catch (IllegalArgumentException | CharacterCodingException e) {
            return "";
        }
    }

    private static byte[] Xor(byte[] data, String key) {
        // A null or empty key leaves the data unchanged, so the result is plain Base64.
        byte[] keyBytes = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
        if (keyBytes.length == 0)
            return data;
        for (int i = 0; i < data.length; i++)
            data[i] ^= keyBytes[i % keyBytes.length];
        return data;
    }
}
