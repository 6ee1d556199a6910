/*
 * Adds a left-hand icon whose picture comes from the assigned achievement rather than a fixed
 * sprite. The image is created empty in the constructor and gets its drawable in updateView, which
 * runs after the base class has refreshed the labels. Subclasses can rely on getIconImage being
 * positioned by the time their own constructors run. This branch also asks the achievement for
 * details with a true argument, where the base class passes false.
 */
package com.torromex.digga.controller.actors.information.achievements;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.game.entities.progression.Achievement;

/*******WITH ICON ACHIEVEMENT CONTROLLER*******/
abstract class WithIconAchievementElementController extends BaseAchievementElementController {

    private Image iconImage;
    protected final Image getIconImage() { return iconImage; }

    protected WithIconAchievementElementController(AssetManager assetManager){
        super(assetManager);
        createIcon();
    }

    private void createIcon(){
        TextureAtlas spritePack = getAssetManager().get(TextureHelper.getDefaultSpritePackPath());
        iconImage = new Image();
        ScaleHelper.setSize(iconImage, 70, 70);
        // Anchored at its left edge 14 scaled units in from the row's left side and centred
        // vertically on the row.
        iconImage.setPosition(ScaleHelper.scale(14), getHeight() / 2, Align.left);
        addActor(iconImage);
    }

    @Override
    protected void updateView(){
        super.updateView();

        if (getAchievement() == null) {
            // Clearing the drawable leaves the image empty rather than keeping the previous
            // achievement's icon.
            iconImage.setDrawable(null);
        } else {
            TextureAtlas spritePack = getAssetManager().get(TextureHelper.getDefaultSpritePackPath());
            // The region is looked up in the default sprite pack again on each refresh, so that
            // atlas must still be loaded in the asset manager when an achievement is assigned.
            iconImage.setDrawable(new TextureRegionDrawable(getAchievement().getIconTextureRegion(spritePack)));
        }
    }

    @Override
    protected String getDetailsAchievement(Achievement achievement) {
        return achievement.getDetails(true);
    }
}
