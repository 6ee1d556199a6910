/*
 * Jackson-mapped mine booster definition: an id, a probability, effect ids, a name and an
 * interactive flag. Icon names come from the lowercased name. generateEffects builds a new Effect
 * for each id through EffectFactory, in list order.
 */
package com.torromex.digga.model.game.entities.boosters;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.effects.EffectFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MineBooster {
    @JsonProperty("id") private int identifier;
    @JsonProperty("probability") private float probability;
    @JsonProperty("effects") private List<Integer> effectIds;
    @JsonProperty("name") private String caption;
    @JsonProperty("is_interactive") private boolean isInteractive;

    private MineBooster() {
    }

    public int getIdentifier() {
        return identifier;
    }

    public float getProbability() {
        return probability;
    }

    public List<Integer> getEffectIds() {
        return effectIds;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * Locale.ENGLISH keeps the lowercase result the same whatever the device locale is, e.g.
     * "Speed" gives "speed".
     */
    public String getIconName() {
        return caption.toLowerCase(Locale.ENGLISH);
    }

    public boolean isInteractive() {
        return isInteractive;
    }

    /**
     * Adds the "_monstered" suffix to the lowercased name, e.g. "Speed" gives "speed_monstered".
     */
    public String getMonsteredIconName() {
        return String.format("%s_monstered", caption.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Returns a new list on each call, with one new Effect per id in effectIds, duplicate ids
     * included.
     */
    public List<Effect> generateEffects() {
        List<Effect> result = new ArrayList<>();
        for(int effectId : effectIds)
            result.add(EffectFactory.getInstance().generateEffect(effectId));

        return result;
    }
}
