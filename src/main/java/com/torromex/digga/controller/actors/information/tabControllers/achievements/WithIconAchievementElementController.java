/*
 * Adds a 70 by 70 icon slot to the base achievement row and keeps its picture in step with the
 * achievement; the slot sits 14 scaled units from the left and is vertically centered. The image
 * starts without a drawable. updateView first lets the base fill the labels, then either clears
 * the icon for null or builds a drawable from the achievement's own region in the default sprite
 * pack. Subclasses reach the icon through getIconImage to place overlays relative to it.
 */
package com.torromex.digga.controller.actors.information.tabControllers.achievements;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.game.entities.achievements.Achievement;

abstract class WithIconAchievementElementController extends BaseAchievementElementController
{
    private Image iconImage;

    // Constructors

    protected WithIconAchievementElementController(AssetManager assetManager)
    {
        super(assetManager);
        createIcon();
    }

    // Private methods

    private void createIcon()
    {
        TextureAtlas atlas = (TextureAtlas) getAssetManager().get(TextureHelper.getDefaultSpritePackPath());
        iconImage = new Image();

        ScaleHelper.setSize(iconImage, 70, 70);
        iconImage.setPosition(ScaleHelper.scale(14), getHeight() / 2, Align.left);

        this.addActor(iconImage);
    }

    // Getters

    @Override
    protected String getDetailsAchievement(Achievement info)
    {
        // Rows with an icon ask for details with true, unlike the base row's false.
        return info.getDetails(true);
    }

    protected final Image getIconImage()
    {
        return iconImage;
    }

    // Protected methods

    @Override
    protected void updateView()
    {
        super.updateView();

        if (getAchievement() == null)
        {
            iconImage.setDrawable(null);
        } else {
            TextureAtlas atlas = (TextureAtlas) getAssetManager().get(TextureHelper.getDefaultSpritePackPath());
            // A new drawable is built on every update, and the sprite pack must still be loaded in
            // the AssetManager.
            iconImage.setDrawable(new TextureRegionDrawable(getAchievement().getIconTextureRegion(atlas)));
        }
    }
}
