/*
 * Callback taking three values of independent types and returning nothing.
 */
package com.torromex.utils.delegates;

public interface Action3<T1, T2, T3> {
    void invoke(T1 arg1, T2 arg2, T3 arg3);
}
