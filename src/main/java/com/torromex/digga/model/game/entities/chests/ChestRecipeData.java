/*
 * Jackson-mapped pair of a recipe id and a level, read through getters.
 */
package com.torromex.digga.model.game.entities.chests;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ChestRecipeData {
    @JsonProperty("id") private int recipeIdentifier;
    @JsonProperty("lvl") private int level;

    public int getRecipeIdentifier() {
        return recipeIdentifier;
    }
    public int getLevel() {
        return level;
    }
}
