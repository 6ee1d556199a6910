/*
 * Connects the Unity Ads SDK to the app's advertisement-module interface. initialize casts the
 * configuration to UnityAdData and starts the SDK with a single listener. showAdvertisement checks
 * that the SDK is initialized and an ad is ready, stores the caller's callback and shows the ad.
 * The listener later maps the finish state onto that callback on the application thread and clears
 * it. SDK errors are reported both to any pending callback and to the error listener. zone is
 * never assigned in this class, so the readiness check and show both use the calls that take no
 * placement.
 */
package com.torromex.digga;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.torromex.digga.model.advertisement.AdvertisementCallback;
import com.torromex.digga.model.advertisement.AdvertisementPlatform;
import com.torromex.digga.model.advertisement.IAdData;
import com.torromex.digga.model.advertisement.IAdvertisementModule;
import com.torromex.digga.model.core.configuration.UnityAdData;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

class UnityAndroidAdvertisementModule implements IAdvertisementModule {
    private static final String LOG_TAG = UnityAndroidAdvertisementModule.class.getSimpleName();
    private static final String UNITY_ADS_PLATFORM = "Unity";
    private static final boolean USE_ZONE = false;
    private String zone;

    private UnityAdData data;

    private Activity activity;
    /**
     * Starting from the CAP constants lets completion and error reports run before any setter has
     * been called.
     */
    private CompletionListener completionListener = CompletionListener.CAP;
    private ErrorListener errorListener = ErrorListener.CAP;

    /**
     * Volatile because it is written on the caller's thread and read from SDK callbacks and posted
     * runnables.
     */
    private volatile AdvertisementCallback callback;

    UnityAndroidAdvertisementModule(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void initialize(final IAdData data) {
        // Any other IAdData implementation fails this cast with ClassCastException.
        this.data = (UnityAdData)data;

        // The last argument turns off test mode; the same listener is passed here and set again on
        // the next line.
        UnityAds.initialize(this.activity, this.data.getAppID(), adsListener, false);
        UnityAds.setListener(adsListener);

        UnityAds.setDebugMode(false);
        Gdx.app.log(LOG_TAG, UnityAds.getVersion());
    }

    @Override
    public void setCompletionListener(final CompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setErrorListener(final ErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void showAdvertisement(final AdvertisementCallback callback) {
        // When nothing can be shown, onNoAds fires at once and no callback is stored.
        if(!UnityAds.isInitialized() || !isAdsReady()) {
            callback.onNoAds();
        }
        else {
            // Stored before showing so the finish event can find it; a second show before the
            // finish replaces the pending callback.
            this.callback = callback;
            showAds();
        }
    }

    private void onAdsComplete() {
        completionListener.onAdsComplete(UNITY_ADS_PLATFORM);
    }

    private boolean isAdsReady() {
        return zone == null ? UnityAds.isReady() : UnityAds.isReady(zone);
    }

    private void showAds() {
        if(zone == null) {
            UnityAds.show(activity);
        }
        else {
            UnityAds.show(activity, zone);
        }
    }

    private IUnityAdsListener adsListener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsReady(String s) {
            Gdx.app.log(LOG_TAG, "Unity ads ready");
        }

        @Override
        public void onUnityAdsStart(String s) {
            Gdx.app.log(LOG_TAG, "Unity ads started");
        }

        @Override
        public void onUnityAdsFinish(String s, final UnityAds.FinishState finishState) {
            // Moves the result onto the application thread before any callbacks run.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if(callback != null) {
                        // Read and cleared together so one finish event is handled by one callback
                        // at most.
                        final AdvertisementCallback finalCallback = callback;
                        callback = null;
                        switch (finishState) {
                            case COMPLETED:
                                // The completion listener hears about it before the caller's
                                // onSuccess runs.
                                UnityAndroidAdvertisementModule.this.onAdsComplete();
                                finalCallback.onSuccess();
                                break;
                            case SKIPPED:
                                finalCallback.onCancel();
                                break;
                            case ERROR:
                                finalCallback.onError(-1, "Ads finish error");
                                break;
                            // Other finish states fire nothing, but the callback has already been
                            // cleared.
                            default:
                                break;
                        }
                    }
                }
            });
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            // The pending callback and the error listener both receive the SDK error text with
            // code -1, and the callback is then dropped.
            if(callback != null) {
                callback.onError(-1, unityAdsError.toString() + " " + s);
            }
            errorListener.onAdsError(UNITY_ADS_PLATFORM, -1L, String.format("%s %s", unityAdsError.toString(), s));
            callback = null;
        }
    };

    @Override
    public AdvertisementPlatform getPlatform() {
        return AdvertisementPlatform.UNITY;
    }

    @Override
    public IAdData getData() {
        return data;
    }
}
