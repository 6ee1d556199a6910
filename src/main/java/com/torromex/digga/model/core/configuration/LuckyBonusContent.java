/*
 * Jackson-filled description of one lucky bonus entry: its id, the linked shop item, a crystal
 * amount, a duration and a parts map from int keys to int values.
 */
package com.torromex.digga.model.core.configuration;

import com.badlogic.gdx.utils.IntIntMap;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.ProtectedBigInteger;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;

public final class LuckyBonusContent {

    @JsonProperty("id")
    private int id;

    @JsonProperty("shop_item")
    private int shopItemId;

    /**
     * Starts at zero, so a missing crystals key still yields a value. getCrystals builds a
     * BBNumber from its string form on every call.
     */
    @JsonProperty("crystals")
    private ProtectedBigInteger crystals = new ProtectedBigInteger(0L);

    @JsonProperty("duration")
    private float duration;

    /**
     * Null if the JSON has no parts key, since no default is set.
     */
    @JsonProperty("parts")
    private IntIntMap parts;

    public int getId() {
        return this.id;
    }

    public int getShopItemId() {
        return this.shopItemId;
    }

    public BBNumber getCrystals() {
        return NumberFactory.fromString(crystals.toString());
    }

    public float getDuration() {
        return duration;
    }

    public IntIntMap getParts() {
        return this.parts;
    }
}
