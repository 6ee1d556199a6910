package com.torromex.digga.model.gameservices;

import com.annimon.stream.Stream;
import com.torromex.digga.model.core.AppStateListener;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.OfflineTickable;
import com.torromex.digga.model.core.PostInitiable;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.gameservices.achieves.GameServiceAchievement;
import com.torromex.digga.model.gameservices.achieves.GameServicesAchievementData;
import com.torromex.digga.model.gameservices.achieves.GameServicesAchievementsListener;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;

/**
 * Responsible for the game services logic. It makes transactions between internal logic
 * and game services implementation. Should be used instead of {@link GameServicesModule}
 */
public class GameServicesManager implements AppStateListener, OfflineTickable, PostInitiable {

    /**
     * Seconds between depth updates.
     */
    private static final float DEPTH_UPDATE_INTERVAL = 5;

    private PublishSubject<Void> connectedEvents = PublishSubject.create();
    private PublishSubject<Long> achieveDepthUpdateEvent = PublishSubject.create();

    private float currentTime = 0;
    private Subscription activateAchieveSubscription;
    private List<GameServiceAchievement> achievements = new LinkedList<>();

    // MARK: - Life cycle

    /**
     * Creates achievements and sets up a listener for complete achievement events
     */
    public GameServicesManager() {
        // Create achievements
        GameConfiguration config = GameConfiguration.getInstance();
        // Config or its list may be absent; then the manager starts with no achievements.
        if (config != null && config.getGameServicesAchievments() != null) {
            GameServiceAchievement.Builder achieveBuilder = new GameServiceAchievement.Builder();

            for (GameServicesAchievementData data : config.getGameServicesAchievments()) {
                achieveBuilder.setData(data);

                // Builder can return null for data it rejects; those are dropped.
                GameServiceAchievement achieve = achieveBuilder.build();
                if (achieve != null) {
                    achievements.add(achieve);
                }
            }
        }

        // Bind events for complete achievements
        GameServicesAchievementsListener activateAchievementListener =
                new GameServicesAchievementsListener(achievements);
        // Completed achievements are unlocked, disposed and removed from the list.
        activateAchievementListener.getCompleteAchievementEvents().subscribe(this::activateAchieve);
    }

    public PublishSubject<Void> getConnectedEvents() {
        return connectedEvents;
    }

    public Observable<Long> getAchieveDepthUpdateEvent() {
        return achieveDepthUpdateEvent;
    }

    // MARK: - App state

    @Override
    public void onGameResume() {
        updateCurrentKilometer();
        // Restarts the depth timer since the score was just sent.
        currentTime = 0;
    }

    @Override
    public void onGamePause() {
    }

    // MARK: - Score

    /**
     * Sends current kilometer to game services as score
     */
    public void updateCurrentKilometer() {
        GameServicesModule module = CoreManager.getInstance().getPlatformConnector().getGameServiceModule();
        if (module != null) {
            long km = CoreManager.getInstance().getGameManager().getCurrentKilometer();
            module.updateScore(km);
        }
    }

    // MARK: - Achievements

    /**
     * Unlocks achievement in game services
     * @param achieve achieve that should be unlocked in game services
     * @param needRemoveAndSaveAchievements disposes it and removes it from achievements list if true
     */
    private void activateAchieve(GameServiceAchievement achieve, boolean needRemoveAndSaveAchievements) {
        // Achievements without a key cannot be unlocked and are ignored.
        if (achieve == null || achieve.getKey() == null) {
            return;
        }

        GameServicesModule module = CoreManager.getInstance().getPlatformConnector().getGameServiceModule();
        // Without a services module nothing is unlocked and the achievement stays in the list.
        if (module != null) {
            module.unlockAchievement(achieve.getKey());

            if (needRemoveAndSaveAchievements) {
                achieve.dispose();
                achievements.remove(achieve);
            }
        }
    }

    /**
     * Executed in case of one of the achievements was activated
     * @param value activated achievement object
     */
    private void activateAchieve(GameServiceAchievement value) {
        activateAchieve(value, true);
    }

    // MARK: - Ticks

    @Override
    public void tick(float dt) {
        // Depth achievements updates
        if (currentTime > DEPTH_UPDATE_INTERVAL) {
            currentTime = 0;
            long depth = CoreManager.getInstance().getGameManager().getCurrentKilometer();
            achieveDepthUpdateEvent.onNext(depth);
        }
        // Added after the check, so the first tick never fires.
        currentTime += dt;
    }

    // MARK: - PostInitiable

    @Override
    public void postInitialize() {
        GameServicesModule module = CoreManager.getInstance().getPlatformConnector().getGameServiceModule();
        // module is null-checked here, as elsewhere.
        if (module != null && module.isServicesAvailable()) {
            checkAchievementsOnStart();
        }
    }

    /**
     * Unlocks achievements that are already available.
     * Also enables the remaining achievement listeners
     */
    private void checkAchievementsOnStart() {
        // Removes via iterator since the list is changed while walking; false stops
        // activateAchieve from removing again.
        Iterator<GameServiceAchievement> iterator = achievements.iterator();
        while (iterator.hasNext()) {
            GameServiceAchievement achieve = iterator.next();
            if (achieve.isAvailable()) {
                activateAchieve(achieve, false);
                iterator.remove();
            }
        }
        // Only those not yet reached start listening for completion.
        Stream.of(achievements).forEach(GameServiceAchievement::enable);
    }
}
