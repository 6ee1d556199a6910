/*
 * Fallback time source that logs an error on each call and returns the device clock in
 * milliseconds via TimeUtils.
 */
package com.torromex.base.implementations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.TimeUtils;
import com.torromex.base.interfaces.ITimeAntiCheat;

public class DummyTimeAntiCheat implements ITimeAntiCheat {
    @Override
    public long getActualTime() {
        Gdx.app.error("DummyTimeAntiCheat", "Time AntiCheat wasn't set. Using dummy anticheat!");
        return TimeUtils.millis();
    }
}
