/*
 * A rocket booster effect that adds its power to the mine's additional time multiplier. It
 * supplies the same kind of localized title, image name and duration text as other boosters. On
 * removal it unblocks the game state's rocket feeder so more rockets can come.
 */
package com.torromex.digga.model.game.entities.effects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.Mine;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

public class RocketEffect extends MineEffect implements IFancyEffect{
    /**
     * Empty constructor for jackson
     */
    RocketEffect() {}

    RocketEffect(EffectData data) {
        super(data);
    }

    public RocketEffect(Effect another) {
        super(another);
    }

    RocketEffect(Effect another, EffectData data) {
        super(another, data);
    }

    @Override
    public void apply(Mine target) {
        // The raw power is added with no pet bonus, stacking on whatever other effects have added.
        // Example: a current value of 1 and a power of 3 give 4.
        target.setAdditionalTimeMultiplier(target.getAdditionalTimeMultiplier() + this.getEffectData().getPower());
    }

    @Override
    public String getBoostName() {
        return LocalizationManager.get("DASHBOARD_EFFECT_INSTANT_ROCKET");
    }

    @JsonIgnore
    @Override
    public String getApplianceImageName() {
        return this.getEffectData().getCaption().toLowerCase(Locale.ENGLISH);
    }

    @JsonIgnore
    @Override
    public String getApplianceTitle() {
        return LocalizationManager.format("EFFECT_MINE_POWER", this.getEffectData().getPower(),
                LocalizationManager.format("PLURAL_TIMES", this.getEffectData().getPower()));
    }

    @JsonIgnore
    @Override
    public String getApplianceDetails() {
        // Durations are truncated to whole seconds. Up to 60 they are shown as seconds, below 3600
        // as whole minutes and from 3600 up as whole hours. For example, 150 seconds is shown as 2
        // minutes.
        int timeToRevoke = (int) this.getEffectData().getTimeToRevoke();
        String periodName;
        if (timeToRevoke <= 60) {
            periodName = LocalizationManager.format("COUNTED_SECONDS", timeToRevoke);
        } else if (timeToRevoke < 3600) {
            timeToRevoke = (int)(timeToRevoke / 60F);
            periodName = LocalizationManager.format("COUNTED_MINUTES", timeToRevoke);
        } else {
            timeToRevoke = (int)(timeToRevoke / 3600F);
            periodName = LocalizationManager.format("COUNTED_HOURS", timeToRevoke);
        }
        return LocalizationManager.format("EFFECT_MINE_DURATION", timeToRevoke, periodName);
    }

    @Override
    public void onRemove() {
        // The feeder is unblocked before the base removal runs.
        CoreManager.getInstance().getGameManager().getState().getRocketFeeder().setBlocked(false);
        super.onRemove();
    }
}
