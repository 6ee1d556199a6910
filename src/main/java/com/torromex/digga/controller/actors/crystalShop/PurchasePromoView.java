/*
 * Abstract horizontal promo banner: a background plate, an oversized logo and a wrapped info line
 * whose text is built from the subclass's description format and duration. The constructor calls
 * createViews, which calls all three abstract methods, so subclasses supply the logo region name,
 * a format string and a duration in hours. Those overrides run while the superclass constructor is
 * still executing, before any subclass field initializers.
 */
package com.torromex.digga.controller.actors.crystalShop;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.rtl.RtlUtils;

import java.util.Locale;

abstract class PurchasePromoView extends Group {

    // Constants -------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private final static float HEIGHT = 46f;

    // UI variables ----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private Image bg;
    private Image logo;
    private Label infoLabel;

    // Public methods --------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    public PurchasePromoView(float width, AssetManager assetManager)
    {
        super();

        setSize(width, ScaleHelper.scale(HEIGHT));

        // The default sprite pack must already be loaded; this atlas supplies both the background
        // patch and the logo region.
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        createViews(atlas);
    }

    // Protected methods -----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    protected Actor getLogo() {
        return logo;
    }

    // Private methods -------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------


    private void createViews(TextureAtlas atlas) {
        // BG
        bg = new Image(atlas.createPatch("shop_antimonster_bg"));
        ScaleHelper.setSize(bg, 320, HEIGHT);
        // The 320-unit background is anchored by its right edge to the group's right edge and
        // centred vertically, whatever width the caller passes.
        bg.setPosition(getWidth(), getHeight() / 2, Align.right);
        addActor(bg);

        // Logo
        logo = new Image(atlas.findRegion(getLogoPath()));
        ScaleHelper.setSize(logo, 173, 172);
        // The 173×172 logo hangs 22 units past the right edge and 4 units below centre, so it
        // reaches well outside the 46-unit group height.
        logo.setPosition(getWidth() + ScaleHelper.scale(22), getHeight() / 2 - ScaleHelper.scale(4), Align.right);
        addActor(logo);

        // Info label
        float dur = getDurationHours();
        // Whole durations lose the decimal part and other values keep it: 24.0 gives "24" and 1.5
        // gives "1.5".
        String intStr = (int)dur == dur? String.valueOf((int)dur): String.format(Locale.ENGLISH, "%s", dur);
        // getDescription must be a format string that takes one string argument, such as "%s", to
        // hold the duration text.
        String text = String.format(Locale.ENGLISH, getDescription(), intStr);
        infoLabel = new Label(text,
                new Label.LabelStyle(
                        FontUtils.getInstance().get(FontUtils.Font.Regular),
                        new Color(0xBDB4ACFF)));
        // In right-to-left locales the text is centred instead of left-aligned.
        if (RtlUtils.isRTL(Locale.getDefault())) {
            infoLabel.setAlignment(Align.center);
        }
        infoLabel.setFontScale(ScaleHelper.scaleFont(12));
        infoLabel.setWrap(true);
        infoLabel.setWidth(getWidth() / 2);
        // pack works out the wrapped height at the current width but also replaces the width with
        // the preferred width, so the half width is set again afterwards.
        infoLabel.pack();
        infoLabel.setWidth(getWidth() / 2);
        // The label's left-centre point sits 30 units from the left, vertically centred, and takes
        // up the left half of the banner.
        infoLabel.setPosition(ScaleHelper.scale(30), getHeight() / 2, Align.left);
        addActor(infoLabel);
    }

    // Virtual/abstract methods ----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    protected abstract String getLogoPath();
    /**
     * Format string for the info line; the formatted duration is passed in as its only argument.
     */
    protected abstract String getDescription();
    /**
     * Duration in hours that goes into the description.
     */
    protected abstract float getDurationHours();
}
