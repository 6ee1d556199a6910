/*
 * A game-state effect that raises the sell multiplier of one mineral license. It finds the license
 * through the "mineral_id" entry in the effect's info map.
 */
package com.torromex.digga.model.game.entities.effects;

import com.torromex.digga.model.game.GameState;
import com.torromex.digga.model.game.entities.minerals.MineralLicense;

final class StateEffectSellCost extends StateEffect {
    /**
     * Empty constructor for jackson
     */
    private StateEffectSellCost() {}

    StateEffectSellCost(EffectData data) {
        super(data);
    }

    StateEffectSellCost(Effect another) {
        super(another);
    }

    StateEffectSellCost(Effect another, EffectData data) {
        super(another, data);
    }

    @Override
    public void apply(GameState target) {
        // The id is read from the info map and cast to Integer, so the effect data must store it
        // under "mineral_id" as an Integer.
        MineralLicense mineralLicense = target.getLicenseById((Integer) this.getEffectData().getInfo().get("mineral_id"));
        // If no license matches the id, the effect does nothing.
        if (mineralLicense == null) {
            return;
        }

        // The bonus scales with the license's base multiplier and adds to any bonus already there.
        // Example: power 0.5 with a base of 2 adds 1.
        mineralLicense.setAdditionalSellMultiplier(mineralLicense.getAdditionalSellMultiplier() +
                this.getEffectData().getPower() * mineralLicense.getData().getBaseSellMultiplier());
    }

}
