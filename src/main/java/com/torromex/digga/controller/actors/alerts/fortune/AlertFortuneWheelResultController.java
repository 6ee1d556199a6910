/*
 * Modal alert that shows one wheel result. It has a translucent backdrop, a central plate with the
 * outcome icon and caption, a close button at the top left and a bottom OK button, and both
 * buttons simply close the alert. updateView reads the outcome, and optionally a coin amount, from
 * the alert info. When the coin amount is positive, the localized caption is used as a format
 * string for that amount. The constructor builds the views and registers with UIStack, and
 * closeRequest unregisters. Only the close button reacts to safe-area insets.
 */
package com.torromex.digga.controller.actors.alerts.fortune;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.fortune.controller.FortuneWheelElementView;
import com.torromex.fortune.model.FortuneWheelOutcome;

import java.util.Locale;

public class AlertFortuneWheelResultController extends AlertController implements ISafeAreaSlave {
    /**
     * Plate tint in RGBA8888 form; the bottom band's tint below is partly transparent.
     */
    private static final Color DEFAULT_TOP_COLOR = new Color(0x796954FF);
    private static final Color DEFAULT_BOT_COLOR = new Color(0xEDDFC333);

    private Image plate;
    private FortuneWheelElementView iconImage;
    private TintFixedSizeButton closeButton;
    private Label titleLabel;

    private AssetManager assetManager;

    public AlertFortuneWheelResultController(AlertContainerController alertContainerController, AssetManager assetManager) {
        super(alertContainerController);

        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());
        this.assetManager = assetManager;

        Image background = new Image(TextureHelper.fromColor(new Color(0x312C26FF)));
        // Alpha 0.95 lets the screen behind show through faintly.
        background.getColor().a = 0.95f;
        background.setFillParent(true);
        // Makes the full-size backdrop a hit target, so taps outside the plate land on it rather
        // than on actors beneath the alert.
        background.setTouchable(Touchable.enabled);
        addActor(background);

        // Buttons are created after the main part, so they draw over the plate group.
        createMainPart();
        createCloseButton();
        createGrabButton();

        UIStack.onOpen(UIStack.Controller.FortuneWheelResult);
    }

    @Override
    protected void updateView() {
        // Expects the alert info to hold a FortuneWheelOutcome under the result key; it is used
        // without a null check by setOutcome and getCaption.
        FortuneWheelOutcome outcome = (FortuneWheelOutcome) getAlert().alertInfo.get(AlertInfo.fortuneResultOutcome.key);

        iconImage.setOutcome(outcome);

        // The coin amount is read and assigned inside the condition. A missing, zero or negative
        // amount falls through to the plain caption.
        BBNumber coinPriceRise;
        if ((coinPriceRise = (BBNumber) getAlert().alertInfo.get(AlertInfo.coins.key)) != null
                && coinPriceRise.compareTo(NumberFactory.ZERO) > 0) {
            String outcomeCaption = LocalizationManager.get(outcome.getCaption());
            // Locale.ENGLISH fixes the formatting rules. The caption's placeholder receives the
            // letter-formatted coin amount.
            titleLabel.setText(String.format(Locale.ENGLISH, outcomeCaption, CurrencyHelper.getLetterFormattedAmount(coinPriceRise)));
        }
        else {
            titleLabel.setText(LocalizationManager.get(outcome.getCaption()));
        }

        // The label spans the parent width minus scale(28) and is scale(93) tall. Its center sits
        // at 15% of the plate height above the plate bottom, which is the middle of the bottom
        // band because that band is 30% of the plate height.
        titleLabel.setSize(titleLabel.getParent().getWidth() - ScaleHelper.scale(28), ScaleHelper.scale(93));
        titleLabel.setPosition(
                titleLabel.getParent().getWidth() / 2,
                plate.getY() + (plate.getHeight() * 0.15f),
                Align.center);
    }

    @Override
    protected void closeRequest() {
        // Pairs with the UIStack.onOpen call in the constructor.
        super.closeRequest();

        UIStack.controllerClosed();
    }

    private void createMainPart() {
        Group group = new Group();
        // A 170 by 240 scaled group, centered on screen and raised 10 scaled units.
        ScaleHelper.setSize(group, 170f, 240f);
        group.setPosition(getWidth() / 2f, getHeight() / 2f + ScaleHelper.scale(10), Align.center);

        TextureAtlas atlas = assetManager.get(TextureHelper.getAlertSpritePackPath());

        NinePatch mainPlatePatch = TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r12");
        // Half scale draws the nine-patch corners at half their texture size.
        mainPlatePatch.scale(.5f, .5f);

        plate = new Image(mainPlatePatch);
        // The plate fills the whole group, and later layout reads its position and height.
        plate.setSize(ScaleHelper.scale(170), ScaleHelper.scale(240));
        plate.setColor(DEFAULT_TOP_COLOR);
        group.addActor(plate);

        // Holds the bottom band; it is added after the plate so the band draws on top of it.
        Group pauseGroup = new Group();
        group.addActor(pauseGroup);

        NinePatch bottomGroundPatch = TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "half_rectangle_r12");
        bottomGroundPatch.scale(.5f, .5f);
        Image bottomGround = new Image(new NinePatchDrawable(bottomGroundPatch));
        bottomGround.setColor(DEFAULT_BOT_COLOR);
        // The band covers the lower 30% of the plate, anchored at the plate's bottom-left corner.
        bottomGround.setSize(plate.getWidth(), plate.getHeight() * 0.3f);
        bottomGround.setPosition(plate.getX(), plate.getY(), Align.bottomLeft);

        pauseGroup.addActor(bottomGround);

        iconImage = new FortuneWheelElementView(atlas);
        ScaleHelper.setSize(iconImage, 138f, 138f);
        // The icon is centered horizontally with its top 15 scaled units below the group's top.
        iconImage.setPosition(group.getWidth() / 2, group.getHeight() - ScaleHelper.scale(15), Align.top);
        // Initial drawable until updateView calls setOutcome.
        iconImage.setDrawable(new TextureRegionDrawable(new TextureRegion(TextureHelper.fromColor(Color.CHARTREUSE))));
        group.addActor(iconImage);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        labelStyle.fontColor = new Color(0xEDDFC3FF);

        // Starts with no text; the size and position set here are replaced in updateView.
        titleLabel = new Label(null, labelStyle);
        ScaleHelper.setFontScale(titleLabel, 14f);
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);
        titleLabel.pack();
        titleLabel.setSize(getWidth() * 0.75f, ScaleHelper.scale(7));
        group.addActor(titleLabel);

        addActor(group);
    }

    private void createCloseButton() {
        closeButton = new TintFixedSizeButton(new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "navigation_button_close")));
        ScaleHelper.setSize(closeButton, 55f, 55f);
        closeButton.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10), Align.topLeft);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);

                closeRequest();
            }
        });
        addActor(closeButton);
    }

    private void createGrabButton() {
        TextureAtlas defaultSpritepack = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        // Create 'get' button
        NinePatch buttonPatch = new NinePatch(defaultSpritepack.findRegion("button_buy_active"), 50, 50, 0, 0);
        // The scale makes the patch's total height match the 57-unit scaled button height.
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), buttonPatch.getTotalHeight());
        buttonPatch.scale(scale, scale);

        Button buyControlButton = new TintFixedSizeButton(new NinePatchDrawable(buttonPatch));
        buyControlButton.center();
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);

        Label buyLabel = new Label(LocalizationManager.get("ALERT_FORTUNE_WHEEL_BUTTON_OK"), labelStyle);
        buyLabel.setFontScale(ScaleHelper.scaleFont(16f));
        buyLabel.pack();
        buyLabel.setAlignment(Align.center);

        // The button is at least scale(184) wide, with 32 units of padding around the label. A
        // label wider than 152 is cut with an ellipsis to exactly 152, so 152 + 32 keeps the
        // button at 184.
        if (buyLabel.getWidth() + ScaleHelper.scale(32) > ScaleHelper.scale(184)) {
            buyLabel.setEllipsis(true);
            buyLabel.setWidth(ScaleHelper.scale(152));
        }

        buyControlButton.add(buyLabel).size(buyLabel.getWidth(), buyLabel.getHeight());
        // Uses the larger of 184 and label width + 32. For example, a 100-wide label gives
        // max(184, 132) = 184.
        buyControlButton.setSize(Math.max(ScaleHelper.scale(184), buyLabel.getWidth() + ScaleHelper.scale(32)), ScaleHelper.scale(57));
        // Horizontally centered, with its bottom edge 20 scaled units above the screen bottom.
        buyControlButton.setPosition(getWidth() / 2f, ScaleHelper.scale(20), Align.bottom);
        buyControlButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);

                // The OK button closes the alert the same way as the close button.
                closeRequest();
            }
        });

        addActor(buyControlButton);
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Only the close button moves; the plate and the OK button stay centered.
        closeButton.setPosition(ScaleHelper.scale(10) + safeArea.left, getHeight() - ScaleHelper.scale(10) - safeArea.top, Align.topLeft);
    }
}
