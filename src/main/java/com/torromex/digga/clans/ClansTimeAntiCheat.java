/*
 * Gives the clan platform its current time from the app timer of the AntiCheatManager passed at
 * construction, reading it again on every call.
 */
package com.torromex.digga.clans;

import com.torromex.base.interfaces.ITimeAntiCheat;
import com.torromex.digga.model.antiCheat.AntiCheatManager;

public class ClansTimeAntiCheat implements ITimeAntiCheat {

    private AntiCheatManager antiCheatManager;

    public ClansTimeAntiCheat(AntiCheatManager antiCheatManager) {
        this.antiCheatManager = antiCheatManager;
    }

    @Override
    public long getActualTime() {
        return antiCheatManager.getAppTimer().getActualTime();
    }
}
