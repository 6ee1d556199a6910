/*
 * Estimates the current time in milliseconds as the last server time plus the whole seconds of
 * play counted since then.
 */
package com.torromex.antiCheat;

class AppTimer implements IAppTimer {

    private long serverTime;
    private long workTime;
    private float tickTime;

    @Override
    public long getActualTime() {
        return serverTime + workTime;
    }

    /**
     * Only whole seconds move into workTime and the fraction carries over. For example, tickTime
     * 2.7 adds 2000 ms and leaves 0.7.
     */
    void tick(float delta) {
        tickTime += delta;
        if (tickTime >= 1 && tickTime < 2) {
            tickTime -= 1;
            workTime += 1000L;
        } else if (tickTime >= 2) {
            long increase = (long)tickTime;
            tickTime -= increase;
            workTime += increase * 1000L;
        }
    }

    void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    void resetWorkTime() {
        workTime = 0;
    }

    public void addWorkTime(long time){
        this.workTime += time;
    }
}
