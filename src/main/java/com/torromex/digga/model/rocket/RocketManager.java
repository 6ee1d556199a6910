/*
 * Owns the rocket roulette. postInitialize builds a RocketModule once from the configured outcome
 * data, and the other methods delegate to it, so they throw NullPointerException if called before
 * postInitialize. When a spin needs an ad, the module calls moduleListener, which shows a rewarded
 * ad tagged with AD_VIEW_SOURCE and routes its results back.
 */
package com.torromex.digga.model.rocket;

import com.torromex.digga.model.advertisement.AdvertisementCallback;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.PostInitiable;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.fortune.model.FailDelegate;
import com.torromex.utils.delegates.Action;

import java.util.List;
import java.util.Map;

public class RocketManager implements PostInitiable {

    private static final String AD_VIEW_SOURCE = "ROCKET_ROULETTE";

    public void postInitialize() {
        // Repeated calls keep the existing module, so outcomes and their angles are built only
        // once.
        if (module != null) {
            return;
        }

        List<Map<String, Object>> outcomesData = GameConfiguration.getInstance().getRocketOutcomesData();

        module = new RocketModule(outcomesData, moduleListener);
    }

    private RocketModule module;
    /**
     * Each module callback may be null, so every ad result checks before invoking. Results map one
     * to one in the order success, canceled, no ads, fail.
     */
    private RocketModule.RocketModuleListener moduleListener = (onSuccess, onCanceled, onNoAds, onFail) ->
            CoreManager.getInstance().getAdvertisementManager()
                    .showRewardedAd(new AdvertisementCallback(() -> {
                                        if (onSuccess != null) onSuccess.invoke(null);
                                    },
                                    () -> {
                                        if (onCanceled != null) onCanceled.invoke(null);
                                    },
                                    () -> {
                                        if (onNoAds != null) onNoAds.invoke(null);
                                    },
                                    (code, message) -> {
                                        if (onFail != null) onFail.invoke(code, message);
                                    }), AD_VIEW_SOURCE);

    public void spinForAdvertisement(Action onSuccess, FailDelegate onFail, FailDelegate onCancel) {

        // The module passes a null argument to its success action, and this adapter drops it.
        // Cancel and no-ads results both reach the caller through onCancel.
        module.spinForAdvertise(aa -> {
            if (onSuccess != null) onSuccess.invoke(null);
        }, onFail, onCancel);
    }

    public RocketRouletteOutcome generateOutcome() {
        return module.processSpin();
    }

    public List<RocketRouletteOutcome> getPossibleOutcomes() {
        return module.getPossibleOutcomes();
    }
}
