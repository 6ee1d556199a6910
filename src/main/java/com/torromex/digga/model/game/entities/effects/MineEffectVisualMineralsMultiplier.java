/*
 * A mine effect that leaves its target mine untouched. Instead it passes itself to the current
 * game state's mineral feeder, which decides what to do with it.
 */
package com.torromex.digga.model.game.entities.effects;

import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.Mine;

public class MineEffectVisualMineralsMultiplier extends MineEffect {

    protected MineEffectVisualMineralsMultiplier(Effect another, EffectData data) {
        super(another, data);
    }

    protected MineEffectVisualMineralsMultiplier(EffectData data) {
        super(data);
    }

    @Override
    public void apply(Mine target) {
        // The mine argument is ignored; only the feeder from the global game state receives the
        // effect.
        CoreManager.getInstance().getGameManager().getState().getMineralFeeder().applyEffect(this);
    }
}
