package com.torromex.common.helpers;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class SecureHelperTest {

    /**
     * SaveManager stores the state JSON as Base64 and signs it with MD5; both must survive
     * non-ASCII text such as a Cyrillic nickname.
     */
    @Test
    public void saveEncodingRoundTripsAndSignsStably() throws Exception {
        String state = "{\"nick\":\"Копатель №1\"}";
        String stored = SecureHelper.convertToBase64(state);
        assertEquals(state, SecureHelper.convertFromBase64(stored));
        assertEquals("5d41402abc4b2a76b9719d911017c592", SecureHelper.generateMD5("hello"));
        assertEquals(32, SecureHelper.generateMD5(stored).length());
    }

    @Test
    public void randomKeysDiffer() {
        String key = SecureHelper.generateRandomSimpleKey();
        assertEquals(16, key.length());
        assertNotEquals(key, SecureHelper.generateRandomSimpleKey());
    }
}
