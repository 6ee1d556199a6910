package com.torromex.digga.model.rating;

import com.badlogic.gdx.Gdx;
import com.torromex.apprate.AppRateModule;
import com.torromex.apprate.AppRateModuleBaseData;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.Tickable;
import com.torromex.digga.model.core.configuration.AppRatingData;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.platform.PlatformConnector;

import rx.Observable;

/**
 * Engine for rating
 * */

public class RatingManager implements Tickable {

    private RatingState state;

    public IRatingState getState() { return state; }

    private static final int MIN_GOOD_STARS_COUNT = 4;

    /**
     * Constructor for RatingManager with initial data.
     * */
    public RatingManager(RatingState savedState, Observable<Void> bindObservable, boolean debug, long timeout) {
        // A null saved state, as on a first launch, starts from an empty RatingState.
        state = savedState != null ? savedState : new RatingState();

        AppRatingData config = GameConfiguration.getInstance().getAppRatingData();

        // The timeout is given in seconds and the module takes milliseconds, so 30 becomes 30000.
        AppRateModuleBaseData moduleData = new AppRateModuleBaseData(config.getRequiredTotalPlaytime(), config.getMinSessionLength(), config.getMinSessionQuantity(), timeout * 1000L, debug);

        // The module is rebuilt from the saved map on every start, so the state must exist before
        // this line.
        state.module = new AppRateModule(moduleData, state.moduleSavedState);

        if (bindObservable != null) {
            // Triggers from the observable are automatic rather than manual, so they obey the
            // tutorial gate in openRate.
            bindObservable.subscribe(aVoid -> openRate(false));
        }
    }

    /**
     * Call this method every frame!
     * param delta The time in seconds since the last render.
     * */
    public void tick(float delta){
        // Seconds become whole milliseconds; the cast truncates, so a delta of 0.0166 becomes 16.
        state.module.tick((long)(delta * 1000.0F));
    }

    /**
     * Process game resumed.
     * */
    public void processGameResume(){
        state.module.processGameResume();
    }

    /**
     * Rate manually (from settings page).
     * */
    public void openManualRate(){
        openRate(true);
    }

    /**
     * Handle rate canceled.
     * */
    public void onRateCanceled(){
        state.module.onRateCanceled();

        // Saving at once keeps the cancel recorded even if the app is killed before the next save.
        CoreManager.getInstance().save();
    }

    /**
     * Open rate alert.
     * param manual Would call even not in allowed time?
     * */
    private void openRate(boolean manual) {
        // The module check comes first, so even a manual request is dropped when rating is not
        // available.
        if (!state.module.isRateAvailable()) {
            return;
        }

        // Automatic prompts wait until the second part of the tutorial is done; manual ones skip
        // this check.
        if (!manual && !CoreManager.getInstance().getTutorialManager().getState().isSecondPartTutorialCompleted()) {
            return;
        }

        // The module is told before the alert opens, so its timing starts with the prompt itself.
        state.module.onStartRate();

        CoreManager.getInstance().getAlertManager().showAppRateAlert(manual);
    }

    /**
     * Handle rate success value.
     * param starsCount How many stars were tapped.
     * */
    public void onRate(int starsCount) {

        // Any star count counts as a finished rating, so the prompt is not offered again for low
        // scores.
        state.module.onRateSuccess();
        // If user taps 4 or 5 stars - open the store
        if (starsCount >= MIN_GOOD_STARS_COUNT) {
            openApplicationStore();
        }

        CoreManager.getInstance().save();
    }

    /**
     * If user wants to write message - open email and add some fields.
     * */
    public void writeMessage() {

        // Writing a message also counts as a finished rating.
        state.module.onRateSuccess();

        PlatformConnector pc = CoreManager.getInstance().getPlatformConnector();

        String email = LocalizationManager.get("ALERT_RATE_MESSAGE_TO");
        String subject = LocalizationManager.get("ALERT_RATE_MESSAGE_SUBJECT");
        String body = LocalizationManager.format("ALERT_RATE_MESSAGE_BODY", pc.getAppVersion(), GameConfiguration.getInstance().getVersion(), Gdx.app.getType().toString(), Gdx.app.getVersion(), pc.getDeviceInfo(), CoreManager.getInstance().getGeneralManager().getState().getPlayerId());
        pc.writeEmail(email, subject, body);

        CoreManager.getInstance().save();
    }

    /**
     * Open application store to rate.
     * */
    private void openApplicationStore(){
        PlatformConnector pc = CoreManager.getInstance().getPlatformConnector();

        pc.openApplicationStorePage();
    }
}
