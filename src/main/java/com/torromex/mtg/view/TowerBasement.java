/*
 * Draws the basement sprite stretched to the full game width and to a height of 150 design units
 * after scaling, with the sprite anchored at the bottom center of the group.
 */
package com.torromex.mtg.view;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.mtg.model.MTGPlatform;

/**
 * The ground floor under a tower, the whole game width wide.
 */
public class TowerBasement extends Group {
    private static final float HEIGHT = 150f;

    protected IScaleHelper scaleHelper;
    protected ITextureHelper textureHelper;

    public TowerBasement() {
        scaleHelper = MTGPlatform.getInstance().getScaleHelper();
        textureHelper = MTGPlatform.getInstance().getResourceManager().getHelperProvider().getTextureHelper();

        // The width from getGameWidth is used as it is, while the height is a design value and
        // goes through scale.
        setSize(scaleHelper.getGameWidth(), scaleHelper.scale(HEIGHT));

        Image basement = new Image(textureHelper.getMtgAtlas().findRegion("mtg_tower_basement"));
        basement.setSize(getWidth(), getHeight());
        // Align.bottom puts the image's bottom center on the group's bottom center; since the
        // image is as wide as the group, this lands at 0,0.
        basement.setPosition(getWidth() / 2f, 0f, Align.bottom);
        addActor(basement);
    }
}
