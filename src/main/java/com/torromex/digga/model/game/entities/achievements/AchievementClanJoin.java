package com.torromex.digga.model.game.entities.achievements;

import com.badlogic.gdx.Gdx;
import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.digga.model.localization.LocalizationManager;

import rx.Subscription;

/**
 * Quest done once the clan player's access level reaches member or above. It keeps no count, so
 * progress is always 0.
 */
public class AchievementClanJoin extends Achievement implements IQuest {

    private Subscription subscription;

    @SuppressWarnings("unused")
    private AchievementClanJoin() {
        //nothing
    }

    AchievementClanJoin(AchievementData data) {
        super(data);
    }

    AchievementClanJoin(AchievementClanJoin prototype) {
        super(prototype);
    }

    AchievementClanJoin(AchievementClanJoin achievementClanJoin, AchievementData data) {
        super(achievementClanJoin, data);
    }

    @Override
    public void activate() {
        subscription = ClansCore.getInstance().getRequestsManager().getPlayer().getUpdateEvent()
                     .subscribe(player -> Gdx.app.postRunnable(() -> {
                         if (player == null) {
                             return;
                         }
                         if (player.getStatus().getAccessLevel() >= UserStatus.member.getAccessLevel()) {
                             gotAchievement();
                         }
                     }));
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
    public Achievement clone() {
        // Clone keeps the current data; there is no per-instance state to copy.
        return new AchievementClanJoin(this);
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
