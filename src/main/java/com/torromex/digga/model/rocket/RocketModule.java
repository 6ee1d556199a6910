/*
 * Picks roulette outcomes by weighted random choice and lays them out around the wheel. The
 * constructor parses the outcome maps and gives each outcome its centre angle. processSpin draws
 * one outcome in proportion to its probability. spinForAdvertise asks the listener for an ad and
 * forwards its results to the libGDX thread.
 */
package com.torromex.digga.model.rocket;

import com.badlogic.gdx.Gdx;
import com.torromex.fortune.model.FailDelegate;
import com.torromex.utils.delegates.Action;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

class RocketModule {
    private Random random;
    private List<RocketRouletteOutcome> possibleOutcomes;
    private RocketModuleListener listener;

    RocketModule(List<Map<String, Object>> possibleOutcomes, RocketModuleListener listener) {
        // spinForAdvertise calls the listener without a check, so a null listener is rejected
        // here.
        if (listener == null) throw new NullPointerException("Listener must be not null");

        random = new Random(System.currentTimeMillis());
        this.possibleOutcomes = RocketRouletteOutcome.generateListFromData(possibleOutcomes);
        this.listener = listener;

        prepareToSpin();
    }

    RocketRouletteOutcome processSpin() {
        // With duplicate identifiers the map keeps only the last probability, while the lookup
        // below returns the first outcome with that id.
        Map<Integer, Float> probabilities = new HashMap<>();
        for (RocketRouletteOutcome outcome : possibleOutcomes) {
            probabilities.put(outcome.getIdentifier(), outcome.getProbability());
        }

        int outcomeIdentifier = getRandomIdFromDic(probabilities);
        for (RocketRouletteOutcome outcome : possibleOutcomes) {
            if (outcome.getIdentifier() == outcomeIdentifier) {
                return outcome;
            }
        }

        // Reached when no outcome carries the drawn id, as with an empty list.
        return null;
    }

    List<RocketRouletteOutcome> getPossibleOutcomes() {
        return possibleOutcomes;
    }

    private void prepareToSpin() {
        float halfOfOutcomeInterval = possibleOutcomes.size() > 0
                ? possibleOutcomes.get(0).getAngleInterval() * 0.5f
                : 0;
        // Starting at minus half the first slice puts the first outcome's centre at 0. For
        // example, intervals 60 and 120 start at -30, giving the first outcome angle 0 and the
        // second angle 90.
        float currentAngle = 0 - halfOfOutcomeInterval;

        for (RocketRouletteOutcome roulette : possibleOutcomes) {
            halfOfOutcomeInterval = roulette.getAngleInterval() / 2;
            roulette.setAngle(currentAngle + halfOfOutcomeInterval);
            currentAngle += roulette.getAngleInterval();
        }
    }

    void spinForAdvertise(Action onSuccess,
                          FailDelegate onFail,
                          FailDelegate onCancel) {
        // Each result is posted with postRunnable. Cancel reaches onCancel with -1 and "canceled",
        // and no ads reaches it with 0 and "no ads".
        listener.requestAdvertise(aa -> Gdx.app.postRunnable(() -> {
                                      if (onSuccess != null) onSuccess.invoke(null);
                                  }),
                                  aa -> Gdx.app.postRunnable(() -> {
                                      if (onCancel != null) onCancel.invoke(-1, "canceled");
                                  }),
                                  aa -> Gdx.app.postRunnable(() -> {
                                      if (onCancel != null)
                                          onCancel.invoke(0, "no ads");
                                  }),
                                  (code, message) -> Gdx.app.postRunnable(() -> {
                                      if (onFail != null) onFail.invoke(code, message);
                                  }));
    }

    private int getRandomIdFromDic(Map<Integer, Float> dic) {
        float total = 0;
        for (float p : dic.values()) {
            total += p;
        }
        // The draw is scaled to the summed weight, then weights are subtracted until it drops
        // below zero. For example, weights 0.2, 0.5, 0.3 and draw 0.6 give 0.4, then -0.1, picking
        // the second entry visited.
        float random = this.random.nextFloat() * total;

        for (Map.Entry<Integer, Float> entry : dic.entrySet()) {
            random -= entry.getValue();
            if (random < 0) {
                return entry.getKey();
            }
        }

        // If rounding or all-zero weights leave the draw non-negative, the first key is returned.
        // An empty map yields 0.
        Iterator<Integer> iterator = dic.keySet().iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        }

        return 0;
    }

    public interface RocketModuleListener {
        void requestAdvertise(Action onSuccess,
                              Action onCanceled,
                              Action onNoAds,
                              FailDelegate onFail);
    }
}
