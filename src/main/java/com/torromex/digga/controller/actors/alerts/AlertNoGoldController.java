/*
 * Shows an alert for missing gold over a dimmed backdrop, with a title stating the missing coin
 * amount, a crystal-price button and a close area. The constructor builds the views once. Each
 * updateView reads coins, crystals and a Runnable from the current alert's info map, treats
 * missing amounts as zero, and rebinds the crystal button so a tap closes the alert and then runs
 * the callback. startWork and closeRequest keep UIStack in step with the alert being open or
 * closed.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.common.views.TintButton;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Map;

public class AlertNoGoldController extends AlertController {
    /**
     * Parent of every card widget; positions inside the card are relative to it.
     */
    private Group cardGroup;
    private Label titleLabel;
    private Label continueLabel;
    private Button crystalButton;
    private Label crystalPriceLabel;
    /**
     * Kept so the next updateView can remove it before adding a new one.
     */
    private ClickListener crystalListener;

    protected AlertNoGoldController(AlertContainerController alertContainerController, AssetManager assetManager) {
        super(alertContainerController);

        // Matches the container's size so the shade covers the whole container.
        setSize(alertContainerController.getWidth(), alertContainerController.getHeight());

        TextureAtlas mainTextureAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        TextureAtlas alertTextureAtlas = assetManager.get(TextureHelper.getAlertSpritePackPath());

        createViews(mainTextureAtlas, alertTextureAtlas);
    }

    @Override
    protected void updateView() {
        Map<String, Object> alertInfo = getAlert().alertInfo;
        // The casts expect the map to hold BBNumber and Runnable values; any other type there
        // throws a ClassCastException.
        BBNumber coins = (BBNumber) alertInfo.get(AlertInfo.coins.key);
        BBNumber crystals = (BBNumber) alertInfo.get(AlertInfo.crystals.key);
        Runnable callback = (Runnable) alertInfo.get(AlertInfo.action.key);

        // A missing amount is shown as zero instead of failing in the formatters.
        if (coins == null) coins = NumberFactory.ZERO;
        if (crystals == null) crystals = NumberFactory.ZERO;

        titleLabel.setText(LocalizationManager.format("ALERT_NOGOLD_TITLE", CurrencyHelper.getLetterFormattedAmount(coins)));
        // Makes the wrapped label recompute its layout for the new text before it is positioned.
        titleLabel.invalidate();
        // Top edge 148 scaled units above the card's bottom.
        titleLabel.setPosition(cardGroup.getWidth() / 2, ScaleHelper.scale(148), Align.top);

        crystalPriceLabel.setText(CurrencyHelper.getSpaceSeparatedAmount(crystals));
        // Repacked for the new price width, then the height is forced back to 57 and the button is
        // re-centred in cardGroup.
        crystalButton.pack();
        crystalButton.setHeight(ScaleHelper.scale(57));
        crystalButton.setPosition(crystalButton.getParent().getWidth() / 2, ScaleHelper.scale(17), Align.bottom);

        // Each updateView() call replaces the previous listener, so only the current callback runs.
        if (crystalListener != null) {
            crystalButton.removeListener(crystalListener);
        }
        crystalListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // The alert closes before the callback runs; with no callback, the tap only closes
                // the alert.
                closeRequest();

                if (callback != null) {
                    callback.run();
                }
            }
        };
        crystalButton.addListener(crystalListener);
    }

    @Override
    protected void startWork() {
        super.startWork();

        UIStack.onOpen(UIStack.Controller.NoGoldAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();

        UIStack.controllerClosed();
    }

    private void createViews(TextureAtlas mainTextureAtlas, TextureAtlas alertTextureAtlas) {
        Image shadow = new Image(TextureHelper.fromColor(0x274371FF));
        shadow.setFillParent(true);
        // 70% opacity dims the screen behind the card.
        shadow.getColor().a = 0.7f;
        addActor(shadow);

        createAlertCard(mainTextureAtlas, alertTextureAtlas);
    }

    private void createAlertCard(TextureAtlas mainTextureAtlas, TextureAtlas alertTextureAtlas) {
        cardGroup = new Group();
        ScaleHelper.setSize(cardGroup, 320, 490);
        // The card is centred only if it is shorter than the controller; otherwise it stays at (0,
        // 0), anchored bottom-left.
        if (cardGroup.getHeight() < getHeight()) {
            cardGroup.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        }
        addActor(cardGroup);

        Image bgImage = new Image(alertTextureAtlas.findRegion("alert_nogold_bg"));
        bgImage.setFillParent(true);
        cardGroup.addActor(bgImage);

        createCardLabels();

        createCloseButton(alertTextureAtlas);

        createCrystalButton(mainTextureAtlas);
    }

    private void createCardLabels() {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        labelStyle.fontColor = new Color(0x3E5A9FFF);

        // Text is set in updateView, which also positions the label.
        titleLabel = new Label(null, labelStyle);
        titleLabel.setFontScale(ScaleHelper.scaleFont(16));
        titleLabel.pack();
        titleLabel.setAlignment(Align.center);
        titleLabel.setWidth(cardGroup.getWidth() - ScaleHelper.scale(60));
        titleLabel.setWrap(true);

        continueLabel = new Label(LocalizationManager.get("ALERT_NOGOLD_SUBTITLE"), labelStyle);
        continueLabel.setPosition(cardGroup.getWidth() / 2, ScaleHelper.scale(102), Align.top);

        cardGroup.addActor(titleLabel);
        cardGroup.addActor(continueLabel);
    }

    private void createCloseButton(TextureAtlas alertTextureAtlas) {
        Group closeButtonContainer = new Group();
        // The 76×98 container is larger than the 47×47 icon, giving a larger tap target at the
        // card's bottom-left.
        ScaleHelper.setSize(closeButtonContainer, 76, 98);
        closeButtonContainer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Delegates to onBackPressed rather than calling closeRequest directly.
                onBackPressed();
            }
        });
        cardGroup.addActor(closeButtonContainer);

        Image closeButton = new Image(alertTextureAtlas.findRegion("alert_nogold_button_close"));
        ScaleHelper.setSize(closeButton, 47, 47);
        // Icon sits 25 scaled units from the container's left edge, centred vertically.
        closeButton.setPosition(ScaleHelper.scale(25f), closeButtonContainer.getHeight() / 2, Align.left);
        closeButtonContainer.addActor(closeButton);
    }

    private void createCrystalButton(TextureAtlas atlas) {
        NinePatch buttonPatch = new NinePatch(
                atlas.findRegion("button_buy_blue_active"),
                50, 50, 0, 0
        );
        float buttonPatchScale = TextureHelper.calculateNinepatchScale(
                ScaleHelper.scale(57),
                buttonPatch.getTotalHeight()
        );
        buttonPatch.scale(buttonPatchScale, buttonPatchScale);
        NinePatchDrawable buttonBg = new NinePatchDrawable(buttonPatch);

        // No click listener is attached here; updateView binds one for each alert.
        crystalButton = new TintButton(buttonBg);

        crystalButton.center();
        crystalButton.padBottom(ScaleHelper.scale(6));

        Label.LabelStyle crystalPriceLabelStyle = new Label.LabelStyle();
        crystalPriceLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        crystalPriceLabelStyle.fontColor = new Color(0x10C1FBFF);

        crystalPriceLabel = new Label(null, crystalPriceLabelStyle);
        crystalPriceLabel.setFontScale(ScaleHelper.scaleFont(20));
        crystalPriceLabel.pack();
        crystalPriceLabel.setAlignment(Align.center);

        crystalButton.add(crystalPriceLabel);

        Image crystalImage = new Image(atlas.findRegion("icon_crystal_big"));

        ScaleHelper.setSize(crystalImage, 25, 25);

        crystalButton.add(crystalImage)
                .size(crystalImage.getWidth(), crystalImage.getHeight());
        crystalButton.pack();
        crystalButton.setHeight(ScaleHelper.scale(57));
        // Positioned against cardGroup, which is the same parent updateView later reads through
        // getParent.
        crystalButton.setPosition(cardGroup.getWidth() / 2, ScaleHelper.scale(17), Align.bottom);

        cardGroup.addActor(crystalButton);
    }
}
