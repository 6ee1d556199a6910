/*
 * Shows a finished-cleaning card for one inventory item: a rounded background, a title and
 * subtitle, the item's part icon and a full-width green button along the bottom edge. Everything
 * is built once in the constructor from the item passed in, so the item must be non-null there.
 * Pressing the button asks the collections manager to take the item. Only if that call reports
 * success does it open the alert that announces the cleaned item.
 */
package com.torromex.digga.controller.actors.quest.tabControllers.Collections;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.collections.InventoryItem;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;

/**
 * Cleaning completed collection element
 */

public class CleaningCompletedElement extends Group {
    private AssetManager assetManager;

    private Image background;
    private Image icon;

    private InventoryItem inventoryItem;

    CleaningCompletedElement(AssetManager assetManager, InventoryItem inventoryItem) {
        this.assetManager = assetManager;
        this.inventoryItem = inventoryItem;
        // The size is 288 by 108 before scaling, and all children below are placed from these
        // bounds.
        setSize(ScaleHelper.scale(288), ScaleHelper.scale(108));

        createViews();
    }

    private void createViews() {
        background = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r8"));
        background.setSize(getWidth(), getHeight());
        addActor(background);

        Label.LabelStyle labelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold),new Color(0x4A4646FF));
        Label header = new Label(LocalizationManager.get("CLEANING_COMPLETE_TITLE"), labelStyle);
        header.pack();
        // The height is forced after pack so that both text labels sit in fixed-height boxes whose
        // bottom-left corners are at 72 and 50 scaled units.
        header.setHeight(ScaleHelper.scale(20));
        header.setFontScale(ScaleHelper.scaleFont(16));
        header.setPosition(ScaleHelper.scale(67), ScaleHelper.scale(72), Align.bottomLeft);
        addActor(header);

        labelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular),new Color(0x4A464680));
        Label subHeader = new Label(LocalizationManager.get("CLEANING_COMPLETE_SUBTITLE"), labelStyle);
        subHeader.pack();
        subHeader.setHeight(ScaleHelper.scale(22));
        subHeader.setFontScale(ScaleHelper.scaleFont(10));
        subHeader.setPosition(ScaleHelper.scale(67), ScaleHelper.scale(50), Align.bottomLeft);
        addActor(subHeader);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        // findRegion with an index picks the atlas region named collection_part whose index equals
        // the item id, so the icon changes with the item id while the region name stays fixed.
        icon = new Image(new TextureRegionDrawable(atlas.findRegion("collection_part", inventoryItem.getId())));
        ScaleHelper.setSize(icon, 46f, 46f);
        // Top-left aligned, 13 scaled units in from the top and left edges, which puts it level
        // with the header column that starts at 67.
        icon.setPosition(ScaleHelper.scale(13), getHeight() - ScaleHelper.scale(13), Align.topLeft);
        addActor(icon);

        createGetRewardButton();
    }

    private void createGetRewardButton() {
        // The container keeps the default position of 0,0, so the button runs along the bottom of
        // the card across its full width and is drawn over the background.
        Group buttonContainer = new Group();
        buttonContainer.setSize(getWidth(), ScaleHelper.scale(36));
        addActor(buttonContainer);

        Image buttonBackground = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "button_bottom_green_r8"));
        buttonBackground.setFillParent(true);
        buttonContainer.addActor(buttonBackground);

        Label.LabelStyle labelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium),Color.WHITE);
        Label rewardLabel = new Label(LocalizationManager.get("CLEANING_COMPLETE_ACTION"), labelStyle);
        rewardLabel.setFontScale(ScaleHelper.scaleFont(13));
        // setFontScale comes before pack here, so the measured size used for centering reflects
        // the scaled font.
        rewardLabel.pack();
        rewardLabel.setPosition(buttonContainer.getWidth() / 2, buttonContainer.getHeight() / 2, Align.center);
        buttonContainer.addActor(rewardLabel);

        buttonContainer.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onButtonClick();
            }
        });
    }

    /**
     * The result of takeItem gates the alert, so a refused take shows nothing and leaves the card
     * as it is.
     */
    private void onButtonClick() {
        if(CoreManager.getInstance().getCollectionsManager().takeItem(inventoryItem)) {
            CoreManager.getInstance().getAlertManager().showAddCleanItem(inventoryItem);
        }
    }
}
