/*
 * Shows one ad full screen, reading its parcelable data and close flag from the intent's "bundle"
 * extra and building either a video panel or an image panel inside a single RelativeLayout root.
 * Ad type 1 gets a VideoView; any other type gets a WebLayout. The VideoView can later be swapped
 * for a WebLayout prepared beforehand. currentState records which panel is showing, and the back
 * key reads it to pick the result sent through AdProcessor and ImpressionTracker. The lifecycle
 * callbacks pause, resume and release the video, and store its position and status in
 * LocalDatabase tables keyed by the processor's current ad id. Saved instance state carries the ad
 * fields so that the panel can be rebuilt after recreation.
 */
package com.dallero.sdk.ADView;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.View.ExitDialog;
import com.dallero.sdk.View.Image.WebLayout;
import com.dallero.sdk.View.Video.VideoView;
import com.dallero.sdk.View.tracking.ViewTracker;
import com.dallero.sdk.core.AdProcessor;
import com.dallero.sdk.core.Logger;
import com.dallero.sdk.data.model.AdData;
import com.dallero.sdk.data.remote.api.ImpressionTracker;
import com.dallero.sdk.utils.LocalDatabase;
import com.dallero.sdk.utils.ErrorReporter;
import com.dallero.sdk.utils.prefs.ThemeColors;
import com.dallero.sdk.utils.prefs.DisplayTracker;

public class ADView extends Activity {
    private static final String KEY_AD_OBJECT = "KEY_AD_OBJECT";
    private static final String KEY_ORIENTATION = "ORIENTATION";
    private static final String KEY_AD_TYPE = "AD_TYPE";
    private static final String KEY_CLOSE_ENABLE = "closeEnable";
    private static final String KEY_RESULT_LISTENER = "resultListener";
    private static final String TAG = "ADView";
    /**
     * Values for currentState, which stays 0 until a panel has been built; onBackPressed branches
     * on them.
     */
    private static final int STATE_VIDEO = 1;
    private static final int STATE_IMAGE_ALONE = 2;
    private static final int STATE_IMAGE_RELATIVE = 3;
    private AdProcessor mainProcessor;
    private Activity mActivity;
    /**
     * Set by onConfigurationChanged so that the next onPause skips pausing the video; that onPause
     * then clears it.
     */
    private boolean onConfigChange = false;
    private int currentState = 0;
    private RelativeLayout linearLayout;

    /**
     * Re-reads the intent every time it is called. Orientation and ad type change only when the ad
     * parcel is present, so a missing parcel keeps the previous values.
     */
    private void getAdObject() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        mAdObject = getMyObject();
        isCloseEnable = bundle.getBoolean(KEY_CLOSE_ENABLE);
        if (mAdObject != null) {
            mOrientation = mAdObject.getOrientation();
            mAdType = mAdObject.getAdType();
        }
    }

    private AdData mAdObject;
    private int mOrientation;
    private int mAdType;
    private VideoView adVideo;
    /**
     * Fade-in duration in milliseconds, used only when an image replaces the video in
     * initFullImagePanel(false).
     */
    private int lastPosition = 0;
    private boolean isStopped = false;
    private boolean isCloseEnable;
    private boolean isPaused = false;
    private WebLayout webLayout;
    private boolean mIsFirstTime = false;
    private int animationTime = 700;
    private LocalDatabase sqLiteDB;

    /**
     * Builds the video panel from the current ad, close flag and processor, and adds it to the
     * root layout.
     */
    private void initFullVideoPanel() {
        currentState = STATE_VIDEO;
        adVideo = new VideoView(this);
        adVideo.setupAd(mAdObject, isCloseEnable, mainProcessor);
        linearLayout.addView(adVideo);
    }

    /**
     * Type 1 shows video. Every other value, including 0 when no ad parcel was found, shows the
     * standalone image panel.
     */
    private void setData() {
        if (mAdType == 1) {
            mIsFirstTime = false;
            initFullVideoPanel();
        } else {
            mIsFirstTime = true;
            initFullImagePanel(true);
        }
    }

    private void setOrientation(int orientation) {
        setData();
    }

    /**
     * Returns null when the intent has no "bundle" extra or the bundle holds no parcel under
     * KEY_AD_OBJECT.
     */
    public AdData getMyObject() {
        AdData myObject = null;
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            myObject = bundle.getParcelable(KEY_AD_OBJECT);
        }
        return myObject;
    }

    /**
     * With isAlone true, the image is the only panel, and the processor's cached WebLayout is
     * reused when it has one. With false, a WebLayout already added by initWebLayout is faded in
     * and the video view is removed.
     */
    public void initFullImagePanel(boolean isAlone) {
        getAdObject();
        if (isAlone) {
            currentState = STATE_IMAGE_ALONE;
            webLayout = mainProcessor.getWebLayout();
            if (webLayout == null) {
                webLayout = new WebLayout(this, mOrientation, mAdObject, mainProcessor);
            }
            webLayout.setParentActivity(this);
            webLayout.animate().alpha(1);
            // An Android view can have only one parent, and addView throws IllegalStateException
            // for a child that is still attached, so a reused layout is detached first.
            if (webLayout.getParent() != null) {
                ((ViewGroup) (webLayout.getParent())).removeView(webLayout);
            }
            linearLayout.addView(webLayout);
            // The display is recorded only on the standalone path; in the relative path the ad was
            // already shown as video.
            DisplayTracker.track(this, "Display");
        } else {
            currentState = STATE_IMAGE_RELATIVE;
            if (webLayout == null) {
                webLayout = new WebLayout(this, mOrientation, mAdObject, mainProcessor);
            }
            webLayout.setParentActivity(this);
            webLayout.setVisibility(View.VISIBLE);
            webLayout.animate().alpha(1).setDuration(animationTime);
            linearLayout.removeView(adVideo);
            adVideo.setVisibility(View.GONE);
        }

        webLayout.requestFocus();
        // An orientation of 0 means the ad data gave none, so the value chosen by the web layout
        // is used instead.
        if (mOrientation == 0) {
            mOrientation = webLayout.getOrienataion();
        }

    }

    /**
     * Prepares the image panel in advance: fully transparent and INVISIBLE, and added after the
     * video so that it draws above it once initFullImagePanel(false) makes it visible.
     */
    public void initWebLayout() {
        getAdObject();
        webLayout = new WebLayout(this, mOrientation, mAdObject, mainProcessor);
        webLayout.setParentActivity(this);
        webLayout.animate().alpha(0);
        linearLayout.addView(webLayout);
        webLayout.setVisibility(View.INVISIBLE);
        if (this.mOrientation == 0) {
            this.mOrientation = webLayout.getOrienataion();
        }
    }
    
    /**
     * On API 19 and above this hides the status and navigation bars in sticky immersive mode. The
     * listener puts the flags back whenever the system clears the fullscreen bit, for example
     * after a swipe from the edge.
     */
    public void makeFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            });
        }
        // API 24 and above give a locale list, so the first entry is used; older versions only
        // expose the single locale field.
        String language = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage() : Resources.getSystem().getConfiguration().locale.getLanguage();
        // Keep the ad layout left-to-right on Persian or right-to-left devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ("fa".equals(language) || getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Does nothing when ThemeColors disables the back key. For a video, it pauses playback and
     * asks for confirmation; for an image, it reports the close and finishes at once.
     */
    @Override
    public void onBackPressed() {
        if (ThemeColors.isBackEnabled(this)) {
            if (currentState == STATE_VIDEO) {
                // The lifecycle method is called directly so that the video pauses and its
                // position is saved while the dialog is up.
                onPause();
                final ExitDialog exitDialog = new ExitDialog(this);
                exitDialog.show();
                exitDialog.setOnExitClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                        // The default back handling finishes the activity; the status update and
                        // close reports follow it.
                        ADView.super.onBackPressed();
                        sqLiteDB.getVideoTable().updateStatus(mainProcessor.getCurrentAdId(), 1, 400);
                        mainProcessor.sendResult(ADResultListener.ADResult.adVideoClosedOnView, mAdObject.getResultData());
                        ImpressionTracker.reportAdClosed(ADView.this, mainProcessor.getCurrentAdId());
                    }
                });
                exitDialog.setOnContinueClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.hideDialog();
                        // Calling onResume directly resumes the video, because the onPause call
                        // above set isPaused.
                        onResume();
                    }
                });
            } else {
                ImpressionTracker.reportAdClosed(this, mainProcessor.getCurrentAdId());
                // A standalone image reports adImageClosed. The relative state, an image shown
                // after a video, reports adVideoClosedAfterFulView.
                if (currentState == STATE_IMAGE_ALONE)
                    mainProcessor.sendResult(ADResultListener.ADResult.adImageClosed, mAdObject.getResultData());
                else
                    mainProcessor.sendResult(ADResultListener.ADResult.adVideoClosedAfterFulView, mAdObject.getResultData());
                super.onBackPressed();
            }
        }
    }

    /**
     * Runs only for configuration changes the activity handles itself, so the activity is not
     * recreated and the video should keep playing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v(TAG, "onConfigurationChanged() called with: newConfig = [" + newConfig + "]");
        onConfigChange = true;
    }

    /**
     * The order matters. The root layout must exist before getAdObject and setOrientation build a
     * panel into it, and getAdObject must run first because setData branches on mAdType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = ADView.this;
        makeFullScreen();
        mainProcessor = AdProcessor.getInstance(this);
        sqLiteDB = LocalDatabase.getInstance(this);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION};
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 100. The result handler only re-reads the ad object and does
                    // not depend on whether access was granted.
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 100);
                }
            }
        } catch (NoSuchMethodError e) {
            Logger.log("<<<------ Exception on Ad : Error 20100 ------>>>", 5);
            Logger.log("Your support-v4 library does not have \"checkSelfPermission method\".  you should use at least version \"23.0.0\" of the support library.", 5);
            ErrorReporter.report(this, e);
        } catch (Exception e) {
            Logger.log("<<<------ Exception on Ad : Error 15100 ------>>>", 5);
            ErrorReporter.reportException(this, e, "AdView", "onCreate");
        }
        linearLayout = new RelativeLayout(mActivity);
        // Color.parseColor throws IllegalArgumentException if the stored background string is not
        // a valid color.
        linearLayout.setBackgroundColor(Color.parseColor(ThemeColors.getBackgroundColor(this)));
        setContentView(linearLayout);
        getAdObject();
        setOrientation(mOrientation);
        sqLiteDB.getDisplayTable().insert(mAdObject.getTrackingData());
    }

    /**
     * Frees the video player before the activity goes away, then tells the processor that no ad is
     * showing.
     */
    @Override
    protected void onDestroy() {
        if (adVideo != null) {
            Logger.logMessage("onDestroy");
            adVideo.releaseVideo();
        }
        super.onDestroy();
        mainProcessor.setAdShowing(false);
    }

    /**
     * A configuration change skips this block. Otherwise the video pauses, isPaused lets onResume
     * restart it, and the last position is saved for the current ad.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.logMessage("On Paused");
        if (adVideo != null && !onConfigChange) {
            Logger.logMessage("ad video is not null");
            isPaused = true;
            adVideo.pauseVideo();
            onConfigChange = false;
            // Integer.parseInt throws NumberFormatException if the tracker's stored position is
            // not a plain integer.
            sqLiteDB.getVideoTable().savePosition(mainProcessor.getCurrentAdId(), Integer.parseInt(ViewTracker.getLastPosition(this)));
        }
        onConfigChange = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getAdObject();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            mAdObject = savedInstanceState.getParcelable(KEY_AD_OBJECT);
            mOrientation = savedInstanceState.getInt(KEY_ORIENTATION);
            mAdType = savedInstanceState.getInt(KEY_AD_TYPE);
            isCloseEnable = savedInstanceState.getBoolean(KEY_CLOSE_ENABLE);
            // The state is rebuilt from the saved values instead of the intent, and the panel built
            // in onCreate is replaced by one created again for the saved ad type.
            if (adVideo != null) {
                adVideo.releaseVideo();
                adVideo = null;
            }
            linearLayout.removeAllViews();
            setData();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Fullscreen flags are applied again on every resume. A stop takes precedence over a pause; in
     * both cases the video resumes and both flags end up cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        makeFullScreen();
        Logger.logDebug("onResume", 3);
        if (adVideo != null) {
            if (isStopped) {
                isStopped = false;
                adVideo.resumeVideo();
                // Coming back from onStop with a video state below 6 resets the status that onStop
                // set for the current ad to 0 and 0.
                if (adVideo.getVideoState() < 6) {
                    sqLiteDB.getVideoTable().updateStatus(mainProcessor.getCurrentAdId(), 0, 0);
                }
            } else if (isPaused) {
                isPaused = false;
                adVideo.resumeVideo();
            }
        }
    }

    /**
     * Stores the same four values under the same keys that onRestoreInstanceState reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_AD_OBJECT, mAdObject);
        outState.putInt(KEY_ORIENTATION, mOrientation);
        outState.putInt(KEY_AD_TYPE, mAdType);
        outState.putBoolean(KEY_CLOSE_ENABLE, isCloseEnable);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set even when there is no video, so onResume knows it follows a stop and not only a
        // pause.
        isStopped = true;
        if (adVideo != null) {
            adVideo.pauseVideo();
            // Only an unfinished video with a state below 6 is marked with status 1 and 200 and
            // flagged closed; onResume undoes the status if the user returns.
            if (adVideo.getVideoState() < 6 && (!adVideo.isVideoCompleted())) {
                sqLiteDB.getVideoTable().updateStatus(mainProcessor.getCurrentAdId(), 1, 200);
                sqLiteDB.getVideoTable().markClosed(mainProcessor.getCurrentAdId());
            }
        }
        Logger.logDebug("OnStop", 3);
        mainProcessor.setAdShowing(false);
    }

    /**
     * Reapplies the immersive flags whenever the window regains focus, since a dialog or other
     * window can bring the system bars back.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

}
