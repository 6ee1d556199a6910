/*
 * Single-method callback that receives one value and returns nothing.
 */
package com.torromex.utils.delegates;

public interface Action<T> {
    void invoke(T arg);
}
