// Stand-in for the AppsFlyer attribution SDK (no registry serves it): only the members this project calls.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

/** No attribution service is reached here: events are dropped. */
public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
