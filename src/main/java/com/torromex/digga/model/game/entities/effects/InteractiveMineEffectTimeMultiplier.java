/*
 * Ties a mine time multiplier's remaining time to an interactive booster. Each tick copies the
 * booster's time and ignores the delta.
 */
package com.torromex.digga.model.game.entities.effects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.torromex.digga.model.game.entities.boosters.InteractiveBooster;

public class InteractiveMineEffectTimeMultiplier extends MineEffectTimeMultiplier {

    @JsonIgnore
    private InteractiveBooster booster;

    private InteractiveMineEffectTimeMultiplier() { }

    public InteractiveMineEffectTimeMultiplier(Effect effect, InteractiveBooster booster) {
        super(effect);
        this.booster = booster;
    }

    @Override
    public void tick(float delta) {
        // The delta is unused; the booster alone decides how much time is left.
        timeToRevoke = booster.getTime();
    }
}
