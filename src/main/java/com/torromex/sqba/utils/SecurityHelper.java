/*
 * Supplies an MD5 hex digest of a string and random alphanumeric strings, the latter through a
 * private generator that fills a character buffer from a symbol set.
 */
package com.torromex.sqba.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

public class SecurityHelper {

    /**
     * Hashes the string's bytes in the platform default charset, so non-ASCII input can hash
     * differently across platforms; the result is 32 lowercase hex digits.
     */
    public static String generateMD5(String s) throws NoSuchAlgorithmException {

        MessageDigest messageDigest = MessageDigest.getInstance("MD5");

        messageDigest.update(s.getBytes());

        byte[] messageDigestMD5 = messageDigest.digest();

        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < messageDigestMD5.length; i++) {

            // Masking with 0xff turns the signed byte into 0 to 255, and values below 16 get a
            // leading zero so every byte takes two digits, e.g. 10 becomes 0a rather than a.
            if ((messageDigestMD5[i] & 0xff) < 0x10) {
                stringBuilder.append("0").append(Integer.toHexString(0xFF & messageDigestMD5[i]));
            } else {
                stringBuilder.append(Integer.toHexString(0xFF & messageDigestMD5[i]));
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Each call builds a new generator backed by SecureRandom over the 62 letters and digits; a
     * size below 1 throws IllegalArgumentException.
     */
    public static String getRandomString(int size) {
        return new RandomString(size).nextString();
    }

    private static class RandomString {

        public static final String digits = "0123456789";
        public static final String upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        public static final String lower = upper.toLowerCase(Locale.ROOT);
        public static final String alphanum = upper + lower + digits;

        private final Random random;
        private final char[] symbols;
        private final char[] buf;

        /**
         * buf is reused across calls, but new String copies it, so later calls leave earlier
         * results unchanged.
         */
        public String nextString() {
            for (int idx = 0; idx < buf.length; ++idx)
                buf[idx] = symbols[random.nextInt(symbols.length)];
            return new String(buf);
        }

        public RandomString(int i, Random r, String s) {
            if (i < 1)
                throw new IllegalArgumentException("Out length should be more then one");

            if (s.length() < 2)
                throw new IllegalArgumentException("Symbols string is too short");

            if (r == null)
                throw new IllegalArgumentException("Random shouldn't be null");

            random = r;
            symbols = s.toCharArray();
            buf = new char[i];
        }

        public RandomString(int i, Random r) {
            this(i, r, alphanum);
        }

        public RandomString(int i) {
            this(i, new SecureRandom());
        }
    }
}
