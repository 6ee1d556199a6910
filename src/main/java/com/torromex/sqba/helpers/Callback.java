/*
 * Receives the outcome of an asynchronous operation: a result or an exception.
 */
package com.torromex.sqba.helpers;

public interface Callback<T> {
    void onSuccess(T result);
    void onFail(Exception e);
}
