/*
 * Builds a shareable short invite link that carries the player's token, and reads any dynamic link
 * that launched the activity. The constructor calls checkLink at once, so the incoming link is
 * looked up as soon as this object exists, and an activity must be supplied. initialize turns the
 * settings and token into a long link, asks Firebase Dynamic Links to shorten it, and passes the
 * short URL to onLinkCreated on the libGDX thread. checkLink logs campaign details to Firebase
 * Analytics and the app's Google Analytics tracker, then hands the full link to onLinkFound.
 */
package com.torromex.digga.referrals;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.torromex.digga.GameApplication;
import com.torromex.digga.model.core.configuration.ReferralsSettings;
import com.torromex.referals.PlatformReferralImpl;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

public class AndroidReferralImpl extends PlatformReferralImpl {
    private static final String TAG = AndroidReferralImpl.class.getSimpleName();

    private final Activity activity;
    private Uri invintationUri;
    private ReferralsSettings setting;

    public AndroidReferralImpl(Activity activity) {
        this.activity = activity;
        checkLink();
    }

    @Override
    public void initialize(ReferralsSettings referralsSettings, String userToken) {
        // For game URL G and token T the long link becomes "G/?invited_by=T", so whoever opens the
        // shared link carries the inviter's token as the invited_by query parameter.
        final String longLink = String.format("%s/?%s=%s", referralsSettings.getGameUrl(), "invited_by", userToken);

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(longLink))
                .setDomainUriPrefix(String.format("https://%s/", referralsSettings.getLinkDomain()))
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder()
                                .build())
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder(referralsSettings.getIosPackage())
                                .setAppStoreId(referralsSettings.getAppstoreId())
                                .setCustomScheme("digga")
                                .build())

                .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        // Only a successful task reaches onLinkCreated; on failure nothing is
                        // reported back.
                        if (task.isSuccessful()) {
                            // Short link created
                            final Uri shortLink = task.getResult().getShortLink();
                            // The completion listener runs outside the libGDX render loop, so the
                            // callback is queued onto the game thread before it touches game
                            // state.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    onLinkCreated(shortLink.toString());
                                }
                            });
                        }
                    }
                });
    }

    private void checkLink() {
        // Without an activity there is no launch intent to inspect and no context for analytics,
        // so construction fails here.
        if (activity == null) {
            throw new IllegalStateException("Couldn't check link without activity");
        }

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(activity.getIntent())
                .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        // The result is null when the app was not opened from a dynamic link; then
                        // nothing is logged or forwarded.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();

                            final String campaignSource = deepLink.getQueryParameter("utm_source");
                            final String campaignName = deepLink.getQueryParameter("utm_campaign");
                            final String campaignMedium = deepLink.getQueryParameter("utm_medium");

                            // Both source and campaign must be present to log; medium may be
                            // missing and is then stored as null in the bundle.
                            if (campaignSource != null && campaignName != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("source", campaignSource);
                                bundle.putString("campaign", campaignName);
                                bundle.putString("medium", campaignMedium);

                                FirebaseAnalytics.getInstance(activity).logEvent("campaign_details", bundle);
                                // The same campaign bundle is attached to the standard app-open
                                // event so the open is credited to that campaign.
                                FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
                            }
                        }
                        if (deepLink != null) {
                            // The cast requires the application class to be GameApplication, which
                            // supplies the shared tracker.
                            GameApplication app = (GameApplication) activity.getApplication();

                            Tracker mTracker = app.getDefaultTracker();

                            mTracker.setScreenName("MainScreen");
                            // setCampaignParamsFromUrl reads the utm_* parameters from the link so
                            // the screen hit is attributed to the same campaign.
                            mTracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(deepLink.toString()).build());

                            // The full link string, including any invited_by parameter, goes to
                            // the base class.
                            onLinkFound(deepLink.toString());
                        }
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A lookup failure is only logged; onLinkFound is not called.
                        Log.w(TAG, "getDynamicLink:onFailure", e);
                    }
                });
    }

}
