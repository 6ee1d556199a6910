/*
 * Tracks the last on-screen keyboard visibility it requested, and toggles or closes the keyboard
 * through libGDX input.
 */
package com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.utils;

import com.badlogic.gdx.Gdx;

public class KeyboardSwitcher {
    /**
     * Changed only by these methods, so a keyboard closed elsewhere is not reflected here.
     */
    private boolean show = false;

    public void switchVisible() {
        show = !show;
        Gdx.input.setOnscreenKeyboardVisible(show);
    }

    public void forceClose() {
        Gdx.input.setOnscreenKeyboardVisible(false);
        show = false;
    }

    public boolean getState() {
        return show;
    }
}
