/*
 * Holds the single free_recipes_count value parsed by Jackson; it stays 0 when the key is absent.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GoldenEraData {

    @JsonProperty("free_recipes_count")
    private int freeRecipesCount;

    public int getFreeRecipesCount() {
        return freeRecipesCount;
    }
}
