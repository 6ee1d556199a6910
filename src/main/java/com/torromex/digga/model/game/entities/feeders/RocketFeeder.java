package com.torromex.digga.model.game.entities.feeders;

import com.badlogic.gdx.math.MathUtils;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.RocketCommonData;

/**
 * Decides when a rocket may next appear, using the anti-cheat app timer in seconds since this
 * feeder was built.
 */
public class RocketFeeder {

    private RocketCommonData rocketCommonData;
    private boolean isSessionStart;
    private boolean isBlocked;
    private float timeStart;

    public RocketFeeder() {
        rocketCommonData = GameConfiguration.getInstance().getRocketCommonData();
        timeStart = (float)CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime() / 1000;
    }

    public float getTimeToNextAppearance() {

        if (!isRocketAvailable() || isBlocked()) {
            // Half of Float.MAX_VALUE stands for "never", leaving room to add to it without
            // overflowing to infinity.
            return Float.MAX_VALUE / 2;
        }

        if (secondsFromStart() < appearTime()) {
            return Float.MAX_VALUE / 2;
        }

        // Returns the appear time jittered by up to plus or minus the configured delta; the first
        // time returned in a session ends the first-appearance delay.
        float appearTime = appearTime();
        isSessionStart = true;
        return appearTime + rocketCommonData.getAppearTimeDelta() * MathUtils.random(-1.0f, 1.0f);
    }

    public float secondsFromStart() {
        return (float)CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime() /1000 - timeStart;
    }

    public float appearTime() {

        // In a session after a long enough offline gap, the first-appearance delay holds until
        // getTimeToNextAppearance first returns a time; the flag keeps later calls on the regular
        // time.
        if (isNewSession() && !isSessionStart) {
            return rocketCommonData.getFirstAppearInSession();
        }
        return rocketCommonData.getAppearTime();
    }

    public boolean isRocketAvailable() {
        return CoreManager.getInstance().getGameManager().getCurrentKilometer() >= rocketCommonData.getAppearFirstKm();
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean value) {
        isBlocked = value;
    }

    public boolean isNewSession() {
        return CoreManager.getInstance().getAntiCheatManager().getOfflineTime() >= rocketCommonData.getOfflineTime();
    }

}
