/*
 * Grants an achievement for reaching a depth in kilometers. isAvailable reads the game manager's
 * current kilometer, and enable listens to the game services manager's depth updates, activating
 * when one meets the target.
 */
package com.torromex.digga.model.gameservices.achieves;

import com.torromex.digga.model.core.CoreManager;

import rx.Subscription;

public class DepthAchievement extends GameServiceAchievement {

    private Subscription depthUpdateSubscription;

    private long kilometers;

    public DepthAchievement(final String serviceId, final long kilometers) {
        super(serviceId);
        this.kilometers = kilometers;
    }

    public DepthAchievement(final GameServicesAchievementData data) {
        // The count is read as a double and cast, which drops any fraction: 12.7 becomes 12
        // kilometers.
        this(data.getServiceId(), (long) data.getCount().toDouble());
    }

    @Override
    public boolean isAvailable() {
        return CoreManager.getInstance().getGameManager().getCurrentKilometer() >= kilometers;
    }

    @Override
    public void enable() {
        depthUpdateSubscription = CoreManager.getInstance().getGameServicesManager().getAchieveDepthUpdateEvent()
                .subscribe(this::onDepthUpdate);
    }

    private void onDepthUpdate(final long updatedKms) {
        // The check is inclusive, so an update of exactly the target activates.
        if (updatedKms >= kilometers) {
            activate();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (depthUpdateSubscription != null) {
            depthUpdateSubscription.unsubscribe();
        }
    }
}
