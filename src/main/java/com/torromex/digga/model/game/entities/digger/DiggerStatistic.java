/*
 * Builds a snapshot of a digger's figures and formats them for display. The from method reads the
 * drill, scoop, battery and container parts and multiplies each part's base and added power by the
 * matching DiggerData rate. The results go into separate base and additional fields. The two
 * string methods then turn one part kind's figure into a letter-formatted amount followed by a
 * localized label.
 */
package com.torromex.digga.model.game.entities.digger;

import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

public class DiggerStatistic {

    /**
     * A missing part leaves both of its fields at 0.0. For example, a drill with base power 2,
     * added power 0.5 and a rate of 1.5 gives baseWps 3.0 and additionalWps 0.75.
     */
    public static DiggerStatistic from(Digger digger) {
        DiggerStatistic statistic;
        statistic = new DiggerStatistic();

        Part part;

        part = digger.getPartByKind(PartKind.Drill);
        if (part != null) {
            statistic.baseWps = part.getPartData().getBasePower() * digger.getDiggerData().getBaseWattSpendingSpeed();
            statistic.additionalWps = part.getAdditionalPower() * digger.getDiggerData().getBaseWattSpendingSpeed();
        }

        part = digger.getPartByKind(PartKind.Scoop);
        if (part != null) {
            statistic.baseMps = part.getPartData().getBasePower() * digger.getDiggerData().getBaseMiningSpeed();
            statistic.additionalMps = part.getAdditionalPower() * digger.getDiggerData().getBaseMiningSpeed();
        }

        part = digger.getPartByKind(PartKind.Battery);
        if (part != null) {
            statistic.baseEnergyCapacity = part.getPartData().getBasePower() * digger.getDiggerData().getBaseEnergyCapacity();
            statistic.additionalEnergyCapacity = part.getAdditionalPower() * digger.getDiggerData().getBaseEnergyCapacity();
        }

        part = digger.getPartByKind(PartKind.Container);
        if (part != null) {
            statistic.baseContainerCapacity = part.getPartData().getBasePower() * digger.getDiggerData().getBaseMineralBoxCapacity();
            statistic.additionalContainerCapacity = part.getAdditionalPower() * digger.getDiggerData().getBaseMineralBoxCapacity();
        }

        // Engine level comes from the digger's permitted part level, not from a part's power.
        statistic.engineLevel = digger.getPermittedPartLevel();

        return statistic;
    }

    /**
     * The fields are set only inside from; the private constructor and the lack of setters keep a
     * snapshot fixed once built.
     */
    private int engineLevel;
    private double baseWps;
    private double baseMps;
    private double baseEnergyCapacity;
    private double baseContainerCapacity;
    private double additionalWps;
    private double additionalMps;
    private double additionalEnergyCapacity;
    private double additionalContainerCapacity;

    private DiggerStatistic() { }

    public int getEngineLevel() { return this.engineLevel; }
    public double getBaseWps() { return this.baseWps; }
    public double getBaseMps() { return this.baseMps; }
    public double getBaseEnergyCapacity() { return this.baseEnergyCapacity; }
    public double getBaseContainerCapacity() { return this.baseContainerCapacity; }
    public double getAdditionalWps() { return this.additionalWps; }
    public double getAdditionalMps() { return this.additionalMps; }
    public double getAdditionalEnergyCapacity() { return this.additionalEnergyCapacity; }
    public double getAdditionalContainerCapacity() { return this.additionalContainerCapacity; }

    /**
     * Engine shows the plain integer level, and the other kinds show a letter-formatted amount. A
     * kind not listed falls through to null, and a null kind makes the switch throw
     * NullPointerException.
     */
    public String generateBaseStatString(PartKind kind) {
        switch (kind) {
            case Engine:
                return String.format(Locale.ENGLISH, "%d %s", engineLevel, LocalizationManager.get("DIGGER_LEVEL"));
            case Drill:
                return String.format(Locale.ENGLISH, "%s %s", CurrencyHelper.getLetterFormattedAmount(baseWps), LocalizationManager.get("DIGGER_DRILL"));
            case Scoop:
                return String.format(Locale.ENGLISH, "%s %s", CurrencyHelper.getLetterFormattedAmount(baseMps), LocalizationManager.get("DIGGER_MPS"));
            case Battery:
                return String.format(Locale.ENGLISH, "%s %s", CurrencyHelper.getLetterFormattedAmount(baseEnergyCapacity), LocalizationManager.get("DIGGER_ENERGY_CAP"));
            case Container:
                // The container amount is upper-cased with the English locale before the label is
                // appended, unlike the other kinds.
                return String.format("%s %s",CurrencyHelper.getLetterFormattedAmount(baseContainerCapacity).toUpperCase(Locale.ENGLISH), LocalizationManager.get("DIGGER_CONTAINER"));
        }

        return null;
    }

    /**
     * Engine has no additional figure, so it returns null here, as does any kind whose extra value
     * is zero or negative. Callers must therefore handle null to mean "nothing extra to show".
     */
    public String generateAdditionalStatString(PartKind kind) {
        switch (kind) {
            case Drill:
                // A missing drill leaves additionalWps at 0.0, so this also covers a digger
                // without that part.
                if (additionalWps <= 0) {
                    return null;
                }

                return String.format(Locale.ENGLISH, "%s %s", CurrencyHelper.getLetterFormattedAmount(additionalWps), LocalizationManager.get("DIGGER_DRILL"));
            case Scoop:
                if (additionalMps <= 0) {
                    return null;
                }

                return String.format(Locale.ENGLISH, "%s %s", CurrencyHelper.getLetterFormattedAmount(additionalMps), LocalizationManager.get("DIGGER_MPS"));
            case Battery:
                if (additionalEnergyCapacity <= 0) {
                    return null;
                }

                return String.format(Locale.ENGLISH, "%s %s", CurrencyHelper.getLetterFormattedAmount(additionalEnergyCapacity), LocalizationManager.get("DIGGER_ENERGY_CAP"));
            case Container:
                if (additionalContainerCapacity <= 0) {
                    return null;
                }

                return String.format("%s %s",CurrencyHelper.getLetterFormattedAmount(additionalContainerCapacity).toUpperCase(Locale.ENGLISH), LocalizationManager.get("DIGGER_CONTAINER"));
        }

        return null;
    }

}
