// Stand-in for the VK Android SDK; no VK service is reached: nobody is logged in and calls fail as unauthorised (no registry serves it): only the members this project calls.
package com.vk.api.sdk.requests;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.sdk.internal.ApiCommand;

import java.util.LinkedHashMap;
import java.util.Map;

/** A VK API method with its parameters; the answer's JSON is read by parse(). */
public abstract class VKRequest<T> extends ApiCommand<T> {
    private final String method;
    private final Map<String, String> params = new LinkedHashMap<>();

    public VKRequest(String method) {
        this.method = method;
    }

    public VKRequest<T> addParam(String name, String value) {
        if (value != null) {
            params.put(name, value);
        }
        return this;
    }

    public VKRequest<T> addParam(String name, long value) {
        params.put(name, String.valueOf(value));
        return this;
    }

    public VKRequest<T> addParam(String name, boolean value) {
        params.put(name, value ? "1" : "0");
        return this;
    }

    public abstract T parse(String response) throws Exception;

    /** No VK server is reached from here: the call ends as the server ends a call it cannot take. */
    @Override
    protected T onExecute(VKAccessToken token) throws Exception {
        throw new VKApiExecutionException(10, "VK server is not reachable: " + method);
    }
}
