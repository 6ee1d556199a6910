/*
 * Jackson-bound record of one achievement an artifact requires, read from the JSON keys "id" and
 * "lvl" and exposed read-only.
 */
package com.torromex.digga.model.game.entities.artifacts;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Class contains data for artifact{@link ArtifactData} achievement requirement
 */
public class AchievementForArtifactRequirement {

    @JsonProperty("id")
    private int identifier;

    @JsonProperty("lvl")
    private int level;

    /**
     * No-argument constructor left for Jackson, which fills both fields from JSON; other code
     * cannot create instances.
     */
    private AchievementForArtifactRequirement() {

    }

    public int getIdentifier() {
        return identifier;
    }

    public int getLevel() {
        return level;
    }
}
