/*
 * Bundles the four outcome handlers of one ad request: success, cancel, no ads, and error with a
 * code and message. Each on* method fires its handler through DelegateHelper when a module or the
 * manager reports that outcome.
 */
package com.torromex.digga.model.advertisement;

import com.torromex.utils.delegates.Action2;
import com.torromex.utils.delegates.DelegateHelper;

public class AdvertisementCallback {
    private Runnable success;
    private Runnable cancel;
    private Runnable noAds;
    private Action2<Integer, String> error;

    public AdvertisementCallback(Runnable success, Runnable cancel, Runnable noAds, Action2<Integer, String> error) {
        this.success = success;
        this.cancel = cancel;
        this.noAds = noAds;
        this.error = error;
    }

    public void onSuccess() {
        DelegateHelper.run(this.success);
    }

    public void onCancel() {
        DelegateHelper.run(this.cancel);
    }

    public void onNoAds() {
        DelegateHelper.run(this.noAds);
    }

    public void onError(int code, String message) {
        DelegateHelper.invoke(this.error, code, message);
    }
}
