// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.View.Video;

import android.content.Context;
import android.widget.RelativeLayout;

import com.dallero.sdk.core.AdProcessor;
import com.dallero.sdk.data.model.AdData;

/**
 * The ad video with its controls. Without the ad network there is no video to play: it stays
 * at state 0 and never completes.
 */
public class VideoView extends RelativeLayout {
    private final ControllerView controllerView;
    private AdData adData;
    private boolean paused;

    public VideoView(Context context) {
        super(context);
        controllerView = new ControllerView(context);
        addView(controllerView);
    }

    public void setupAd(AdData adData, boolean closeEnable, AdProcessor adProcessor) {
        this.adData = adData;
        controllerView.getmClose().setVisibility(closeEnable ? VISIBLE : GONE);
    }

    public void pauseVideo() {
        paused = true;
    }

    public void resumeVideo() {
        paused = false;
    }

    public void releaseVideo() {
        removeAllViews();
    }

    public int getVideoState() {
        return 0;
    }

    public boolean isVideoCompleted() {
        return false;
    }
}
