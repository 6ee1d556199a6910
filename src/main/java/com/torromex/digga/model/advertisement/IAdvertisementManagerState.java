/*
 * Exposes a no-ads flag, an RxJava observable of its changes, and a float time.
 */
package com.torromex.digga.model.advertisement;

import rx.Observable;

public interface IAdvertisementManagerState {
    boolean isNoAds();

    Observable<Boolean> getNoAdsValueChangedEvent();


    float getNoAdsTime();
}
