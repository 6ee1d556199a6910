/*
 * Drill part: it turns the part's power into the digger's watt spending speed and labels it in
 * watts.
 */
package com.torromex.digga.model.game.entities.parts;

import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.localization.LocalizationManager;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public final class DrillPart extends Part {

    @Override
    public PartKind getPartKind() { return PartKind.Drill; }

    private DrillPart() { super(); }

    DrillPart(PartData partData) {
        super(partData);
    }

    private DrillPart(DrillPart basePart) {
        super(basePart);
    }

    @Override
    public String getBaseStatTitle(Digger digger) {
        // The label is built from base power alone, so additional power is shown separately by
        // getAdditionalStatTitle.
        return String.format("%s %s", CurrencyHelper.getLetterFormattedAmount(getPartData().getBasePower() * digger.getDiggerData().getBaseWattSpendingSpeed()), LocalizationManager.get("WATT"));
    }

    @Override
    public String getAdditionalStatTitle(Digger digger) {
        if (!isHasAdditionalPower()) return null;

        return String.format("+%s %s", CurrencyHelper.getLetterFormattedAmount(getAdditionalPower() * digger.getDiggerData().getBaseWattSpendingSpeed()), LocalizationManager.get("WATT"));
    }

    @Override
    public void apply(Digger digger) {
        // The digger's base spending speed is multiplied by the recalculated power, which includes
        // subscription scaling.
        digger.setRecalculatingWattSpendingSpeed(digger.getDiggerData().getBaseWattSpendingSpeed() * getPower());
    }

    @Override
    public Part clone() {
        return new DrillPart(this);
    }
}
