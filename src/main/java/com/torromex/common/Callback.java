/*
 * Generic single-method callback that receives one value of type T.
 */
package com.torromex.common;

public interface Callback<T> {
    void call(T data);
}
