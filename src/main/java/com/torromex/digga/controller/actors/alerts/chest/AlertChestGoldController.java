/*
 * Chest alert that shows either the crystals or the coins found in a chest, not both.
 * createDataInCircle builds the header and both amount rows once inside the alert circle.
 * updateView then checks whether the chest holds more than zero crystals, shows only the matching
 * row and fills in its text. startWork and closeRequest register and unregister the alert with
 * UIStack around the base class behaviour.
 */
package com.torromex.digga.controller.actors.alerts.chest;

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
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.model.localization.LocalizationManager;

/**
 * Class for alert
 * when user found chest with gold
 */

public final class AlertChestGoldController extends AlertChestController {
    private Label header;
    private Table coinsTable;
    private Table crystalTable;
    private Label coinsLabel;
    private Label crystalLabel;

    public AlertChestGoldController(AlertContainerController alertContainerController, AssetManager assetManager) {
        super(alertContainerController, assetManager);
    }

    @Override
    protected void createDataInCircle(Group group) {
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        // libGDX reads this int as packed RGBA8888.
        style.fontColor = new Color(1549293823);

        header = new Label(null, style);
        header.setFontScale(ScaleHelper.scaleFont(16.0f));
        // Packing sizes the label to its style first; the fixed width with wrapping then keeps
        // long localized text 16 scaled units narrower than the circle.
        header.pack();
        header.setAlignment(Align.center);
        header.setWrap(true);
        header.setWidth(group.getWidth() - ScaleHelper.scale(16));
        // Align.top anchors the label's top centre, so extra wrapped lines grow downward.
        header.setPosition(group.getWidth() / 2, group.getHeight() - ScaleHelper.scale(90), Align.top);
        group.addActor(header);

        TextureAtlas atlas = getAssetManager().get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        createCoins(group, atlas);
        createCrystals(group, atlas);
    }

    @Override
    protected void updateView() {
        super.updateView();
        // Only a strictly positive crystal count selects the crystal view; zero shows coins.
        boolean isCrystal = getChest().getCrystals().compareTo(NumberFactory.ZERO) > 0;
        header.setText(LocalizationManager.get(isCrystal ? "ALERT_CHEST_CRYSTAL" : "ALERT_CHEST_GOLD"));

        crystalTable.setVisible(isCrystal);
        // Coins visibility is derived from the crystal table, so exactly one row is ever shown.
        coinsTable.setVisible(!crystalTable.isVisible());

        if(isCrystal) {
            // Crystals show the full space-separated amount, while coins use the shorter letter
            // format.
            crystalLabel.setText(CurrencyHelper.getSpaceSeparatedAmount(getChest().getCrystals()));
            // Re-centred after the text change; both tables share the same parent group, so its
            // width serves either row.
            crystalTable.setPosition(coinsTable.getParent().getWidth() / 2, ScaleHelper.scale(75), Align.bottom);
        } else {
            coinsLabel.setText(CurrencyHelper.getLetterFormattedAmount(getChest().getCoins()));
            coinsTable.setPosition(coinsTable.getParent().getWidth() / 2, ScaleHelper.scale(75), Align.bottom);
        }
    }

    @Override
    protected void startWork() {
        super.startWork();
        // Marks this alert as the open UI so UIStack can track what is on screen.
        UIStack.onOpen(UIStack.Controller.ChestGoldAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        // Pops the entry pushed in startWork; the two calls must stay paired.
        UIStack.controllerClosed();
    }

    private void createCoins(Group group, TextureAtlas atlas) {
        coinsTable = new Table();
        coinsTable.center();

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        style.fontColor = new Color(-1501201665);
        coinsLabel = new Label(null, style);
        coinsLabel.setFontScale(ScaleHelper.scaleFont(20.0f));
        coinsLabel.pack();
        // Leaves a 5-unit scaled gap between the number and its icon.
        coinsTable.add(coinsLabel).spaceRight(ScaleHelper.scale(5));

        Image image = new Image(atlas.findRegion("icon_coin_big"));
        ScaleHelper.setSize(image, 25.0f, 25.0f);
        // The cell is fixed to the scaled icon size so the table layout does not stretch it.
        coinsTable.add(image).size(image.getWidth(), image.getHeight());

        // The coins table gets its position only in updateView, once the amount text is known.
        coinsTable.pack();

        group.addActor(coinsTable);
    }

    private void createCrystals(Group group, TextureAtlas atlas) {
        crystalTable = new Table();
        crystalTable.center();

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        style.fontColor = new Color(281148415);
        crystalLabel = new Label(null, style);
        crystalLabel.setFontScale(ScaleHelper.scaleFont(20.0f));
        crystalLabel.pack();
        crystalTable.add(crystalLabel).spaceRight(ScaleHelper.scale(5));

        Image image = new Image(atlas.findRegion("icon_crystal_big"));
        ScaleHelper.setSize(image, 25.0f, 25.0f);
        crystalTable.add(image).size(image.getWidth(), image.getHeight());

        crystalTable.pack();
        // The initial position is replaced in updateView after the text is filled in.
        crystalTable.setPosition(group.getWidth() / 2, ScaleHelper.scale(75), Align.bottom);
        group.addActor(crystalTable);
    }
}
