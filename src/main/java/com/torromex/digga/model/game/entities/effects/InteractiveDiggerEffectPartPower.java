/*
 * Ties a part-power effect's remaining time to an interactive booster. Each tick copies the
 * booster's time and ignores the delta.
 */
package com.torromex.digga.model.game.entities.effects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.torromex.digga.model.game.entities.boosters.InteractiveBooster;

public class InteractiveDiggerEffectPartPower extends DiggerEffectPartPower {

    @JsonIgnore
    private InteractiveBooster booster;

    InteractiveDiggerEffectPartPower() { }

    public InteractiveDiggerEffectPartPower(Effect effect, InteractiveBooster booster) {
        super(effect);
        this.booster = booster;
    }

    @Override
    public void tick(float delta) {
        // The time is replaced, not lowered, so the effect ends when the booster's time runs out.
        timeToRevoke = booster.getTime();
    }
}
