/*
 * Adapts a Retrofit callback to two actions. When the envelope's error code is 0, it passes the
 * unwrapped ServerResponse payload to onSuccess. Otherwise it sends onError an ErrorInfo built
 * from the URL, code and message.
 */
package com.torromex.clanplatform.network;

import com.torromex.clanplatform.common.ErrorInfo;
import com.torromex.clanplatform.network.response.ServerResponse;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RetrofitCallback<T> implements Callback<ServerResponse<T>> {
    private Action<T> onSuccess;
    private Action<ErrorInfo> onError;

    public RetrofitCallback(Action<T> onSuccess, Action<ErrorInfo> onError) {
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public void success(ServerResponse<T> dataServerResponse, Response response) {
        if (dataServerResponse.getErrorCode() == 0) {
            DelegateHelper.invoke(onSuccess, dataServerResponse.getResponse());
        } else {
            DelegateHelper.invoke(onError, new ErrorInfo(response.getUrl(), dataServerResponse.getErrorCode(), dataServerResponse.getErrorMessage()));
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // Network or conversion failures carry no server error code, so ErrorInfo gets -1 along
        // with the request URL and the exception message.
        DelegateHelper.invoke(onError, new ErrorInfo(error.getUrl(), -1, error.getMessage()));
    }
}
