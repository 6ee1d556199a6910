/*
 * Side ad box reward alert built on AlertRewardController, showing a header plus either a coin or
 * a crystal amount row inside the circle area. updateView reads the current reward from the side
 * ad box manager each time and picks the header and visible row for gold or crystal. It closes the
 * alert for any other type. onWatchAd keeps the loader up while the manager's interstitial runs,
 * and startWork and closeRequest push and pop this alert in UIStack.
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
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.sideAdBox.SideAdBoxReward;

public class AlertSideAdBoxController extends AlertRewardController {

    private Table coinsTable;
    private Label coinsLabel;

    private Table crystalTable;
    private Label crystalLabel;

    private Label header;

    protected AlertSideAdBoxController(AlertContainerController container, AssetManager assetManager) {
        super(container, assetManager);

        // Hidden from construction on; onTake below only closes the alert.
        getTakeGroup().setVisible(false);
    }

    @Override
    protected void onAlertSet() {
        super.onAlertSet();
    }

    @Override
    protected void updateView() {
        // The reward comes from the manager rather than the alert data, so each update shows
        // whatever reward is current there.
        SideAdBoxReward currentReward = CoreManager.getInstance().getSideAdBoxManager().getCurrentReward();

        // Without a reward or its type, the view is left unchanged.
        if (currentReward == null || currentReward.getRewardType() == null) return;

        String headerKey;
        switch (currentReward.getRewardType()){
            case Gold:
                headerKey = "ALERT_CHEST_GOLD";
                break;
            case Crystal:
                headerKey = "ALERT_CHEST_CRYSTAL";
                break;
            default:
                // Any other reward type closes the alert, which also removes its UIStack entry via
                // the override below.
                closeRequest();
                return;
        }

        header.setText(LocalizationManager.get(headerKey));

        // Exactly one of the two rows is visible for a gold or crystal reward.
        crystalTable.setVisible(currentReward.getRewardType() == SideAdBoxReward.RewardType.Crystal);
        coinsTable.setVisible(currentReward.getRewardType() == SideAdBoxReward.RewardType.Gold);

        if(currentReward.getRewardType() == SideAdBoxReward.RewardType.Crystal) {
            crystalLabel.setText(CurrencyHelper.getSpaceSeparatedAmount(currentReward.getAmount()));
            // Both branches center the row horizontally with its bottom 75 scaled units up.
            // coinsTable's parent is the same circle group the crystal row was added to, so the
            // width matches.
            crystalTable.setPosition(coinsTable.getParent().getWidth() / 2f, ScaleHelper.scale(75), Align.bottom);
        }else if (currentReward.getRewardType() == SideAdBoxReward.RewardType.Gold){
            coinsLabel.setText(CurrencyHelper.getLetterFormattedAmount(currentReward.getAmount()));
            coinsTable.setPosition(coinsTable.getParent().getWidth() / 2f, ScaleHelper.scale(75), Align.bottom);
        }
    }

    @Override
    protected void startWork() {
        super.startWork();

        UIStack.onOpen(UIStack.Controller.SideAdBoxAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();

        // Pairs with the UIStack.onOpen call in startWork.
        UIStack.controllerClosed();
    }

    @Override
    protected void createDataInCircle(Group circleGroup) {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        labelStyle.fontColor = new Color(1549293823);

        // Starts without text; updateView fills it from the localized header key.
        header = new Label(null, labelStyle);
        header.setFontScale(ScaleHelper.scaleFont(16));
        header.pack();
        header.setAlignment(Align.center);
        header.setWrap(true);
        // An explicit width, 16 scaled units narrower than the circle, gives wrapping a fixed line
        // width after pack sized the empty label.
        header.setWidth(circleGroup.getWidth() - ScaleHelper.scale(16));
        // Anchored by its top edge, 90 scaled units below the circle's top.
        header.setPosition(circleGroup.getWidth() / 2f, circleGroup.getHeight() - ScaleHelper.scale(90), Align.top);
        circleGroup.addActor(header);

        TextureAtlas atlas = getAssetManager().get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        // Both rows are built now and toggled later by updateView.
        createCoins(circleGroup, atlas);
        createCrystals(circleGroup, atlas);
    }

    @Override
    protected void onTake() {
        closeRequest();
    }

    @Override
    protected void onWatchAd() {
        final AlertSideAdBoxController self = this;

        // The loader stays up until one of the two callbacks below removes this requester.
        Loader.getInstance().addRequester(this);

        CoreManager.getInstance().getSideAdBoxManager().showInterstitial(
                () -> Gdx.app.postRunnable(() -> {
                    Loader loader = Loader.getInstance();
                    // Guards against no loader instance existing when the callback runs.
                    if (loader != null) {
                        loader.removeRequester(self);
                    }
                    // Only this callback also hides the advertisement.
                    self.hideAdvertisement();
                }),
                () -> Gdx.app.postRunnable(() -> {
                    Loader loader = Loader.getInstance();
                    if (loader != null) {
                        loader.removeRequester(self);
                    }
                }));

    }


    private void createCoins(Group circleGroup, TextureAtlas atlas) {
        coinsTable = new Table();
        coinsTable.center();

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        labelStyle.fontColor = new Color(-1501201665);

        coinsLabel = new Label(null, labelStyle);
        coinsLabel.setFontScale(ScaleHelper.scaleFont(20));
        coinsLabel.pack();
        // Amount label first, then the icon 5 scaled units to its right.
        coinsTable.add(coinsLabel).spaceRight(ScaleHelper.scale(5));

        Image coinImage = new Image(atlas.findRegion("icon_coin_big"));
        ScaleHelper.setSize(coinImage, 25, 25);

        coinsTable.add(coinImage).size(coinImage.getWidth(), coinImage.getHeight());
        // pack sizes the table to its row; it is positioned later in updateView.
        coinsTable.pack();

        circleGroup.addActor(coinsTable);
    }

    private void createCrystals(Group circleGroup, TextureAtlas atlas) {
        crystalTable = new Table();
        crystalTable.center();

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        labelStyle.fontColor = new Color(281148415);

        crystalLabel = new Label(null, labelStyle);
        crystalLabel.setFontScale(ScaleHelper.scaleFont(20));
        crystalLabel.pack();
        crystalTable.add(crystalLabel).spaceRight(ScaleHelper.scale(5));

        Image coinImage = new Image(atlas.findRegion("icon_crystal_big"));
        ScaleHelper.setSize(coinImage, 25, 25);

        crystalTable.add(coinImage).size(coinImage.getWidth(), coinImage.getHeight());
        crystalTable.pack();
        // Unlike the coin row, the crystal row is positioned here as well as in updateView.
        crystalTable.setPosition(circleGroup.getWidth() / 2f, ScaleHelper.scale(75), Align.bottom);

        circleGroup.addActor(crystalTable);
    }
}
