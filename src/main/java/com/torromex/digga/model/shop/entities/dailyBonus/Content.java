/*
 * Reward carried by a daily bonus; Jackson builds it through ContentDeserializer, and the Type
 * value chooses the implementation.
 */
package com.torromex.digga.model.shop.entities.dailyBonus;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = ContentDeserializer.class)
public interface Content {

    enum Type {
        EFFECT,
        ANTIMONSTER,
        ANTIADS,
        GOLD,
        RECIPE,
        PET,
        TELEPORT
    }

    String getIconPath();

    String getDescription();

    void apply();

}
