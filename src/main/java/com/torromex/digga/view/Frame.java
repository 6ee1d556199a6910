/*
 * Draws a bordered box from two tinted copies of one white texture: a full-size image for the
 * border, with a smaller canvas image on top of it. Every change to size or border width runs
 * refresh, which re-derives the layout of both images from the group's current size.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.helpers.TextureHelper;

public class Frame extends Group

{
    private Image frame;
    private Image canvas;
    protected float frameWidth;

    public Frame()
    {
        // Both images use the same white texture, so the colour given by setColor becomes their
        // visible colour.
        frame = new Image(TextureHelper.singleWhiteTexture());
        canvas = new Image(TextureHelper.singleWhiteTexture());

        addActor(frame);
        // The canvas is added second so it draws over the frame, leaving only a frameWidth-wide
        // border visible.
        addActor(canvas);

        frameWidth = 0;
        refresh();
    }

    public Frame(Color frameColor, Color canvasColor, float frameWidth)
    {
        // Runs the default constructor first, so both images exist before the setters use them.
        this();
        setFrameColor(frameColor);
        setCanvasColor(canvasColor);
        setFrameWidth(frameWidth);
    }

    public void setFrameColor(Color color)
    {
        frame.setColor(color);
    }

    public void setCanvasColor(Color color)
    {
        canvas.setColor(color);
    }

    public void setFrameWidth(float width)
    {
        frameWidth = width;
        refresh();
    }

    @Override
    protected void sizeChanged()
    {
        super.sizeChanged();
        refresh();
    }

    protected void refresh()
    {
        frame.setSize(getWidth(), getHeight());
        // The canvas is inset by frameWidth on every side; e.g. a 100x60 group with frameWidth 5
        // gives a 90x50 canvas centred at (50, 30).
        canvas.setSize(getWidth() - frameWidth * 2, getHeight() - frameWidth * 2);
        canvas.setPosition(getWidth() / 2, getHeight() / 2,
                           Align.center);
    }
}
