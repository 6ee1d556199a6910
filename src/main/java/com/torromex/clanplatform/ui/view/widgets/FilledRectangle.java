/*
 * Draws a bordered rectangle from two tinted copies of the white texture: an outer image fills the
 * group, and an inner image is centred on top so the outer colour shows as a border. Both images
 * are created in the constructor. Each of setSize, setWidth and setHeight resizes and re-centres
 * them, so the border follows resizes made through those calls.
 */
package com.torromex.clanplatform.ui.view.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.ui.ClansCore;

public class FilledRectangle extends Group {

    private Image outerRectangle;
    private Image innerRectangle;

    private Color innerColor;
    private Color outerColor;
    /**
     * Stored as the total amount the inner rectangle shrinks, which is twice the given width so
     * each side gets the given border. Negative input becomes 0.
     */
    private float borderWidth;

    public FilledRectangle(Color innerColor, Color outerColor, float borderWidth) {
        if (borderWidth < 0) {
            this.borderWidth = 0;
        } else {
            // For example, a border of 3 on a 100 by 40 group gives a 94 by 34 inner rectangle, 3
            // units in on each side.
            this.borderWidth = borderWidth * 2;
        }
        this.innerColor = innerColor;
        this.outerColor = outerColor;
        createViews();
    }

    private void createViews() {
        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();

        outerRectangle = new Image(textureHelper.white());
        outerRectangle.setColor(this.outerColor);
        addActor(outerRectangle);

        innerRectangle = new Image(textureHelper.white());
        innerRectangle.setColor(this.innerColor);
        addActor(innerRectangle);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);

        outerRectangle.setSize(width, height);
        outerRectangle.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        // Clamping keeps the inner size between 0 and the outer size. A 4-wide group with a border
        // of 3 (stored as 6) gets an inner width of 0, not -2.
        innerRectangle.setSize(
                MathUtils.clamp(width - borderWidth, 0, width), MathUtils.clamp(height - borderWidth, 0, height));
        innerRectangle.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);

        // setWidth keeps the current height but still recomputes the inner height, so both axes
        // use the stored border.
        outerRectangle.setSize(width, getHeight());
        outerRectangle.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        innerRectangle.setSize(
                MathUtils.clamp(width - borderWidth, 0, width), MathUtils.clamp(getHeight() - borderWidth, 0, getHeight()));
        innerRectangle.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);

        // This mirrors setWidth, keeping the current width.
        outerRectangle.setSize(getWidth(), height);
        outerRectangle.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        innerRectangle.setSize(
                MathUtils.clamp(getWidth() - borderWidth, 0, getWidth()), MathUtils.clamp(height - borderWidth, 0, height));
        innerRectangle.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
    }

}
