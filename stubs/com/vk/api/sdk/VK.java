// Stand-in for the VK Android SDK; no VK service is reached: nobody is logged in and calls fail as unauthorised (no registry serves it): only the members this project calls.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.internal.ApiCommand;

import java.util.Collection;

public class VK {
    /** The request code of the login screen. */
    public static final int VK_LOGIN_REQUEST_CODE = 282;
    /** The error code VK gives to a call without authorisation. */
    public static final int USER_AUTHORIZATION_FAILED = 5;

    private static Context appContext;
    private static VKAccessToken token;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isLoggedIn() {
        return token != null && token.isValid();
    }

    public static void logout() {
        token = null;
    }

    /** The VK app or its web login cannot be reached: the login screen answers at once, cancelled. */
    public static void login(Activity activity, Collection<VKScope> scopes) {
        activity.startActivityForResult(new Intent("com.vkontakte.android.action.SDK_AUTH"), VK_LOGIN_REQUEST_CODE);
    }

    /** Handles the login screen's answer; no token comes back without the VK service. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != VK_LOGIN_REQUEST_CODE) {
            return false;
        }
        String accessToken = data == null ? null : data.getStringExtra("access_token");
        if (accessToken == null) {
            callback.onLoginFailed(new VKAuthException("Login was cancelled"));
        } else {
            token = new VKAccessToken(data.getIntExtra("user_id", 0), accessToken);
            callback.onLogin(token);
        }
        return true;
    }

    public static <T> void execute(ApiCommand<T> command, VKApiCallback<T> callback) {
        if (!isLoggedIn()) {
            callback.fail(new VKApiExecutionException(USER_AUTHORIZATION_FAILED, "User authorization failed"));
            return;
        }
        try {
            callback.success(command.execute(token));
        } catch (Exception e) {
            callback.fail(e);
        }
    }
}
