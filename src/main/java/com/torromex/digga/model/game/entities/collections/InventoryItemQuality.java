/*
 * Lists the item qualities, each carrying a libGDX accent Color; the hex literals are packed
 * RGBA8888 values, and UNKNOWN uses white.
 */
package com.torromex.digga.model.game.entities.collections;

import com.badlogic.gdx.graphics.Color;

public enum InventoryItemQuality {
    UNKNOWN(Color.WHITE),
    COMMON(new Color(0x009688FF)),
    RARE(new Color(0x1E88E5FF)),
    EPIC(new Color(0xE65100FF));

    public Color accentColor;

    private InventoryItemQuality(Color color){
        accentColor = color;
    }
}
