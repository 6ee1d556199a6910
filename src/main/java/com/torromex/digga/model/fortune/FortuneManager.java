/*
 * Connects a FortuneModule wheel to the game's advertisement, shop, analytics and event services,
 * and exposes spin, accept and reset operations that forward to that module. The module lives in
 * FortuneManagerState and is built by postInitialize from saved module data plus configured
 * outcomes, so postInitialize must run before tick or any spin or outcome method. The module
 * reaches the game only through moduleListener, which turns its requests into rewarded-ad and
 * crystal-spending calls and logs analytics. Free-spin availability changes are republished to
 * subscribers through freeSpinValueChangedEvent.
 */
package com.torromex.digga.model.fortune;

import com.torromex.base.GlobalEventBus;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.advertisement.AdvertisementCallback;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.OfflineTickable;
import com.torromex.digga.model.core.PostInitiable;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.fortune.model.Delegate;
import com.torromex.fortune.model.FailDelegate;
import com.torromex.fortune.model.FortuneModule;
import com.torromex.fortune.model.FortuneOutcomeDelegate;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

public class FortuneManager implements OfflineTickable, PostInitiable {

    /**
     * Source tag sent with every rewarded ad this manager shows.
     */
    private static final String AD_VIEW_SOURCE = "FORTUNE_WHEEL";

    /**
     * Callback handed to the FortuneModule, which uses it to request ads and crystal payments and
     * to report spins and closing.
     */
    private FortuneModule.FortuneModuleListener moduleListener = new FortuneModule.FortuneModuleListener() {

        @Override
        public void onFortuneFreeSpinValueChanged(boolean value) {
            // Forwards the module's flag to whoever subscribed via getFreeSpinValueChangedEvent.
            freeSpinValueChangedEvent.onNext(value);
        }

        @Override
        public void requestAdvertise(Delegate delegateOnAdOpened, Delegate delegateOnAdClosed, Delegate delegateWithOriginadOnAdClosed, FailDelegate onAdFailed) {

            // Each of the four module delegates is null-checked inside its own lambda, so the
            // module may pass null for any outcome it does not care about.
            AdvertisementCallback callback = new AdvertisementCallback(
                    () -> {
                        if (delegateOnAdOpened != null)
                            delegateOnAdOpened.invoke();
                    },
                    () -> {
                        if (delegateOnAdClosed != null)
                            delegateOnAdClosed.invoke();
                    },
                    () -> {
                        if (delegateWithOriginadOnAdClosed != null)
                            delegateWithOriginadOnAdClosed.invoke();
                    },
                    (errorCode, errorData) -> {
                        if (onAdFailed != null)
                            onAdFailed.invoke(errorCode, errorData);
                    }
            );

            CoreManager.getInstance().getAdvertisementManager().showRewardedAd(callback, AD_VIEW_SOURCE);
        }

        @Override
        public void requestSpendMoney(BigInteger amount, Delegate delegateOnSuccess, FailDelegate delegateOnFail) {

            // The BigInteger price is converted through its decimal string because the shop takes
            // NumberFactory numbers.
            CoreManager.getInstance().getShopManager().spendCrystals(NumberFactory.fromString(amount.toString()),
                    () -> {
                        // The global event is sent before the module's success delegate runs.
                        GlobalEventBus.sendEvent(106);
                        if (delegateOnSuccess != null) {
                            delegateOnSuccess.invoke();
                        }
                    },
                    () -> {
                        if (delegateOnFail != null) {
                            // The shop's failure callback carries no error details, so the module
                            // gets code -1 and an empty message.
                            delegateOnFail.invoke(-1, "");
                        }
                    });

        }

        @Override
        public void onFortuneSpinned(BigInteger spinPrice) {
            CoreManager.getInstance().getAnalyticsManager().onRouletteSpinForCrystals(NumberFactory.fromString(spinPrice.toString()));

            // A non-empty unused in-app caption means a purchase was made and not yet used, so
            // this spin is also counted as a crystal spin after an in-app purchase.
            String currentInAppCaption = CoreManager.getInstance().getShopManager().getState().getUnusedInAppCaption();
            if (currentInAppCaption != null && !currentInAppCaption.isEmpty()) {
                CoreManager.getInstance().getAnalyticsManager().onRouletteCrystalSpinAfterInapp();
            }
        }

        @Override
        public void onFortuneClosed(int spinCount, BigInteger spinPrice) {
            CoreManager.getInstance().getAnalyticsManager().onRouletteSpinResultCount(spinCount, NumberFactory.fromString(spinPrice.toString()));
        }
    };


    /**
     * Hot subject: subscribers only see changes emitted after they subscribe, with no replay of
     * the current value.
     */
    private PublishSubject<Boolean> freeSpinValueChangedEvent = PublishSubject.create();

    private FortuneManagerState state;

    public FortuneManagerState getState() {
        return state;
    }

    public FortuneManager(FortuneManagerState fortuneManagerState) {
        // A null state, such as on a first run with nothing saved, yields a fresh empty state.
        this.state = fortuneManagerState == null ? new FortuneManagerState() : fortuneManagerState;
    }

    public Observable<Boolean> getFreeSpinValueChangedEvent() {
        return freeSpinValueChangedEvent;
    }

    @Override
    public void postInitialize() {

        // Leaves an already built module alone so a second call does not discard its progress.
        if (state.module != null) {
            return;
        }

        List<Map<String, Object>> outcomes = GameConfiguration.getInstance().getFortuneOutcomesData();
        // Saved module data, which may be null, and the configured outcome list seed the new
        // module; the FortuneModuleData instance feeds it timing and price values from the
        // configuration.
        state.module = new FortuneModule(state.savedModuleData, outcomes ,new FortuneModuleData(), moduleListener);
        // Dropping the saved map makes FortuneManagerState serialize the live module state from
        // now on instead of stale loaded data.
        state.savedModuleData = null;
    }

    @Override
    public void tick(float time) {
        // Needs postInitialize first; state.module is null until then.
        state.module.tick(time);
    }

    public void spinForAdvertisement(FortuneOutcomeDelegate delegate, FailDelegate errorsDelegate, FailDelegate cancelDelegate) {
        // Wraps the caller's delegate so each advertisement-spin outcome is also logged to
        // analytics by its caption, after the caller has handled it.
        state.module.spinForAdvertise(outcome -> {

            if (delegate != null)
                delegate.invoke(outcome);

            CoreManager.getInstance().getAnalyticsManager().onRouletteSpin(outcome.getCaption());

        }, errorsDelegate, cancelDelegate);
    }

    public void spinForCrystal(FortuneOutcomeDelegate delegate, FailDelegate errorsDelegate) {
        state.module.spinForCrystal(delegate, errorsDelegate);
    }

    public void acceptOutcome() {
        state.module.acceptOutcome();
    }

    public void resetDisabledOutcomes() {
        state.module.resetDisabledOutcomes();
    }

    public boolean isHasEnabledOutcomes() {
        return state.module.isHasEnabledOutcomes();
    }

    public int getDisabledOutcomesCount() {
        // Reads the count from the module's state object rather than asking the module itself.
        return state.module.getState().getDisabledOutcomesCount();
    }

    public void onFortuneClosed() {
        state.module.onFortuneClosed();
    }

}
