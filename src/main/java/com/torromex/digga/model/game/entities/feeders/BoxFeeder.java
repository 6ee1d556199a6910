/*
 * Chooses which mine box appears next and how long until it appears. Each value from the progress
 * observable queues a number of faster appearances. getTimeToNextAppearance uses them up one at a
 * time. getNextMineBoxData draws boxes by weight, skipping those whose gifts are still locked by
 * kilometer or by having no collections available.
 */
package com.torromex.digga.model.game.entities.feeders;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.helpers.DiggerHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.MineBoxesCommonData;
import com.torromex.digga.model.core.configuration.TeleportData;
import com.torromex.digga.model.game.entities.boxes.MineBox;
import com.torromex.digga.model.game.entities.boxes.MineBoxFactory;

import java.util.Map;

import rx.Observable;

public class BoxFeeder {

    /**
     * The number of queued faster appearances. It is raised by progress events and lowered by one
     * on each getTimeToNextAppearance call while it is positive.
     */
    private int amount;
    /**
     * Maps each box id to the weight used in random draws. It is built once, in the constructor.
     */
    private Map<Integer, Float> idToProbability;

    public BoxFeeder(Observable<Float> progressAppearEvent) {
        // The map is filled before subscribing, so a draw never meets an empty field.
        updateProbabilities();
        progressAppearEvent.subscribe(progress ->
                Gdx.app.postRunnable(() -> {
                    TeleportData teleportData = GameConfiguration.getInstance().getTeleportData();
                    int maxBoxes = teleportData.getMaxBoxes();
                    int minBoxes = teleportData.getMinBoxes();
                    // The progress is scaled by the maximum and truncated, then raised to at least
                    // the minimum. Example: with a max of 10 and a min of 3, progress 0.5 adds 5
                    // and progress 0.1 adds 3.
                    int probAmount = (int) (progress * maxBoxes);
                    probAmount = Math.max(probAmount, minBoxes);

                    amount += probAmount;
                    GlobalEventBus.sendEvent(1005);
                }));
    }

    public float getTimeToNextAppearance() {
        MineBoxesCommonData mineBoxesCommonData = GameConfiguration.getInstance().getMineBoxesCommonData();
        // The drawn time is uniform within appearTime plus or minus appearTimeDelta.
        float drawnTime = mineBoxesCommonData.getAppearTime() + mineBoxesCommonData.getAppearTimeDelta() * MathUtils.random(-1F, 1F);
        if (amount > 0) {
            amount--;
            // A queued appearance divides the drawn time by half the base appear time. Example:
            // appearTime 20, delta 4 and a draw of 22 return 22 / 10 = 2.2.
            return drawnTime / (mineBoxesCommonData.getAppearTime() * 0.5f);
        }
        return drawnTime;
    }

    public MineBox getNextMineBoxData() {
        CoreManager core = CoreManager.getInstance();
        long unlockKmForPets = GameConfiguration.getInstance().getPetSettings().getUnlockKm();
        long unlockKmForCollections = GameConfiguration.getInstance().getCollectionSettings().getUnlockKm();
        MineBox nextBox = null;
        long currentKm = CoreManager.getInstance().getGameManager().getCurrentKilometer();
        boolean shouldRemove = false;
        // The loop keeps drawing until a box passes both gates.
        do {
            nextBox = getRandomBox();
            // Boxes with pet parts are skipped until the current kilometer reaches the pet unlock
            // kilometer.
            if (nextBox.getGift().hasPetParts() && currentKm < unlockKmForPets) {
                //do nothing - look for next mineBox
            } else if (
                    nextBox.getGift().hasCollectionInventory() &&
                            (currentKm < unlockKmForCollections ||
                                    core.getCollectionsManager().getAvailableCollections().isEmpty())) {
                //do nothing - look for next mineBox
            } else {
                shouldRemove = true;
            }
        } while (!shouldRemove);
        return nextBox;
    }

    private MineBox getRandomBox() {
        // The box id is drawn from idToProbability using the stored weights.
        int boxId = DiggerHelper.getRandomKeyForProbabilityMap(idToProbability);
        return MineBoxFactory.getInstance().getBoxById(boxId);
    }

    private void updateProbabilities() {
        idToProbability = Stream.of(MineBoxFactory.getInstance().getAllMineBoxes())
                .collect(Collectors.toMap(MineBox::getId, MineBox::getProbability));
    }
}
