/*
 * Chest alert that shows one mineral from a chest: its icon, its localized name, a fixed amount
 * caption and the count. createDataInCircle builds these actors once inside the alert circle.
 * updateView fills them from the first non-empty mineral in the chest's pack. From the bottom of
 * the circle, the rows sit at 149 (name), 102 (icon), 84 (amount caption) and 68 (count) scaled
 * units. startWork and closeRequest register and unregister the alert with UIStack.
 */
package com.torromex.digga.controller.actors.alerts.chest;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.model.game.entities.minerals.Mineral;
import com.torromex.digga.model.localization.LocalizationManager;

import java.math.BigDecimal;

/**
 * Class for alert
 * when user found chest with minerals
 */

public final class AlertChestMineralController extends AlertChestController {
    private Label captionLabel;
    private Label countLabel;
    private Image mineralImage;

    public AlertChestMineralController(AlertContainerController alertContainerController, AssetManager assetManager) {
        super(alertContainerController, assetManager);
    }

    @Override
    protected void updateView() {
        super.updateView();

        // Requires at least one non-empty mineral; only the first one is shown, even if the pack
        // holds several.
        Mineral mineral = getChest().getMineralsPack().getNotEmptyMinerals().get(0);
        BigDecimal amount = getChest().getMineralsPack().getAmountOfMineral(mineral.getIdentifier()).toBigDecimal();

        // The icon region is found by the mineral's icon name with its identifier as the region
        // index.
        mineralImage.setDrawable(new TextureRegionDrawable(getAssetManager().get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class)
                .findRegion(mineral.getIconName(), mineral.getIdentifier())));

        captionLabel.setText(LocalizationManager.get(mineral.getCaption()));
        // Re-packing after the text change resets the height. The width is then fixed so wrapping
        // uses the circle width minus 16 scaled units.
        captionLabel.pack();
        captionLabel.setWidth(captionLabel.getParent().getWidth() - ScaleHelper.scale(16));
        // Positioned after sizing so the bottom-centre anchor reflects the new height.
        captionLabel.setPosition(captionLabel.getParent().getWidth() / 2, ScaleHelper.scale(149), Align.bottom);

        countLabel.setText(CurrencyHelper.getLetterFormattedAmount(amount.toBigInteger()));
        // The count width changes with its text, so it is packed and re-centred on every update.
        countLabel.pack();
        countLabel.setPosition(countLabel.getParent().getWidth() / 2, ScaleHelper.scale(68), Align.bottom);
    }

    @Override
    protected void startWork() {
        super.startWork();
        // Marks this alert as open in UIStack; closeRequest pops the same entry.
        UIStack.onOpen(UIStack.Controller.ChestMineralAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        UIStack.controllerClosed();
    }

    @Override
    protected void createDataInCircle(Group group) {
        createHeader(group);
        createMineralImage(group);
        createAmountLabels(group);
    }

    private void createHeader(Group group) {
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        // libGDX reads this int as packed RGBA8888.
        style.fontColor = new Color(1549293823);
        captionLabel = new Label(null, style);
        captionLabel.setFontScale(ScaleHelper.scaleFont(16.0f));
        captionLabel.pack();
        captionLabel.setWidth(group.getWidth() - ScaleHelper.scale(16));
        captionLabel.setAlignment(Align.center);
        // Centre alignment and wrapping take effect once updateView sets real text.
        captionLabel.setWrap(true);
        group.addActor(captionLabel);
    }

    private void createMineralImage(Group group){
        mineralImage = new Image();
        // Only the size is fixed here; the drawable is assigned in updateView for each chest.
        ScaleHelper.setSize(mineralImage, 30.0f, 30.0f);
        // Align.bottom anchors the image's bottom centre at the circle's horizontal middle.
        mineralImage.setPosition(group.getWidth() / 2, ScaleHelper.scale(102), Align.bottom);
        group.addActor(mineralImage);
    }

    private void createAmountLabels(Group group) {
        Label.LabelStyle mainStyle = new Label.LabelStyle();
        mainStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        mainStyle.fontColor = new Color(-976894465);
        // This caption never changes, so its text is set once at creation.
        Label mainLabel = new Label(LocalizationManager.get("ALERT_CHEST_MINERAL_AMOUNT"), mainStyle);
        mainLabel.setFontScale(ScaleHelper.scaleFont(10.0f));
        mainLabel.pack();
        mainLabel.setPosition(group.getWidth() / 2, ScaleHelper.scale(84), Align.bottom);
        group.addActor(mainLabel);

        Label.LabelStyle amountStyle = new Label.LabelStyle();
        amountStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        amountStyle.fontColor = new Color(1684301055);
        countLabel = new Label(null, amountStyle);
        countLabel.setFontScale(ScaleHelper.scaleFont(15.0f));
        countLabel.pack();
        // This is a placeholder spot; updateView re-packs and re-centres the label after filling
        // in the count.
        countLabel.setPosition(group.getWidth() / 2, ScaleHelper.scale(68), Align.bottom);
        group.addActor(countLabel);
    }
}
