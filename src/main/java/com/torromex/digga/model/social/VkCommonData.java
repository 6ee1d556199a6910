/*
 * Holds fixed social group IDs. getOtherGroupIds returns a fresh copy on each call, so callers
 * cannot alter the shared array.
 */
package com.torromex.digga.model.social;

import java.util.Arrays;

public final class VkCommonData {

    public static final long MAIN_GROUP_ID = 88730439L;

    private static final long[] OTHER_GROUP_IDS = new long[] {
            78616012L
    };

    private VkCommonData() {}

    public static long[] getOtherGroupIds() {
        return Arrays.copyOf(VkCommonData.OTHER_GROUP_IDS, VkCommonData.OTHER_GROUP_IDS.length);
    }

}
