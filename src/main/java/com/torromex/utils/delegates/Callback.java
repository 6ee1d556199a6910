/*
 * Action whose invoke delivers a success value, while onFail reports an error code and message
 * instead.
 */
package com.torromex.utils.delegates;

public interface Callback<T> extends Action<T> {
    void onFail(int errorCode, String errorMessage);
}
