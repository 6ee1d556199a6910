/*
 * Hosts a Pollfish survey in a full-screen activity and reports how it ended to the static
 * callback and delegates held by PollFishAdModule. onCreate reads the API key and custom-mode flag
 * from the intent extras, and onResume uses them to start and show the survey. Each outcome
 * listener calls the callback once and then clears it, so whichever outcome arrives first is the
 * only one the callback hears. Later events such as the close after a completion, or onDestroy,
 * find it null. Failure outcomes also pass a reason string to the onFail delegate.
 */
package com.torromex.digga.ads;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.torromex.utils.delegates.DelegateHelper;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.interfaces.PollfishUserRejectedSurveyListener;
import com.pollfish.main.PollFish;

public class PollFishActivity extends AppCompatActivity implements PollfishSurveyCompletedListener,
        PollfishOpenedListener, PollfishClosedListener, PollfishSurveyReceivedListener,
        PollfishSurveyNotAvailableListener, PollfishUserNotEligibleListener, PollfishUserRejectedSurveyListener {

    /**
     * Stays null when the intent carries no extras; it is handed to the Pollfish builder on every
     * resume.
     */
    private String apiKey;
    private boolean customMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any content is set, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Extras are optional; without them customMode keeps its default of false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            apiKey = bundle.getString("api_key");
            customMode = bundle.getBoolean("custom_mode");
        }
    }

    @Override
    public void onPollfishOpened() {
        Log.d("Pollfish", "onPollfishOpened");
    }

    @Override
    public void onUserNotEligible() {
        Log.d("Pollfish", "onUserNotEligible");

        // Clearing the callback after use stops the later onDestroy from also reporting a cancel.
        if(PollFishAdModule.callback != null) {
            PollFishAdModule.callback.onNoAds();
            PollFishAdModule.callback = null;
        }

        // The reason string lets onFail tell the failure kinds apart: "UserNotEligible",
        // "UserRejectedSurvey" and "SurveyNotAvailable".
        DelegateHelper.invoke(PollFishAdModule.onFail, "UserNotEligible");
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("Pollfish", "onResume() ");
        // Runs on every resume, so returning to this activity initializes and shows the survey
        // again.
        PollFish.initWith(this, new PollFish.ParamsBuilder(apiKey)
                .releaseMode(true)
                .customMode(customMode)
                .build());
        PollFish.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Reports a cancel only if no outcome reached the callback before the activity was
        // destroyed.
        if(PollFishAdModule.callback != null) {
            PollFishAdModule.callback.onCancel();
            PollFishAdModule.callback = null;
        }

        finish();
    }

    @Override
    public void onPollfishSurveyReceived(boolean playfulSurvey, int surveyPrice) {
        Log.d("Pollfish", "onPollfishSurveyReceived(" + playfulSurvey + " , " + surveyPrice + ")");
    }

    @Override
    public void onUserRejectedSurvey() {
        // Rejection notifies onFail but leaves the callback set and does not finish; the later
        // close reports the cancel.
        DelegateHelper.invoke(PollFishAdModule.onFail, "UserRejectedSurvey");
    }

    @Override
    public void onPollfishSurveyCompleted(boolean playfulSurvey, int surveyPrice) {
        // Completion does not finish the activity; the following close finds the callback cleared
        // and only finishes.
        if(PollFishAdModule.callback != null) {
            PollFishAdModule.callback.onSuccess();
            PollFishAdModule.callback = null;
        }

        DelegateHelper.run(PollFishAdModule.onSucceed);
    }
    @Override
    public void onPollfishClosed() {
        // Closing without any earlier outcome counts as a cancel.
        if(PollFishAdModule.callback != null) {
            PollFishAdModule.callback.onCancel();
            PollFishAdModule.callback = null;
        }

        finish();
    }
    @Override
    public void onPollfishSurveyNotAvailable() {
        if(PollFishAdModule.callback != null) {
            PollFishAdModule.callback.onNoAds();
            PollFishAdModule.callback = null;
        }

        DelegateHelper.invoke(PollFishAdModule.onFail, "SurveyNotAvailable");
        finish();
    }


}
