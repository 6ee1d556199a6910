/*
 * Builds a square 62 by 62 search button: a shadowed white background image with a small search
 * icon drawn on top of it.
 */
package com.torromex.clanplatform.ui.view.common;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.ClansCore;

public class SearchButton extends Group {
    private static final float HEIGHT = 62;
    private static final float WIDTH = 62;

    public SearchButton() {
        IScaleHelper scaleHelper = ClansCore.getInstance().getScaleHelper();

        TextureAtlas atlas = ClansCore.getInstance().getResourceManager()
                .getHelperProvider()
                .getTextureHelper()
                .getDefaultAtlas();

        scaleHelper.setSize(this, WIDTH, HEIGHT);

        Image whiteButton = new Image(atlas.findRegion("white_shadowed_button"));
        scaleHelper.setSize(whiteButton, WIDTH, HEIGHT);
        addActor(whiteButton);

        Image searchIcon = new Image(atlas.findRegion("search_icon"));
        scaleHelper.setSize(searchIcon, 18, 18);
        // The icon is centred horizontally with its top 10 units below the button's top, so in
        // unscaled units it spans 52 down to 34.
        searchIcon.setPosition(whiteButton.getX(Align.center), whiteButton.getTop() - scaleHelper.scale(10), Align.top);

        addActor(searchIcon);
    }
}
