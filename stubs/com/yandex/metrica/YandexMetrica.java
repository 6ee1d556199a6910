// Stand-in for the AppMetrica (Yandex Metrica) SDK (no registry serves it): only the members this project calls.
package com.yandex.metrica;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.yandex.metrica.profile.UserProfile;

import java.util.Map;

/** No metrica service is reached here: reports are dropped. */
public class YandexMetrica {
    private static YandexMetricaConfig config;
    private static String userProfileId;

    public static void activate(Context context, YandexMetricaConfig metricaConfig) {
        config = metricaConfig;
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static void reportEvent(String eventName) {
    }

    public static void reportEvent(String eventName, String jsonValue) {
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
    }

    public static void reportError(String message, Throwable error) {
    }

    public static void reportRevenue(Revenue revenue) {
    }

    public static void reportUserProfile(UserProfile profile) {
    }

    public static void setUserProfileID(String id) {
        userProfileId = id;
    }

    public static void pauseSession(Activity activity) {
    }

    public static void resumeSession(Activity activity) {
    }
}
