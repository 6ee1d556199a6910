/*
 * Exercises FortuneModule with a fixed price table, two outcomes of which one has zero weight, and
 * a listener that pays or refuses synchronously. Because payment is answered inside
 * requestSpendMoney, each spin's outcome, failure and price are visible as soon as spinForCrystal
 * returns. The events list interleaves the prices charged, free-spin flag changes and close
 * reports, and the tests read it by position. State round-trips through getState().toMap() into a
 * new module, which is how the saved timer and disabled outcomes are checked.
 */
package com.torromex.fortune.model;

import org.junit.Test;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Spins of the fortune wheel for crystals, its free-spin timer and its saved state.
 */
public class FortuneModuleTest {
    /**
     * Mixed types: a BigInteger for each amount charged, a Boolean for each free-spin change, and
     * a "closed n" String for each close; the first test relies on the two prices landing at
     * indices 0 and 1.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Switches the listener's payment answer; failedPaymentGivesNoOutcome sets it to false before
     * building its module.
     */
    private boolean enoughCrystals = true;

    /**
     * First free spin after 10 seconds, then every 60; the spin price is 5 for index 0 and 20 for
     * any other index, so a second paid spin costs 20.
     */
    private final IFortuneModuleData data = new IFortuneModuleData() {
        public float getFirstSpinDelay() { return 10; }
        public float getRespinPeriod() { return 60; }
        public BigInteger getBaseSpinPrice() { return BigInteger.valueOf(5); }
        public int getSpinPricesCount() { return 2; }
        public BigInteger getSpinPrice(int index) { return BigInteger.valueOf(index == 0 ? 5 : 20); }
    };

    private final FortuneModule.FortuneModuleListener listener = new FortuneModule.FortuneModuleListener() {
        public void onFortuneFreeSpinValueChanged(boolean value) { events.add(value); }
        public void requestAdvertise(Delegate opened, Delegate closed, Delegate noAds, FailDelegate failed) { }
        public void requestSpendMoney(BigInteger amount, Delegate onSuccess, FailDelegate onFail) {
            events.add(amount);
            // On refusal the module gets code -1 and an empty message; the tests only count
            // failures.
            if (enoughCrystals) onSuccess.invoke(); else onFail.invoke(-1, "");
        }
        public void onFortuneSpinned(BigInteger spinPrice) { }
        public void onFortuneClosed(int spinCount, BigInteger spinPrice) { events.add("closed " + spinCount); }
    };

    /**
     * Builds one outcome in the map form the module is constructed from, with its weight under
     * base_p and a visible angle of 180.
     */
    private static Map<String, Object> outcome(int id, double weight) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("name", "FORTUNE_OUTCOME_" + id);
        map.put("base_p", weight);
        map.put("visible_angle", 180.0);
        return map;
    }

    /**
     * Outcome 1 weighs 0 and outcome 2 weighs 1, so the first spin is expected to pick 2; a null
     * saved map starts from a fresh state.
     */
    private FortuneModule module(Map<String, Object> saved) {
        List<Map<String, Object>> outcomes = new ArrayList<>();
        outcomes.add(outcome(1, 0.0));
        outcomes.add(outcome(2, 1.0));
        return new FortuneModule(saved, outcomes, data, listener);
    }

    @Test
    public void spinForCrystalsPicksByWeightAndDisablesTakenOutcomes() {
        FortuneModule module = module(null);
        List<FortuneWheelOutcome> won = new ArrayList<>();

        // Outcome 1 weighs nothing, so the first spin lands on outcome 2 at the first price.
        module.spinForCrystal(won::add, null);
        assertEquals(2, won.get(0).getIdentifier());
        assertSame(won.get(0), module.getState().getCurrentOutcome());
        assertEquals(BigInteger.valueOf(5), events.get(0));

        // Taken, it is disabled: the next spin costs more and can only land on outcome 1.
        module.acceptOutcome();
        assertEquals(1, module.getState().getDisabledOutcomesCount());
        module.spinForCrystal(won::add, null);
        assertEquals(1, won.get(1).getIdentifier());
        assertEquals(BigInteger.valueOf(20), events.get(1));
        module.acceptOutcome();

        assertFalse(module.isHasEnabledOutcomes());
        int[] failures = {0};
        // Both outcomes are now disabled, so this spin must report exactly one failure.
        module.spinForCrystal(won::add, (code, message) -> failures[0]++);
        assertEquals(1, failures[0]);

        // Two paid spins succeeded and the third failed, so the close reports 2.
        module.onFortuneClosed();
        assertEquals("closed 2", events.get(events.size() - 1));
        module.resetDisabledOutcomes();
        assertTrue(module.isHasEnabledOutcomes());
    }

    @Test
    public void failedPaymentGivesNoOutcome() {
        enoughCrystals = false;
        FortuneModule module = module(null);
        int[] failures = {0};
        // Any delivered outcome throws, so the test fails if a refused payment still picks one.
        module.spinForCrystal(o -> { throw new AssertionError(); }, (code, message) -> failures[0]++);
        assertEquals(1, failures[0]);
        assertNull(module.getState().getCurrentOutcome());
    }

    @Test
    public void freeSpinTimerCountsDownAndIsSaved() {
        FortuneModule module = module(null);
        assertFalse(module.getState().isAdvertisementSpinReady());
        // 4 of the first 10 seconds pass, leaving 6.
        module.tick(4);
        assertEquals(6, module.getState().getTimeToAdvertiseSpin(), 0.001);

        module.spinForCrystal(o -> { }, null);
        module.acceptOutcome();
        // Saves this module's state and builds a new module from it, with one outcome disabled
        // after the accepted spin.
        FortuneModule loaded = module(module.getState().toMap());
        assertEquals(6, loaded.getState().getTimeToAdvertiseSpin(), 0.001);
        assertEquals(1, loaded.getState().getDisabledOutcomesCount());

        // 7 seconds exceed the 6 left, so the free spin becomes ready and the listener receives
        // true.
        loaded.tick(7);
        assertTrue(loaded.getState().isAdvertisementSpinReady());
        assertTrue(events.contains(Boolean.TRUE));
    }
}
