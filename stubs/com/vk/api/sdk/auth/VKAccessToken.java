// Stand-in for the VK Android SDK; no VK service is reached: nobody is logged in and calls fail as unauthorised (no registry serves it): only the members this project calls.
package com.vk.api.sdk.auth;

/** The token of a logged-in user. */
public class VKAccessToken {
    private final int userId;
    private final String accessToken;

    public VKAccessToken(int userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    public boolean isValid() {
        return accessToken != null && !accessToken.isEmpty();
    }
}
