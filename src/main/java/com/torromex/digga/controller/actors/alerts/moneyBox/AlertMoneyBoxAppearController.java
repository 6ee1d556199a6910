/*
 * Shows a full-screen alert that introduces the money box. It draws a tinted backdrop, a
 * decorative image and randomly styled stars near the top, and a nine-patch panel at the bottom
 * holding the money box icon, a title, a crystal progress bar, a description and an accept button.
 * The constructor sizes the alert to the game area, reads the money box from the shop state and
 * builds every actor once. updateView then stacks the contents downward from the panel's top edge,
 * each one placed relative to the one above. startWork and closeRequest register and unregister
 * the alert with UIStack.
 */
package com.torromex.digga.controller.actors.alerts.moneyBox;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.MoneyBox;
import com.torromex.digga.view.MoneyBoxProgressBar;

public class AlertMoneyBoxAppearController extends AlertController implements ISafeAreaSlave {

    /**
     * Sizes and offsets are unscaled design units that go through ScaleHelper before use; only the
     * *_PERCENT constants are fractions of the alert's width.
     */
    private static final float MB_WIDTH = 280f;
    private static final float MB_HEIGHT = 160f;

    private static final float BACKGROUND_WIDTH = 483f;
    private static final float BACKGROUND_HEIGHT = 483f;
    /**
     * Negative, so adding it to the alert height puts the decorative image's top edge 22 scaled
     * units below the alert's top edge.
     */
    private static final float BACKGROUND_TOP_OFFSET = -22f;

    /**
     * Fraction of the alert width, so on a 400-unit-wide game the panel is 350 units wide, while
     * BG_HEIGHT is a scaled absolute height.
     */
    private static final float BG_WIDTH_PERCENT = 0.875f;
    private static final float BG_HEIGHT = 337f;
    private static final float BG_BOTTOM_OFFSET = 16f;
    /**
     * Color(int) reads the value as RGBA8888, so the last byte is the alpha of the backdrop tint.
     */
    private static final Color FILLING_COLOR = new Color(0x534A41F0);

    private static final Color TITLE_COLOR = new Color(0x4A4646FF);
    private static final float TITLE_WIDTH_PERCENT = 0.8f;
    private static final float TITLE_FONT_SIZE = 30f;
    private static final float TITLE_TOP_OFFSET = 65f;

    private static final float PROGRESS_BAR_HEIGHT = 54f;
    private static final float PROGRESS_BAR_WIDTH_PERCENT = 0.8f;
    private static final float PROGRESS_BAR_TOP_OFFSET = 15f;

    /**
     * Shares the title color, so changing TITLE_COLOR recolors both labels.
     */
    private static final Color DESCRIPTION_COLOR = TITLE_COLOR;
    private static final float DESCRIPTION_WIDTH_PERCENT = 0.8f;
    private static final float DESCRIPTION_FONT_SIZE = 14f;
    private static final float DESCRIPTION_TOP_OFFSET = 15f;

    private static final float BUY_BUTTON_WIDTH = 170f;
    private static final float BUY_BUTTON_HEIGHT = 55f;
    private static final float BUY_BUTTON_BOTTOM_OFFSET = 24f;
    /**
     * Gap between the description's bottom and the button's top used by updateView;
     * BUY_BUTTON_BOTTOM_OFFSET only sets the button's first position in createButton.
     */
    private static final float BUY_BUTTON_DESCRIPTION_OFFSET = 20f;

    /**
     * createStar picks one entry at random for each star.
     */
    private static final Color[] STAR_COLORS = {
            new Color(0xFDC006FF),
            new Color(0x67A4C3FF),
            new Color(0x86C461FF),
    };

    /**
     * The nine-patch panel; its top edge anchors every position computed in updateView.
     */
    private Image background;
    private Image moneyboxIcon;
    private MoneyBoxProgressBar progressBar;
    private Label titleLabel;
    private Label descriptionLabel;
    private Button acceptButton;

    private AssetManager assetManager;
    /**
     * Read once in the constructor; its capacity becomes the progress bar maximum and its
     * collected crystals become the value on each updateView.
     */
    private MoneyBox moneyBox;

    public AlertMoneyBoxAppearController(AlertContainerController parent, AssetManager assetManager) {
        super(parent);

        this.assetManager = assetManager;

        // Must come before createViews, because every position computed there reads getWidth or
        // getHeight.
        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());

        // Fetched before createViews, which reads the capacity for the progress bar.
        moneyBox = CoreManager.getInstance().getShopManager().getState().getMoneyBox();

        createViews();
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Moves only the panel, lifting its bottom by the safe-area inset; the icon, labels, bar
        // and button follow it only when updateView runs afterwards.
        background.setPosition(getWidth() / 2f, ScaleHelper.scale(BG_BOTTOM_OFFSET) + safeArea.bottom, Align.bottom);
    }

    @Override
    protected void updateView() {
        // Repeats the placement from createViews so the icon follows the panel; the icon's bottom
        // sits 50 scaled units below the panel top, so it overlaps the panel edge.
        moneyboxIcon.setPosition(getWidth() / 2f, background.getTop() - ScaleHelper.scale(50f), Align.bottom);

        float labelWidth = getWidth() * TITLE_WIDTH_PERCENT;
        titleLabel.setText(LocalizationManager.get("MONEYBOX_APPEARANCE_TITLE"));
        titleLabel.setWidth(labelWidth);
        // With wrap on, pack takes its height from the text wrapped at the width just set, but it
        // can also change the width, so the width is set again on the next line.
        titleLabel.pack();
        titleLabel.setWidth(labelWidth);
        // The title hangs from its top edge; the progress bar below is placed from
        // titleLabel.getY(), the title's bottom, so a title that wraps to more lines pushes
        // everything beneath it down.
        titleLabel.setPosition(getWidth() / 2f, background.getTop() - ScaleHelper.scale(TITLE_TOP_OFFSET), Align.top);

        progressBar.setPosition(getWidth() / 2f, titleLabel.getY() - ScaleHelper.scale(PROGRESS_BAR_TOP_OFFSET), Align.top);
        // Only the value is refreshed here; the maximum was fixed from the capacity in
        // createViews.
        progressBar.setValue(moneyBox.getCollectedCrystal());

        labelWidth = getWidth() * DESCRIPTION_WIDTH_PERCENT;
        descriptionLabel.setText(LocalizationManager.get("MONEYBOX_DESCRIPTION_1"));
        descriptionLabel.setWidth(labelWidth);
        descriptionLabel.pack();
        descriptionLabel.setWidth(labelWidth);
        // Same width, pack and re-width sequence as the title, hung below the progress bar's
        // bottom edge.
        descriptionLabel.setPosition(getWidth() / 2f, progressBar.getY() - ScaleHelper.scale(DESCRIPTION_TOP_OFFSET), Align.top);

        // Aligns the button's top under the description, replacing the bottom-anchored position
        // from createButton.
        acceptButton.setPosition(getWidth() / 2f, descriptionLabel.getY() - ScaleHelper.scale(BUY_BUTTON_DESCRIPTION_OFFSET), Align.top);
    }

    @Override
    protected void startWork() {
        super.startWork();

        // Runs after the base start so the alert is registered in UIStack once it is working.
        UIStack.onOpen(UIStack.Controller.MoneyBoxAppearanceAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();

        // Pairs with the UIStack.onOpen call in startWork.
        UIStack.controllerClosed();
    }

    /**
     * The accept button only dismisses the alert, through closeRequest, which also pops it from
     * UIStack.
     */
    private void onButtonClick() {
        closeRequest();
    }

    private void createViews() {
        // A white texture tinted with FILLING_COLOR and filling the parent covers the whole alert;
        // it is added first so it draws behind every other actor.
        Image fillingImage = new Image(TextureHelper.singleWhiteTexture());
        fillingImage.setColor(FILLING_COLOR);
        fillingImage.setFillParent(true);
        addActor(fillingImage);

        TextureAtlas alertSpritePack = assetManager.get(TextureHelper.getAlertSpritePackPath());
        TextureAtlas defaultSpritePack = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        // Added before the panel so the panel draws on top of it.
        Image backgroundImage = new Image(alertSpritePack.findRegion("mb_reward_bg"));
        ScaleHelper.setSize(backgroundImage, BACKGROUND_WIDTH, BACKGROUND_HEIGHT);
        backgroundImage.setPosition(getWidth() / 2f, getHeight() + ScaleHelper.scale(BACKGROUND_TOP_OFFSET), Align.top);
        addActor(backgroundImage);

        // The 49-pixel borders on all four sides keep their shape while the centre stretches; the
        // scale from TextureHelper, based on a 50-unit target and the patch's total height, is
        // applied equally to both axes.
        NinePatch ninePatch = new NinePatch(alertSpritePack.findRegion("alert_bg"), 49, 49, 49, 49);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(50), ninePatch.getTotalHeight());
        ninePatch.scale(scale, scale);

        background = new Image(ninePatch);
        background.setSize(getWidth() * BG_WIDTH_PERCENT, ScaleHelper.scale(BG_HEIGHT));
        // First placement ignores the safe area; applySafeArea adds the bottom inset later.
        background.setPosition(getWidth() / 2f, ScaleHelper.scale(BG_BOTTOM_OFFSET), Align.bottom);
        addActor(background);

        // Created after the panel so the stars draw above it.
        createStars(defaultSpritePack);

        moneyboxIcon = new Image(defaultSpritePack.findRegion("mb_empty"));
        ScaleHelper.setSize(moneyboxIcon, MB_WIDTH, MB_HEIGHT);
        moneyboxIcon.setPosition(getWidth() / 2f, background.getTop() - ScaleHelper.scale(50f), Align.bottom);
        addActor(moneyboxIcon);

        // Text starts null and is set in updateView from the localization key.
        titleLabel = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), TITLE_COLOR));
        titleLabel.setFontScale(ScaleHelper.scaleFont(TITLE_FONT_SIZE));
        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.top);
        addActor(titleLabel);

        progressBar = new MoneyBoxProgressBar(assetManager);
        progressBar.setSize(getWidth() * PROGRESS_BAR_WIDTH_PERCENT, ScaleHelper.scale(PROGRESS_BAR_HEIGHT));
        // The maximum is set once here from the capacity; updateView supplies the value.
        progressBar.setMaxValue(moneyBox.getCapacity());
        progressBar.setAnimated(true);
        progressBar.setAnimationLooped(true);
        addActor(progressBar);

        createDescription();
        createButton(defaultSpritePack);
    }

    /**
     * Places eleven stars at fixed fractions of the width and fixed offsets from the top, two of
     * them from the vertical middle, so the layout stays the same while color, size and rotation
     * vary on each build.
     */
    private void createStars(TextureAtlas defaultSpritePack) {
        TextureAtlas.AtlasRegion star = defaultSpritePack.findRegion("simple_star");

        Image starImage = createStar(star);
        starImage.setPosition(getWidth() / 2f, getHeight() - ScaleHelper.scale(40));
        addActor(starImage);

        starImage = createStar(star);
        starImage.setPosition(getWidth() * 0.25f, getHeight() - ScaleHelper.scale(16));
        addActor(starImage);

        starImage = createStar(star);
        starImage.setPosition(getWidth() * 0.16f, getHeight() - ScaleHelper.scale(48));
        addActor(starImage);

        starImage = createStar(star);
        starImage.setPosition(getWidth() * 0.3f, getHeight() - ScaleHelper.scale(106));
        addActor(starImage);

        starImage = createStar(star);
        starImage.setPosition(getWidth() * 0.8f, getHeight() - ScaleHelper.scale(70));
        addActor(starImage);

        starImage = createStar(star);
        starImage.setPosition(getWidth() * 0.9f, getHeight() - ScaleHelper.scale(25));
        addActor(starImage);

        starImage = createStar(star);
        starImage.setPosition(getWidth() * 0.87f, getHeight() - ScaleHelper.scale(120));
        addActor(starImage);

        starImage = createStar(star);
        starImage.setPosition(getWidth() * 0.92f, getHeight() - ScaleHelper.scale(183));
        addActor(starImage);

        starImage = createStar(star);
        starImage.setPosition(getWidth() * 0.02f, getHeight() / 2f - ScaleHelper.scale(60));
        addActor(starImage);

        starImage = createStar(star);
        starImage.setPosition(getWidth() * 0.05f, getHeight() - ScaleHelper.scale(20));
        addActor(starImage);

        starImage = createStar(star);
        starImage.setPosition(getWidth() * 0.98f, getHeight() / 2f - ScaleHelper.scale(16));
        addActor(starImage);
    }

    /**
     * MathUtils.random(int) includes both ends, so the index runs from 0 to length-1, the size is
     * a whole number from 6 to 16 units, and the rotation is 0 to 45 degrees about the centre set
     * just before it.
     */
    private Image createStar(TextureRegion star) {
        Image starImage = new Image(star);
        starImage.setColor(STAR_COLORS[MathUtils.random(STAR_COLORS.length - 1)]);
        float starSize = MathUtils.random(6, 16);
        ScaleHelper.setSize(starImage, starSize, starSize);
        starImage.setOrigin(Align.center);
        starImage.setRotation(MathUtils.random(45));
        return starImage;
    }

    private void createDescription() {
        descriptionLabel = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), DESCRIPTION_COLOR));
        descriptionLabel.setFontScale(ScaleHelper.scaleFont(DESCRIPTION_FONT_SIZE));
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.top);
        addActor(descriptionLabel);
    }

    private void createButton(TextureAtlas defaultSpritePack) {
        // Only the left and right 50-pixel borders are fixed; with zero top and bottom borders the
        // whole height of the region stretches vertically.
        NinePatch activeNinePatch = new NinePatch(defaultSpritePack.findRegion("button_buy_active"), 50, 50, 0, 0);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), activeNinePatch.getTotalHeight());
        activeNinePatch.scale(scale, scale);

        acceptButton = new TintFixedSizeButton(new NinePatchDrawable(activeNinePatch));
        ScaleHelper.setSize(acceptButton, BUY_BUTTON_WIDTH, BUY_BUTTON_HEIGHT);
        acceptButton.setPosition(getWidth() / 2f, ScaleHelper.scale(BUY_BUTTON_BOTTOM_OFFSET), Align.bottom);
        // The button is a Table, so this centres the label cell added below.
        acceptButton.center();
        acceptButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Calling super keeps ClickListener's own click handling before the alert closes.
                super.clicked(event, x, y);
                onButtonClick();
            }
        });
        addActor(acceptButton);

        // The style sets only a font, with no font color.
        Label.LabelStyle buttonCostLabelStyle = new Label.LabelStyle();
        buttonCostLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        Label buttonCostLabel = new Label(LocalizationManager.get("MONEYBOX_ACCEPT"), buttonCostLabelStyle);
        buttonCostLabel.setFontScale(ScaleHelper.scaleFont(16));
        buttonCostLabel.pack();
        // The label becomes a cell of the button's table, and the bottom padding lifts the text 5
        // scaled units from the centre.
        acceptButton.add(buttonCostLabel).padBottom(ScaleHelper.scale(5));
    }
}
