/*
 * Shows one game part as a card: a tinted background, a shadow, type and title labels, a power
 * line, a description, a divider and an optional bonus plate. Every change goes through pack(),
 * which first refreshes all label text from the current part via updateTextValues and then lays
 * the views out against this group's current size. That way setPart, setHighlight and any resize
 * all end in the same consistent layout. Power and bonus figures multiply a value of the part by a
 * base stat from the configuration's base digger data. Subclasses can recolour the highlighted
 * state by overriding the protected colour getters.
 */
package com.torromex.digga.controller.actors.alerts.digger;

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
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.digger.DiggerData;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

public class PartInfoElement extends Group {

    /**
     * Font colour of the title label; actor tints set later multiply with it.
     */
    private static final Color ACCENT_COLOR = new Color(0xE7C468FF);

    /**
     * Font colour of the type and description labels.
     */
    private static final Color NAME_COLOR = new Color(0xBDB4ACFF);

    private static final Color HIGHLIGHT_NAME_COLOR = new Color(0x3DA35CFF);

    private static final Color HIGHLIGHT_POWER_COLOR = new Color(0x4A4646FF);

    private static final Color HIGHLIGHT_BONUS_COLOR = new Color(0x2FD261FF);

    private static final Color HIGHLIGHT_BG_COLOR = new Color(0x48EC7AFF);

    /**
     * Width threshold below which pack uses the smaller 13 title font instead of 20.
     */
    private static final float HALF_WIDTH = ScaleHelper.scale(140);

    private Image shadow;

    private Label partType;

    private Label partTitle;

    private Label partPower;

    private Label bonusValue;

    private Image bonusPlate;

    private Label partDescription;

    private Image color;

    /**
     * Part being shown; null makes updateTextValues blank every label and hide the bonus plate.
     */
    private Part part;

    private AssetManager assetManager;

    private Image divider;

    public PartInfoElement(AssetManager assetManager) {
        // Must be assigned before createViews, which loads the shadow patch through it.
        this.assetManager = assetManager;
        createViews();
    }

    public void setPart(Part part) {
        // Identity check: passing the part already shown skips the repack, so changes inside that
        // same Part object only appear after another pack trigger such as setHighlight or a
        // resize.
        if (part == this.part) return;
        this.part = part;
        pack();
    }

    public void setHighlight(boolean isHighlight) {
        // Turning the highlight off repacks and puts every view back to its normal colour.
        pack();
        if (!isHighlight) {
            // In libGDX a label's actor colour multiplies its style font colour, so WHITE restores
            // each label's style colour; the background, divider and plate values match those set
            // in createViews.
            color.setColor(new Color(0x454545FF));
            partType.setColor(Color.WHITE);
            partTitle.setColor(Color.WHITE);
            partPower.setColor(Color.WHITE);
            divider.setColor(new Color(0x363636FF));
            bonusPlate.setColor(new Color(0xF26F59FF));
            partDescription.setColor(Color.WHITE);
            return;
        }

        // Highlighted colours come from the overridable getters rather than the constants, so a
        // subclass can change them without touching this method.
        color.setColor(getHighlightBgColor());
        partType.setColor(getHighlightTypeColor());
        partTitle.setColor(getHighlightTitleColor());
        partPower.setColor(getHighlightPowerColor());
        divider.setColor(getHighlightDividerColor());
        bonusPlate.setColor(getHighlightBonusColor());
        partDescription.setColor(getHighlightDescriptionColor());

    }

    @Override
    protected void sizeChanged() {
        // Actor calls this after setSize or setWidth; repacking here keeps the layout in step with
        // the new size. pack never resizes this group, so it does not loop back here.
        super.sizeChanged();
        pack();
    }

    /**
     * Default highlight colours; the type, title, divider and description getters all return
     * HIGHLIGHT_NAME_COLOR.
     */
    protected Color getHighlightPowerColor() {
        return HIGHLIGHT_POWER_COLOR;
    }

    protected Color getHighlightBgColor() {
        return HIGHLIGHT_BG_COLOR;
    }

    protected Color getHighlightTypeColor() {
        return HIGHLIGHT_NAME_COLOR;
    }

    protected Color getHighlightTitleColor() {
        return HIGHLIGHT_NAME_COLOR;
    }

    protected Color getHighlightDividerColor() {
        return HIGHLIGHT_NAME_COLOR;
    }

    protected Color getHighlightDescriptionColor() {
        return HIGHLIGHT_NAME_COLOR;
    }

    protected Color getHighlightBonusColor() {
        return HIGHLIGHT_BONUS_COLOR;
    }

    /**
     * Multiplies part.getAdditionalPower() by the base digger stat matching the part kind: watt
     * spending speed for Drill, mining speed for Scoop, mineral box capacity for Container, energy
     * capacity for Battery. For example, additional power 0.5 on a Scoop with base mining speed 10
     * gives 5, shown as "+" with the letter-formatted 5 and the DIGGER_MPS text. Zero or negative
     * results, an Engine or other kind, and a null part all give null, which pack turns into a
     * hidden plate.
     */
    protected String getBonusPowerText() {
        if (part == null) return null;

        DiggerData baseDiggerData = GameConfiguration.getInstance().getBaseDiggerData();
        double partBasePower = part.getPartData().getBasePower();
        String bonusPowerText = null;
        if (part.getPartKind() == PartKind.Drill) {
            double power = part.getAdditionalPower() * baseDiggerData.getBaseWattSpendingSpeed();
            if (power > 0) {
                bonusPowerText = String.format(Locale.ENGLISH, "+%s %s", CurrencyHelper.getLetterFormattedAmount(power), LocalizationManager.get("DIGGER_DRILL"));
            }
        } else if (part.getPartKind() == PartKind.Scoop) {
            double power = part.getAdditionalPower() * baseDiggerData.getBaseMiningSpeed();
            if (power > 0) {
                bonusPowerText = String.format(Locale.ENGLISH, "+%s %s", CurrencyHelper.getLetterFormattedAmount(power), LocalizationManager.get("DIGGER_MPS"));
            }
        } else if (part.getPartKind() == PartKind.Container) {
            double power = part.getAdditionalPower() * baseDiggerData.getBaseMineralBoxCapacity();
            if (power > 0) {
                // Only the container amount is upper-cased, as in the container power line of
                // updateTextValues.
                bonusPowerText = String.format(Locale.ENGLISH, "+%s %s", CurrencyHelper.getLetterFormattedAmount(power).toUpperCase(Locale.ENGLISH), LocalizationManager.get("DIGGER_CONTAINER"));
            }
        } else if (part.getPartKind() == PartKind.Battery) {
            double power = part.getAdditionalPower() * baseDiggerData.getBaseEnergyCapacity();
            if (power > 0) {
                bonusPowerText = String.format(Locale.ENGLISH, "+%s %s", CurrencyHelper.getLetterFormattedAmount(power), LocalizationManager.get("DIGGER_ENERGY_CAP"));
            }
        }
        return bonusPowerText;
    }


    private void updateTextValues() {
        String power;
        String level;
        // With no part every label is emptied; pack then finds empty bonus text and hides both the
        // plate and the value.
        if (part == null) {
            partType.setText(null);
            partTitle.setText(null);
            partPower.setText(null);
            partDescription.setText(null);
            bonusValue.setText(null);
            bonusPlate.setVisible(false);
            return;
        }
        // Title and description keys are generated by the part and the caption comes from its part
        // data; all three go through LocalizationManager.
        partType.setText(LocalizationManager.get(part.generateTitle()));
        partTitle.setText(LocalizationManager.get(part.getPartData().getCaption()));

        DiggerData baseDiggerData = GameConfiguration.getInstance().getBaseDiggerData();
        double partBasePower = part.getPartData().getBasePower();
        // Engines show their sorting index as a level instead of a computed power. Other kinds
        // show their base power times the same base stat used for their bonus, followed by a unit
        // text. A kind matched by no branch leaves the power line empty.
        if (part.getPartKind() == PartKind.Engine) {
            level = String.format(Locale.ENGLISH, "%s %s", part.getPartData().getSortingIndex(), LocalizationManager.get("DIGGER_LEVEL"));
            power = level;
        } else if (part.getPartKind() == PartKind.Drill) {
            power = String.format("%s %s", CurrencyHelper.getLetterFormattedAmount(partBasePower * baseDiggerData.getBaseWattSpendingSpeed()), LocalizationManager.get("WATT"));
        } else if (part.getPartKind() == PartKind.Scoop) {
            power = String.format("%s %s", CurrencyHelper.getLetterFormattedAmount(partBasePower * baseDiggerData.getBaseMiningSpeed()), LocalizationManager.get("RESOURCE_PER_SECOND"));
        } else if (part.getPartKind() == PartKind.Container) {
            // The container product is cast to float before formatting, unlike the other kinds.
            power = String.format("%s %s", CurrencyHelper.getLetterFormattedAmount((float) (partBasePower * baseDiggerData.getBaseMineralBoxCapacity())).toUpperCase(Locale.ENGLISH), LocalizationManager.get("TONNES"));
        } else if (part.getPartKind() == PartKind.Battery) {
            power = String.format("%s %s", CurrencyHelper.getLetterFormattedAmount(partBasePower * baseDiggerData.getBaseEnergyCapacity()), LocalizationManager.get("JOULE"));
        } else {
            power = null;
        }

        String bonusPowerText = getBonusPowerText();

        partPower.setText(power);
        bonusValue.setText(bonusPowerText);
        partDescription.setText(LocalizationManager.get(part.generateDescription()));
    }

    /**
     * Refreshes text first so every label.pack() below measures the current strings; all positions
     * derive from this group's width and height.
     */
    private void pack() {
        updateTextValues();

        // The shadow is 16 scaled units larger than the card and its bottom sits 10 below the
        // card's bottom, so it shows around the edges.
        shadow.setSize(getWidth() + ScaleHelper.scale(16), getHeight() + ScaleHelper.scale(16));
        shadow.setPosition(getWidth() / 2, -ScaleHelper.scale(10), Align.bottom);

        partType.pack();
        partType.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(10), Align.top);

        // Example: with HALF_WIDTH at 140 scaled units, a 120-unit card gets the 13-point title
        // and a 280-unit card the 20-point one.
        if (getWidth() < HALF_WIDTH) {
            partTitle.setFontScale(ScaleHelper.scaleFont(13f));
        } else {
            partTitle.setFontScale(ScaleHelper.scaleFont(20f));
        }
        // Width is set before pack so the label measures at 90% of the card, and again after
        // because pack resets it to the preferred width; the fixed width is what lets the ellipsis
        // cut a long title.
        partTitle.setWidth(getWidth() * 0.9f);
        partTitle.pack();

        partTitle.setWidth(getWidth() * 0.9f);
        partTitle.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(26), Align.top);

        partPower.pack();
        // Its top is aligned to the title's bottom edge, so the power line follows the title
        // wherever the title lands.
        partPower.setPosition(getWidth() / 2, partTitle.getY() - ScaleHelper.scale(1), Align.top);

        // Same width, pack, width order as the title: the wrapped description takes its height
        // from the 85% width and then keeps that width so the wrap holds.
        partDescription.setWidth(getWidth() * 0.85f);
        partDescription.pack();

        partDescription.setWidth(getWidth() * 0.85f);
        partDescription.setPosition(getWidth() / 2, ScaleHelper.scale(10), Align.bottom);

        divider.setSize(getWidth() * 0.8f, ScaleHelper.scale(1));
        // Placed 10 units above the description's top, so where the divider lands depends on how
        // many lines the description wraps to.
        divider.setPosition(getWidth() / 2, partDescription.getTop() + ScaleHelper.scale(10), Align.bottom);


        // Label.setText treats null as empty text, so a null bonus from getBonusPowerText arrives
        // here with zero length and hides the plate.
        if(bonusValue.getText().length() > 0) {
            bonusValue.pack();
            // The plate is the text width plus 10 but at least 70 scaled units, 15 high, and
            // centred on the divider so it covers the middle of the line.
            bonusPlate.setSize(Math.max(bonusValue.getWidth() + ScaleHelper.scale(10), ScaleHelper.scale(70)), ScaleHelper.scale(15));
            bonusPlate.setPosition(divider.getX(Align.center), divider.getY(Align.center), Align.center);
            bonusValue.setPosition(bonusPlate.getX(Align.center), bonusPlate.getY(Align.center), Align.center);
            bonusValue.setVisible(true);
            bonusPlate.setVisible(true);
        } else {
            bonusValue.setVisible(false);
            bonusPlate.setVisible(false);
        }
    }


    /**
     * Actors are added back to front: the full-size background first, then the shadow, labels,
     * divider and plate, with the bonus label last so it draws over its plate.
     */
    private void createViews() {

        color = new Image(TextureHelper.singleWhiteTexture());
        color.setColor(new Color(0x454545FF));
        color.setFillParent(true);
        addActor(color);

        shadow = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "stat_fg"));
        addActor(shadow);

        partType = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), NAME_COLOR));
        ScaleHelper.setFontScale(partType, 10f);
        addActor(partType);

        partTitle = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), ACCENT_COLOR));
        ScaleHelper.setFontScale(partTitle, 20f);
        partTitle.setEllipsis(true);
        partTitle.setAlignment(Align.center);
        addActor(partTitle);

        partPower = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        ScaleHelper.setFontScale(partPower, 18f);
        addActor(partPower);

        divider = new Image(TextureHelper.singleWhiteTexture());
        divider.setColor(new Color(0x363636FF));
        addActor(divider);

        bonusPlate = new Image(TextureHelper.singleWhiteTexture());
        bonusPlate.setColor(new Color(0xF26F59FF));
        addActor(bonusPlate);

        bonusValue = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), Color.WHITE));
        ScaleHelper.setFontScale(bonusValue, 10f);
        addActor(bonusValue);

        partDescription = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), NAME_COLOR));
        ScaleHelper.setFontScale(partDescription, 9f);
        partDescription.setAlignment(Align.center);
        partDescription.setWrap(true);
        addActor(partDescription);
    }
}
