/*
 * Draws a pet exchange card: a card background, a question mark, four pet-part icons, a value
 * label and a type label. createViews builds every child once in the constructor. sizeChanged then
 * places each child at a fixed fraction of the card's width and height, so the card can be laid
 * out at any size. Callers set the text through setValue and setType, and tint the card through
 * setColor.
 */
package com.torromex.digga.view.pets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

public class ExchangeCard extends Group {

    //region Views
    private Image card;
    private Image questionMark;
    private Image topLeftPart;
    private Image topRightPart;
    private Image middleRightPart;
    private Image middleLeftPart;

    private Label typeLabel;
    private Label valueLabel;
    //endregion

    //region Resources
    private AssetManager assetManager;
    //endregion

    public ExchangeCard(AssetManager assetManager) {
        this.assetManager = assetManager;
        // The children must exist before the first resize, because sizeChanged uses them all.
        createViews();
    }

    /**
     * Every position is a fraction of the current size; for example, a 100 by 150 card puts the
     * top-left part's top-left corner at (12.8, 136.8) and the question mark's bottom centre at
     * (50, 84).
     */
    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // The card background always fills the whole group and is re-centred on each resize.
        card.setSize(getWidth(), getHeight());
        card.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);

        questionMark.setPosition(getWidth() / 2f, getHeight() * 0.56f, Align.bottom);

        topLeftPart.setPosition(getWidth() * 0.128f, getHeight() * 0.912f, Align.topLeft);
        topRightPart.setPosition(getWidth() * 0.859f, getHeight() * 0.872f, Align.topRight);
        middleRightPart.setPosition(getWidth() * 0.79f, getHeight() * 0.49f, Align.bottomRight);
        middleLeftPart.setPosition(getWidth() * 0.15f, getHeight() * 0.49f, Align.bottomLeft);

        // The labels span the full card width, so their centre alignment centres the text on the
        // card.
        typeLabel.setWidth(getWidth());
        typeLabel.setPosition(getWidth() / 2f, getHeight() * 0.15f, Align.bottom);

        valueLabel.setWidth(getWidth());
        valueLabel.setPosition(getWidth() / 2f, getHeight() * 0.252f, Align.bottom);
    }

    @Override
    public void setColor(Color color) {
        card.setColor(color);
    }

    public void setValue(String value) {
        valueLabel.setText(value);
    }

    public void setType(String type) {
        typeLabel.setText(type);
    }

    /**
     * Sizes are set here in scaled units, while positions wait for sizeChanged.
     */
    private void createViews() {
        card = new Image(
                TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "pet_exchange_card"));
        addActor(card);

        questionMark = new Image(
                TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "pet_question_mark"));
        ScaleHelper.setSize(questionMark, 24f, 36f);
        addActor(questionMark);

        topLeftPart = new Image(
                TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "pet_part", 1004));
        ScaleHelper.setSize(topLeftPart, 16f, 16f);
        addActor(topLeftPart);

        topRightPart = new Image(
                TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "pet_part", 1004));
        ScaleHelper.setSize(topRightPart, 16f, 16f);
        addActor(topRightPart);

        middleRightPart = new Image(
                TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "pet_part", 1004));
        ScaleHelper.setSize(middleRightPart, 16f, 16f);
        // The two middle parts are drawn faded, at 30% and 10% alpha.
        middleRightPart.setColor(new Color(1f, 1f, 1f, 0.3f));
        addActor(middleRightPart);

        middleLeftPart = new Image(
                TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "pet_part", 1004));
        ScaleHelper.setSize(middleLeftPart, 16f, 16f);
        middleLeftPart.setColor(new Color(1f, 1f, 1f, 0.1f));
        addActor(middleLeftPart);

        // Both labels start empty until setType and setValue are called.
        typeLabel = new Label(null,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0xeddfc3ff)));
        ScaleHelper.setFontScale(typeLabel, 9f);
        typeLabel.setAlignment(Align.center);
        addActor(typeLabel);

        valueLabel = new Label(null,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        ScaleHelper.setFontScale(valueLabel, 20f);
        valueLabel.setAlignment(Align.center);
        addActor(valueLabel);
    }
}
