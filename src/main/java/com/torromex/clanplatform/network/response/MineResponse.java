/*
 * Holds the "mining_success" flag, which stays false when that key is missing.
 */
package com.torromex.clanplatform.network.response;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MineResponse {

    @JsonProperty("mining_success")
    private boolean successful = false;

    public boolean isSuccessful() {
        return successful;
    }
}
