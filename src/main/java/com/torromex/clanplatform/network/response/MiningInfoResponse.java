/*
 * Unwraps the MiningInfo under the JSON "mining_info" key; getMiningInfo returns null when that
 * key is absent.
 */
package com.torromex.clanplatform.network.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.clanplatform.model.MiningInfo;

public class MiningInfoResponse {

    @JsonProperty("mining_info")
    MiningInfo miningInfo;

    public MiningInfo getMiningInfo() {
        return miningInfo;
    }
}
