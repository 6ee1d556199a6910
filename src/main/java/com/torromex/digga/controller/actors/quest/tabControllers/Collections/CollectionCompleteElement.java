/*
 * Builds the cell for a collection whose items are all collected by reusing CollectionElement and
 * adding a full-width green collect button. It gives the superclass a fixed scaled height of 196
 * and a white color through the height and color overrides. Clicking the button opens the
 * collections-collected alert for the collection the superclass holds at that moment.
 */
package com.torromex.digga.controller.actors.quest.tabControllers.Collections;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;

/**
 * Collection Cell for collection with all items collected
 */

public class CollectionCompleteElement extends CollectionElement {
    CollectionCompleteElement(AssetManager assetManager) {
        super(assetManager);
        // Runs after the superclass constructor, so any size and children that constructor set up
        // are already in place when the button is added on top.
        createCompleteButton(assetManager);
    }

    /**
     * Returns a constant and touches no fields, so it gives the same value even if called during
     * the superclass constructor.
     */
    @Override
    protected float height() {
        return ScaleHelper.scale(196);
    }

    @Override
    protected Color color() {
        return Color.WHITE;
    }

    private void createCompleteButton(AssetManager assetManager) {
        Group buttonContainer = new Group();
        // Left at position 0,0, so the button lies along the bottom edge of the cell across its
        // current width.
        buttonContainer.setSize(getWidth(), ScaleHelper.scale(36));
        addActor(buttonContainer);

        Image buttonBackground = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "button_bottom_green_r8"));
        buttonBackground.setFillParent(true);
        buttonContainer.addActor(buttonBackground);

        Label.LabelStyle labelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium),Color.WHITE);
        Label rewardLabel = new Label(LocalizationManager.get("ALERT_COLLECTIONS_COLLECT"), labelStyle);
        rewardLabel.setFontScale(ScaleHelper.scaleFont(13));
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

    private void onButtonClick() {
        // getCollection comes from CollectionElement. The alert receives the collection held at
        // click time, not at construction.
        CoreManager.getInstance().getAlertManager().showCollectionsCollected(getCollection());
    }

}
