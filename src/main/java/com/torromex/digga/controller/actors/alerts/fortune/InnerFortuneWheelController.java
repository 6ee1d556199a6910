/*
 * Game-specific subclass of the fortune wheel controller that answers each hook with this game's
 * data, fonts, colors, scaling, localization and sounds. State getters read the fortune manager's
 * state through CoreManager on every call, with no caching here. Spin requests are passed to the
 * fortune manager. The advertisement path shows the loader until one of its three callbacks fires.
 */
package com.torromex.digga.controller.actors.alerts.fortune;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.fortune.controller.FortuneWheelController;
import com.torromex.fortune.model.FailDelegate;
import com.torromex.fortune.model.FortuneOutcomeDelegate;
import com.torromex.fortune.model.FortuneWheelOutcome;

import java.math.BigInteger;
import java.util.List;

final class InnerFortuneWheelController extends FortuneWheelController {
    public InnerFortuneWheelController(float width, float height, TextureAtlas atlas, FortuneWheelControllerListener listener) {
        super(width, height, atlas, listener);
    }

    @Override
    protected void resetDisabledOutcomes() {
        CoreManager.getInstance().getFortuneManager().resetDisabledOutcomes();
    }

    @Override
    protected FortuneWheelOutcome getCurrentOutcome() {
        return CoreManager.getInstance().getFortuneManager().getState().getCurrentOutcome();
    }

    @Override
    protected List<FortuneWheelOutcome> getPossibleOutcomes() {
        return CoreManager.getInstance().getFortuneManager().getState().getPossibleOutcomes();
    }

    @Override
    protected BigInteger getSpinPrice() {
        return CoreManager.getInstance().getFortuneManager().getState().getSpinPrice();
    }

    @Override
    protected String getSpinPriceFormattedString() {
        // Formats whatever getSpinPrice returns with space-separated digit groups.
        return CurrencyHelper.getSpaceSeparatedAmount(getSpinPrice());
    }

    @Override
    protected boolean isFreeSpinAvailable() {
        return CoreManager.getInstance().getFortuneManager().getState().isFreeSpinAvailable();
    }

    @Override
    protected long getTimeToAdvertiseSpin() {
        // The manager's value is multiplied by 1000 and truncated to long; for example, 2.5
        // becomes 2500.
        return (long) (CoreManager.getInstance().getFortuneManager().getState().getTimeToAdvertiseSpin() * 1000);
    }

    @Override
    protected void spinForAdvertisement(FortuneOutcomeDelegate callback, FailDelegate rewardFailedCallback, FailDelegate failCallback) {
        // The loader goes up before the request. Each of the three delegates removes it before
        // forwarding, so the loader clears on whichever outcome path runs.
        Loader.getInstance().addRequester(this);
        CoreManager.getInstance().getFortuneManager().spinForAdvertisement(
                new FortuneOutcomeDelegate() {
                    @Override
                    public void invoke(FortuneWheelOutcome outcome) {
                        Loader.getInstance().removeRequester(InnerFortuneWheelController.this);
                        // The caller's callbacks may be null; in that case only the loader is
                        // cleared.
                        if (callback != null) {
                            callback.invoke(outcome);
                        }
                    }
                },
                new FailDelegate() {
                    @Override
                    public void invoke(int errorCode, String errorMessage) {
                        Loader.getInstance().removeRequester(InnerFortuneWheelController.this);
                        if (rewardFailedCallback != null) {
                            rewardFailedCallback.invoke(errorCode, errorMessage);
                        }
                    }
                },
                new FailDelegate() {
                    @Override
                    public void invoke(int errorCode, String errorMessage) {
                        Loader.getInstance().removeRequester(InnerFortuneWheelController.this);
                        if (failCallback != null) {
                            failCallback.invoke(errorCode, errorMessage);
                        }
                    }
                }
        );
    }

    @Override
    protected void spinForCrystal(FortuneOutcomeDelegate callback, FailDelegate failCallback) {
        // Crystal spins pass the callbacks straight through and do not show the loader.
        CoreManager.getInstance().getFortuneManager().spinForCrystal(callback, failCallback);
    }

    @Override
    protected Texture createAdsButtonBackground() {
        // Solid-color texture for the advertisement spin button background.
        return TextureHelper.fromColor(0x00B0F3FF);
    }

    @Override
    protected Texture createPayButtonBackground() {
        // Solid-color texture for the paid spin button background.
        return TextureHelper.fromColor(0x039EF3FF);
    }

    @Override
    protected BitmapFont getButtonTitleFont() {
        return FontUtils.getInstance().get(FontUtils.Font.Regular);
    }

    @Override
    protected float getButtonTitleFontScale() {
        return ScaleHelper.scaleFont(13f);
    }

    @Override
    protected BitmapFont getTimerFont() {
        return FontUtils.getInstance().get(FontUtils.Font.Digits);
    }

    @Override
    protected float getTimerFontScale() {
        return ScaleHelper.scaleFont(10f);
    }

    @Override
    protected BitmapFont getPriceFont() {
        return FontUtils.getInstance().get(FontUtils.Font.Digits);
    }

    @Override
    protected float getPriceFontScale() {
        return ScaleHelper.scaleFont(20f);
    }

    @Override
    protected float scaleParameter(float value) {
        // The wheel's layout sizes go through the same ScaleHelper scaling as the rest of the
        // game's UI.
        return ScaleHelper.scale(value);
    }

    @Override
    protected float getGameWidth() {
        return DiggerGame.getGameWidth();
    }

    @Override
    protected String localize(String key) {
        return LocalizationManager.get(key);
    }

    @Override
    protected void onButtonTap() {
        AudioHelper.playSound(SoundType.tap);
    }

    @Override
    protected int getDisabledOutcomesCount() { return CoreManager.getInstance().getFortuneManager().getDisabledOutcomesCount(); }

    @Override
    protected boolean isHasEnabledOutcomes() {
        return CoreManager.getInstance().getFortuneManager().isHasEnabledOutcomes();
    }

    @Override
    protected float scaleByGraphic(float value) {
        // Doubles the value without ScaleHelper; for example, 10 becomes 20.
        return value * 2f;
    }
}
