package com.torromex.digga;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.batch.android.Batch;
import com.torromex.digga.batch.AndroidBatchPlatformConnector;
import com.torromex.digga.model.core.CoreManager;

/**
 * The Android start: builds the platform connector on this activity and runs the game with it.
 * Activity results, resumes and the end of the activity are handed on to the connector, back
 * presses to the game.
 */
public class AndroidLauncherActivity extends AndroidApplication {

    private AndroidPlatformConnector platformConnector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;

        SqbaFacade.setSqbaData(new AndroidSQBAData(this));
        // Offers that Batch redeems reach the game's BatchManager through this connector.
        AndroidBatchPlatformConnector batchConnector = new AndroidBatchPlatformConnector();
        Batch.Unlock.setUnlockListener(batchConnector);
        CoreManager.setBatchPlatformConnector(batchConnector);

        platformConnector = new AndroidPlatformConnector(this);
        initialize(new DiggerGame(platformConnector), config);
    }

    /**
     * The game's screens and alerts take Back first; an unanswered one closes through the connector.
     */
    @Override
    public void onBackPressed() {
        ((DiggerGame) getApplicationListener()).onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        platformConnector.onResume(isChangingConfigurations());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        platformConnector.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        platformConnector.onDestroy();
        super.onDestroy();
    }
}
