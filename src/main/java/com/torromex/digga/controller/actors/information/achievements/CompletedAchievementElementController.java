/*
 * Shows a row for a completed achievement that is not available, adding a check mark over the
 * lower-right corner of the achievement's own icon. The check mark is placed in the constructor,
 * after WithIconAchievementElementController has created and positioned the icon image it reads.
 */
package com.torromex.digga.controller.actors.information.achievements;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

public class CompletedAchievementElementController extends WithIconAchievementElementController{

    CompletedAchievementElementController(AssetManager assetManager) {
        super(assetManager);
        createCompleteIcon();
    }

    private void createCompleteIcon(){
        TextureAtlas spritePack = getAssetManager().get(TextureHelper.getDefaultSpritePackPath());
        Image completedIcon = new Image(spritePack.findRegion("achievement_check"));
        ScaleHelper.setSize(completedIcon, 39, 39);
        // Places the check mark so its bottom-right corner lands on the icon's bottom-right
        // corner.
        completedIcon.setPosition(getIconImage().getX(Align.right), getIconImage().getY(Align.bottom), Align.bottomRight);
        addActor(completedIcon);
    }
}
