/*
 * Builds a fixed-size information banner showing the game version, the player's ID and a localized
 * server line. The constructor takes the texture, scale, font and localization helpers from
 * ClansCore and sizes the banner. It then lays out a full-size background and one wrapped,
 * left-aligned label, centred in the banner.
 */
package com.torromex.clanplatform.ui.banners.viewController;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.banners.controller.banner.BannerController;

import java.util.Locale;

class JBBannerViewController extends BannerViewController {

    private final static float WIDTH = 130;
    private final static float HEIGHT = 82;

    private final static Color COLOR_BACKGROUND_INACTIVE = new Color(0xede9e9ff);
    private final static Color COLOR_LABEL = new Color(0x64605fff);

    JBBannerViewController(BannerController bannerController) {
        super(bannerController);

        ClansCore clansCore = ClansCore.getInstance();

        ITextureHelper textureHelper = clansCore.getResourceManager().getHelperProvider().getTextureHelper();
        IScaleHelper scaleHelper = clansCore.getScaleHelper();
        FontManager fontManager = clansCore.getResourceManager().getFontManager();
        IL10nHelper l10nHelper = clansCore.getL10nHelper();

        // Must come before createViews, which sizes and centres the label from getWidth and
        // getHeight.
        scaleHelper.setSize(this, WIDTH, HEIGHT);

        createViews(scaleHelper, textureHelper, fontManager, l10nHelper);
    }

    private void createViews(IScaleHelper scaleHelper, ITextureHelper textureHelper, FontManager fontManager, IL10nHelper l10nHelper) {

        Image bg = new Image(textureHelper.white());
        bg.setColor(COLOR_BACKGROUND_INACTIVE);
        bg.setFillParent(true);
        addActor(bg);

        // The first two parts each end with a newline, so the joined text runs over three lines
        // with the server text last; the ID uses Locale.ENGLISH so the number is formatted with
        // ASCII digits.
        String version = String.format("Version: %s\n", ClansCore.getInstance().getGameConnector().getVersion());
        String id = String.format(Locale.ENGLISH, "ID: %d\n", ClansCore.getInstance().getRequestsManager().getPlayer().getId());
        String server = l10nHelper.get("JB_SERVER_BANNER");
        String text = version + id + server;

        Label.LabelStyle style = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500), COLOR_LABEL);
        Label label = new Label(text, style);

        label.setAlignment(Align.left);
        label.setFontScale(scaleHelper.scaleFont(12));
        // pack first sizes the label to its unwrapped text; the width set next decides where
        // wrapping happens, e.g. 130 - 16 = 114 units at scale 1, leaving 8 on each side once
        // centred.
        label.pack();
        label.setWrap(true);
        label.setWidth(getWidth() - scaleHelper.scale(16));
        label.setPosition(getWidth()/2, getHeight()/2, Align.center);
        addActor(label);
    }
}
