package com.torromex.digga.model.localization;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.number.NumberFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.MissingResourceException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LocalizationManagerTest {
    private static final String BUNDLE = "localization/test/localization";

    private AssetManager assetManager;

    @BeforeClass
    public static void startGdx() {
        if (Gdx.app == null) {
            new HeadlessApplication(new ApplicationAdapter() {
            }, new HeadlessApplicationConfiguration());
        }
    }

    @Before
    public void setUp() {
        assetManager = new AssetManager();
        LocalizationManager.initialize(assetManager, BUNDLE);
    }

    @After
    public void tearDown() {
        LocalizationManager.disposeInstance();
        assetManager.dispose();
        CurrencyHelper.setLocalizedMultipliers("|k|M|G|T|P|E|Z|Y");
    }

    /**
     * As DiggerGame.create does: load the bundle, take the localized currency suffixes from it,
     * then show an amount with them.
     */
    @Test
    public void gameStartLoadsStringsAndLocalizedMultipliers() {
        assertTrue(LocalizationManager.isInitialized());
        CurrencyHelper.setLocalizedMultipliers(LocalizationManager.getOrNull("MULTIPLIERS"));

        assertEquals("Sell", LocalizationManager.get("SELL"));
        assertEquals("1.5 K", CurrencyHelper.getLetterFormattedAmount(NumberFactory.fromString("1500")));
        assertEquals("ru", LocalizationManager.getLocale().getLanguage());
    }

    @Test
    public void formatAndMissingKeys() {
        assertEquals("Day 3 of 7", LocalizationManager.format("COUNTED_DAYS", 3, 7));
        assertNull(LocalizationManager.getOrNull("NO_SUCH_KEY"));
        try {
            LocalizationManager.get("NO_SUCH_KEY");
            throw new AssertionError("missing key must throw");
        } catch (MissingResourceException expected) {
            // ClansL10nProvider relies on this to fall back to the key
        }
        LocalizationManager.disposeInstance();
        assertFalse(LocalizationManager.isInitialized());
        assertFalse(assetManager.isLoaded(BUNDLE));
    }
}
