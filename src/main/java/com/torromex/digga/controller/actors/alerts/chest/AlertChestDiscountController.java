/*
 * Full-screen alert announcing a chest discount. The texts come from the recipe discount
 * configuration: the duration in minutes and the discount as a percentage. Views are built once in
 * the constructor. updatePositions lays out, top-down, the icon, the description and the discount
 * value, and places the grab button near the bottom. It runs again whenever the alert view updates
 * or a new safe area arrives. The alert registers with UIStack when work starts and reports itself
 * closed on closeRequest. Grabbing opens the stored chest, if there is one, and closes the alert.
 */
package com.torromex.digga.controller.actors.alerts.chest;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.RecipeDiscountData;
import com.torromex.digga.model.game.entities.chests.Chest;
import com.torromex.digga.model.localization.LocalizationManager;

public final class AlertChestDiscountController extends AlertController implements ISafeAreaSlave {

    private static final float ICON_WIDTH = 167f;
    private static final float ICON_HEIGHT = 194f;
    /**
     * 194 - 71 = 123 units, so the icon's top edge sits a scaled 123 units below the screen top.
     */
    private static final float ICON_TOP_OFFSET = ICON_HEIGHT - 71f;

    private static final float DESCRIPTION_TOP_OFFSET = 30f;
    private static final float VALUE_TOP_OFFSET = 10f;

    private static final float BUTTON_WIDTH  = 190f;
    private static final float BUTTON_HEIGHT = 55f;
    private static final float BUTTON_BOTTOM_OFFSET = 40f;

    /**
     * Wrap width for the description as a share of screen width, e.g. 0.8125 × 720 = 585.
     */
    private static final float DESCRIPTION_WIDTH_PERCENT = 0.8125f;

    private Image icon;

    private Label descriptionLabel;
    private Label discountLabel;

    private Button grabButton;

    /**
     * No inset until applySafeArea is called; only the button's bottom offset uses it.
     */
    private SafeArea safeArea = SafeArea.NONE;

    private AssetManager assetManager;

    private Chest chest;

    public AlertChestDiscountController(AlertContainerController alertContainer, AssetManager assetManager) {
        super(alertContainer);
        this.assetManager = assetManager;
        createViews();
        // The size is set after createViews, so the views get their real positions only when
        // updatePositions runs.
        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());
    }

    @Override
    protected void startWork() {
        super.startWork();
        UIStack.onOpen(UIStack.Controller.ChestDiscountAlert);
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;
        updatePositions();
    }

    // region Alert

    @Override
    protected void updateView() {
        // The chest is re-read on every view update and may be null; the grab button then just
        // closes the alert.
        chest = (Chest) getAlert().alertInfo.get(AlertInfo.chest.key);

        updatePositions();
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        UIStack.controllerClosed();
    }

    // endregion

    // region Private Methods

    private void updatePositions() {
        icon.setPosition(getWidth() / 2f, getHeight() - ScaleHelper.scale(ICON_TOP_OFFSET), Align.top);

        // The width is set before pack so the wrapped text is measured at this width, and set
        // again afterwards because pack can change it.
        descriptionLabel.setWidth(getWidth() * DESCRIPTION_WIDTH_PERCENT);
        descriptionLabel.pack();
        descriptionLabel.setWidth(getWidth() * DESCRIPTION_WIDTH_PERCENT);
        // icon.getY() is the icon's bottom edge, so the description hangs a scaled 30 units below
        // the icon.
        descriptionLabel.setPosition(getWidth() / 2f, icon.getY() - ScaleHelper.scale(DESCRIPTION_TOP_OFFSET), Align.top);

        // descriptionLabel.getY() is the description's bottom edge, so the value sits a scaled 10
        // units under it.
        discountLabel.setPosition(getWidth() / 2f, descriptionLabel.getY() - ScaleHelper.scale(VALUE_TOP_OFFSET), Align.top);

        // The safe-area bottom inset is added so the button stays clear of any reserved strip at
        // the screen bottom.
        grabButton.setPosition(getWidth() / 2f, ScaleHelper.scale(BUTTON_BOTTOM_OFFSET) + safeArea.bottom, Align.bottom);
    }

    private void onGrabButtonClick() {
        if (chest != null) {
            CoreManager.getInstance().getGameManager().openChest(chest, null, null);
        }
        closeRequest();
    }

    // endregion

    // region Create Views

    private void createViews() {
        Image bg = new Image(TextureHelper.singleWhiteTexture());
        bg.setFillParent(true);
        // Color(int) reads RGBA8888, so 0x9f is black with alpha 0x9f (about 62%), a translucent
        // dimming layer.
        bg.setColor(new Color(0x9f));
        addActor(bg);

        TextureAtlas defaultPack = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        TextureAtlas alertPack = assetManager.get(TextureHelper.getAlertSpritePackPath());

        icon = new Image(alertPack.findRegion("chest_sale_icon"));
        ScaleHelper.setSize(icon, ICON_WIDTH, ICON_HEIGHT);
        addActor(icon);

        RecipeDiscountData recipeDiscountData = GameConfiguration.getInstance().getRecipeDiscountData();

        // The duration is divided by 60 and truncated, e.g. 150 gives 2, not 2.5.
        int minutes = (int) (recipeDiscountData.getDuration() / 60f);
        Label.LabelStyle style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular),
                new Color(0xbfb7b4ff));
        descriptionLabel = new Label(LocalizationManager.format("CHEST_DISCOUNT_DESCRIPTION", minutes), style);
        descriptionLabel.setFontScale(ScaleHelper.scaleFont(13f));
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.top);
        addActor(descriptionLabel);

        // The discount is a fraction shown as a rounded percentage, e.g. 0.15 gives 15.
        float discount = recipeDiscountData.getDiscount();
        style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE);
        discountLabel = new Label(LocalizationManager.format("CHEST_DISCOUNT_VALUE",
                MathUtils.round(discount * 100f)), style);
        discountLabel.setFontScale(ScaleHelper.scaleFont(25f));
        discountLabel.pack();
        addActor(discountLabel);

        createGrabButton(defaultPack);
    }

    private void createGrabButton(TextureAtlas pack) {
        // Only the left and right 50 units stretch horizontally; there are no top or bottom
        // borders.
        NinePatch grabBgActive = new NinePatch(pack.findRegion("button_buy_active"), 50, 50, 0, 0);
        // The patch is scaled so its total height matches a scaled 57 units, keeping the corners
        // in proportion.
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), grabBgActive.getTotalHeight());
        grabBgActive.scale(scale, scale);

        grabButton = new TintFixedSizeButton(new NinePatchDrawable(grabBgActive));
        ScaleHelper.setSize(grabButton, BUTTON_WIDTH, BUTTON_HEIGHT);
        grabButton.center();
        grabButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onGrabButtonClick();
            }
        });
        addActor(grabButton);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Bold);

        final Label l = new Label(LocalizationManager.get("MONEYBOX_GRAB_BUTTON"), style);
        l.setFontScale(ScaleHelper.scaleFont(16f));
        l.pack();
        // The label goes into the button's own table cell, lifted by a scaled 5 units of bottom
        // padding.
        grabButton.add(l).padBottom(ScaleHelper.scale(5));
    }

    // endregion
}
