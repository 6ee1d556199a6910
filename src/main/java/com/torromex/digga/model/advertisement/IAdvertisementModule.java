/*
 * Contract for ad platform modules: each module is set up with platform data, shows ads through a
 * callback, and reports completions and errors to listeners whose defaults only log.
 */
package com.torromex.digga.model.advertisement;

import com.badlogic.gdx.Gdx;

public interface IAdvertisementModule {

    void initialize(IAdData data);

    void showAdvertisement(AdvertisementCallback callback);

    AdvertisementPlatform getPlatform();

    IAdData getData();

    void setCompletionListener(CompletionListener completionListener);

    void setErrorListener(ErrorListener errorListener);

    interface CompletionListener {
        void onAdsComplete(String adsPlatform);

        /**
         * Default that only writes the platform name to the application log.
         */
        CompletionListener CAP = (adsPlatform) -> Gdx.app.log(
                IAdvertisementModule.class.getSimpleName(),
                String.format("Ads complete listener call. Platform is %s", adsPlatform));
    }

    interface ErrorListener {
        void onAdsError(String adsPlatform, long errorCode, String errorMsg);

        /**
         * Default that logs the platform, error code and message.
         */
        ErrorListener CAP = (adsPlatform, errorCode, errorMsg) -> Gdx.app.log(
                IAdvertisementModule.class.getSimpleName(),
                String.format("Ads error in %s: %s/%s", adsPlatform, errorCode, errorMsg));
    }
}
