// Stand-in for the VK Android SDK; no VK service is reached: nobody is logged in and calls fail as unauthorised (no registry serves it): only the members this project calls.
package com.vk.api.sdk.auth;

public interface VKAuthCallback {
    void onLogin(VKAccessToken token);

    void onLoginFailed(com.vk.api.sdk.exceptions.VKAuthException authException);
}
