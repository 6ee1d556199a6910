/*
 * Achievement row for a finished entry: the inherited icon shows the achievement's own image, and
 * a 39 by 39 achievement_check badge sits over its bottom-right corner. Reading the icon's
 * position works because the WithIcon constructor has already created and placed the icon before
 * this constructor continues.
 */
package com.torromex.digga.controller.actors.information.tabControllers.achievements;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

public class CompletedAchievementElementController extends WithIconAchievementElementController
{
    // Constructors

    CompletedAchievementElementController(AssetManager assetManager)
    {
        super(assetManager);
        createCompleteIcon();
    }

    // Private methods

    private void createCompleteIcon()
    {
        TextureAtlas atlas = (TextureAtlas) getAssetManager().get(TextureHelper.getDefaultSpritePackPath());
        Image image = new Image(atlas.findRegion("achievement_check"));
        ScaleHelper.setSize(image, 39, 39);
        // The badge's bottom-right corner is pinned to the icon's bottom-right corner; because it
        // is added after the icon, it draws on top.
        image.setPosition(getIconImage().getX(Align.right), getIconImage().getY(Align.bottom), Align.bottom | Align.right);
        addActor(image);
    }
}
