/*
 * Narrows Effect to a Mine recipient. Each constructor passes straight to the matching Effect
 * constructor.
 */
package com.torromex.digga.model.game.entities.effects;

import com.torromex.digga.model.game.entities.Mine;

public abstract class MineEffect extends Effect<Mine> {
    protected MineEffect() { }

    protected MineEffect(EffectData effectData) {
        super(effectData);
    }

    protected MineEffect(Effect effect) {
        super(effect);
    }

    protected MineEffect(Effect effect, EffectData effectData) {
        super(effect, effectData);
    }
}
