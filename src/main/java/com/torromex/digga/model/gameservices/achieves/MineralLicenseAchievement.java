/*
 * Grants an achievement for a mineral with a given identifier. isAvailable searches the minerals
 * that have already appeared in the digger's mineral box, and enable subscribes to new-mineral
 * events, activating when one carries the identifier. dispose drops the subscription.
 */
package com.torromex.digga.model.gameservices.achieves;

import com.annimon.stream.Stream;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.minerals.Mineral;

import rx.Subscription;

public class MineralLicenseAchievement extends GameServiceAchievement {

    private Subscription newMineralSubscription;

    /**
     * Compared with Mineral.getIdentifier. It comes from the data's value id, which defaults to -1
     * when absent.
     */
    private int identifer;

    public MineralLicenseAchievement(final String serviceId, final int identifer) {
        super(serviceId);
        this.identifer = identifer;
    }

    public MineralLicenseAchievement(final GameServicesAchievementData data) {
        this(data.getServiceId(), data.getValueIdentifer());
    }

    @Override
    public boolean isAvailable() {
        // anyMatch stops at the first match and is false for an empty collection.
        return Stream.of(CoreManager.getInstance().getGameManager().getState().getDigger().getMineralBox().getAppearedMinerals())
                .anyMatch(mineral -> mineral.getIdentifier() == identifer);
    }

    @Override
    public void enable() {
        newMineralSubscription = CoreManager.getInstance().getGameManager().getState().getDigger().getMineralBox()
                .getNewMineralEventObservable().subscribe(this::onNewMineral);
    }

    private void onNewMineral(final Mineral newMineral) {
        if (identifer == newMineral.getIdentifier()) {
            activate();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (newMineralSubscription != null) {
            newMineralSubscription.unsubscribe();
        }
    }
}
