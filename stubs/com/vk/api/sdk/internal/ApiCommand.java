// Stand-in for the VK Android SDK; no VK service is reached: nobody is logged in and calls fail as unauthorised (no registry serves it): only the members this project calls.
package com.vk.api.sdk.internal;

import com.vk.api.sdk.auth.VKAccessToken;

/** A call of the VK API, run for the logged-in user. */
public abstract class ApiCommand<T> {
    protected abstract T onExecute(VKAccessToken token) throws Exception;

    public final T execute(VKAccessToken token) throws Exception {
        return onExecute(token);
    }
}
