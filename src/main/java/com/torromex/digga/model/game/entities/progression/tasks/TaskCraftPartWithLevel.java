/*
 * Achievement reached by crafting a recipe whose part is of one kind, at or above one level. Both
 * the kind and the level come from the task caption in postInitialize. Activate then listens to
 * the game manager's recipe-crafted event. The first matching craft sets the level, notifies the
 * listener and drops the subscription, so the task completes only once.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.parts.EnginePart;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.game.entities.recipe.Recipe;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

import rx.Subscription;

// level of kind part need to be reached
final class TaskCraftPartWithLevel extends GameTask {
    private PartKind partKind;
    private int partLevel;
    private Subscription subscription;

    private TaskCraftPartWithLevel() {
        super();
    }

    TaskCraftPartWithLevel(TaskData data) {
        super(data);
    }

    TaskCraftPartWithLevel(TaskCraftPartWithLevel achievement) {
        super(achievement);
    }

    TaskCraftPartWithLevel(TaskCraftPartWithLevel achievement, TaskData data) {
        super(achievement, data);
    }

    @Override
    protected void postInitialize() {
        super.postInitialize();

        // The caption has the form ACHIEVEMENT_PART_BY_LEVEL_<kind>_<level>, so
        // ACHIEVEMENT_PART_BY_LEVEL_2_15 gives kind 2 (Drill) and level 15. A kind id with no
        // PartKind becomes None, and a piece that is not a number makes parseInt throw.
        String captionWithoutPrefix = getData().getCaption().replace("ACHIEVEMENT_PART_BY_LEVEL_", "");
        String[] captionParts = captionWithoutPrefix.split("_");
        partKind = PartKind.fromValue(Integer.parseInt(captionParts[0]));
        partLevel = Integer.parseInt(captionParts[1]);

        // The needed count shown to the player is the required part level itself.
        neededCount = partLevel;
    }

    @Override
    public void activate() {
        subscription = CoreManager
                .getInstance()
                .getGameManager()
                .getRecipeCraftedEvent()
                .subscribe(this::onRecipeCrafted);
    }

    @Override
    protected void deactivate() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // The field is nulled even when the subscription was already unsubscribed, so the next
        // activate starts fresh.
        subscription = null;
    }

    private void onRecipeCrafted(Recipe recipe) {
        // For an engine part, the level compared is the digger's permitted part level, not the
        // crafted part's own level.
        int currentPartLevel = (
                (recipe.getPart() instanceof EnginePart)
                ? CoreManager.getInstance().getGameManager().getState().getDigger().getPermittedPartLevel()
                : recipe.getPart().getPartData().getLevel()
        );
        if (recipe.getPartKind() == partKind && currentPartLevel >= partLevel) {
            // The task's level jumps straight to the required part level on the first matching
            // craft.
            level = partLevel;
            listener.onTaskComplete();
            // Unsubscribing after the first match keeps later crafts from completing the task
            // again.
            deactivate();
        }
    }

    @Override
    public TextureRegion getIconTextureRegion(TextureAtlas atlas) {
        // The icon region index is the part kind id, so each kind has its own icon.
        return atlas.findRegion("achievement_part_by_level", partKind.getValue());
    }

    @Override
    public String getDetails(boolean preLevel) {
        double progress = preLevel ? getNeededCountForPreLevel() : getNeededCount();

        CurrencyHelper.MultiplierFormattedCurrency formattedProgress = CurrencyHelper.getMultiplierFormattedCurrency(progress, true);
        String formattedAmount = CurrencyHelper.getSpaceSeparatedAmount(formattedProgress.value);

        // When the formatter reports a multiplier, the count is written as "[multiplier] amount";
        // otherwise it is just the space-separated amount.
        String counterValue = (formattedProgress.multiplier != 0)
                ? String.format(Locale.ENGLISH, "[%d] %s", formattedProgress.multiplier, formattedAmount)
                : formattedAmount;

        // The part name comes from the PART_<kind id> key, for example PART_2 for a drill.
        String part = LocalizationManager.get(String.format("PART_%s", partKind.getValue()));

        return LocalizationManager.format("ACHIEVEMENT_PART_BY_LEVEL_DESC", counterValue, part);
    }

    @Override
    public String getCaption() {
        return super.getCaption();
    }

    @Override
    public GameTask clone() {
        return new TaskCraftPartWithLevel(this);
    }

    @Override
    public double getNeededCountForPreLevel() {
        // The pre-level description shows the same part level as the current one.
        return getNeededCount();
    }
}
