/*
 * Shows a row for an achievement that is still active, using the same fixed locked icon whatever
 * achievement is assigned. It does not override updateView, so only the name and description
 * follow the achievement. The icon is added after the base constructor has already sized the row,
 * so centring it vertically uses the final height.
 */
package com.torromex.digga.controller.actors.information.achievements;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

/*******CLOSED ACHIEVEMENT CONTROLLER*******/
class ClosedAchievementElementController extends BaseAchievementElementController {

    ClosedAchievementElementController(AssetManager assetManager){
        super(assetManager);
        createIcon();
    }

    private void createIcon(){
        TextureAtlas spritePack = getAssetManager().get(TextureHelper.getDefaultSpritePackPath());
        Image icon = new Image(spritePack.findRegion("achievement_locked"));
        ScaleHelper.setSize(icon, 70, 70);
        icon.setPosition(ScaleHelper.scale(14), getHeight() / 2, Align.left);
        addActor(icon);
    }
}
