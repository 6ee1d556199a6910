/*
 * Grants an achievement for owning a number of recipes. isAvailable counts the recipes in game
 * state, and enable subscribes to recipe purchases, rechecking that count after each one.
 */
package com.torromex.digga.model.gameservices.achieves;

import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.recipe.Recipe;

import rx.Subscription;

public class RecipesAchievement extends GameServiceAchievement {

    private Subscription recipePurchaseSubscribtion;

    private int needed;

    public RecipesAchievement(final String serviceId, final int needed) {
        super(serviceId);
        this.needed = needed;
    }

    public RecipesAchievement(final GameServicesAchievementData data) {
        // The count is cast to int, dropping any fraction: 5.0 gives 5.
        this(data.getServiceId(), (int) data.getCount().toDouble());
    }

    @Override
    public boolean isAvailable() {
        return CoreManager.getInstance().getGameManager().getState().getRecipes().size() >= needed;
    }

    @Override
    public void enable() {
        recipePurchaseSubscribtion = CoreManager.getInstance().getGameManager().getRecipePurchasedEvent()
                .subscribe(this::onRecipePurchased);
    }

    private void onRecipePurchased(final Recipe purchasedRecipe) {
        // The purchased recipe itself is ignored and only the collection size matters, so with
        // needed set to 5 the fifth recipe activates.
        if (CoreManager.getInstance().getGameManager().getState().getRecipes().size() >= needed) {
            activate();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (recipePurchaseSubscribtion != null) {
            recipePurchaseSubscribtion.unsubscribe();
        }
    }
}
