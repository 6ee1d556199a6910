package com.torromex.digga.model.pets.entities;

import com.badlogic.gdx.graphics.Color;

/**
 * Pet part quality tiers, each carrying the colour used to accent it. Configuration names them by
 * these constant names.
 */
public enum PetPartQuality {
    UNKNOWN(Color.WHITE),
    COMMON(new Color(0x009688FF)),
    RARE(new Color(0x1E88E5FF)),
    EPIC(new Color(0xE65100FF));

    public Color accentColor;

    PetPartQuality(Color color) {
        accentColor = color;
    }
}
