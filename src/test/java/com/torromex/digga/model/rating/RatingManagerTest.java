package com.torromex.digga.model.rating;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.loader.ConfigLoader;
import com.torromex.digga.model.core.configuration.loader.ConfigType;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rate prompt as the rating manager sets its module up from the shipped configuration.
 */
public class RatingManagerTest {

    @BeforeClass
    public static void startGdx() {
        if (Gdx.app == null) {
            new HeadlessApplication(new ApplicationAdapter() {
            }, new HeadlessApplicationConfiguration());
        }
        GameConfiguration.initialise(
                ConfigLoader.getConfigFileHandle(ConfigType.Game).readString(),
                ConfigLoader.getConfigFileHandle(ConfigType.Offers).readString());
    }

    /** A player past the sessions it asks for is asked to rate only after half an hour of play. */
    @Test
    public void ratePromptWaitsForTheConfiguredPlaytime() {
        RatingState saved = new RatingState();
        saved.moduleSavedState = Collections.singletonMap("SESSION_AMOUNT", 5);
        RatingManager rating = new RatingManager(saved, null, false, 0);

        rating.tick(20 * 60f);
        assertFalse(saved.module.isRateAvailable());

        rating.tick(11 * 60f);
        assertTrue(saved.module.isRateAvailable());
    }
}
