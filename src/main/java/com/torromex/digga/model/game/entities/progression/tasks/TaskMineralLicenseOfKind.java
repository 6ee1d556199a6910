/*
 * Achievement that completes when the player buys the license of one mineral. The mineral id comes
 * from the data caption, and between activate and deactivate each license purchase event is
 * compared against it.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.minerals.MineralLicense;

import rx.Subscription;

final class TaskMineralLicenseOfKind extends GameTask {
    /**
     * Set only in postInitialize; the copy constructors don't carry it over.
     */
    private int mineralId;
    private Subscription subscription;

    private TaskMineralLicenseOfKind() {
        super();
    }

    TaskMineralLicenseOfKind(TaskData data) {
        super(data);
    }

    TaskMineralLicenseOfKind(TaskMineralLicenseOfKind achievement) {
        super(achievement);
    }

    TaskMineralLicenseOfKind(TaskMineralLicenseOfKind achievement, TaskData data) {
        super(achievement, data);
    }

    @Override
    protected void postInitialize()
    {
        super.postInitialize();

        // Takes the caption's numeric suffix, so ACHIEVEMENT_MINERAL_LICENSE_7 gives 7; any
        // non-numeric suffix makes parseInt throw NumberFormatException.
        mineralId = Integer.parseInt(getData().getCaption().replace("ACHIEVEMENT_MINERAL_LICENSE_", ""));
    }

    @Override
    public void activate() {
        this.subscription = CoreManager
                .getInstance()
                .getGameManager()
                .getState()
                .getLicensePurchasedEvent()
                .subscribe(this::onLicensePurchased);
    }

    @Override
    protected void deactivate() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = null;
    }

    private void onLicensePurchased(MineralLicense license) {
        if (license.getIdentifier() == mineralId) {
            taskCompleted();
        }
    }

    @Override
    public GameTask clone() {
        // The copy uses the one-argument constructor, so it is given no new data.
        return new TaskMineralLicenseOfKind(this);
    }

    @Override
    public double getNeededCountForPreLevel() {
        return getNeededCount();
    }
}
