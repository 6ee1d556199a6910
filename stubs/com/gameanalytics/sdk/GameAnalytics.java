// Stand-in for the GameAnalytics SDK (no registry serves it): only the members this project calls.
package com.gameanalytics.sdk;

import android.app.Activity;

/** Keeps what is configured; no analytics service is reached and events are dropped. */
public class GameAnalytics {
    private static String userId;
    private static String build;

    public static void configureUserId(String id) {
        userId = id;
    }

    public static void configureBuild(String buildName) {
        build = buildName;
    }

    public static void initializeWithGameKey(Activity activity, String gameKey, String secretKey) {
    }

    public static void addDesignEventWithEventId(String eventId) {
    }

    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId,
                                                    String cartType, String receipt, String store, String signature) {
    }
}
