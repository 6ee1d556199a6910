/*
 * Fills the game area with a solid color image and scatters twelve spot images over it, each with
 * a fixed tint, design size, rotation and position measured from the group's edges. Nothing
 * changes after construction.
 */
package com.torromex.mtg.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.mtg.model.MTGPlatform;

public class GameBackground extends Group {
    protected IScaleHelper scaleHelper;
    protected ITextureHelper textureHelper;

    public GameBackground() {
        textureHelper = MTGPlatform.getInstance().getResourceManager().getHelperProvider().getTextureHelper();
        scaleHelper = MTGPlatform.getInstance().getScaleHelper();

        // Sizing precedes createViews because every position there is computed from getWidth and
        // getHeight.
        setSize(scaleHelper.getGameWidth(), scaleHelper.getGameHeight());

        createViews();
    }

    private void createViews() {
        Image back = new Image(textureHelper.white());
        back.setColor(new Color(0x51290EFF));
        back.setSize(getWidth(), getHeight());
        addActor(back);

        // All spots are added right after the backdrop, so they draw above it in index order
        // regardless of the setup below.
        Image[] spots = new Image[12];
        for(int i = 0; i < spots.length; ++i) {
            spots[i] = new Image(textureHelper.getMtgAtlas().findRegion("spot"));
            addActor(spots[i]);
        }

        // Each spot uses one of two tint constants. Sizes are design units passed through
        // scaleHelper.setSize, while offsets are scaled one by one. Rotation turns around the
        // image's origin, which stays at its bottom-left corner because no origin is set.
        spots[0].setColor(new Color(0x6D5234FF));
        scaleHelper.setSize(spots[0], 10f, 6.59f);
        spots[0].setRotation(-30f);
        // With an Align argument, the given point is that corner or edge of the spot, so this
        // one's bottom-right sits scale(4) inside the right edge and scale(84) above the bottom.
        spots[0].setPosition(getWidth() - scaleHelper.scale(4), scaleHelper.scale(84), Align.bottom | Align.right);

        spots[1].setColor(new Color(0x6D5234FF));
        scaleHelper.setSize(spots[1], 10f, 6.9f);
        spots[1].setRotation(0f);
        // A negative offset makes this spot hang three scaled units past the left edge; it is
        // centered vertically.
        spots[1].setPosition(scaleHelper.scale(-3), getHeight()/2, Align.left);

        spots[2].setColor(new Color(0x27201966));
        scaleHelper.setSize(spots[2], 17f, 11.9f);
        spots[2].setRotation(-20f);
        // Anchored scale(3) past the right edge, with its top-right corner scale(68) below the
        // top.
        spots[2].setPosition(getWidth() + scaleHelper.scale(3), getHeight() - scaleHelper.scale(68), Align.top | Align.right);

        spots[3].setColor(new Color(0x27201966));
        scaleHelper.setSize(spots[3], 10f, 6.9f);
        spots[3].setRotation(0f);
        // Without Align the point is the bottom-left corner: here scale(25) right of center and
        // scale(100) below the top.
        spots[3].setPosition(getWidth()/2 + scaleHelper.scale(25), getHeight() - scaleHelper.scale(100));

        spots[4].setColor(new Color(0x6D5234FF));
        scaleHelper.setSize(spots[4], 10f, 6.59f);
        spots[4].setRotation(-30f);
        spots[4].setPosition(getWidth()/2, scaleHelper.scale(7));

        spots[5].setColor(new Color(0x6D5234FF));
        scaleHelper.setSize(spots[5], 10f, 6.59f);
        spots[5].setRotation(-30f);
        spots[5].setPosition(scaleHelper.scale(60), getHeight() - scaleHelper.scale(60), Align.top | Align.left);

        spots[6].setColor(new Color(0x6D5234FF));
        scaleHelper.setSize(spots[6], 17f, 12.59f);
        spots[6].setRotation(-10f);
        spots[6].setPosition(getWidth()-scaleHelper.scale(10), scaleHelper.scale(92));

        spots[7].setColor(new Color(0x6D5234FF));
        scaleHelper.setSize(spots[7], 17f, 12.59f);
        spots[7].setRotation(-10f);
        spots[7].setPosition(getWidth()/2f - scaleHelper.scale(7), getHeight() - scaleHelper.scale(4), Align.bottom | Align.right);

        spots[8].setColor(new Color(0x27201966));
        scaleHelper.setSize(spots[8], 9f, 6f);
        spots[8].setRotation(-10f);
        spots[8].setPosition(scaleHelper.scale(6), scaleHelper.scale(95));

        spots[9].setColor(new Color(0x27201966));
        scaleHelper.setSize(spots[9], 17f, 12.59f);
        spots[9].setRotation(-10f);
        spots[9].setPosition(scaleHelper.scale(-2), scaleHelper.scale(102));

        spots[10].setColor(new Color(0x6D5234FF));
        scaleHelper.setSize(spots[10], 17f, 12.59f);
        spots[10].setRotation(-10f);
        // A negative y places the bottom of this spot three scaled units below the group.
        spots[10].setPosition(getWidth() - scaleHelper.scale(124), -scaleHelper.scale(3), Align.bottom | Align.right);

        spots[11].setColor(new Color(0x6D5234FF));
        scaleHelper.setSize(spots[11], 17f, 12.59f);
        spots[11].setRotation(0f);
        spots[11].setPosition(scaleHelper.scale(3), getHeight() - scaleHelper.scale(72), Align.top | Align.left);
    }
}
