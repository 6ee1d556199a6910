/*
 * Adds display text to the part-power effect. The boost name, title, details and image name come
 * from the effect data and localization. The duration is shown in whichever of seconds, minutes or
 * hours fits.
 */
package com.torromex.digga.model.game.entities.effects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

/**
 * Variant of DiggerEffectPartPower that additionally provides the
 * properties needed to display the effect.
 */

public class DiggerEffectPartPowerFancy extends DiggerEffectPartPower implements IFancyEffect {

    DiggerEffectPartPowerFancy() { }

    public DiggerEffectPartPowerFancy(EffectData effectData) {
        super(effectData);
    }

    public DiggerEffectPartPowerFancy(Effect effect) {
        super(effect);
    }

    public DiggerEffectPartPowerFancy(Effect effect, EffectData effectData) {
        super(effect, effectData);
    }

    @Override
    public String getBoostName() {
        return LocalizationManager.get("DASHBOARD_EFFECT_INSTANT_TITLE");
    }

    @Override
    @JsonIgnore
    public String getApplianceImageName() {
        // The image name is the lower-cased caption, so the image assets must use that form.
        return getEffectData().getCaption().toLowerCase(Locale.ENGLISH);
    }

    @Override
    @JsonIgnore
    public String getApplianceTitle() {
        // Power is passed twice: once as the number and once to choose the plural form of "times".
        return LocalizationManager.format("EFFECT_MINE_POWER", getEffectData().getPower(), LocalizationManager.format("PLURAL_TIMES", getEffectData().getPower()));
    }

    @Override
    @JsonIgnore
    public String getApplianceDetails() {
        // The time is cut to whole seconds before units are chosen.
        int lifeTimeSeconds = (int) getEffectData().getTimeToRevoke();
        String unitsStr;

        // Exactly 60 seconds still counts as seconds. Dividing back into an int truncates: 90 s
        // gives 1.5, which becomes 1 minute, and 5400 s gives 1.5, which becomes 1 hour.
        if (lifeTimeSeconds <= 60) {
            unitsStr = LocalizationManager.format("COUNTED_SECONDS", lifeTimeSeconds);
        } else if (lifeTimeSeconds < 3600) {
            lifeTimeSeconds /= 60.0f;
            unitsStr = LocalizationManager.format("COUNTED_MINUTES", lifeTimeSeconds);
        } else {
            lifeTimeSeconds /= 3600.0f;
            unitsStr = LocalizationManager.format("COUNTED_HOURS", lifeTimeSeconds);
        }

        return LocalizationManager.format("EFFECT_MINE_DURATION", lifeTimeSeconds, unitsStr);
    }
}
