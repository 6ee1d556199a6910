/*
 * Picks the next mine booster by weight and supplies a randomized delay between boosters. The
 * weights come from the booster factory. When the subscription offers extra boosters, they are
 * multiplied by configured factors, and they are rebuilt whenever the subscription changes. Below
 * the interactive-booster kilometer, interactive boosters are drawn again until a plain one comes
 * up.
 */
package com.torromex.digga.model.game.entities.feeders;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.badlogic.gdx.math.MathUtils;
import com.torromex.common.helpers.DiggerHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.boosters.MineBooster;
import com.torromex.digga.model.game.entities.boosters.MineBoosterFactory;
import com.torromex.digga.model.shop.entities.ProSubscription;
import com.torromex.digga.model.shop.entities.SubscriberFeature;

import java.util.Map;

public class MineBoosterFeeder {

    private Map<Integer, Float> idToProbability;
    /**
     * The subscription is read once in the constructor, and this same object is used for every
     * later feature check.
     */
    private ProSubscription subscription;

    public MineBoosterFeeder() {
        subscription = CoreManager.getInstance().getShopManager().getState().getSubscription();

        // Each change of the subscription rebuilds the weights, so gaining or losing the feature
        // takes effect on the next draw.
        subscription.getChangeEvent().subscribe(v -> {
            updateProbabilities();
        });

        updateProbabilities();
    }

    /**
     * The weights are rebuilt from scratch each time, so multipliers never stack across rebuilds.
     */
    private void updateProbabilities() {
        idToProbability = Stream.of(MineBoosterFactory.getInstance().getAllMineBoosters())
                .collect(Collectors.toMap(MineBooster::getIdentifier, MineBooster::getProbability));

        if (subscription.isAvailable(SubscriberFeature.EXTRA_BOOSTERS)) {
            Map<Integer, Float> boostersChance = GameConfiguration.getInstance().getSubscriptionData().getBoostersChange();

            for (Map.Entry<Integer, Float> entry : boostersChance.entrySet()) {
                // Factors for ids missing from the base map are ignored. A matching weight is
                // multiplied; for example, 0.2 with a factor of 1.5 becomes 0.3.
                if (idToProbability.containsKey(entry.getKey())) {
                    float chance = idToProbability.get(entry.getKey());
                    float newChance = chance * entry.getValue();
                    idToProbability.put(entry.getKey(), newChance);
                }
            }
        }
    }

    public float getTimeToNextAppearance() {
        // Unlike the chest and box feeders, there is no queue of faster appearances here. The
        // delay is always appearTime plus or minus appearTimeDelta.
        return GameConfiguration.getInstance().getMineBoosterCommonData().getAppearTime()
                + GameConfiguration.getInstance().getMineBoosterCommonData().getAppearTimeDelta() * MathUtils.random(-1F, 1F);
    }

    public MineBooster getNextMineBoosterData() {
        MineBooster data;
        // Below the configured kilometer, interactive boosters are thrown back and drawn again.
        if (CoreManager.getInstance().getGameManager().getCurrentKilometer() < GameConfiguration.getInstance().getInteractiveBoosterData().getAppearanceKm()) {
            do {
                data = getRandomBooster();
            } while (data.isInteractive());
        } else {
            data = getRandomBooster();
        }

        return data;
    }

    private MineBooster getRandomBooster() {
        // The booster id is drawn from idToProbability using the current weights.
        int boosterId = DiggerHelper.getRandomKeyForProbabilityMap(idToProbability);
        return MineBoosterFactory.getInstance().getDataById(boosterId);
    }
}
