package com.torromex.fortune.model;

import com.badlogic.gdx.Gdx;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The fortune wheel: a free spin for an advertisement once per period, and spins for crystals.
 * A spin picks one of the enabled outcomes by weight; the game takes it (acceptOutcome), and a
 * taken outcome stays disabled until the wheel is opened again.
 */
public class FortuneModule {
    private final Random random = new Random(System.currentTimeMillis());
    private final IFortuneModuleData data;
    private final FortuneModuleListener listener;
    private final FortuneModuleState state;
    private final List<FortuneWheelOutcome> outcomes;

    /**
     * Crystal spins since the wheel was opened.
     */
    private int spinCount;

    public FortuneModule(Map<String, Object> savedData, List<Map<String, Object>> outcomesData,
                         IFortuneModuleData data, FortuneModuleListener listener) {
        if (listener == null) throw new NullPointerException("Listener must be not null");

        this.data = data;
        this.listener = listener;
        this.outcomes = FortuneWheelOutcome.generateListFromData(outcomesData);
        this.state = new FortuneModuleState(savedData, outcomes, data);
    }

    public FortuneModuleState getState() {
        return state;
    }

    /**
     * Counts down to the free spin; time in seconds.
     */
    public void tick(float time) {
        if (state.isAdvertisementSpinReady()) return;

        state.setTimeToAdvertiseSpin(state.getTimeToAdvertiseSpin() - time);
        if (state.isAdvertisementSpinReady()) {
            state.setTimeToAdvertiseSpin(0);
            listener.onFortuneFreeSpinValueChanged(true);
        }
    }

    /**
     * Shows an advertisement; when it was watched, the free spin timer starts again and the
     * outcome goes to the delegate. A cancel (code -1) or no advertisement (code 0) goes to
     * cancelDelegate, an error to errorsDelegate. Callbacks run on the render thread.
     */
    public void spinForAdvertise(FortuneOutcomeDelegate delegate, FailDelegate errorsDelegate, FailDelegate cancelDelegate) {
        if (!state.isAdvertisementSpinReady()) {
            if (errorsDelegate != null) errorsDelegate.invoke(-2, "free spin is not ready");
            return;
        }
        if (!isHasEnabledOutcomes()) {
            if (errorsDelegate != null) errorsDelegate.invoke(-3, "no enabled outcomes");
            return;
        }

        listener.requestAdvertise(
                () -> Gdx.app.postRunnable(() -> {
                    state.setTimeToAdvertiseSpin(data.getRespinPeriod());
                    listener.onFortuneFreeSpinValueChanged(false);
                    FortuneWheelOutcome outcome = spin();
                    if (delegate != null) delegate.invoke(outcome);
                }),
                () -> Gdx.app.postRunnable(() -> {
                    if (cancelDelegate != null) cancelDelegate.invoke(-1, "canceled");
                }),
                () -> Gdx.app.postRunnable(() -> {
                    if (cancelDelegate != null) cancelDelegate.invoke(0, "no ads");
                }),
                (code, message) -> Gdx.app.postRunnable(() -> {
                    if (errorsDelegate != null) errorsDelegate.invoke(code, message);
                }));
    }

    /**
     * Asks the game to spend the current spin price in crystals; when spent, the outcome goes
     * to the delegate.
     */
    public void spinForCrystal(FortuneOutcomeDelegate delegate, FailDelegate errorsDelegate) {
        if (!isHasEnabledOutcomes()) {
            if (errorsDelegate != null) errorsDelegate.invoke(-3, "no enabled outcomes");
            return;
        }

        BigInteger price = state.getSpinPrice();
        listener.requestSpendMoney(price, () -> {
            spinCount++;
            listener.onFortuneSpinned(price);
            FortuneWheelOutcome outcome = spin();
            if (delegate != null) delegate.invoke(outcome);
        }, errorsDelegate);
    }

    /**
     * The game took the current outcome: it is disabled for the rest of this opening.
     */
    public void acceptOutcome() {
        FortuneWheelOutcome outcome = state.getCurrentOutcome();
        if (outcome != null) {
            outcome.setDisabled(true);
        }
    }

    public void resetDisabledOutcomes() {
        for (FortuneWheelOutcome outcome : outcomes)
            outcome.setDisabled(false);
    }

    public boolean isHasEnabledOutcomes() {
        for (FortuneWheelOutcome outcome : outcomes)
            if (!outcome.isDisabled()) return true;
        return false;
    }

    public void onFortuneClosed() {
        listener.onFortuneClosed(spinCount, state.getSpinPrice());
        spinCount = 0;
    }

    /**
     * Weighted pick among the enabled outcomes: each one's chance is its weight over the sum of
     * the enabled weights.
     */
    private FortuneWheelOutcome spin() {
        List<FortuneWheelOutcome> enabled = new ArrayList<>();
        float total = 0;
        for (FortuneWheelOutcome outcome : outcomes) {
            if (outcome.isDisabled()) continue;
            enabled.add(outcome);
            total += outcome.getProbability();
        }

        FortuneWheelOutcome result = enabled.get(enabled.size() - 1);
        float value = random.nextFloat() * total;
        for (FortuneWheelOutcome outcome : enabled) {
            value -= outcome.getProbability();
            if (value < 0) {
                result = outcome;
                break;
            }
        }

        state.setCurrentOutcome(result);
        return result;
    }

    public interface FortuneModuleListener {
        void onFortuneFreeSpinValueChanged(boolean value);

        /**
         * Shows a rewarded advertisement: delegateOnAdOpened when it was watched,
         * delegateOnAdClosed when it was closed before, delegateWithOriginadOnAdClosed when there
         * was none to show, onAdFailed on an error.
         */
        void requestAdvertise(Delegate delegateOnAdOpened, Delegate delegateOnAdClosed,
                              Delegate delegateWithOriginadOnAdClosed, FailDelegate onAdFailed);

        void requestSpendMoney(BigInteger amount, Delegate delegateOnSuccess, FailDelegate delegateOnFail);

        void onFortuneSpinned(BigInteger spinPrice);

        void onFortuneClosed(int spinCount, BigInteger spinPrice);
    }
}
