/*
 * Connects the game's IMetrica reporting interface to the YandexMetrica library on Android. The
 * static init activates the library with an API key and turns on automatic activity tracking. The
 * instance methods then report events, errors, purchases and session pauses through the same
 * static library calls, so they depend on that activation. Custom events are dropped outside
 * production mode, while sendError has no such check. Each instance owns one
 * MetricaProfileAndroid, whose batched profile updates callers reach through getProfile().
 */
package com.torromex.digga.metrics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.SqbaFacade;
import com.torromex.utils.delegates.Action;
import com.yandex.metrica.Revenue;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.Currency;
import java.util.Map;

public class YandexMetricaAndroid implements IMetrica {

    public static void init(String apiKey, Application application) {
        YandexMetricaConfig.Builder configBuilder = YandexMetricaConfig.newConfigBuilder(apiKey);
        YandexMetrica.activate(application.getApplicationContext(), configBuilder.build());
        YandexMetrica.enableActivityAutoTracking(application);
    }

    private Context context;
    private MetricaProfileAndroid profile;

    public YandexMetricaAndroid(Context context) {
        this.context = context;
        this.profile = new MetricaProfileAndroid();
    }

    @Override
    public void sendEvent(String name, Action<MetricaError> errorCallback) {
        // Outside production mode the event is dropped silently and nothing is reported.
        if (!SqbaFacade.isProductionMode()) {
            return;
        }

        YandexMetrica.reportEvent(name);
    }

    @Override
    public void sendEvent(String name, Map<String, Object> map) {
        if (!SqbaFacade.isProductionMode()) {
            return;
        }
        try {
            // The map is serialized with the game's shared ObjectMapper, so a map of level to 3
            // becomes {"level":3} as the event's JSON parameters.
            String json = DiggerGame.getObjectMapper().writeValueAsString(map);
            YandexMetrica.reportEvent(name, json);
        } catch (JsonProcessingException e) {
            // If serialization fails, the stack trace is printed and no event is sent, so the
            // caller gets no signal.
            e.printStackTrace();
        }
    }

    @Override
    public void sendError(String name, Action<MetricaError> errorCallback) {
        // The library receives the name as the message plus a MetricaSendError throwable carrying
        // a fixed detail message.
        YandexMetrica.reportError(name, new MetricaSendError("YandexMetricaErrorAndroid"));
    }

    public MetricaProfile getProfile() {
        return profile;
    }

    public void logPurchase(float price, String id, String data, String signature) {

        Revenue.Receipt receipt = Revenue.Receipt.newBuilder()
                .withData(data)
                .withSignature(signature)
                .build();

        // The currency is fixed to USD. The float price is widened to a double, and the receipt
        // data and signature ride along with the product id.
        Revenue revenue = Revenue.newBuilder(price, Currency.getInstance("USD"))
                .withProductID(id)
                .withReceipt(receipt)
                .build();
        YandexMetrica.reportRevenue(revenue);
    }

    private class MetricaSendError extends Throwable {
        MetricaSendError(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Short keys for the yam_prefs preferences file; of these, only HAS_SAVE is written in this
     * class.
     */
    private static final String RESTORED = "rs";
    private static final String FIRST_LAUNCH = "fl";
    private static final String FIRST_TIME_LAUNCH = "ftl";
    private static final String HAS_SAVE = "hs";

    public static void setHasSave(Context context) {
        // SharedPreferences.apply() updates memory at once but writes to disk asynchronously, so
        // the flag may not be persisted when this returns.
        openPreferences(context)
            .edit()
            .putBoolean(HAS_SAVE, true)
            .apply();
    }

    public void onPause(Activity activity) {
        YandexMetrica.pauseSession(activity);
    }

    public void onResume(Activity activity) {
        YandexMetrica.resumeSession(activity);
    }

    private static SharedPreferences openPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences("yam_prefs", 0);
    }
}
