/*
 * Part card whose highlighted state uses fixed colours of its own and whose bonus line shows the
 * level set by setBonusLevel.
 */
package com.torromex.digga.controller.actors.alerts.digger;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.torromex.digga.model.localization.LocalizationManager;

public class LuckyPartInfoElement extends PartInfoElement {

    /**
     * These static colours are shared by every instance, so changing one affects them all.
     */
    private static final Color HIGHLIGHT_NAME_COLOR = new Color(0xD1B15DFF);
    private static final Color HIGHLIGHT_TYPE_COLOR = new Color(0xBDB4ACFF);
    private static final Color HIGHLIGHT_POWER_COLOR = new Color(0x957369FF);
    private static final Color HIGHLIGHT_TITLE_COLOR = new Color(0x957369FF);

    private static final Color HIGHLIGHT_DESC_COLOR = new Color(0x957369FF);
    private static final Color HIGHLIGHT_DIVIDER_COLOR = new Color(0xEDDFC3FF);

    private static final Color HIGHLIGHT_BONUS_COLOR = new Color(0xE74D4CFF);

    /**
     * 0 means no bonus text.
     */
    private int bonusLevel = 0;

    public LuckyPartInfoElement(AssetManager assetManager) {
        super(assetManager);
    }

    public void setBonusLevel(int bonusLevel) {
        this.bonusLevel = bonusLevel;
    }

    @Override
    protected Color getHighlightBgColor() {
        // Highlighted cards of this kind always get a white background.
        return Color.WHITE;
    }

    @Override
    protected Color getHighlightTypeColor() {
        return HIGHLIGHT_TYPE_COLOR;
    }

    @Override
    protected Color getHighlightPowerColor() {
        return HIGHLIGHT_POWER_COLOR;
    }

    @Override
    protected Color getHighlightTitleColor() {
        return HIGHLIGHT_NAME_COLOR;
    }

    @Override
    protected Color getHighlightDescriptionColor() {
        return HIGHLIGHT_DESC_COLOR;
    }

    @Override
    protected Color getHighlightDividerColor() {
        return HIGHLIGHT_DIVIDER_COLOR;
    }

    @Override
    protected Color getHighlightBonusColor() {
        return HIGHLIGHT_BONUS_COLOR;
    }

    @Override
    protected String getBonusPowerText() {
        // Levels below 1 give null. For example, a level of 3 gives "+3 " followed by the
        // PLURAL_LEVEL form for 3, formatted in the default locale.
        return bonusLevel < 1 ? null : String.format("+%s %s", bonusLevel, LocalizationManager.format("PLURAL_LEVEL", bonusLevel));
    }
}
