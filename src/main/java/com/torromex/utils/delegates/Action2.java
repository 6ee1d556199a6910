/*
 * Callback taking two values of independent types and returning nothing.
 */
package com.torromex.utils.delegates;

public interface Action2<T1, T2> {
    void invoke(T1 arg1, T2 arg2);
}
