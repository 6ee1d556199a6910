/*
 * Scoop kind of digger part: its stat titles and its effect on the digger each multiply the
 * digger's base mining speed by the part's power.
 */
package com.torromex.digga.model.game.entities.parts;

import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.localization.LocalizationManager;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public final class ScoopPart extends Part {

    @Override
    public PartKind getPartKind() { return PartKind.Scoop; }

    private ScoopPart() { super(); }

    ScoopPart(PartData partData) {
        super(partData);
    }

    private ScoopPart(ScoopPart basePart) {
        super(basePart);
    }

    @Override
    public String getBaseStatTitle(Digger digger) {
        // Shows base power times the digger's base mining speed, in minerals per second.
        return String.format("%s %s", CurrencyHelper.getLetterFormattedAmount(getPartData().getBasePower() * digger.getDiggerData().getBaseMiningSpeed()), LocalizationManager.get("DIGGER_MPS"));
    }

    @Override
    public String getAdditionalStatTitle(Digger digger) {
        // Without additional power there is no second stat line, so callers receive null.
        if (!isHasAdditionalPower()) return null;

        // Same scaling as the base title, applied to the additional power alone; for example, 0.5
        // with a base speed of 4 shows as +2 minerals per second.
        return String.format("+%s %s", CurrencyHelper.getLetterFormattedAmount(getAdditionalPower() * digger.getDiggerData().getBaseMiningSpeed()), LocalizationManager.get("DIGGER_MPS"));
    }

    @Override
    public void apply(Digger digger) {
        // Mining speed scales linearly with effective power.
        digger.setRecalculatingMiningSpeed(digger.getDiggerData().getBaseMiningSpeed() * getPower());
    }

    @Override
    public Part clone() {
        // The private copy constructor keeps the clone a ScoopPart.
        return new ScoopPart(this);
    }
}
