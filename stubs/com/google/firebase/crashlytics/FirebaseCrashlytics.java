// Stand-in for the Firebase SDK (no registry serves it): only the members this project calls.
package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

/** No crash service is reached here: keys are kept, exceptions only printed. */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final Map<String, String> customKeys = new HashMap<>();
    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        throwable.printStackTrace();
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }
}
