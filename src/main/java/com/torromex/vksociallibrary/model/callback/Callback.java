/*
 * Generic asynchronous result contract: onComplete gets the result, and onFail gets the exception.
 */
package com.torromex.vksociallibrary.model.callback;

public interface Callback<T>{
    void onComplete(final T resp);
    void onFail(final Exception ex);
}
