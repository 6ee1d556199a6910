package com.torromex.digga.model.core.saving;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Remembers, apart from the save file, the id of the player whose save was last read, so that a
 * save lost to corruption can still be traced to its player (the deal id given to support).
 */
public class CorruptedSaveResolver {
    private static final String PREFERENCES_NAME = "dgr.save.resolver";
    private static final String PLAYER_ID_KEY = "player_id";

    public void savePlayerId(String playerId) {
        if (playerId == null || playerId.isEmpty()) {
            return;
        }

        Preferences preferences = Gdx.app.getPreferences(PREFERENCES_NAME);
        preferences.putString(PLAYER_ID_KEY, playerId);
        preferences.flush();
    }

    /**
     * Null when no save with a player id was ever read on this device.
     */
    public String getSavedPlayerId() {
        Preferences preferences = Gdx.app.getPreferences(PREFERENCES_NAME);
        return preferences.contains(PLAYER_ID_KEY) ? preferences.getString(PLAYER_ID_KEY) : null;
    }

    public String getDealId() {
        return getSavedPlayerId();
    }
}
