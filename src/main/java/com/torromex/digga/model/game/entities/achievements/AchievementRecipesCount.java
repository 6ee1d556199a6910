/*
 * Implements a permanent achievement for owning a number of recipes. activate() subscribes to the
 * recipe-purchased event, and each purchase compares the size of the owned recipe collection with
 * the needed count. A collection already large enough at activation is only recognized on the next
 * purchase.
 */
package com.torromex.digga.model.game.entities.achievements;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.recipe.Recipe;

import rx.Subscription;

final class AchievementRecipesCount extends Achievement {
    private Subscription subscription;

    private AchievementRecipesCount() {}
    AchievementRecipesCount(AchievementData data) {
        super(data);
    }
    AchievementRecipesCount(AchievementRecipesCount model) {
        super(model);
    }
    AchievementRecipesCount(AchievementRecipesCount model, AchievementData data) {
        super(model, data);
    }

    private void onRecipePurchased(Recipe recipe) {
        // The purchased recipe is ignored; the total owned count is compared. Example: 5 owned
        // with a needed count of 5 completes.
        if((float) CoreManager.getInstance().getGameManager().getState().getRecipes().size() < getNeededCount())
            return;

        gotAchievement();
    }

    @Override
    public void activate() {
        subscription = CoreManager.getInstance().getGameManager().getRecipePurchasedEvent().subscribe(this::onRecipePurchased);
    }

    @Override
    protected void deactivate() {
        // Unlike the quest classes, the reference is cleared even when the subscription has
        // already ended.
        if(subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();

        subscription = null;
    }

    @Override
    public TextureRegion getIconTextureRegion(TextureAtlas atlas) {
        return atlas.findRegion("achievement_recipes_count");
    }

    @Override
    public Achievement clone() {
        return new AchievementRecipesCount(this);
    }
}
