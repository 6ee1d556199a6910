package com.torromex.digga.model.gameservices.achieves;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Class to listen to acitvate achievement events
 */

public class GameServicesAchievementsListener {

    /**
     * A PublishSubject replays nothing, so activations before a subscriber arrives are not
     * delivered to it.
     */
    private PublishSubject<GameServiceAchievement> completeAchievementEvents = PublishSubject.create();

    /**
     * Base construcor , sets itself as listener of every achievement @see {@link GameServiceAchievement#setListener(GameServicesAchievementsListener)}
     */
    public GameServicesAchievementsListener(List<GameServiceAchievement> achievements) {
        for (GameServiceAchievement achievement : achievements) {
            achievement.setListener(this);
        }
    }

    /**
     * RX OBSERVABLE to subscribe
     *
     * @return Observable<GameServiceAchievement>
     */
    public Observable<GameServiceAchievement> getCompleteAchievementEvents() {
        return completeAchievementEvents;
    }

    public void onActivateAchievement(GameServiceAchievement achievement) {
        completeAchievementEvents.onNext(achievement);
    }

}
