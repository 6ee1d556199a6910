/*
 * Decides which clickable mineral spawns next, how long until it appears and how many minerals its
 * pack holds. update(level) rebuilds the weighted map of candidate ids, and getNextMineralsPack
 * draws from that map and sizes the pack from the level's mining speeds, clamped between
 * configured caps. Applied effects and an active cheetah pet raise spawnTimeMultiplier, which
 * shortens the delay from getTimeToNextAppearance. Teleport furnace events add a count of upcoming
 * appearances whose delay is cut further. update must run before packs are drawn, because the map
 * starts empty.
 */
package com.torromex.digga.model.game.entities.feeders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.helpers.DiggerHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.ClickableMineralsData;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.TeleportData;
import com.torromex.digga.model.game.GameManager;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.level.MetaLevel;
import com.torromex.digga.model.game.entities.minerals.MineralFactory;
import com.torromex.digga.model.game.entities.minerals.MineralSource;
import com.torromex.digga.model.game.entities.minerals.MineralsPack;
import com.torromex.digga.model.pets.entities.kinds.CheetahPet;
import com.torromex.digga.model.pets.entities.kinds.Pet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import rx.Observable;

public class MineralFeeder {

    /**
     * Maps a mineral id to its draw weight. Only update fills it, so before the first update
     * getNextMineralsPack finds no key and returns null when the draw yields a negative id.
     */
    private Map<Integer, Float> probabilities;
    /**
     * Counts how many of the coming getTimeToNextAppearance calls get the shortened delay;
     * teleport events raise it and each such call lowers it by one.
     */
    private int amount;
    /**
     * Equals 1 plus the summed effect powers plus any cheetah boost above 1. The base delay is
     * divided by it, so a value of 2 halves the time between minerals.
     */
    private float spawnTimeMultiplier = 1.f;

    private final float timeBetweenMinerals;
    private final BBNumber minAmount;
    private final BBNumber maxAmount;

    private final HashSet<Effect> appliedEffects;

    private GameManager gameManager;
    /**
     * Not final because getPackMineralsAmount replaces a null coefficient with one.
     */
    private BBNumber amountCoefficient;

    public MineralFeeder(Observable<Float> teleportationFurnaceObservable) {
        probabilities = new HashMap<>();

        final ClickableMineralsData clickableMineralsData =
                GameConfiguration.getInstance().getClickableMineralsData();
        timeBetweenMinerals = clickableMineralsData.getMineralsTimeBetween();
        minAmount = clickableMineralsData.getMineralsAmountCapMin();
        maxAmount = clickableMineralsData.getMineralsAmountCapMax();
        amountCoefficient = clickableMineralsData.getMineralsAmountCapCoefficient();
        appliedEffects = new HashSet<>();

        // The change is posted to the application thread rather than applied on the emitting
        // thread. For example, with multiplier 0.5, max 20 and min 3, the amount grows by max(10,
        // 3) = 10; with multiplier 0.1 it grows by max(2, 3) = 3. The int cast drops any fraction.
        teleportationFurnaceObservable.subscribe(multiplier ->
                Gdx.app.postRunnable(() -> {

                    final TeleportData teleportData = GameConfiguration.getInstance().getTeleportData();
                    final float maxMinerals = teleportData.getMaxMinerals();
                    final float minMinerals = teleportData.getMinMinerals();
                    final float teleportAmount =
                            Math.max(multiplier * maxMinerals, minMinerals);

                    amount += (int)teleportAmount;
                    GlobalEventBus.sendEvent(1004);
                }));
    }

    public GameManager getGameManager() {

        if (gameManager == null) {
            gameManager = CoreManager.getInstance().getGameManager();
        }

        return gameManager;
    }


    /**
     * For example, sources with ids 3 and 5 give a base of 5, and configured offsets 1 and 2
     * become ids 6 and 7. With no sources the base stays 0, so the offsets are used as ids
     * directly.
     */
    public void update(MetaLevel level) {
        probabilities.clear();
        int maxMineralId = 0;
        for (MineralSource source : level.getMineralSources()) {
            if (source.getMineralId() > maxMineralId)
                maxMineralId = source.getMineralId();
        }

        Map<Integer, Float> data = GameConfiguration.getInstance().getClickableMineralsData().getMineralsProbabilities();
        MineralFactory factory = MineralFactory.getInstance();
        for (Map.Entry<Integer, Float> pair : data.entrySet()) {
            int id = pair.getKey() + maxMineralId;
            //noinspection ConstantConditions
            if (factory.getMineralById(id) != null) {
                probabilities.put(id, pair.getValue());
            }
        }
    }

    /**
     * Duplicate effects are ignored, so each effect's power is counted once and only one removal
     * callback is registered. The callback takes the same lock before it removes the effect and
     * recalculates.
     */
    public void applyEffect(Effect effect) {
        synchronized (appliedEffects) {

            if (appliedEffects.contains(effect))
                return;

            appliedEffects.add(effect);
            effect.callOnRemove(() -> {
                synchronized (appliedEffects) {
                    appliedEffects.remove(effect);
                    recalculateMultiplier();
                }
            });
            recalculateMultiplier();
            GlobalEventBus.sendEvent(1003);
        }
    }

    /**
     * Trace: multiplier 1, time 10, random 1.2 gives 12. If amount > 0, the delay becomes 12 / (10
     * * 0.4) = 3. The 0.1 floor is applied before that division, so the shortened result can fall
     * below it.
     */
    public float getTimeToNextAppearance() {

        float calculatedTime = Math.max(0.1f,
                1 / spawnTimeMultiplier * timeBetweenMinerals * MathUtils.random(1.0f, 1.5f));
        if (amount > 0) {
            calculatedTime /= timeBetweenMinerals * 0.4f;
            amount--;
        }

        return calculatedTime;
    }

    public MineralsPack getNextMineralsPack() {
        int mineralId = DiggerHelper.getRandomKeyForProbabilityMap(probabilities);
        if (mineralId < 0)
            return null;

        return new MineralsPack(mineralId, getPackMineralsAmount(mineralId));
    }

    /**
     * The one-element array lets the lambda add into a local total. For example, effects of 0.5
     * and 0.25 plus a cheetah boost of 1.5 give 1 + 0.75 + 0.5 = 2.25.
     */
    public void recalculateMultiplier() {
        final float[] multiplier = {1};
        appliedEffects.forEach(effect -> multiplier[0] += effect.getEffectData().getPower());

        if (CoreManager.getInstance().getPetManager().isPetActive(Pet.Kind.CHEETAH)) {
            final CheetahPet pet = (CheetahPet)CoreManager.getInstance().getPetManager().getState().getActivePet();
            multiplier[0] += pet.getMiningBoost() - 1;
        }

        spawnTimeMultiplier = multiplier[0];
    }

    /**
     * When no source has this id the base amount stays one; when several match, the last one wins.
     * Trace: source speed 4, permanent speed 2 and coefficient 3 give 24. Caps of 5 and 20 clamp
     * that to 20, and a subscription multiplier of 1.5 makes 30 before truncate(0).
     */
    private BBNumber getPackMineralsAmount(int id) {

        if (amountCoefficient == null) {
            amountCoefficient = NumberFactory.ONE;
        }
        final IGameState state = CoreManager.getInstance().getGameManager().getState();
        BBNumber retVal;
        BBNumber calculatedAmount = NumberFactory.ONE;
        BBNumber sourceMiningSpeed;
        BBNumber permanentMiningSpeed;
        BBNumber minimalAmount;

        for (MineralSource mineralSource : state.getMine().getMetaLevel().getMineralSources()) {
            if (mineralSource.getMineralId() == id) {
                sourceMiningSpeed = mineralSource.getMiningSpeed();
                permanentMiningSpeed = NumberFactory.fromDouble(state.getDigger().getPermanentMiningSpeed());
                calculatedAmount = sourceMiningSpeed.multiply(permanentMiningSpeed)
                        .multiply(amountCoefficient);
            }
        }

        // The minimum is checked first, so if the minimum cap exceeds the maximum the result is
        // the maximum.
        minimalAmount = calculatedAmount.compareTo(minAmount) < 0 ? minAmount : calculatedAmount;
        BBNumber averageAmount = minimalAmount.compareTo(maxAmount) > 0 ? maxAmount : minimalAmount;

        retVal = averageAmount.multiply(CoreManager.getInstance().getShopManager().getState()
                .getSubscription().getTapMineralsMultiplier());
        retVal = retVal.truncate(0);

        return retVal;
    }
}
