/*
 * Holds the colors, text symbol and layer drawables that a ClanIconView renders. Colors are
 * private copies, so changing them in place never alters Color.WHITE. The copy constructor copies
 * colors by value and shares drawables.
 */
package com.torromex.clanplatform.ui.view.sheets.clanEditor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

class IconViewState {

    private static final Color defaultColor = Color.WHITE;
    private static final String defaultSymbol = "/";

    Color bgColor, borderColor, symbolColor;
    String symbol;

    TextureRegionDrawable textureMask;
    TextureRegionDrawable textureBorder;
    TextureRegionDrawable textureIcon;
    TextureRegionDrawable textureBackground;

    IconViewState() {
        // cpy gives each field its own Color, so later set calls change only this state.
        bgColor = defaultColor.cpy();
        borderColor = defaultColor.cpy();
        symbolColor = defaultColor.cpy();
        symbol = defaultSymbol;

        textureMask = new TextureRegionDrawable();
        textureBorder = new TextureRegionDrawable();
        textureIcon = new TextureRegionDrawable();
        textureBackground = new TextureRegionDrawable();
    }

    void clean() {
        // Resets colors in place to white and the symbol to "/"; three drawables are nulled while
        // textureIcon is kept.
        textureBackground = null;
        textureMask = null;
        textureBorder = null;

        bgColor.set(defaultColor);
        borderColor.set(defaultColor);
        symbolColor.set(defaultColor);
        symbol = defaultSymbol;
    }

    /**
     * Colors are copied into new objects, but the drawables are shared references, so setRegion on
     * one state also changes the other.
     */
    IconViewState(IconViewState state) {
        bgColor = defaultColor.cpy();
        borderColor = defaultColor.cpy();
        symbolColor = defaultColor.cpy();
        symbol = defaultSymbol;

        textureMask = state.textureMask;
        textureBackground = state.textureBackground;
        textureBorder = state.textureBorder;
        textureIcon = state.textureIcon;

        bgColor.set(state.bgColor);
        borderColor.set(state.borderColor);
        symbolColor.set(state.symbolColor);
        symbol = state.symbol;
    }


}
