/*
 * These are static helpers with no state of their own; each method works on its arguments alone,
 * except the key generator, which draws from one shared SecureRandom.
 */
package com.torromex.common.helpers;

import com.badlogic.gdx.utils.Base64Coder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Hashing, Base64 and random keys for signing saves and server requests.
 */
public final class SecureHelper {
    private static final String KEY_SYMBOLS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final int SIMPLE_KEY_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private SecureHelper() {
    }

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String generateMD5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking gives a value from 0 to 255, and %02x pads it to two digits, so byte 10
            // becomes "0a" and each byte adds exactly two hex digits.
            builder.append(String.format("%02x", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * A fresh random key of 16 letters and digits.
     */
    public static String generateRandomSimpleKey() {
        StringBuilder builder = new StringBuilder(SIMPLE_KEY_LENGTH);
        for (int i = 0; i < SIMPLE_KEY_LENGTH; i++) {
            // Each of the 16 characters is drawn independently and evenly from the 62 symbols.
            builder.append(KEY_SYMBOLS.charAt(RANDOM.nextInt(KEY_SYMBOLS.length())));
        }
        return builder.toString();
    }

    public static String convertToBase64(String text) {
        // Both conversions use UTF-8, so decoding what convertToBase64 produced gives back the
        // original text, including non-ASCII characters.
        return new String(Base64Coder.encode(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String convertFromBase64(String base64) {
        return new String(Base64Coder.decode(base64), StandardCharsets.UTF_8);
    }
}
