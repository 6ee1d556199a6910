/*
 * Holds one achievement definition that Jackson fills from JSON keys such as id, name, base_count
 * and reward, and exposes it through read-only getters. AchievementFactory indexes these objects
 * by identifier to build Achievement instances.
 */
package com.torromex.digga.model.game.entities.achievements;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.torromex.digga.model.game.entities.Gift;

public class AchievementData {
    // unique identifier
    @JsonProperty("id") private int identifier;
    // text caption
    @JsonProperty("name") private String caption;
    // base count of steps for first level
    @JsonProperty("base_count") private double baseEventCount;
    // increasing of count of steps to next levels
    @JsonProperty("multiplier") private double eventCountMultiplier;
    // can't be on panel and notify about completing
    @JsonProperty("hidden") private boolean hidden;
    @JsonProperty("quest") private boolean quest;
    @JsonProperty("max_level") private int maxLevel;
    @JsonProperty("reward") private Gift gift;
    /**
     * Kept as an unparsed JSON tree; this class does not interpret it.
     */
    @JsonProperty("specified") private JsonNode specified;

    public int getIdentifier() {
        return identifier;
    }

    public String getCaption() {
        return caption;
    }

    public double getBaseEventCount() {
        return baseEventCount;
    }

    public double getEventCountMultiplier() {
        return eventCountMultiplier;
    }

    /**
     * Quests count as hidden too: the result is true when either the hidden flag or the quest flag
     * is set.
     */
    public boolean isHidden() {
        return hidden || quest;
    }

    public boolean isQuest() {
        return quest;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public Gift getReward() {
        return gift;
    }

    public JsonNode getSpecified() {
        return specified;
    }
}
