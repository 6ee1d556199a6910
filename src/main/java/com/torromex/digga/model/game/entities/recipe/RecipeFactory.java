package com.torromex.digga.model.game.entities.recipe;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.Map;

/**
 * Builds recipes from the configuration's recipe data by identifier.
 */
public class RecipeFactory {
    private static RecipeFactory INSTANCE;

    private Map<Integer, RecipeData> identifierToRecipeData;

    /**
     * Returns null until init has been called.
     */
    public static RecipeFactory getInstance() {
        return INSTANCE;
    }

    public static void init(Iterable<RecipeData> recipeDataList) {
        INSTANCE = new RecipeFactory(recipeDataList);
    }

    private RecipeFactory(Iterable<RecipeData> recipeDataList) {
        identifierToRecipeData = Stream.of(recipeDataList)
                .collect(Collectors.toMap(RecipeData::getIdentifier, recipeData -> recipeData));
    }

    public RecipeData getDataById(int identifier) {
        return identifierToRecipeData.get(identifier);
    }

    /**
     * Each call builds a new, not yet crafted recipe; unknown ids and recipes whose part is
     * unknown give null.
     */
    public Recipe generateById(int identifier) {
        RecipeData data = getDataById(identifier);
        if (data == null) return null;

        Recipe recipe = new Recipe(data);
        return recipe.getPart() == null ? null : recipe;
    }
}
