/*
 * Jackson-filled record that ties an id to a level number and an artifact id, read from the keys
 * id, lvl and artifact_id. It has only getters.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LuckyBonusLevelData {

    @JsonProperty("id")
    private int identifier;

    @JsonProperty("lvl")
    private int level;

    @JsonProperty("artifact_id")
    private int artifactId;

    public int getIdentifier() {
        return this.identifier;
    }

    public int getLevel() {
        return this.level;
    }

    public int getArtifactId() {
        return this.artifactId;
    }
}
