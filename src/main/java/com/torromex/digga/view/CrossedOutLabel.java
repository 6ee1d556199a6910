/*
 * Draws a label, then a horizontal line of the label's width through its vertical middle. The
 * line's color and thickness come from the two setters.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.helpers.TextureHelper;

public class CrossedOutLabel extends Label {

    private Image line = new Image(TextureHelper.singleWhiteTexture());

    public CrossedOutLabel(CharSequence text, LabelStyle style) {
        super(text, style);
    }

    public CrossedOutLabel(CharSequence text, Skin skin) {
        super(text, skin);
    }

    public CrossedOutLabel(CharSequence text, Skin skin, String fontName) {
        super(text, skin, fontName);
    }

    public CrossedOutLabel(CharSequence text, Skin skin, String fontName, Color color) {
        super(text, skin, fontName, color);
    }

    public CrossedOutLabel(CharSequence text, Skin skin, String fontName, String colorName) {
        super(text, skin, fontName, colorName);
    }

    public void setLineColor(Color color) {
        line.setColor(color);
    }

    public void setLineWeight(float weight) {
        line.setHeight(weight);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        line.setWidth(getWidth());
        // The line is laid out relative to the label and centred on its middle, so its weight
        // splits evenly above and below.
        line.setPosition(getWidth()/2, getHeight()/2, Align.center);

        float prevX = getX();
        float prevY = getY();

        setX(0);
        setY(0);

        float lineX = line.getX();
        float lineY = line.getY();

        // The line has no parent, so the label's position is added to draw it in the batch's
        // coordinates. Its label-relative position is restored afterwards for the next frame.
        line.setX(lineX + prevX);
        line.setY(lineY + prevY);

        line.draw(batch, parentAlpha);

        line.setX(lineX);
        line.setY(lineY);

        setX(prevX);
        setY(prevY);
    }
}
