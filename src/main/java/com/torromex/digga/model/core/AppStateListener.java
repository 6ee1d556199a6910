/*
 * Callback contract for pausing and resuming the game, two argument-free events.
 */
package com.torromex.digga.model.core;

public interface AppStateListener {
	void onGamePause();
	void onGameResume();
}
