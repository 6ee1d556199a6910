/*
 * Achievement that completes once the number of recipes in the game state reaches the needed
 * count. It listens to the recipe purchased event from activate() until deactivate(). The count is
 * only compared when a purchase arrives, so recipes owned before activation count, but only once
 * the next purchase happens.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.recipe.Recipe;

import rx.Subscription;

final class TaskRecipesCount extends GameTask
{
    private Subscription subscription;

    private TaskRecipesCount()
    {
    }

    TaskRecipesCount(TaskData data)
    {
        super(data);
    }

    TaskRecipesCount(TaskRecipesCount task)
    {
        super(task);
    }

    TaskRecipesCount(TaskRecipesCount task, TaskData data)
    {
        super(task, data);
    }

    private void onRecipePurchased(Recipe recipe)
    {
        // Uses the total number of owned recipes, not the purchases made since activation.
        if ((float) CoreManager.getInstance().getGameManager().getState().getRecipes().size() < getNeededCount()) {
            return;
        }

        taskCompleted();
    }

    @Override
    public void activate()
    {
        subscription = CoreManager.getInstance().getGameManager()
                .getRecipePurchasedEvent().subscribe(this::onRecipePurchased);
    }

    @Override
    protected void deactivate()
    {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // Cleared unconditionally so a subscription that has already ended is not kept.
        subscription = null;
    }

    @Override
    public TextureRegion getIconTextureRegion(TextureAtlas atlas)
    {
        return atlas.findRegion("achievement_recipes_count");
    }

    @Override
    public GameTask clone()
    {
        return new TaskRecipesCount(this);
    }
}
