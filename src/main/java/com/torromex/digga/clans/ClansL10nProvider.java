/*
 * Serves clan-platform text lookups from LocalizationManager. Each method catches
 * MissingResourceException, logs its message through the libGDX application log and returns the
 * key itself, so the UI shows the raw key instead of failing.
 */
package com.torromex.digga.clans;

import com.badlogic.gdx.Gdx;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.MissingResourceException;

public class ClansL10nProvider implements IL10nHelper {

    private static final String LOG_TAG = ClansL10nProvider.class.getSimpleName();

    @Override
    public String get(String key) {
        try {
            return LocalizationManager.get(key);
        } catch (MissingResourceException e) {
            Gdx.app.error(LOG_TAG, e.getMessage());
            // For example, a missing key "clan_title" is displayed as the text "clan_title".
            return key;
        }
    }

    @Override
    public String getOrNull(String key) {
        try {
            return LocalizationManager.getOrNull(key);
        } catch (MissingResourceException e) {
            Gdx.app.error(LOG_TAG, e.getMessage());
            return key;
        }
    }

    @Override
    public String format(String key, Object... params) {
        try {
            return LocalizationManager.format(key, params);
        } catch (MissingResourceException e) {
            Gdx.app.error(LOG_TAG, e.getMessage());
            return key;
        }
    }
}
