/*
 * Listener that receives the sending object plus an argument bounded by EventArgs.
 */
package com.torromex.utils.delegates;

public interface EventHandler<TEventArgs extends EventArgs> {
    void invoke(Object sender, TEventArgs e);
}
