/*
 * Engine part: it turns the part's power into the highest part level the digger permits and labels
 * it in levels.
 */
package com.torromex.digga.model.game.entities.parts;

import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public final class EnginePart extends Part {

    private EnginePart() { super(); }

    @Override
    public PartKind getPartKind() { return PartKind.Engine; }

    EnginePart(PartData partData) {
        super(partData);
    }

    private EnginePart(EnginePart basePart) {
        super(basePart);
    }

    @Override
    public String getBaseStatTitle(Digger digger) {
        return String.format(Locale.ENGLISH, "%s %s", CurrencyHelper.getLetterFormattedAmount(getPartData().getBasePower() * digger.getDiggerData().getBasePermittedLevel()), LocalizationManager.get("LEVEL"));
    }

    @Override
    public String getAdditionalStatTitle(Digger digger) {
        if (!isHasAdditionalPower()) return null;

        // Returns null when there is no additional power, so no bonus label is built.
        return String.format(Locale.ENGLISH, "+%s %s", CurrencyHelper.getLetterFormattedAmount(getAdditionalPower() * digger.getDiggerData().getBasePermittedLevel()), LocalizationManager.get("LEVEL"));
    }

    @Override
    public void apply(Digger digger) {
        // The 0.1 offset stops a product such as 12.9999999 from truncating to 12 in the int cast;
        // it becomes 13.
        digger.setRecalculatingPermittedPartLevel((int) (digger.getDiggerData().getBasePermittedLevel() * getPower() + 0.1));
    }

    @Override
    public Part clone() {
        return new EnginePart(this);
    }
}
