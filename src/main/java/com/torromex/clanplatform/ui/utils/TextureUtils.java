package com.torromex.clanplatform.ui.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Paths of the clan sprites and atlases (under the "clans" asset folder; the scale folder is
 * inserted where a path takes one), the palettes of the clan icon editor, and button tints.
 */
public class TextureUtils {
    private static final String ROOT = "clans";

    private static final Color BUTTON_DOWN_TINT = new Color(0.8f, 0.8f, 0.8f, 1f);

    private static final List<Color> BACKGROUND_COLORS = Collections.unmodifiableList(Arrays.asList(
            new Color(0xE53935FF), new Color(0xFB8C00FF), new Color(0xFDD835FF), new Color(0x43A047FF),
            new Color(0x00ACC1FF), new Color(0x1E88E5FF), new Color(0x5E35B1FF), new Color(0xD81B60FF),
            new Color(0x6D4C41FF), new Color(0x546E7AFF), new Color(0xFFFFFFFF), new Color(0x212121FF)
    ));

    private static final List<Color> BORDER_COLORS = Collections.unmodifiableList(Arrays.asList(
            new Color(0xFFD54FFF), new Color(0xB0BEC5FF), new Color(0xBF8A5AFF), new Color(0xFFFFFFFF),
            new Color(0x212121FF), new Color(0xE53935FF), new Color(0x1E88E5FF), new Color(0x43A047FF)
    ));

    public static String getIconBuilderSheetPath(String scaleFolder) {
        return String.format("%s/packs/%s/icon_builder.atlas", ROOT, scaleFolder);
    }

    public static String getFlagsSheet() {
        return ROOT + "/packs/flags.atlas";
    }

    public static String getClanIconDefaultSheet() {
        return ROOT + "/packs/clan_icons_default.atlas";
    }

    public static String getBigCurrencySpritePath(String scaleFolder) {
        return String.format("%s/sprites/%s/big_currency.png", ROOT, scaleFolder);
    }

    public static String getBigScoreSpritePath(String scaleFolder) {
        return String.format("%s/sprites/%s/big_score.png", ROOT, scaleFolder);
    }

    public static String getSmallScoreSpritePath(String scaleFolder) {
        return String.format("%s/sprites/%s/small_score.png", ROOT, scaleFolder);
    }

    /**
     * @return the colors of the clan icon background and symbol, by index
     */
    public static List<Color> getBackgroundColors() {
        return BACKGROUND_COLORS;
    }

    /**
     * @return the colors of the clan icon border, by index
     */
    public static List<Color> getClanIconBorderColors() {
        return BORDER_COLORS;
    }

    /**
     * @return the drawable darkened, for the pressed state of a button
     */
    public static Drawable tintForButtonDownState(NinePatchDrawable drawable) {
        return drawable.tint(BUTTON_DOWN_TINT);
    }
}
