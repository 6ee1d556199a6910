/*
 * Chooses the next chest and how long until it appears, weighting the choice by chest
 * probabilities. Progress events queue faster appearances, much like the box feeder does.
 * getNextChest drops chests not yet reached by kilometer from the weight map. It allows only one
 * discount chest until resetDiscountChest is called. It skips collection chests while collections
 * are locked or none are available. update rebuilds the map and brings back any dropped chests.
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
import com.torromex.digga.model.core.configuration.TeleportData;
import com.torromex.digga.model.game.entities.chests.Chest;
import com.torromex.digga.model.game.entities.chests.ChestCommonData;
import com.torromex.digga.model.game.entities.chests.ChestData;
import com.torromex.digga.model.game.entities.chests.ChestFactory;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class ChestFeeder {

    /**
     * Maps each chest id to its weight. Only positive weights are kept, and entries are removed
     * during getNextChest.
     */
    private Map<Integer, Float> idToProbability;

    /**
     * Set when a discount chest has been handed out. It blocks further discount chests until
     * resetDiscountChest clears it.
     */
    private boolean discountChestExists = false;
    private int amount = 0;

    public ChestFeeder(Observable<Float> progressAppearEvent) {
        updateProbabilities();

        progressAppearEvent.subscribe(progress ->
                Gdx.app.postRunnable(() -> {
                    TeleportData teleportData = GameConfiguration.getInstance().getTeleportData();
                    int maxChests = teleportData.getMaxChests();
                    int minChests = teleportData.getMinChests();
                    // The product is kept as a float, raised to the minimum, and truncated only
                    // when added. Example: progress 0.35 with a max of 10 and a min of 2 gives
                    // 3.5, which adds 3.
                    float probAmount = progress * maxChests;
                    probAmount = Math.max(probAmount, minChests);
                    amount += (int) probAmount;
                    GlobalEventBus.sendEvent(1004);
                }));
    }

    public float getTimeToNextAppearance() {
        ChestCommonData chestCommonData = GameConfiguration.getInstance().getChestCommonData();
        float drawnTime = chestCommonData.getAppearTime() + chestCommonData.getAppearTimeDelta() * MathUtils.random(-1F, 1F);
        if (amount > 0) {
            amount--;
            // Each queued appearance is used up here. The drawn time is divided by half the base
            // appear time, so a draw equal to appearTime returns 2.
            return drawnTime / (chestCommonData.getAppearTime() * 0.5f);
        }
        return drawnTime;
    }

    public Chest getNextChest() {
        Chest chest = null;
        CoreManager core = CoreManager.getInstance();
        long unlockKmForCollections = GameConfiguration.getInstance().getCollectionSettings().getUnlockKm();
        long currentKm = CoreManager.getInstance().getGameManager().getCurrentKilometer();

        // These two flags are read once before the loop, so every draw in this call sees the same
        // values.
        boolean isWatchman = CoreManager.getInstance().getGameManager().getState().isRecipeDiscountAvailable();
        boolean canApplyDiscount = CoreManager.getInstance().getGameManager().canApplyChestDiscount();

        boolean fitsChest = false;
        do {
            chest = getRandomChest();
            // Null means the weight map has been emptied, either by kilometer removals or because
            // no chest had a positive weight.
            if (chest == null) {
                return null;
            }
            // A chest not yet reachable is removed from the map and does not come back until
            // update is called. Because of this, repeated draws make the map smaller.
            if (currentKm < chest.getChestData().getStartKm()) {
                int chestId = chest.getChestData().getIdentifier();
                idToProbability.remove(chestId);
            } else {
                if (chest.getChestData().isDiscount()) {
                    // Inside a do-while, continue jumps to the loop test. Since fitsChest is still
                    // false, the loop draws again.
                    if (!canApplyDiscount || !isWatchman || discountChestExists) {
                        continue;
                    }
                    // The flag is set as soon as a discount chest passes its checks, before the
                    // collection check below.
                    discountChestExists = true;
                }

                if (
                        chest.getChestData().isCollection() &&
                                (currentKm < unlockKmForCollections ||
                                        core.getCollectionsManager().getAvailableCollections().isEmpty())) {
                    //do nothing - find new chest
                } else {
                    fitsChest = true;
                }
            }
        } while (!fitsChest);
        return chest;
    }

    /**
     * Clearing the flag lets getNextChest hand out a discount chest once more.
     */
    public void resetDiscountChest() {
        discountChestExists = false;
    }

    private Chest getRandomChest() {
        if (idToProbability.isEmpty()) {
            return null;
        }
        // The chest id is drawn from idToProbability using the stored weights.
        int boxId = DiggerHelper.getRandomKeyForProbabilityMap(idToProbability);
        return ChestFactory.getInstance().getChestById(boxId);
    }

    private void updateProbabilities() {
        idToProbability = Stream.of(ChestFactory.getInstance().getAllChests())
                .filter(item -> item.getProbability() > 0)
                .collect(Collectors.toMap(ChestData::getIdentifier, ChestData::getProbability));
    }

    public void update() {
        // A new map replaces the old one. This brings back chests removed by getNextChest, again
        // keeping only those with positive weight.
        idToProbability = new HashMap<>();
        for (ChestData box : ChestFactory.getInstance().getAllChests()) {
            if (box.getProbability() > 0)
                idToProbability.put(box.getIdentifier(), box.getProbability());
        }
    }
}
