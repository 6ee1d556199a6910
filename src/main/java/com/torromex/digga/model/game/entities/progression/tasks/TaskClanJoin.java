/*
 * Completes when the clan player's access level reaches that of a member. Activation subscribes to
 * the player's update events. Each update is handled on the application thread, where a null
 * player is skipped and a high enough level completes the task. Deactivate unsubscribes while the
 * subscription is still live.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.badlogic.gdx.Gdx;
import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.digga.model.localization.LocalizationManager;

import rx.Subscription;

/**
 * Quest done once the clan player's access level reaches member or above. It keeps no count, so
 * progress is always 0.
 */
public class TaskClanJoin extends GameTask implements IQuest {

    private Subscription subscription;

    @SuppressWarnings("unused")
    private TaskClanJoin() {
        //nothing
    }

    TaskClanJoin(TaskData data) {
        super(data);
    }

    TaskClanJoin(TaskClanJoin prototype) {
        super(prototype);
    }

    TaskClanJoin(TaskClanJoin achievementClanJoin, TaskData data) {
        super(achievementClanJoin, data);
    }

    @Override
    public void activate() {
        // Updates are moved onto the application thread with postRunnable, so the task is
        // completed there and not on the thread that sent the update.
        subscription = ClansCore.getInstance().getRequestsManager().getPlayer().getUpdateEvent()
                     .subscribe(player -> Gdx.app.postRunnable(() -> {
                         if (player == null) {
                             return;
                         }
                         // Any level at or above member counts, so higher ranks also complete the
                         // task.
                         if (player.getStatus().getAccessLevel() >= UserStatus.member.getAccessLevel()) {
                             taskCompleted();
                         }
                     }));
    }

    /**
     * Progress is never shown, since isShowProgress returns false, so this maximum only bounds a
     * progress of 0.
     */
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
        return LocalizationManager.get("QUEST_CLAN_JOIN");
    }

    @Override
    public String getLocalizedDescription() {
        return LocalizationManager.get("QUEST_CLAN_JOIN_DESC");
    }

    @Override
    protected void deactivate() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public GameTask clone() {
        // Clone keeps the current data; there is no per-instance state to copy.
        return new TaskClanJoin(this);
    }

    @Override
    public double getProgress() {
        return 0;
    }

    @Override
    public boolean isShowProgress() {
        return false;
    }
}
