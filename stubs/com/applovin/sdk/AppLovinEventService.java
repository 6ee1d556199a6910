// Stand-in for the AppLovin SDK (no registry serves it): only the members this project calls.
package com.applovin.sdk;

import android.content.Intent;

import java.util.Map;

/** Purchase tracking: nothing is sent. */
public class AppLovinEventService {
    public void trackInAppPurchase(Intent purchaseIntent, Map<String, String> parameters) {
    }
}
