/*
 * Achievement row for a locked entry. On top of the base labels and divider it adds one fixed
 * image, the achievement_locked region from the default sprite pack, sized 70 by 70, placed 14
 * scaled units from the left and centered vertically. It does not override updateView, so only the
 * text follows the achievement.
 */
package com.torromex.digga.controller.actors.information.tabControllers.achievements;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

class ClosedAchievementElementController extends BaseAchievementElementController
{
    // Constructors

    ClosedAchievementElementController(AssetManager assetManager)
    {
        super(assetManager);
        createIcon();
    }

    // Private methods

    private void createIcon()
    {
        // The default sprite pack must already be loaded in the AssetManager, because get throws
        // for an asset that is not loaded.
        TextureAtlas atlas = (TextureAtlas) getAssetManager().get(TextureHelper.getDefaultSpritePackPath());
        Image iconImage = new Image(atlas.findRegion("achievement_locked"));

        ScaleHelper.setSize(iconImage, 70, 70);
        iconImage.setPosition(ScaleHelper.scale(14), getHeight() / 2, Align.left);

        this.addActor(iconImage);
    }
}
