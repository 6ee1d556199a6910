/*
 * The base for effects whose target is the whole game state rather than a single mine; it only
 * passes effect data and copies through to Effect.
 */
package com.torromex.digga.model.game.entities.effects;

import com.torromex.digga.model.game.GameState;

/**
 * Effect that applies to game state
 */
public abstract class StateEffect extends Effect<GameState> {
    protected StateEffect() {
    }

    protected StateEffect(EffectData data) {
        super(data);
    }

    protected StateEffect(Effect another) {
        super(another);
    }

    protected StateEffect(Effect another, EffectData data) {
        super(another, data);
    }
}
