/*
 * Shows one subscriber feature as a localized title, with a check mark when enabled or a short bar
 * when disabled. The constructor picks the title text from the feature and the subscription
 * configuration, builds the actors and calls pack. setDisabled calls pack again, which sets the
 * title color, shows exactly one of the two signs and sizes the group around the title.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Disableable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.SubscriptionData;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.entities.SubscriberFeature;

public class FeatureView extends Group implements Disableable {
    private static final Color DISABLED_SIGN_COLOR = new Color(0xbdb4acff);
    private static final Color TITLE_ENABLED_COLOR = new Color(0x4a4646ff);
    private static final Color TITLE_DISABLED_COLOR = new Color(0xbdb4acff);

    private static final String TITLE_TEMPLATE = "SUB_FEATURE_%s";

    private static final float ENABLED_SIGN_WIDTH = 19f;
    private static final float ENABLED_SIGN_HEIGHT = 19f;
    private static final float DISABLED_SIGN_WIDTH = 12f;
    private static final float DISABLED_SIGN_HEIGHT = 4f;
    private static final float TITLE_FONT_SIZE = 14;
    /**
     * The title starts at 19 + 11 = 30 unscaled units, past the check mark and the bar, so neither
     * sign overlaps the text.
     */
    private static final float TEXT_LEFT_OFFSET = ENABLED_SIGN_WIDTH + 11f;

    private Image enabledSign;
    private Image disabledSign;
    private Label titleLabel;
    private boolean disabled;

    private SubscriberFeature feature;

    public FeatureView(AssetManager assets, SubscriberFeature feature) {
        this.feature = feature;

        SubscriptionData data = GameConfiguration.getInstance().getSubscriptionData();
        String title;
        // The key is the template filled with feature.key, so a key of "X" becomes
        // "SUB_FEATURE_X".
        String key = String.format(TITLE_TEMPLATE, feature.key);
        switch (feature) {
            case DRILL_BOOST:
                // Configuration values are truncated to int before formatting, so a drill power of
                // 2.9 shows as 2.
                title = LocalizationManager.format(key, (int) data.getDrillPower());
                break;
            case MINERALS_TAP_EXTRA:
                title = LocalizationManager.format(key, (int) data.getTapMineralsMultiplier());
                break;
            // DAILY_BONUS and every other feature use the localized string without arguments.
            case DAILY_BONUS:
                title = LocalizationManager.get(key);
                break;
            default:
                title = LocalizationManager.get(key);
                break;
        }
        createViews(assets, title);
        pack();
    }

    @Override
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        pack();
    }

    @Override
    public boolean isDisabled() {
        return disabled;
    }

    public SubscriberFeature getFeature() {
        return feature;
    }

    public void pack() {
        if (!disabled) {
            // The style's font color is white, so the actor color set here is the color the title
            // shows.
            titleLabel.setColor(TITLE_ENABLED_COLOR);
        } else {
            titleLabel.setColor(TITLE_DISABLED_COLOR);
        }
        enabledSign.setVisible(!disabled);
        disabledSign.setVisible(disabled);

        titleLabel.setX(ScaleHelper.scale(TEXT_LEFT_OFFSET));
        titleLabel.setY(0);
        // The width runs from 0 to the title's right edge, covering the sign area. The height
        // equals the title's height because the title sits at y = 0.
        setSize(titleLabel.getRight(), titleLabel.getTop());

        enabledSign.setPosition(0, getHeight() / 2, Align.left);
        // Both signs are centered vertically on the title. The bar is inset 4 units, so it spans 4
        // to 16 inside the check mark's 0 to 19.
        disabledSign.setPosition(ScaleHelper.scale(4), getHeight() / 2, Align.left);
    }

    private void createViews(AssetManager assets, String title) {
        enabledSign = new Image(assets.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion("check_sign"));
        ScaleHelper.setSize(enabledSign, ENABLED_SIGN_WIDTH, ENABLED_SIGN_HEIGHT);
        enabledSign.setVisible(false);
        addActor(enabledSign);

        disabledSign = new Image(TextureHelper.singleWhiteTexture());
        ScaleHelper.setSize(disabledSign, DISABLED_SIGN_WIDTH, DISABLED_SIGN_HEIGHT);
        disabledSign.setColor(DISABLED_SIGN_COLOR);
        disabledSign.setVisible(false);
        addActor(disabledSign);

        Label.LabelStyle labelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), Color.WHITE);
        titleLabel = new Label(title, labelStyle);
        titleLabel.setFontScale(ScaleHelper.scaleFont(TITLE_FONT_SIZE));
        titleLabel.pack();
        addActor(titleLabel);
    }
}
