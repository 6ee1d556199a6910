/*
 * Shows a reward alert for an ad-granted gold or crystal reward, with a header and an
 * amount-and-icon row inside the alert's circle. `createDataInCircle` builds the header and both
 * rows once, keeping them in fields. `updateView` later reads the AppLovin manager's current
 * reward and fills in whichever row matches its type. Watching an ad registers with the shared
 * `Loader` until the interstitial callback runs.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.model.appLovin.AppLovinAdReward;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;

/**
 * Custom reward for AppLovin alerts
 */
public class AlertAppLovinRewardController extends AlertRewardController {

    private Label header;
    private Label coinsLabel;
    private Label crystalLabel;
    private Table coinsTable;
    private Table crystalTable;

    protected AlertAppLovinRewardController(AlertContainerController rootController, AssetManager assetManager) {
        super(rootController, assetManager);
        // The take group is hidden from the start; closing goes through `onTake`, which only
        // closes the alert.
        this.getTakeGroup().setVisible(false);
    }

    @Override
    protected void onAlertSet() {
        super.onAlertSet();
    }

    @Override
    protected void updateView() {
        // Depends on `createDataInCircle` having run first, since the header and tables it sets
        // are null until then.
        AppLovinAdReward reward = CoreManager.getInstance().getAppLovinManager().getCurrentReward();

        // A missing reward or reward type leaves the view as it was, without closing.
        if (reward == null || reward.getRewardType() == null) {
            return;
        }

        String headerText;
        // Only Gold and Crystal have a header key; any other type closes the alert before labels
        // or tables are touched.
        switch (reward.getRewardType()) {
            case Gold:
                headerText = "ALERT_CHEST_GOLD";
                break;
            case Crystal:
                headerText = "ALERT_CHEST_CRYSTAL";
                break;
            default:
                closeRequest();
                return;
        }
        header.setText(LocalizationManager.get(headerText));

        // Both tables exist in the same group, so exactly one is shown; for Gold the crystal row
        // is hidden and the coin row shown.
        crystalTable.setVisible(reward.getRewardType() == AppLovinAdReward.RewardType.Crystal);
        coinsTable.setVisible(reward.getRewardType() == AppLovinAdReward.RewardType.Gold);

        if (reward.getRewardType() == AppLovinAdReward.RewardType.Crystal) {
            // Crystals are shown as a space-separated full amount, while gold below uses the
            // letter-abbreviated form.
            crystalLabel.setText(CurrencyHelper.getSpaceSeparatedAmount(reward.getAmount()));
            // Both tables were added to the same `groupInCircle`, so the coin table's parent width
            // also centres the crystal row: horizontal centre, bottom edge 75 scaled units up.
            crystalTable.setPosition(coinsTable.getParent().getWidth() / 2f, ScaleHelper.scale(75), Align.bottom);
        } else if (reward.getRewardType() == AppLovinAdReward.RewardType.Gold) {
            coinsLabel.setText(CurrencyHelper.getLetterFormattedAmount(reward.getAmount()));
            coinsTable.setPosition(coinsTable.getParent().getWidth() / 2f, ScaleHelper.scale(75), Align.bottom);
        }
    }

    @Override
    protected void createDataInCircle(Group groupInCircle) {

        // labels
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        labelStyle.fontColor = new Color(0x5C5858FF);

        // The text is left empty here because `updateView` sets it from the reward type.
        header = new Label(null, labelStyle);
        header.setFontScale(ScaleHelper.scaleFont(16));
        // Packing happens before wrapping is enabled; the explicit width set afterwards fixes the
        // wrap width at the group width minus 16 scaled units.
        header.pack();
        header.setAlignment(Align.center);
        header.setWrap(true);
        header.setWidth(groupInCircle.getWidth() - ScaleHelper.scale(16));
        // Anchored by its top edge at the horizontal centre, 90 scaled units below the top of the
        // group.
        header.setPosition(groupInCircle.getWidth() / 2f, groupInCircle.getHeight() - ScaleHelper.scale(90), Align.top);
        groupInCircle.addActor(header);

        // icons and values
        TextureAtlas spritePackTextureAtlas = getAssetManager().get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        // Both rows are built regardless of reward type, and `updateView` toggles which one is
        // visible.
        createCoins(groupInCircle, spritePackTextureAtlas);
        createCrystals(groupInCircle, spritePackTextureAtlas);
    }

    @Override
    protected void onTake() {
        closeRequest();
    }

    @Override
    protected void onWatchAd() {
        // The loader is told this alert is waiting, and stays so until the interstitial callback
        // releases it.
        final Loader loader = Loader.getInstance();
        loader.addRequester(this);

        CoreManager.getInstance().getAppLovinManager().showInterstitial(() -> {
                    // The callback's work is moved onto the rendering thread via `postRunnable`,
                    // so the loader and actors are changed there.
                    Gdx.app.postRunnable(() -> {
                        // The loader is looked up again rather than reusing the captured one, and
                        // skipped if it is no longer available by then.
                        Loader finalLoader = Loader.getInstance();

                        if(finalLoader != null) {
                            finalLoader.removeRequester(this);
                        }

                        hideAdvertisement();
                    });
                }
        );
    }


    // =====================================================
    // ==================== PRIVATE ========================
    // =====================================================

    private void createCoins(Group groupInCircle, TextureAtlas spritePackTextureAtlas) {
        // Coin row: label followed by a 25x25 coin icon with 5 scaled units of space between them.
        coinsTable = new Table();
        coinsTable.center();

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        // Unlike the crystal row, this table gets no position here; `updateView` places it when a
        // Gold reward is shown.
        labelStyle.fontColor = new Color(0xA6857AFF);

        coinsLabel = new Label(null, labelStyle);
        coinsLabel.setFontScale(ScaleHelper.scaleFont(20));
        coinsLabel.pack();
        coinsTable.add(coinsLabel).spaceRight(ScaleHelper.scale(5));

        Image coinsIconImage = new Image(spritePackTextureAtlas.findRegion("icon_coin_big"));
        ScaleHelper.setSize(coinsIconImage, 25, 25);
        coinsTable.add(coinsIconImage).size(coinsIconImage.getWidth(), coinsIconImage.getHeight());
        // Packing sizes the table to its cells so the bottom-centre alignment in `updateView` uses
        // the real width.
        coinsTable.pack();

        groupInCircle.addActor(coinsTable);
    }

    private void createCrystals(Group groupInCircle, TextureAtlas spritePackTextureAtlas) {
        // Same layout as the coin row, but with a crystal icon and blue digits.
        crystalTable = new Table();
        crystalTable.center();

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        labelStyle.fontColor = new Color(0x10C1FBFF);

        crystalLabel = new Label(null, labelStyle);
        crystalLabel.setFontScale(ScaleHelper.scaleFont(20));
        crystalLabel.pack();
        crystalTable.add(crystalLabel).spaceRight(ScaleHelper.scale(5));

        Image crystalIconImage = new Image(spritePackTextureAtlas.findRegion("icon_crystal_big"));
        ScaleHelper.setSize(crystalIconImage, 25, 25);
        crystalTable.add(crystalIconImage).size(crystalIconImage.getWidth(), crystalIconImage.getHeight());
        crystalTable.pack();
        crystalTable.setPosition(groupInCircle.getWidth() / 2, ScaleHelper.scale(75), Align.bottom);

        groupInCircle.addActor(crystalTable);
    }
}
