/*
 * Callback whose onNewToken receives a new notification-system token.
 */
package com.torromex.platform;

public interface NotificationSystemListener {
    void onNewToken(String token);
}
