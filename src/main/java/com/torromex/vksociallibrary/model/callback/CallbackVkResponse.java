/*
 * Asynchronous result contract that reports failure as an integer error code instead of an
 * exception.
 */
package com.torromex.vksociallibrary.model.callback;

public interface CallbackVkResponse<T> {
    void onComplete(final T resp);
    void onError(final int error);

}
