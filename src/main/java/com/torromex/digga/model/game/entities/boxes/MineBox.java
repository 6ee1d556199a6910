/*
 * Jackson-loaded mine box with an id, a probability and a Gift reward. The copy constructor gives
 * the copy its own Gift.
 */
package com.torromex.digga.model.game.entities.boxes;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.game.entities.Gift;

public class MineBox {
    private MineBox() {
    }

    @JsonProperty("id")
    int id;

    @JsonProperty("probability")
    float probability;

    @JsonProperty("reward")
    Gift gift;

    /**
     * The Gift is copied, not shared, so changing the copy's reward leaves the template untouched.
     * A null valueHolder throws NullPointerException.
     */
    public MineBox(MineBox valueHolder) {
        id = valueHolder.id;
        probability = valueHolder.probability;
        gift = new Gift(valueHolder.gift);
    }

    public int getId() {
        return id;
    }

    public float getProbability() {
        return probability;
    }

    public Gift getGift() {
        return gift;
    }
}
