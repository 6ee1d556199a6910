/*
 * Daily bonus that gives a recipe. apply passes this object to the game manager. generateRecipe
 * picks a shop recipe that is neither crafted nor being crafted, preferring a part kind drawn at
 * random.
 */
package com.torromex.digga.model.shop.entities.dailyBonus;

import com.torromex.common.helpers.DiggerHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.game.entities.recipe.Recipe;
import com.torromex.digga.model.game.entities.recipe.RecipeData;
import com.torromex.digga.model.localization.LocalizationManager;

public class DailyBonusRecipe implements Content {

    public DailyBonusRecipe(int recipeLevel) {
    }

    @Override
    public String getIconPath() {
        return "daily_chest_recipe";
    }

    @Override
    public String getDescription() {
        return LocalizationManager.get("DAILY_BONUS_WITH_RECIPE");
    }

    @Override
    public void apply() {
        CoreManager.getInstance().getGameManager().applyDailyBonusRecipe(this);
    }

    public RecipeData generateRecipe() {
        // Draws a part kind weighted by the configured probability map.
        PartKind partKind = PartKind.byValue(DiggerHelper.getRandomKeyForProbabilityMap(
                GameConfiguration.getInstance().getChestCommonData().getRecipePartKindsPropabilities()));

        IGameState state = CoreManager.getInstance().getGameManager().getState();
        // First pass returns the first open recipe of the drawn kind.
        for (Recipe recipe : state.getAvailableRecipesInShop()) {
            if (recipe.getPart().getPartKind() == partKind && !recipe.isCrafted() && !recipe.isCrafting())
                return recipe.getRecipeData();
        }

        // Fallback tries the other kinds in PartKind declaration order and skips the kind already
        // searched.
        for (PartKind part: PartKind.values()) {
            if (part == partKind) continue;
            for (Recipe recipe : state.getAvailableRecipesInShop()) {
                if (recipe.getPart().getPartKind() == part && !recipe.isCrafted() && !recipe.isCrafting())
                    return recipe.getRecipeData();
            }
        }

        // Only reached when every shop recipe is crafted or crafting, or the shop list is empty.
        return null;
    }
}
