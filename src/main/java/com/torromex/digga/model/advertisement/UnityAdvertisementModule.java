/*
 * Abstract base for an ad module: subclasses implement initialize and showAdvertisement, then call
 * onAdsComplete, which tells the registered listener and tags the event with UNITY_ADS_PLATFORM.
 */
package com.torromex.digga.model.advertisement;

import com.torromex.digga.model.core.configuration.UnityAdData;

public abstract class UnityAdvertisementModule {
    private static final String UNITY_ADS_PLATFORM = "Unity";

    private Listener listener;

    public abstract void initialize(UnityAdData configContainer);

    public abstract void showAdvertisement(AdvertisementCallback sender);

    protected final void onAdsComplete() {
        // With no listener set, the completion is silently dropped.
        if (listener != null) {
            listener.onAdsComplete(UNITY_ADS_PLATFORM);
        }
    }

    public Listener getListener() { return listener; }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    interface Listener {
        void onAdsComplete(String platform);
    }
}
