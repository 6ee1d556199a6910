/*
 * Raises the added power of one digger part by a share of that part's base power. The part kind is
 * read lazily from the effect data's info map under "part_id". While a Cheetah pet is active and
 * the effect still has time left, a pet multiplier scales the boost. On removal, a subscription
 * effect also shows an alert after the queued actions run.
 */
package com.torromex.digga.model.game.entities.effects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.pets.entities.kinds.CheetahPet;
import com.torromex.digga.model.pets.entities.kinds.Pet;

/**
 * Mechanism for increasing the power of digger part
 */
public class DiggerEffectPartPower extends DiggerEffect {
    /**
     * Cached after the first lookup, so the info map is read only once per effect.
     */
    private PartKind partKind;

    @JsonIgnore
    public PartKind getPartKind() {
        if (partKind == null) {
            partKind = PartKind.byValue((Integer) getEffectData().getInfo().get("part_id"));
        }

        return partKind;
    }

    DiggerEffectPartPower() { }

    DiggerEffectPartPower(EffectData effectData) {
        super(effectData);
    }

    public DiggerEffectPartPower(Effect effect) {
        super(effect);
    }

    DiggerEffectPartPower(Effect effect, EffectData effectData) {
        super(effect, effectData);
    }

    @Override
    public void apply(Digger digger) {
        // A digger without the targeted part is left untouched.
        Part part = digger.getPartByKind(getPartKind());
        if (part == null) {
            return;
        }

        // The boost keeps its fraction: a boost of 1.5 multiplies the added power by 1.5.
        final float cheatahMultiplier;
        // An effect whose time has run down to zero or below gets no pet boost.
        if (CoreManager.getInstance().getPetManager().isPetActive(Pet.Kind.CHEETAH) && getTimeToRevoke() > 0) {
            CheetahPet cheetahPet = (CheetahPet)CoreManager.getInstance().getPetManager().getState().getActivePet();
            cheatahMultiplier = (float) (1 + (cheetahPet.getMiningBoost() - 1.0));
        } else {
            cheatahMultiplier = 1;
        }

        // Each call adds on top of the part's current added power. For example, power 0.5, part
        // base power 4 and multiplier 1 add 2.0.
        part.setAdditionalPower(part.getAdditionalPower() + getEffectData().getPower() * part.getPartData().getBasePower() * cheatahMultiplier);
    }

    @Override
    public void onRemove() {
        super.onRemove();

        // The base onRemove runs first, so registered removal actions finish before the alert
        // shows.
        if (getEffectData().isSubs()) {
            CoreManager.getInstance().getAlertManager().showSubscriberBoosterAlert(getEffectData());
        }
    }
}
