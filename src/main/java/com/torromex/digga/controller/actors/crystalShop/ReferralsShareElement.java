/*
 * Builds a fixed 295×96 design-unit panel for the referral offer: a large referral icon on the
 * left and, on the right, a green button with a wrapped description above it. The button plays a
 * tap sound and asks the alert manager to show the referrals alert. It starts disabled and is
 * enabled at the end of the constructor only if the referrals manager reports the system
 * available. The reward plate is built and positioned from the configured crystal reward.
 */
package com.torromex.digga.controller.actors.crystalShop;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.rtl.RtlUtils;
import com.torromex.common.views.TintButton;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.CurrencyPlateView;

import java.util.Locale;

public class ReferralsShareElement extends Group {

    /**
     * TintButton that holds the caption label in its table; clicks are ignored while it is
     * disabled.
     */
    private TintButton button;
    private Image icon;
    private Label crystalLabel;
    private CurrencyPlateView bonusView;
    /**
     * Stored before createViews runs, because createButton and createReferralIcon both load assets
     * through it.
     */
    private AssetManager assetManager;

    public ReferralsShareElement(AssetManager assetManager) {
        super();

        ScaleHelper.setSize(this, 295, 96);
        this.assetManager = assetManager;
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        // createViews builds the icon first because the button's position depends on the icon's y
        // coordinate.
        createViews(atlas);

        // Overrides the setDisabled(true) from createButton; availability is checked only once,
        // here.
        button.setDisabled(!CoreManager.getInstance().getReferralsManager().isReferralSystemAvailable());
    }

    private void onButtonClicked() {
        AudioHelper.playSound(SoundType.tap);
        CoreManager.getInstance().getAlertManager().showReferalsAlert();
    }

    private void createViews(TextureAtlas atlas) {
        createReferralIcon(atlas);
        createButton(atlas);
    }

    private void createButton(TextureAtlas atlas) {
        NinePatch greenButton = atlas.createPatch("green_shop_button");
        // Width and height get separate factors with targets of 11 and 36 design units, so the
        // patch can stretch unevenly.
        float wScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(11), greenButton.getTotalWidth());
        float hScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(36), greenButton.getTotalHeight());
        greenButton.scale(wScale, hScale);

        button = new TintButton(new NinePatchDrawable(greenButton));
        // Disabled drawable loaded through assetManager, which is why that field has to be set
        // before createViews runs.
        NinePatch disabledButtonPatch = TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "green_shop_button_inactive");
        button.getStyle().disabled = new NinePatchDrawable(disabledButtonPatch);
        ScaleHelper.setSize(button, 190, 36);
        // In design units the 90-unit icon centred in a height of 96 starts at y 3, so the
        // button's bottom is at 11 and its top at 47, with its right edge flush to the panel.
        button.setPosition(getWidth(), icon.getY() + ScaleHelper.scale(8), Align.bottomRight);
        button.center();
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The Button's own listener does not block this added listener while disabled, so
                // this check is what prevents the alert.
                if (button.isDisabled()) {
                    return;
                }
                onButtonClicked();
            }
        });
        addActor(button);
        // Keeps the button disabled until the constructor has checked referral availability.
        button.setDisabled(true);

        Label.LabelStyle buttontTxtStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), Color.WHITE);
        Label buttonLabel = new Label(LocalizationManager.get("REFERAL_FOR_FREE"), buttontTxtStyle);
        buttonLabel.setFontScale(ScaleHelper.scaleFont(13));
        buttonLabel.pack();
        // The caption goes into the button's table cell, and center() above keeps it centred.
        button.add(buttonLabel);

        Label.LabelStyle textStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0xBDB4ACFF));
        Label label = new Label(LocalizationManager.get("REFERAL_DESCRIPTION"), textStyle);
        // Right-to-left locales centre the description instead of left-aligning it.
        if (RtlUtils.isRTL(Locale.getDefault())) {
            label.setAlignment(Align.center);
        }
        label.setFontScale(ScaleHelper.scaleFont(12));
        label.setWrap(true);
        label.setWidth(ScaleHelper.scale(190));
        // pack replaces the 190-unit width while measuring the wrapped height, so the width is
        // restored afterwards.
        label.pack();
        label.setWidth(ScaleHelper.scale(190));
        // The description sits 9 units above the button's top, right-aligned with the panel edge.
        label.setPosition(getWidth(), button.getTop() + ScaleHelper.scale(9), Align.bottomRight);
        addActor(label);
    }

    private void createReferralIcon(TextureAtlas atlas) {
        icon = new Image(atlas.findRegion("referrals_icon"));
        ScaleHelper.setSize(icon, 90, 90);
        // Vertically centred and flush with the left edge; the button and the reward plate are
        // positioned from this.
        icon.setPosition(0, getHeight() / 2, Align.left);
        addActor(icon);

        bonusView = new CurrencyPlateView(assetManager);
        BBNumber crystalsReward = GameConfiguration.getInstance().getReferralsSettings().getCrystalsReward();
        // The configured BBNumber reward is truncated with argument 0 before being turned into the
        // plate text.
        String text = crystalsReward.truncate(0).toString();
        bonusView.setValue(text);
        // Centred horizontally under the icon, 10 units below its bottom edge.
        bonusView.setPosition(icon.getX(Align.center), icon.getY() - ScaleHelper.scale(10), Align.bottom);
    }
}
