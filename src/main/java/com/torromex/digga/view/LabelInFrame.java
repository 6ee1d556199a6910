/*
 * Places a wrapping label inside a Frame, in the area left over after the border and the padding.
 * The label fills that area and is anchored to its top-left corner. Text and font changes trigger
 * a new layout through the overridden refresh. Padding is stored only, and is used by the next
 * refresh run by a text, font, size or frame-width change.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class LabelInFrame extends Frame
{
    private Label textLabel;

    private float topPadding;
    private float bottomPadding;
    private float leftPadding;
    private float rightPadding;

    public LabelInFrame(Label.LabelStyle labelStyle)
    {
        this(null, labelStyle);
    }

    public LabelInFrame(String text, Label.LabelStyle labelStyle)
    {
        super();
        textLabel = new Label(text, labelStyle);
        textLabel.setWrap(true);
        addActor(textLabel);
        // Turns off debug drawing for this group and, recursively, for its children.
        setDebug(false, true);
    }

    public void setText(String text)
    {
        textLabel.setText(text);
        refresh();
    }

    public void setPadding(float padding)
    {
        this.topPadding = padding;
        this.bottomPadding = padding;
        this.leftPadding = padding;
        this.rightPadding = padding;
    }

    public void setAlignment(int alignment)
    {
        textLabel.setAlignment(alignment);
    }

    public void setFontSize(float fontSize)
    {
        // The value is a scale factor for the font, not a point size.
        textLabel.setFontScale(fontSize);
        refresh();
    }

    @Override
    protected void refresh()
    {
        super.refresh();
        // The Frame constructor calls refresh before textLabel is assigned, so without this check
        // the first call would fail on a null label.
        if (textLabel == null) return;
        // E.g. width 200, frameWidth 4 and padding 10 on each side give a text area 200 - 8 - 20 =
        // 172 wide.
        float textAreaWidth = getWidth() - frameWidth*2 - leftPadding - rightPadding;
        float textAreaheight = getHeight() - frameWidth*2 - topPadding - bottomPadding;
        textLabel.pack();
        textLabel.setSize(textAreaWidth, textAreaheight);
        textLabel.setWrap(true);
        textLabel.pack();
        textLabel.setWrap(true);
        textLabel.setSize(textAreaWidth, textAreaheight);
        // Anchors the label's top-left corner just inside the top-left of the border plus padding,
        // so extra text grows downward.
        textLabel.setPosition(frameWidth + leftPadding,
                              getHeight() - frameWidth - topPadding,
                              Align.topLeft);

    }
}
