/*
 * Lays out a pet part the player received: its PetPartView is pinned to the top centre of a 48 by
 * 66 scaled box, and a "+amount" label is pinned to the bottom centre.
 */
package com.torromex.digga.view.pets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.digga.model.pets.entities.PetPart;

import java.math.BigDecimal;

/**
 * A pet part the player has just received: the part on its plate with "+amount" under it.
 */
public class IncomePetPartView extends Group {

    private static final float PART_SIZE = 48f;
    private static final float HEIGHT = 66f;

    public IncomePetPartView(AssetManager assetManager, PetPart part, BigDecimal amount) {
        ScaleHelper.setSize(this, PART_SIZE, HEIGHT);

        PetPartView partView = new PetPartView(assetManager, part);
        partView.setPosition(getWidth() / 2f, getHeight(), Align.top);
        addActor(partView);

        // The amount is passed as a double to the letter formatter, which produces the abbreviated
        // text after the plus sign.
        Label amountLabel = new Label("+" + CurrencyHelper.getLetterFormattedAmount(amount.doubleValue()),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), new Color(0xEDDFC3FF)));
        ScaleHelper.setFontScale(amountLabel, 13f);
        // Packing before positioning gives the label its text size, so Align.bottom centres the
        // finished text.
        amountLabel.pack();
        amountLabel.setPosition(getWidth() / 2f, 0, Align.bottom);
        addActor(amountLabel);
    }
}
