/*
 * Narrows Effect to a Digger recipient. Each constructor passes straight to the matching Effect
 * constructor, and subclasses supply apply.
 */
package com.torromex.digga.model.game.entities.effects;

import com.torromex.digga.model.game.entities.digger.Digger;

public abstract class DiggerEffect extends Effect<Digger> {

    protected DiggerEffect() { }

    protected DiggerEffect(EffectData effectData) {
        super(effectData);
    }

    protected DiggerEffect(Effect effect) {
        super(effect);
    }

    protected DiggerEffect(Effect effect, EffectData effectData) {
        super(effect, effectData);
    }

}
