/*
 * Grants an achievement for having a part of a given kind at or above a level. isAvailable looks
 * up the digger's part for that kind and compares its sorting index, and enable reruns that check
 * whenever the digger reports a change.
 */
package com.torromex.digga.model.gameservices.achieves;

import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartKind;

import rx.Subscription;

public class PartsAchievement extends GameServiceAchievement {

    private Subscription subscription;

    private PartKind partKind;
    private int level;

    public PartsAchievement(final String serviceId, final PartKind kind, final int level) {
        super(serviceId);
        this.partKind = kind;
        this.level = level;
    }

    public PartsAchievement(final GameServicesAchievementData data) {
        // The value id picks the part kind through PartKind.fromValue.
        this(data.getServiceId(), PartKind.fromValue(data.getValueIdentifer()), data.getLevel());
    }

    @Override
    public boolean isAvailable() {
        final Part part = CoreManager.getInstance().getGameManager().getState().getDigger().getPartByKind(partKind);
        // With no part of this kind the achievement is not available; with level 3, sorting
        // indexes of 3 and above pass.
        return part != null && part.getPartData().getSortingIndex() >= level;
    }

    @Override
    public void enable() {
        subscription = CoreManager.getInstance().getGameManager().getState().getDigger().getChangedEvent()
                .subscribe(this::onDiggerChanged);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void onDiggerChanged(final Void emptyParam) {
        // The event carries no payload, so the full check runs again on each change and activates
        // every time it holds.
        if (isAvailable()) {
            activate();
        }
    }
}
