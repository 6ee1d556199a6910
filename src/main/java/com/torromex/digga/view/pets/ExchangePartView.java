/*
 * Shows one pet part offered in an exchange: a faint dark background, the part icon, a value label
 * and a localized total-amount line, all laid out on a fixed 56 by 86 tile. Unlike the crystal
 * tile, its content is set after construction through setPart, setValue and setTotalAmount. An
 * optional lock actor can be attached as a child and removed again, and isLockEnabled reports
 * whether it is currently attached.
 */
package com.torromex.digga.view.pets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.entities.PetPart;

public class ExchangePartView extends Group {

    private static final float HEIGHT = 86f;
    private static final float WIDTH = 56f;

    /**
     * Holds the shown part; setPart and getPart delegate to it.
     */
    private SimplePetPartView partView;
    /**
     * Kept outside the group until setLockEnabled(true) adds it as a child.
     */
    private Actor lockView;
    private Label valueLabel;
    private Label totalAmountLabel;

    public ExchangePartView(AssetManager assetManager) {
        ScaleHelper.setSize(this, WIDTH, HEIGHT);
        createViews(assetManager);
    }

    /**
     * Only stores the actor; it does not show it.
     */
    public void setLockView(Actor lockView) {
        this.lockView = lockView;
    }

    public boolean isLockEnabled() {
        // True only while the stored lock actor is a direct child of this tile.
        return lockView != null && lockView.getParent() == this;
    }

    /**
     * Does nothing until a lock actor has been stored. When enabled, the lock is added after the
     * existing children, so it draws above them.
     */
    public void setLockEnabled(boolean enabled) {
        if (lockView != null) {
            if (enabled) {
                addActor(lockView);
            } else {
                removeActor(lockView);
            }
        }
    }

    public void setPart(PetPart part) {
        partView.setPart(part);
    }

    public PetPart getPart() {
        return partView.getPart();
    }

    public void setValue(int value) {
        valueLabel.setText(String.valueOf(value));
    }

    /**
     * The amount is letter-formatted first and then inserted into the PETS_EXCHANGE_PART_AMOUNT
     * text.
     */
    public void setTotalAmount(BBNumber amount) {
        String totalAmount = CurrencyHelper.getLetterFormattedAmount(amount);

        totalAmountLabel.setText(LocalizationManager.format("PETS_EXCHANGE_PART_AMOUNT", totalAmount));
    }

    private void createViews(AssetManager assetManager) {
        Image background = new Image(
                TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "border_rectangle_r5"));
        background.setColor(Color.BLACK);
        // The first call gives the background black RGB, and the second keeps that RGB and sets
        // alpha to 0.1, so the background is translucent.
        background.setColor(background.getColor().r, background.getColor().g, background.getColor().b, 0.1f);
        background.setFillParent(true);
        addActor(background);

        partView = new SimplePetPartView(assetManager);
        ScaleHelper.setSize(partView, 46f, 46f);
        // The part icon's top edge sits 5 scaled units below the top of the tile, matching the
        // crystal tile's icon.
        partView.setPosition(getWidth() / 2f, getHeight() - ScaleHelper.scale(5), Align.top);
        addActor(partView);

        // Both labels start empty until setValue and setTotalAmount are called; they span the tile
        // width, so their text is centred.
        valueLabel = new Label(null,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        ScaleHelper.setFontScale(valueLabel, 14f);
        valueLabel.setWidth(getWidth());
        valueLabel.setAlignment(Align.bottom);
        valueLabel.setPosition(getWidth() / 2f, ScaleHelper.scale(18), Align.bottom);
        addActor(valueLabel);

        totalAmountLabel = new Label(null,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0xeddfc3ff)));
        ScaleHelper.setFontScale(totalAmountLabel, 9f);
        totalAmountLabel.setWidth(getWidth());
        totalAmountLabel.setAlignment(Align.bottom);
        totalAmountLabel.setPosition(getWidth() / 2f, ScaleHelper.scale(6), Align.bottom);
        addActor(totalAmountLabel);
    }
}
