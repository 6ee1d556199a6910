package com.torromex.digga.model.game.entities.progression.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.torromex.digga.model.game.entities.Gift;

/**
 * Preset of one achievement or quest, read from the "achievements" collection of the game
 * configuration.
 */
public class TaskData {
    // unique identifier
    @JsonProperty("id") private int identifier;
    // text caption; its prefix chooses the task kind
    @JsonProperty("name") private String caption;
    // base count of steps for first level
    @JsonProperty("base_count") private double baseEventCount;
    // increasing of count of steps to next levels
    @JsonProperty("multiplier") private double eventCountMultiplier;
    // not shown in lists and played without sound
    @JsonProperty("hidden") private boolean hidden;
    @JsonProperty("quest") private boolean quest;
    @JsonProperty("max_level") private int maxLevel;
    @JsonProperty("reward") private Gift reward;
    /**
     * Kind-specific settings as raw JSON; each task reads its own keys, e.g. "required_id".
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

    public boolean isHidden() {
        return hidden;
    }

    public boolean isQuest() {
        return quest;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public Gift getReward() {
        return reward;
    }

    public JsonNode getSpecified() {
        return specified;
    }
}
