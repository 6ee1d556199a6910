/*
 * Public entry point of the SDK: a single shared instance that holds the activity last passed to
 * newInstance. loadAd and showAd first validate the activity, the ad unit id, the listener and the
 * saved token, then set up DisplayTracker and hand the request to the AdProcessor singleton.
 * setToken must therefore have stored a non-empty token before any ad call, or validation throws.
 * Token verification and test mode are passed through with their own checks.
 */
package com.dallero.sdk.ADView;

import android.app.Activity;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.ADUtils.AdLoadListener;
import com.dallero.sdk.ADView.ADUtils.VerifyTokenListener;
import com.dallero.sdk.core.AdProcessor;
import com.dallero.sdk.data.remote.api.ImpressionTracker;
import com.dallero.sdk.utils.prefs.SdkState;
import com.dallero.sdk.utils.prefs.DisplayTracker;
import com.dallero.sdk.utils.ErrorReporter;

public class Dallero {

    /**
     * Shared by every caller. Each newInstance call replaces mBaseActivity, so the last activity
     * passed in is the one used by all methods.
     */
    private static Dallero instance;
    private Activity mBaseActivity;

    private Dallero() {
    }

    /**
     * showAd always passes false for permitFields. DisplayTracker is initialised but not reset on
     * this path.
     */
    private void createNewAd(final String adUnitId, boolean permitFields, final ADResultListener resultListener) {
        DisplayTracker.init(instance.mBaseActivity);
        AdProcessor.getInstance(mBaseActivity).showAd(adUnitId, permitFields, resultListener);
    }

    /**
     * Unlike the show path, this clears DisplayTracker before initialising it again, so each load
     * starts with fresh display tracking.
     */
    private void loadNewAd(final String adUnitId, final AdLoadListener loadListener) {
        DisplayTracker.reset(instance.mBaseActivity);
        DisplayTracker.init(instance.mBaseActivity);
        AdProcessor.getInstance(mBaseActivity).loadAd(adUnitId, loadListener);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. A null activity is
     * rejected before the shared field is touched.
     */
    public static synchronized Dallero newInstance(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not null");
        }
        if (instance == null) {
            instance = new Dallero();
        }
        instance.mBaseActivity = activity;
        return instance;
    }

    /**
     * Never returns false: every failed check throws, in the order activity, ad unit id, listener,
     * then saved token, so only the first problem is reported.
     */
    private boolean validateInputs(Activity activity, String adUnitId, Object listener){
        if (activity == null) {
            throw new IllegalArgumentException("activity must not null. check your activity parameter passed in the method.");
        } else if (ErrorReporter.isEmpty(adUnitId)) {
            throw new IllegalArgumentException("adUnitId must not null.");
        } else if (listener == null) {
            throw new IllegalArgumentException("Listener must not null. check your listener parameter assed in the method.");
        } else if ("".equals(SdkState.getToken(activity)))
            throw new IllegalArgumentException("token not set. please use setToken() method first");
        else{
            return true;
        }
    }


    public String getDalleroVersion() {
        return "2.1.8";
    }

    /**
     * Reads the initialisation flag stored for the current activity. Throws if no activity has
     * been stored.
     */
    public boolean isInitializeDone(){
        if (instance.mBaseActivity == null){
            throw new IllegalArgumentException("activity must not null. create Dallero instance first and pass the appropriate activity input.");
        }
        return SdkState.isInitialized(instance.mBaseActivity);
    }

    public void loadAd(final String adUnitId, final AdLoadListener loadListener){
        if (validateInputs(mBaseActivity, adUnitId, loadListener)) {
            loadNewAd(adUnitId, loadListener);
        }
    }

    public void setTestEnable(boolean permitFields) {
        SdkState.setTestEnabled(instance.mBaseActivity, permitFields);
    }

    public void setToken(String token) {
        // Only the exact empty string is rejected here before the token is saved.
        if ("".equalsIgnoreCase(token)) {
            throw new IllegalArgumentException("token must not null.");
        }
        ImpressionTracker.saveToken(mBaseActivity, token);
    }

    public void showAd(final String adUnitId, ADResultListener resultListener) {
        if (validateInputs(mBaseActivity, adUnitId, resultListener)) {
            createNewAd(adUnitId, false, resultListener);
        }
    }

    /**
     * Checks the activity, the token (null or empty), then the listener, throwing on the first
     * failure, and hands verification to ImpressionTracker.
     */
    public void verifyToken(String token, VerifyTokenListener listener){
        if (mBaseActivity == null) {
            throw new IllegalArgumentException("context must not null. check your context parameter passed in the #initialize method");
        } else if (token == null || "".equals(token)) {
            throw new IllegalArgumentException("wrong token passed. check your token parameter passed in the verifyToken() method");
        } else if (listener == null) {
            throw new IllegalArgumentException("Listener must not null. check your listener parameter assed in the verifyToken() method.");
        } else {
            ImpressionTracker.verifyToken(mBaseActivity, token, listener);
        }
    }
}
