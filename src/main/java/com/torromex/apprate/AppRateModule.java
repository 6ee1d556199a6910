/*
 * Decides when to offer a rate-the-app prompt from session length, session count, total play time
 * and earlier rate or postpone answers. The public constructor restores the counters from a saved
 * map and counts the current session by adding one to the stored count. generateSavedState writes
 * the same four keys back. tick feeds elapsed time into both the session and total counters,
 * onRateSuccess and onRateCanceled record the answer, and processGameResume reopens a rating made
 * before the configured reset date.
 */
package com.torromex.apprate;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class AppRateModule {

    private static final String KEY_PLAYTIME = "PLAYTIME";
    private static final String KEY_SESSIONS_AMOUNT = "SESSION_AMOUNT";
    private static final String KEY_RATE_LATER_DATE = "RATE_LATER_DATE";
    private static final String KEY_RATE_DATE = "RATE_DATE";

    private long sessionLengthTime;
    private int sessionsAmount;

    private long playTime;
    private long rateLaterDate;
    private long rateDate;

    private AppRateModule() {

        // -1 means no date recorded. isRateAvailable and processGameResume test the sign, not
        // zero.
        this.rateLaterDate = -1;
        this.rateDate = -1;
    }

    private AppRateModuleBaseData baseData;

    public AppRateModule(AppRateModuleBaseData baseData, Map<String, Object> savedModuleState) {
        this();
        this.baseData = baseData;
        loadFromSavedState(savedModuleState);
        this.sessionLengthTime = 0;
    }

    public void tick(long deltaTime) {
        this.sessionLengthTime += deltaTime;
        this.playTime += deltaTime;
    }

    public void onStartRate() {

    }

    public void onRateSuccess() {
        rateDate = System.currentTimeMillis();
        rateLaterDate = -1;
    }

    public void onRateCanceled() {
        rateLaterDate = System.currentTimeMillis();
        rateDate = -1;
    }

    public boolean isRateAvailable() {

        // The comparisons are strict: with minimalSessionsQuantity 3, the prompt needs at least
        // four sessions.
        boolean bLen = (sessionLengthTime > baseData.minimalSessionLength);
        boolean bAmount = sessionsAmount > baseData.minimalSessionsQuantity;
        boolean bTime = playTime > baseData.requiredTotalPlaytime;

        if (!baseData.isDisabled) {

            if (bLen && bAmount && bTime) {

                // The prompt is offered again only after a postponement older than
                // requiredPostponeTime, or when the player never answered. A successful rating
                // with no later postponement never passes.
                boolean hasLaterDate = rateLaterDate > 0;
                boolean rightPostponeTime = System.currentTimeMillis() - rateLaterDate > baseData.requiredPostponeTime;
                boolean neverRated = rateLaterDate < 0 && rateDate < 0;

                if ((hasLaterDate && rightPostponeTime) || neverRated) {
                    return true;
                }
            }
        }

        return false;

    }

    private void loadFromSavedState(Map<String, Object> savedModuleState) {
        if (savedModuleState == null) return;

        // Once a present key holds null, the later-date and play-time reads are skipped and every
        // field is reset to its default below. A non-numeric value makes BigInteger throw.
        boolean parseFailed = false;

        if (savedModuleState.containsKey(KEY_SESSIONS_AMOUNT)) {
            Object sessionsAmountObject = savedModuleState.get(KEY_SESSIONS_AMOUNT);
            if (sessionsAmountObject != null) {
                // Adds one to the stored count, so a saved value of 4 becomes 5 for the session
                // now starting.
                this.sessionsAmount = new BigInteger(sessionsAmountObject.toString()).intValue() + 1;
            } else {
                parseFailed = true;
            }
        }

        if (!parseFailed && savedModuleState.containsKey(KEY_RATE_LATER_DATE)) {
            Object rateLaterDateObject = savedModuleState.get(KEY_RATE_LATER_DATE);
            if (rateLaterDateObject != null) {
                this.rateLaterDate = new BigInteger(rateLaterDateObject.toString()).longValue();
            } else {
                parseFailed = true;
            }
        }

        if (!parseFailed && savedModuleState.containsKey(KEY_PLAYTIME)) {
            Object playTimeObject = savedModuleState.get(KEY_PLAYTIME);
            if (playTimeObject != null) {
                this.playTime = new BigInteger(playTimeObject.toString()).longValue();
            } else {
                parseFailed = true;
            }
        }

        if (savedModuleState.containsKey(KEY_RATE_DATE)) {
            if (savedModuleState.get(KEY_RATE_DATE) != null) {
                this.rateDate = new BigInteger(savedModuleState.get(KEY_RATE_DATE).toString()).longValue();
            } else {
                parseFailed = true;
            }
        }
        // The reset sets sessionsAmount to 1, treating this as the first session.
        if (parseFailed) {
            this.playTime = 0;
            this.rateDate = -1;
            this.rateLaterDate = -1;
            this.sessionsAmount = 1;
        }
    }

    public Map<String, Object> generateSavedState() {
        Map<String, Object> stateToSave = new HashMap<>();
        stateToSave.put(KEY_PLAYTIME, playTime);
        stateToSave.put(KEY_SESSIONS_AMOUNT, sessionsAmount);
        stateToSave.put(KEY_RATE_DATE, rateDate);
        stateToSave.put(KEY_RATE_LATER_DATE, rateLaterDate);
        return stateToSave;
    }

    public void processGameResume() {
        // A rating stamped before ratingResetDate is turned into a postponement stamped now, so
        // the prompt can reappear after requiredPostponeTime.
        if (rateDate > 0 && rateDate < baseData.ratingResetDate && rateLaterDate < 0) {
            rateDate = -1;
            rateLaterDate = System.currentTimeMillis();
        }
    }
}
