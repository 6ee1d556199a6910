// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.core;

import android.content.Context;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.ADUtils.AdLoadListener;
import com.dallero.sdk.View.Image.WebLayout;
import com.dallero.sdk.data.model.AdData;

/**
 * Loads and shows the ads of an ad unit. Without the ad network no ad is ever loaded: a load
 * fails and a show ends at once with noAdAvailable.
 */
public class AdProcessor {
    private static AdProcessor instance;

    private ADResultListener resultListener;
    private AdData adData;
    private WebLayout webLayout;
    private boolean adShowing;
    private long adStartTime;

    public static synchronized AdProcessor getInstance(Context context) {
        if (instance == null) {
            instance = new AdProcessor();
        }
        return instance;
    }

    public void loadAd(String adUnitId, AdLoadListener loadListener) {
        Logger.log("No ad for " + adUnitId);
        loadListener.onAdFailed("No ad available");
    }

    public void showAd(String adUnitId, boolean permitFields, ADResultListener resultListener) {
        this.resultListener = resultListener;
        adStartTime = System.currentTimeMillis();
        sendResult(ADResultListener.ADResult.noAdAvailable);
    }

    public void sendResult(ADResultListener.ADResult result) {
        sendResult(result, null);
    }

    public void sendResult(ADResultListener.ADResult result, String data) {
        if (resultListener != null) {
            resultListener.onResult(result, data);
        }
    }

    public void sendResultWithId(ADResultListener.ADResult result, String sentId) {
        sendResult(result, sentId);
    }

    public AdData getAdData() {
        return adData;
    }

    public int getCurrentAdId() {
        return adData == null ? 0 : adData.getAdId();
    }

    public WebLayout getWebLayout() {
        return webLayout;
    }

    public long getAdStartTime() {
        return adStartTime;
    }

    public void setAdShowing(boolean adShowing) {
        this.adShowing = adShowing;
    }
}
