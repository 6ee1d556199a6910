/*
 * Defines the permission codes stored in AnalyticsState; only zero counts as granted, so any
 * nonzero code, including a combination of the flag values, is denied.
 */
package com.torromex.digga.model.analytics;

final class SendPermission {

    static final int GRANTED = 0;
    static final int DENY_OLD_SAVE = 1;
    static final int DENY_INCORRECT_TIME_LAUNCH = 2;
    static final int DENY_MANUAL = 4;

    private SendPermission() {
    }

    static boolean isGranted(int permission) {
        return permission == GRANTED;
    }

    static boolean isDenied(int permission) {
        return !isGranted(permission);
    }
}
