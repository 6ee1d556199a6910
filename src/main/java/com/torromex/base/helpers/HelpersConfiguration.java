/*
 * Constants for asset locations; the %s in each atlas path is a scale folder name, so "2x" gives
 * clans/packs/2x/main_sheet.atlas.
 */
package com.torromex.base.helpers;

public class HelpersConfiguration {
    public static final float defaultFontScale = 32.0f;

    public static final String root = "clans";

    public static final String defaultAtlasPath = root + "/packs/%s/main_sheet.atlas";
    public static final String mtgAtlasPath = root + "/packs/%s/mtg_platform.atlas";
    public static final String l10nPath = root + "/localization/localization";
}
