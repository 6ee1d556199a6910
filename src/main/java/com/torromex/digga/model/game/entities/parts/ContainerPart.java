/*
 * Container part: it turns the part's power into the digger's mineral box capacity and builds
 * upper-cased stat labels in tonnes.
 */
package com.torromex.digga.model.game.entities.parts;

import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public final class ContainerPart extends Part {

    @Override
    public PartKind getPartKind() { return PartKind.Container; }

    private ContainerPart() { super(); }

    ContainerPart(PartData partData) {
        super(partData);
    }

    private ContainerPart(ContainerPart basePart) {
        super(basePart);
    }

    @Override
    public String getBaseStatTitle(Digger digger) {
        // The product is cast to float before formatting. The letter suffix is upper-cased in the
        // English locale so the result does not depend on the device locale.
        return String.format("%s %s",
                CurrencyHelper.getLetterFormattedAmount((float) (getPartData().getBasePower() * digger.getDiggerData().getBaseMineralBoxCapacity())).toUpperCase(Locale.ENGLISH),
                LocalizationManager.get("TONNES"));
    }

    @Override
    public String getAdditionalStatTitle(Digger digger) {
        // Returns null rather than an empty label when additional power is zero or less.
        if (!isHasAdditionalPower()) return null;

        return String.format("+%s %s",
                CurrencyHelper.getLetterFormattedAmount((float) (getAdditionalPower() * digger.getDiggerData().getBaseMineralBoxCapacity())).toUpperCase(Locale.ENGLISH),
                LocalizationManager.get("TONNES"));
    }

    @Override
    public void apply(Digger digger) {
        // Scales the digger's base box capacity by the fully recalculated power.
        digger.setRecalculatingBoxCapacity(digger.getDiggerData().getBaseMineralBoxCapacity() * getPower());
    }

    @Override
    public Part clone() {
        return new ContainerPart(this);
    }
}
