/*
 * Supplies the last pause moment by server clock and by device clock, in milliseconds.
 */
package com.torromex.antiCheat;

public interface ITimeWorker {
    long getLastPauseGameTime();
    long getLastPauseLocalGameTime();
}
