/*
 * Verifies a store purchase: the base64 public key is decoded into an RSA key, the signed data's
 * bytes are run through a SHA1withRSA verifier, and the base64 signature is checked against them.
 * Every failure, from missing input to a malformed key or signature, yields false and a log line
 * rather than an exception.
 */
package com.torromex.digga.purchase.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's data against its signature with the app's public key (RSA, SHA1withRSA),
 * so that only purchases signed by the store are granted.
 */
public class Security {
    private static final String LOG_TAG = "IABUtil/Security";

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // An empty or null key, data or signature is refused up front, so no decoding is
        // attempted.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.e(LOG_TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            // A well-formed signature that does not match the data gives false here without
            // throwing.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | InvalidKeyException | SignatureException
                | IllegalArgumentException e) {
            // IllegalArgumentException comes from Base64.decode when the key or signature text is
            // not valid base64.
            Log.e(LOG_TAG, "Purchase verification failed.", e);
            return false;
        }
    }
}
