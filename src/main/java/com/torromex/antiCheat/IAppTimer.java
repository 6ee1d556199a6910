/*
 * Read-only view of the module's timer, in milliseconds.
 */
package com.torromex.antiCheat;

public interface IAppTimer {
    long getActualTime();
}
