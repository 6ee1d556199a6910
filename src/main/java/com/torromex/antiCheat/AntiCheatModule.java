/*
 * Measures how long the game was paused, preferring a server clock over the device clock, and
 * keeps an in-app timer anchored to the last server time. calculateOfflineTime either asks the
 * subclass's loadCurrentServerTime for server milliseconds, or falls back to the device clock when
 * no request is forced and the local gap looks plausible. On the server path it computes the gap
 * against the saved pause time, then stores the server time, resets the timer and reports
 * completion. tick must be called every frame so the time from getAppTimer advances between server
 * fetches.
 */
package com.torromex.antiCheat;

import com.torromex.utils.delegates.Action;

public abstract class AntiCheatModule {
    /**
     * Upper bound in seconds on maxPauseTime; a larger constructor value is clamped, so 900
     * becomes 600.
     */
    private static final float MAX_AVAILABLE_PAUSE_TIME = 600;

    private final float maxPauseTime;

    private ITimeWorker timeWorker;
    private AppTimer appTimer = new AppTimer();

    private boolean offlineTimeFromServer;
    private float offlineTime;

    public final float getOfflineTime() {
        return offlineTime;
    }

    /**
     * A negative local gap (device clock set back) or one longer than maxPauseTime means the
     * device clock cannot be relied on, so the server must be asked.
     */
    public final boolean isNeedUpdateServerTime() {
        float local = getLocalOfflineTime();
        return local < 0 || local > maxPauseTime;
    }

    public final void tick(float delta) {
        appTimer.tick(delta);
    }

    protected AntiCheatModule(ITimeWorker timeWorker, float maxPauseTime) {
        this.timeWorker = timeWorker;
        this.maxPauseTime = Math.min(maxPauseTime, MAX_AVAILABLE_PAUSE_TIME);
    }

    public final void calculateOfflineTime(boolean asyncRequest, Runnable onComplete, Action<String> onError, Runnable onFinish) {

        // On the server path onError and onFinish go to the subclass. The local branch never calls
        // onFinish.
        if (asyncRequest || isNeedUpdateServerTime()) {
            loadCurrentServerTime(asyncRequest, (serverTime) -> {

                float offlineTime = getServerOfflineTime(serverTime);

                appTimer.setServerTime(serverTime);
                appTimer.resetWorkTime();
                this.offlineTime = offlineTime;
                offlineTimeFromServer = true;

                if (onComplete != null) {
                    onComplete.run();
                }
            }, onError, onFinish);
        } else {
            offlineTime = getLocalOfflineTime();
            offlineTimeFromServer = false;
            if (onComplete != null) {
                onComplete.run();
            }
        }
    }

    protected abstract void loadCurrentServerTime(boolean asyncRequest, Action<Long> onSuccess, Action<String> onError, Runnable onFinish);

    private float getServerOfflineTime(long currentServerTime) {
        return getOfflineTime(currentServerTime, timeWorker.getLastPauseGameTime());
    }

    private float getLocalOfflineTime() {
        return getOfflineTime(System.currentTimeMillis(), timeWorker.getLastPauseLocalGameTime());
    }

    public final boolean isOfflineTimeFromServer() {
        return offlineTimeFromServer;
    }

    /**
     * Converts milliseconds to seconds: a gap of 1500 ms gives 1.5.
     */
    private float getOfflineTime(long currentTime, long lastPauseTime) {
        return (float) (currentTime - lastPauseTime) / 1000.f;
    }

    public IAppTimer getAppTimer() {
        return appTimer;
    }
}
