/*
 * Implements a permanent achievement for owning a total amount of one mineral kind. The kind comes
 * from the numeric suffix of the achievement caption. tick() polls the digger's mineral statistics
 * and awards the achievement once the total reaches the needed count. Because of this polling,
 * activate() and deactivate() have nothing to do.
 */
package com.torromex.digga.model.game.entities.achievements;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.minerals.MineralFactory;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

final class AchievementMineralsOfKind extends Achievement {
    /**
     * Not copied by the constructors; set only in postInitialize().
     */
    private int mineralId;

    AchievementMineralsOfKind () {}
    AchievementMineralsOfKind(AchievementData data) {
        super(data);
    }
    AchievementMineralsOfKind(AchievementMineralsOfKind model) {
        super(model);
    }
    AchievementMineralsOfKind(AchievementMineralsOfKind model, AchievementData data) {
        super(model, data);
    }

    @Override
    protected void postInitialize() {
        super.postInitialize();

        // Example: caption "ACHIEVEMENT_MINERALS_BY_KIND_7" yields 7; a suffix that is not a
        // number makes parseInt throw NumberFormatException.
        mineralId = Integer.parseInt(getData().getCaption().replace("ACHIEVEMENT_MINERALS_BY_KIND_", ""));
    }

    @Override
    public void tick() {
        super.tick();

        if(!isAvailable())
            return;

        // Compares the all-time total, not an amount counted from activation.
        if(CoreManager.getInstance().getGameManager().getState().getDigger().getMineralsPackStatistic().getAmountOfMineral(mineralId).toDouble() < getNeededCount())
            return;

        gotAchievement();
    }

    @Override
    public void activate() { }

    @Override
    protected void deactivate() { }

    @Override
    public TextureRegion getIconTextureRegion(TextureAtlas atlas) {
        // The mineral id selects the indexed region, so each kind has its own icon.
        return atlas.findRegion("circle_mineral", mineralId);
    }

    @Override
    public String getCaption() {
        return MineralFactory.getInstance().getMineralById(mineralId).getCaption();
    }

    @Override
    public String getDetails(boolean preLevel) {
        // preLevel switches to the previous level's threshold; the amount is split into a scaled
        // value and a multiplier.
        CurrencyHelper.MultiplierFormattedCurrency amount = CurrencyHelper.getMultiplierFormattedCurrency(preLevel ? getNeededCountForPreLevel() : getNeededCount(), true);
        String mineralStringValue = CurrencyHelper.getSpaceSeparatedAmount(amount.value);

        // When the multiplier is non-zero the amount is shown as "[multiplier] value", otherwise
        // as the plain space-separated value.
        return LocalizationManager.format("ACHIEVEMENT_MINERALS_BY_KIND_DESC", amount.multiplier != 0 ? String.format(Locale.ENGLISH, "[%d] %s", amount.multiplier, mineralStringValue) : mineralStringValue, LocalizationManager.get(MineralFactory.getInstance().getMineralById(mineralId).getCaption()));
    }

    @Override
    public Achievement clone() {
        return new AchievementMineralsOfKind(this);
    }
}
