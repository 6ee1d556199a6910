/*
 * Adapts Retrofit's callback to the game's Action pair. An answer holding an error object passes
 * that ErrorData to onError unchanged, a missing answer or a transport failure becomes an
 * ErrorData with id -1, and otherwise only the payload reaches onSuccess.
 */
package com.torromex.digga.model.network;

import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Unwraps a server answer for Retrofit: the payload goes to onSuccess, a server error or a failed
 * request (id -1) goes to onError.
 */
public class ServerAnswerCallback<T> implements Callback<ServerAnswer<T>> {
    private final Action<T> onSuccess;
    private final Action<ErrorData> onError;

    public ServerAnswerCallback(Action<T> onSuccess, Action<ErrorData> onError) {
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public void success(ServerAnswer<T> answer, Response response) {
        if (answer == null) {
            DelegateHelper.invoke(onError, new ErrorData(-1, "Empty answer"));
        } else if (!answer.isSuccessful()) {
            DelegateHelper.invoke(onError, answer.getError());
        } else {
            DelegateHelper.invoke(onSuccess, answer.getResponse());
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // Only the Retrofit error's message is kept; its status and body are not passed on.
        DelegateHelper.invoke(onError, new ErrorData(-1, error.getMessage()));
    }
}
