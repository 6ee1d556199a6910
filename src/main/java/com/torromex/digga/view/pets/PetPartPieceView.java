/*
 * Builds one fixed-size slot with the plate at the top, the part icon centred on the plate, a
 * hidden check sign over the icon and a value label along the bottom edge. The caller sets the
 * part, then the needed amount, then calls setValue. setValue rewrites the label, re-centres it at
 * the bottom and switches the slot between its normal and completed look. needValue is the only
 * state kept between calls, and setValue reads it.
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
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.pets.entities.PetPart;

/**
 * One part slot of a pet card: plate, part icon, check sign and a "have/need" label. Once the
 * player has the needed amount the icon is dimmed and the check is shown.
 */
public class PetPartPieceView extends Group {

    private static final float WIDTH = 46f;
    private static final float HEIGHT = 62f;

    private final Image plate;
    private final SimplePetPartView partIcon;
    private final Image checkSign;
    private final Label valueLabel;

    /**
     * Starts at zero, so a setValue that comes before setNeedValue compares the value against
     * zero.
     */
    private BBNumber needValue = NumberFactory.ZERO;

    public PetPartPieceView(AssetManager assetManager) {
        ScaleHelper.setSize(this, WIDTH, HEIGHT);

        plate = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r8"));
        ScaleHelper.setSize(plate, 46, 46);
        // The plate's top edge meets the slot's top edge. At the unscaled sizes, 62 - 46 leaves a
        // 16-unit band below the plate for the label.
        plate.setPosition(getWidth() / 2f, getHeight(), Align.top);
        plate.setColor(new Color(0x625040FF));
        addActor(plate);

        partIcon = new SimplePetPartView(assetManager);
        ScaleHelper.setSize(partIcon, 40, 40);
        // The icon is centred on the plate's final position, so the plate has to be placed first.
        // 40 inside 46 leaves a 3-unit margin on each side.
        partIcon.setPosition(plate.getX(Align.center), plate.getY(Align.center), Align.center);
        addActor(partIcon);

        checkSign = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "pet_check_sign"));
        ScaleHelper.setSize(checkSign, 22, 20);
        // Centred on the icon, so it must be placed after the icon. It stays hidden until setValue
        // finds the need met.
        checkSign.setPosition(partIcon.getX(Align.center), partIcon.getY(Align.center), Align.center);
        checkSign.setVisible(false);
        addActor(checkSign);

        // Created without text; it stays empty until the first setValue.
        valueLabel = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), new Color(0x4A4646FF)));
        ScaleHelper.setFontScale(valueLabel, 12f);
        valueLabel.setAlignment(Align.center);
        addActor(valueLabel);
    }

    public void setPart(PetPart part) {
        partIcon.setPart(part);
    }

    /**
     * Set before setValue, which compares against it.
     */
    public void setNeedValue(BBNumber needValue) {
        this.needValue = needValue;
    }

    public void setValue(BBNumber value) {
        valueLabel.setText(String.format("%s/%s", CurrencyHelper.getLetterFormattedAmount(value), CurrencyHelper.getLetterFormattedAmount(needValue)));
        // The label is packed to fit the new text before it is aligned, so the bottom-centre
        // placement uses the current width rather than the width of the previous text.
        valueLabel.pack();
        valueLabel.setPosition(getWidth() / 2f, 0, Align.bottom);

        // For example, have 5 and need 5 gives full, while have 4 and need 5 does not.
        boolean full = value.compareTo(needValue) >= 0;
        partIcon.getColor().a = full ? 0.5f : 1f;
        // The constructor's brown is restored when the value drops below the need, so the slot can
        // switch both ways.
        plate.setColor(full ? new Color(0x1B1712FF) : new Color(0x625040FF));
        checkSign.setVisible(full);
    }
}
