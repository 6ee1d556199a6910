/*
 * Battery part: it turns the part's power into the digger's energy capacity and builds stat labels
 * in joules.
 */
package com.torromex.digga.model.game.entities.parts;

import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.localization.LocalizationManager;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public final class BatteryPart extends Part {

    @Override
    public PartKind getPartKind() { return PartKind.Battery; }

    private BatteryPart() { super(); }

    BatteryPart(PartData partData) {
        super(partData);
    }

    private BatteryPart(BatteryPart basePart) {
        super(basePart);
    }

    @Override
    public String getBaseStatTitle(Digger basePart) {
        // The base label uses only the data's base power, not the recalculated power, times the
        // digger's base energy capacity.
        return String.format("%s %s",
                CurrencyHelper.getLetterFormattedAmount(getPartData().getBasePower() * basePart.getDiggerData().getBaseEnergyCapacity()),
                LocalizationManager.get("JOULE"));
    }

    @Override
    public String getAdditionalStatTitle(Digger digger) {
        if (!isHasAdditionalPower()) return null;

        return String.format("+%s %s",
                CurrencyHelper.getLetterFormattedAmount(getAdditionalPower() * digger.getDiggerData().getBaseEnergyCapacity()),
                LocalizationManager.get("JOULE"));
    }

    @Override
    public void apply(Digger digger) {
        // getPower already includes additional power and any subscription scaling, so capacity
        // reflects all of them.
        digger.setRecalculatingEnergyCapacity(digger.getDiggerData().getBaseEnergyCapacity() * getPower());
    }

    @Override
    public Part clone() {
        return new BatteryPart(this);
    }
}
