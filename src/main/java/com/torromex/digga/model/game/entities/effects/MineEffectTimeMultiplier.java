/*
 * This timed mine effect raises the mine's additional time multiplier by its power. An active
 * cheetah pet can enlarge that power. For display, it supplies a booster name, an image name, a
 * power title and a duration text scaled to seconds, minutes or hours. When it is removed, a
 * subscriber-granted effect also triggers a subscriber booster alert.
 */
package com.torromex.digga.model.game.entities.effects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.Mine;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.entities.kinds.CheetahPet;
import com.torromex.digga.model.pets.entities.kinds.Pet;

import java.util.Locale;

public class MineEffectTimeMultiplier extends MineEffect implements IFancyEffect {
    /**
     * Empty constructor for jackson
     */
    MineEffectTimeMultiplier() {}

    MineEffectTimeMultiplier(EffectData data) {
        super(data);
    }

    public MineEffectTimeMultiplier(Effect another) {
        super(another);
    }

    MineEffectTimeMultiplier(Effect another, EffectData data) {
        super(another, data);
    }

    @Override
    public void apply(Mine target) {
        // The bonus starts at 1, so without the cheetah the power is added unchanged.
        float zooKeeperBonus = 1;
        // The cheetah bonus applies only to a timed effect (time to revoke above zero) whose power
        // is below 64. Any other effect gets the plain power.
        if (CoreManager.getInstance().getPetManager().isPetActive(Pet.Kind.CHEETAH) && this.getEffectData().getPower() < 64 &&
                this.getTimeToRevoke() > 0) {
            // The cast relies on the isPetActive check above, which means the active pet is a
            // cheetah.
            CheetahPet cheetahPet = (CheetahPet) CoreManager.getInstance().getPetManager().getState().getActivePet();
            // The boost keeps its fraction, so 2.5 makes the bonus 1 + (2.5 - 1) = 2.5.
            zooKeeperBonus += (float) (cheetahPet.getMiningBoost() - 1);
        }
        // The result is added to what other effects have already added, not set over it. Example:
        // power 2 with a cheetah boost of 1.5 gives a bonus of 1.5, so 3 is added.
        target.setAdditionalTimeMultiplier(target.getAdditionalTimeMultiplier() + this.getEffectData().getPower() * zooKeeperBonus);
    }

    @Override
    public String getBoostName() {
        return LocalizationManager.get("DASHBOARD_EFFECT_INSTANT_TITLE");
    }

    @Override
    @JsonIgnore
    public String getApplianceImageName() {
        return this.getEffectData().getCaption().toLowerCase(Locale.ENGLISH);
    }

    @Override
    @JsonIgnore
    public String getApplianceTitle() {
        return LocalizationManager.format("EFFECT_MINE_POWER", this.getEffectData().getPower(),
                LocalizationManager.format("PLURAL_TIMES", this.getEffectData().getPower()));
    }

    @Override
    @JsonIgnore
    public String getApplianceDetails() {
        // The duration is cut down to whole seconds before the unit is chosen.
        int timeToRevoke = (int)this.getEffectData().getTimeToRevoke();
        String periodName;
        // Up to and including 60 seconds is shown in seconds. Below one hour it is shown in whole
        // minutes, and from one hour up in whole hours, always truncated. For example, 60 stays
        // "60 seconds", 90 becomes 1 minute and 7200 becomes 2 hours.
        if (timeToRevoke <= 60) {
            periodName = LocalizationManager.format("COUNTED_SECONDS", timeToRevoke);
        } else if (timeToRevoke < 3600) {
            timeToRevoke = (int)(timeToRevoke / 60F);
            periodName = LocalizationManager.format("COUNTED_MINUTES", timeToRevoke);
        } else {
            timeToRevoke = (int)(timeToRevoke / 3600F);
            periodName = LocalizationManager.format("COUNTED_HOURS", timeToRevoke);
        }

        // The number passed here is the converted one, so it matches the unit word in periodName.
        return LocalizationManager.format("EFFECT_MINE_DURATION", timeToRevoke, periodName);
    }

    @Override
    public void onRemove() {
        super.onRemove();
        // The alert is shown only for effects marked as subscriber effects, and only after the
        // base removal has run.
        if (this.getEffectData().isSubs()) {
            CoreManager.getInstance().getAlertManager().showSubscriberBoosterAlert(this.getEffectData());
        }
    }
}
