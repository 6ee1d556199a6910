/*
 * Draws a square pet-part tile that ignores touches: a plate, a corner tinted with the part's
 * quality colour, the part icon and an optional amount label. The constructor creates every child
 * first and sets the view's size last. That size change runs sizeChanged, which lays the children
 * out in proportion to the view, and any later resize lays them out again.
 */
package com.torromex.digga.view.pets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.pets.entities.PetPart;

/**
 * A pet part on its plate, its quality marked by the tinted corner, with an optional amount under
 * the icon. Children follow the view's size.
 */
public class PetPartView extends Group {

    private static final float SIZE = 48f;

    private final Image background;
    private final Image qualityCorner;
    private final SimplePetPartView icon;
    /**
     * Stays null when the view is built without an amount; sizeChanged checks it before placing
     * the label.
     */
    private Label amountLabel;

    public PetPartView(AssetManager assetManager, PetPart part) {
        // Passing a null amount means no amount label is created.
        this(assetManager, part, null);
    }

    public PetPartView(AssetManager assetManager, PetPart part, BBNumber amount) {
        setTouchable(Touchable.disabled);

        background = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r8"));
        background.setColor(new Color(0x443A2EFF));
        addActor(background);

        qualityCorner = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "pet_quality_corner"));
        // part.getQuality() is dereferenced here, so part must not be null.
        qualityCorner.setColor(part.getQuality().accentColor);
        addActor(qualityCorner);
        // The plate is drawn under the corner, so the corner shows over it.
        background.toBack();

        icon = new SimplePetPartView(assetManager, part);
        addActor(icon);

        if (amount != null) {
            amountLabel = new Label(CurrencyHelper.getLetterFormattedAmount(amount),
                    new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), Color.WHITE));
            ScaleHelper.setFontScale(amountLabel, 11f);
            // Packing gives the label a size that fits its text, which the bottom-right alignment
            // in sizeChanged depends on.
            amountLabel.pack();
            addActor(amountLabel);
        }

        // Called after all children exist, so the layout that this size change triggers can place
        // every one of them.
        ScaleHelper.setSize(this, SIZE, SIZE);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Skips layout until the children exist. icon is assigned after the plate and the corner,
        // so this one check covers all three.
        if (icon == null) {
            return;
        }
        background.setSize(getWidth(), getHeight());
        // At a size of 48, the corner becomes 19.2 square in the top-left and the icon 40.8 square
        // in the centre.
        qualityCorner.setSize(getWidth() * 0.4f, getHeight() * 0.4f);
        qualityCorner.setPosition(0, getHeight(), Align.topLeft);
        icon.setSize(getWidth() * 0.85f, getHeight() * 0.85f);
        icon.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        if (amountLabel != null) {
            // Puts the label's bottom-right corner 3 scaled units in from the right edge and 1
            // unit up from the bottom.
            amountLabel.setPosition(getWidth() - ScaleHelper.scale(3), ScaleHelper.scale(1), Align.bottomRight);
        }
    }
}
