/*
 * Draws a coloured banner of a given height: a plain rectangle on top and a trapeze-shaped atlas
 * image, tinted the same colour, forming its bottom. The rectangle fills whatever height is left
 * above a fixed 64-unit bottom piece. setHeight redoes that layout so the banner can be resized
 * after construction.
 */
package com.torromex.clanplatform.ui.view.common;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.ui.ClansCore;

public class Trapeze extends Group {
    private static final float WIDTH = 280;
    private static final float TRAPEZE_HEIGHT = 64;
    private static final float TRIANGLE_OFFSET = 8;

    private IScaleHelper scaleHelper = ClansCore.getInstance().getScaleHelper();

    private Image rectangle;
    private Image bottom;

    /**
     * Tape view with arrow on on the bottom.
     * @param color - tape color
     * @param height - full height of element with arrow on bottom.
     */
    public Trapeze(Color color, float height) {
        // setSize writes the size without calling setHeight, so the override below does not run
        // before rectangle and bottom exist.
        setSize(scaleHelper.scale(WIDTH), height);

        ITextureHelper textureHelper = ClansCore.getInstance()
                .getResourceManager().getHelperProvider().getTextureHelper();

        rectangle = new Image(textureHelper.white());
        rectangle.setColor(color);
        rectangle.setSize(getWidth(), getHeight() - scaleHelper.scale(TRAPEZE_HEIGHT));
        rectangle.setPosition(getWidth() / 2, getHeight(), Align.top);

        addActor(rectangle);

        TextureAtlas atlas = ClansCore.getInstance()
                .getResourceManager()
                .getHelperProvider()
                .getTextureHelper()
                .getDefaultAtlas();

        bottom = new Image(atlas.findRegion("sheet_trapeze"));
        // The bottom piece is 72 units tall: 64 below the rectangle plus 8 overlapping it. Example
        // with a height of 200 unscaled: the rectangle spans 200 to 64 and the bottom spans 72 to
        // 0.
        scaleHelper.setSize(bottom, WIDTH, TRAPEZE_HEIGHT + TRIANGLE_OFFSET);
        bottom.setColor(color);
        bottom.setPosition(
                rectangle.getX(Align.center),
                rectangle.getY() + scaleHelper.scale(TRIANGLE_OFFSET),
                Align.top);

        addActor(bottom);
        // Brought to the front so the rectangle covers the 8-unit overlap.
        rectangle.toFront();
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        rectangle.setSize(getWidth(), getHeight() - scaleHelper.scale(TRAPEZE_HEIGHT));
        rectangle.setPosition(getWidth() / 2, getHeight(), Align.top);
        // the bottom piece follows the already moved rectangle
        bottom.setPosition(
                rectangle.getX(Align.center),
                rectangle.getY() + scaleHelper.scale(TRIANGLE_OFFSET),
                Align.top);
    }
}
