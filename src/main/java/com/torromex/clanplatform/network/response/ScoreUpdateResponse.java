/*
 * Result of a score update: a flag for whether it was applied, plus the clan score, tower score
 * and tower level.
 */
package com.torromex.clanplatform.network.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

public class ScoreUpdateResponse {

    @JsonProperty("score_updated")
    private boolean scoreUpdated = false;
    /**
     * Scores use BigDecimal and start at zero, so a missing key reads as 0 rather than null. A
     * missing flag reads as false and a missing level as 0.
     */
    @JsonProperty("clan_score")
    private BigDecimal clanScore = BigDecimal.ZERO;
    @JsonProperty("clan_tower_score")
    private BigDecimal clanTowerScore = BigDecimal.ZERO;
    @JsonProperty("clan_tower_level")
    private int clanTowerLevel;

    public boolean isScoreUpdated() {
        return scoreUpdated;
    }

    public BigDecimal getClanScore() {
        return clanScore;
    }

    public BigDecimal getClanTowerScore() {
        return clanTowerScore;
    }

    public int getClanTowerLevel() {
        return clanTowerLevel;
    }
}
