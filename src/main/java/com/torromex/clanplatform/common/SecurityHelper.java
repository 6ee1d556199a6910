package com.torromex.clanplatform.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing for the request tokens that NetworkManager signs its calls with.
 */
public class SecurityHelper {

    /**
     * @return the MD5 of the string's bytes as 32 lowercase hex characters
     */
    public static String generateMD5(String s) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(s.getBytes());

        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : messageDigest.digest()) {
            stringBuilder.append(String.format("%02x", b & 0xff));
        }
        return stringBuilder.toString();
    }
}
