/*
 * Jackson-loaded settings shared by all chests: appear timing, the level needed for recipes, and
 * part-kind probabilities for recipe rolls. The probability map is handed out as a lazily cached
 * read-only view.
 */
package com.torromex.digga.model.game.entities.chests;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Map;

/**
 * Unknown JSON keys are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChestCommonData {
    @JsonProperty("appear_time") private float appearTime;
    @JsonProperty("appear_time_delta") private float appearTimeDelta;
    /**
     * Chest compares this with the current level's identifier; recipes roll only at or above it.
     */
    @JsonProperty("level_to_recipes") private int levelToRecipes;
    @JsonProperty("recipe_part_kinds") private Map<Integer, Float> recipePartKinds;

    private Map<Integer, Float> unmodifiablePartProbabilities;

    /**
     * Wraps the map once. While it is null, each call returns null and nothing is cached.
     */
    public Map<Integer, Float> getRecipePartKindsPropabilities() {
        if (unmodifiablePartProbabilities == null) {
            if (recipePartKinds == null)
                return null;

            unmodifiablePartProbabilities = Collections.unmodifiableMap(recipePartKinds);
        }

        return unmodifiablePartProbabilities;
    }

    public int getLevelToRecipes() {
        return levelToRecipes;
    }

    public float getAppearTime() {
        return appearTime;
    }

    public float getAppearTimeDelta() {
        return appearTimeDelta;
    }
}
