/*
 * Quest that completes once the mine's current level identifier passes the required_id from the
 * task's specified data. activate records the level the quest starts on and subscribes to the game
 * manager's levels-updated event, unless that level is already past the requirement. Each update
 * then rechecks the current level, and tick covers a start with no current level by recording the
 * first level it sees.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.level.Level;
import com.torromex.digga.model.localization.LocalizationManager;

import rx.Subscription;

// crossing the girder
public class TaskGirderPass extends GameTask implements IQuest {
    /**
     * Level identifier at activation; 0 means none has been recorded yet, which keeps check from
     * completing.
     */
    @JsonProperty int activationId;

    private Subscription subscription;

    protected TaskGirderPass() {
        super();
    }

    protected TaskGirderPass(TaskData data) {
        super(data);
    }

    protected TaskGirderPass(TaskGirderPass origin, TaskData data) {
        super(origin, data);
        activationId = origin.activationId;
    }

    @Override
    public void tick() {
        super.tick();

        // Runs only when activate saw no level; here reaching the required id, not just passing
        // it, completes the task.
        if (!isActive() || activationId != 0) {
            return;
        }

        Level level = CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel();

        if (level != null) {
            activationId = level.getIdentifier();

            if (activationId >= getRequiredId()) {
                taskCompleted();
            }
        }
    }

    @Override
    public void activate() {
        Level level = CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel();

        if (level != null) {
            activationId = level.getIdentifier();

            // With required_id 12, starting on level 13 completes at once with no subscription.
            // Starting on 12 waits for an update that shows level 13.
            if (activationId > getRequiredId()) {
                taskCompleted();
                return;
            }
        }

        subscription = CoreManager.getInstance().getGameManager().getLevelsUpdatedEvent().subscribe(h -> {
            check();
        });
    }

    @Override
    protected void deactivate() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public double getMaxProgress() {
        return getNeededCount();
    }

    @Override
    public boolean isActive() {
        return subscription != null;
    }

    @Override
    public String getLocalizedTitle() {
        return LocalizationManager.get("QUEST_GIRDER_PASS");
    }

    @Override
    public String getLocalizedDescription() {
        return LocalizationManager.get("QUEST_GIRDER_PASS_DESC");
    }

    @Override
    public GameTask clone() {
        return new TaskGirderPass(this, data);
    }

    private void check() {
        if (activationId == 0)
            return;

        Level level = CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel();

        if (level == null)
            return;

        if (level.getIdentifier() > getRequiredId()) {
            taskCompleted();
        }
    }

    private int getRequiredId() {
        // Missing data or a missing key gives -1, so any current level with identifier 0 or more
        // passes.
        if (getData() == null || getData().getSpecified() == null)
            return -1;

        JsonNode requiredIdNode = getData().getSpecified().get("required_id");
        return requiredIdNode == null ? -1 : requiredIdNode.asInt();
    }

    @Override
    public double getProgress() {
        // There is no partial progress, and isShowProgress hides the bar.
        return 0;
    }

    @Override
    public boolean isShowProgress() { return false; }
}
