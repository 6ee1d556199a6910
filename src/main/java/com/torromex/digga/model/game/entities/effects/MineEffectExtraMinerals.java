/*
 * An effect that gives the dashboard its booster name, image name, title and details, all built
 * from localization keys and this effect's data. Its apply step makes no change to the mine.
 */
package com.torromex.digga.model.game.entities.effects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.torromex.digga.model.game.entities.Mine;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

public class MineEffectExtraMinerals extends MineEffect implements IFancyEffect {

    protected MineEffectExtraMinerals(EffectData data) {
        super(data);
    }

    protected MineEffectExtraMinerals(Effect another, EffectData data) {
        super(another, data);
    }

    @Override
    public void apply(Mine mine) {

    }

    @Override
    public String getBoostName() {
        return LocalizationManager.get("EFFECT_MINE_BOOSTER_EXTRA_MINERALS_BOOST_NAME");
    }

    @Override
    @JsonIgnore
    public String getApplianceImageName() {
        // Lower-casing uses Locale.ENGLISH so the image name stays the same whatever the device
        // locale is. Under a Turkish locale, for example, "I" would otherwise become a dotless i.
        return this.getEffectData().getCaption().toLowerCase(Locale.ENGLISH);
    }

    @Override
    @JsonIgnore
    public String getApplianceTitle() {
        // The power is formatted twice, once as the number and once through the plural key, so the
        // title reads correctly for any count.
        return LocalizationManager.format("EFFECT_MINE_POWER", this.getEffectData().getPower(),
                LocalizationManager.format("PLURAL_TIMES", this.getEffectData().getPower()));
    }

    @Override
    @JsonIgnore
    public String getApplianceDetails() {
        return LocalizationManager.get("EFFECT_MINE_BOOSTER_EXTRA_MINERALS");
    }
}
