/*
 * Wraps the Pollfish survey SDK as a rewarded-ad module, with the module itself as the completed,
 * closed and not-available listener. reload initializes Pollfish on the UI thread with the
 * configured key and keeps the survey hidden. showRewardedAd shows it when present and stores the
 * callback. Each listener event hands one outcome to the stored callback and clears it, and a
 * close also reinitializes for the next survey. No event here notifies the base completion or
 * error listeners.
 */
package com.torromex.digga.ads;

import android.app.Activity;

import com.torromex.digga.model.advertisement.AdType;
import com.torromex.digga.model.advertisement.AdvertisementCallback;
import com.torromex.digga.model.advertisement.AdvertisementModule;
import com.torromex.digga.model.advertisement.AdvertisementPlatform;
import com.torromex.digga.model.core.configuration.PollFishAdData;
import com.pollfish.classes.SurveyInfo;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.main.PollFish;

public class PollFishAdModule extends AdvertisementModule<PollFishAdData> implements PollfishCompletedSurveyListener, PollfishClosedListener, PollfishSurveyNotAvailableListener{

    private final Activity mainActivity;
    private PollFishAdData data;
    /**
     * Callback of the survey on screen; each event clears it after use so it gets one outcome.
     */
    private AdvertisementCallback callback;

    public PollFishAdModule(Activity activity) {
        this.mainActivity = activity;
    }

    @Override
    public PollFishAdData getData() {
        return data;
    }

    @Override
    public AdvertisementPlatform getPlatform() {
        return AdvertisementPlatform.POLLFISH;
    }

    @Override
    public boolean isAvailableAsRewarded() {
        // A NullPointerException from the presence check counts as unavailable with no reload; a
        // plain false starts a reload so a later check may find a survey.
        try {
            if(PollFish.isPollfishPresent()) {
                return true;
            }
        } catch (NullPointerException npe){
            return false;
        }
        reload();
        return false;
    }

    @Override
    public void initialize(PollFishAdData data) {
        this.data = data;
        reload();
    }

    private void reload(){
        mainActivity.runOnUiThread(() -> {
            PollFish.ParamsBuilder paramsBuilder = new PollFish.ParamsBuilder(data.getApiKey())
                    .releaseMode(true)
                    .customMode(data.isCustomMode())
                    .pollfishCompletedSurveyListener(PollFishAdModule.this)
                    .pollfishClosedListener(PollFishAdModule.this)
                    .pollfishSurveyNotAvailableListener(PollFishAdModule.this)
                    .build();

            // Reinitializing replaces the earlier setup with the same key, mode and listeners.
            PollFish.initWith(mainActivity, paramsBuilder);
            // Initialized hidden, so the survey appears only when showRewardedAd calls show().
            PollFish.hide();
        });
    }

    @Override
    public void onPollfishClosed() {
        // A close while a callback is waiting counts as cancel; if completion already cleared it,
        // the close only reinitializes.
        if (callback != null){
            callback.onCancel();
            callback = null;
        }
        reload();
    }

    @Override
    public void onPollfishSurveyCompleted(SurveyInfo surveyInfo) {
        if (callback != null){
            callback.onSuccess();
            callback = null;
        }
    }

    @Override
    public void onPollfishSurveyNotAvailable() {
        // The not-available event ends a waiting show with onNoAds and does not reload.
        if (callback != null){
            callback.onNoAds();
            callback = null;
        }
    }

    @Override
    public void showRewardedAd(AdvertisementCallback callback) {
        // The callback is kept only when a survey is present; otherwise it gets onNoAds at once.
        if (PollFish.isPollfishPresent()){
            this.callback = callback;
            PollFish.show();
        } else {
            if (callback != null) {
                callback.onNoAds();
            }
        }
    }

    @Override
    public boolean isAvailableAsInterstitial() {
        return false;
    }

    @Override
    public void showInterstitialAd(AdvertisementCallback callback) {
        callback.onNoAds();
    }
}
