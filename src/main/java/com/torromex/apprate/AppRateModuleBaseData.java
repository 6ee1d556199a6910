/*
 * Immutable thresholds read by AppRateModule.isRateAvailable and processGameResume.
 * requiredPostponeTime and ratingResetDate are compared against System.currentTimeMillis values,
 * so they are in milliseconds.
 */
package com.torromex.apprate;

public class AppRateModuleBaseData {
    /**
     * 5 × 24 × 60 × 60 × 1000 = 432,000,000. It is computed in int arithmetic and still fits below
     * the int limit of about 2.1 billion.
     */
    private static final long DEFAULT_POSTPONE_TIME = 5 * 24 * 60 * 60 * 1000; //5 days
    private static final long DEFAULT_CHECK_PERIOD = 20 * 1000;  //20 seconds

    /**
     * A rating stamped before this millisecond instant is reset on resume.
     */
    public final long ratingResetDate;

    public final long checkPeriod;
    public final long minimalSessionLength;
    public final long requiredTotalPlaytime;
    public final int minimalSessionsQuantity;
    public final boolean isDisabled;
    public final long requiredPostponeTime;

    /**
     * The argument order differs from the field order: playtime, session length, session count,
     * reset date, disabled flag.
     */
    public AppRateModuleBaseData(long requiredTotalPlaytime, long minimalSessionLength, int minimalSessionsQuantity, long resetDate, boolean isDisabled) {
        this(requiredTotalPlaytime, minimalSessionLength, minimalSessionsQuantity, resetDate, isDisabled,DEFAULT_POSTPONE_TIME, DEFAULT_CHECK_PERIOD);
    }

    public AppRateModuleBaseData(long requiredTotalPlaytime, long minimalSessionLength, int minimalSessionsQuantity, long resetDate, boolean isDisabled, long requiredPostponeTime, long checkPeriod) {
        this.checkPeriod = checkPeriod;
        this.minimalSessionLength = minimalSessionLength;
        this.requiredTotalPlaytime = requiredTotalPlaytime;
        this.minimalSessionsQuantity = minimalSessionsQuantity;
        this.isDisabled = isDisabled;
        this.requiredPostponeTime = requiredPostponeTime;
        this.ratingResetDate = resetDate;
    }
}
