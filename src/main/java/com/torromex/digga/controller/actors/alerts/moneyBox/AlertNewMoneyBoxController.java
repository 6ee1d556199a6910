/*
 * A full-screen alert offers the player the purchase of a money box. The constructor reads the
 * money box and its shop item from the shop manager state once, then builds a dim overlay, a
 * bottom nine-patch panel, a title, a progress bar, a description, a buy button with a tilted
 * advantage mark, and a top-left close button. `updateView` fills the localized texts and stacks
 * the title, bar and description downward from the panel's top. It also sets the bar to the
 * collected crystals and shows the item's price when the item was found. `startWork` and
 * `closeRequest` report the alert's opening and closing to `UIStack`.
 */
package com.torromex.digga.controller.actors.alerts.moneyBox;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.IShopState;
import com.torromex.digga.model.shop.MoneyBox;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.digga.view.AdvantageMark;
import com.torromex.digga.view.ButtonWithText;
import com.torromex.digga.view.MoneyBoxProgressBar;

public class AlertNewMoneyBoxController extends AlertController {

    private static final float BG_HEIGHT = 296;
    /**
     * The panel starts below the screen bottom and is `BG_HEIGHT - BG_BOTTOM_OFFSET` = 314 units
     * tall, so its top lands at 296 before scaling and its bottom border stays off-screen.
     */
    private static final float BG_BOTTOM_OFFSET = -18;

    private static final float TITLE_FONT_SIZE = 30;
    /**
     * Fraction of the alert width used as the title's wrap width.
     */
    private static final float TITLE_WIDTH_PERCENT = 0.8f;
    private static final float TITLE_TOP_OFFSET = 30;

    private static final float PROGRESS_BAR_WIDTH_PERCENT = 0.8f;
    private static final float PROGRESS_BAR_HEIGHT = 54;
    private static final float PROGRESS_BAR_TOP_OFFSET = 15;

    private static final float DESCRIPTION_FONT_SIZE = 14;
    private static final float DESCRIPTION_WIDTH_PERCENT = 0.8f;
    private static final float DESCRIPTION_TOP_OFFSET = 15;

    private static final float BUY_BUTTON_BOTTOM_OFFSET = 24;
    private static final float BUY_BUTTON_WIDTH = 170;
    private static final float BUY_BUTTON_HEIGHT = 55;

    private static final float BUTTON_WIDTH = 170;
    private static final float BUTTON_HEIGHT = 55;
    private static final float BUTTON_RIGHT_OFFSET = 20;

    private static final float BUTTON_BACK_HEIGHT = BUTTON_HEIGHT;
    private static final float BUTTON_BACK_BOTTOM_PADDING = 25;

    private static final float CRYSTAL_ICON_WIDTH = 25;
    private static final float CRYSTAL_ICON_HEIGHT = 25;
    private static final float CRYSTAL_ICON_LEFT_PADDING = 0;

    private static final float CRYSTALS_TEXT_LEFT_PADDING = 43;
    private static final float CRYSTALS_TEXT_FONT_SIZE = 20;

    /**
     * Degrees of counter-clockwise tilt for the advantage mark.
     */
    private static final float ADVANTAGE_TILT = 10;

    /**
     * RGBA8888 black with partial alpha, dimming whatever lies behind the alert.
     */
    private static final Color FILLING_COLOR = new Color(0x000000aa);
    private static final Color TITLE_COLOR = new Color(0x4a4646ff);
    private static final Color DESCRIPTION_COLOR = TITLE_COLOR;
    private static final Color BUTTON_BACK_COLOR = new Color(0xf0f0f0ff);
    private static final Color CRYSTALS_TEXT_COLOR = new Color(0x4a4646ff);

    private Image background;

    private Label titleLabel;
    private MoneyBoxProgressBar progressBar;
    private Label descriptionLabel;
    private ButtonWithText buyButton;

    private MoneyBox moneyBox;
    /**
     * Looked up once in the constructor and may be null; `updateView` then leaves the button's
     * placeholder text.
     */
    private ShopItem shopItem;

    private AssetManager assetManager;

    public AlertNewMoneyBoxController(AlertContainerController parentController, AssetManager assetManager) {
        super(parentController);

        this.assetManager = assetManager;

        // Must precede `createViews`, whose layout depends on the alert size.
        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());

        IShopState shopState = CoreManager.getInstance().getShopManager().getState();
        moneyBox = shopState.getMoneyBox();
        // `moneyBox` must be set before `createViews`, which takes the progress bar's maximum from
        // its capacity.
        shopItem = shopState.getShopItemById(moneyBox.getLevelData().getShopItemId());

        createViews();
    }

    @Override
    protected void updateView() {
        float titleWidth = getWidth() * TITLE_WIDTH_PERCENT;
        titleLabel.setText(LocalizationManager.get("NEW_MONEYBOX_TITLE"));
        titleLabel.setWidth(titleWidth);
        titleLabel.pack();
        // With wrapping on, the first `setWidth` lets `pack` measure the height of text wrapped at
        // that width; `pack` also replaces the width with the preferred width, so the width is set
        // again before centering.
        titleLabel.setWidth(titleWidth);
        // Top-center point of the title, `TITLE_TOP_OFFSET` (scaled) below the panel's top edge.
        titleLabel.setPosition(getWidth() / 2, background.getTop() - ScaleHelper.scale(TITLE_TOP_OFFSET), Align.top);

        // `titleLabel.getY()` is the title's bottom edge, so the bar's top sits just below the
        // wrapped title.
        progressBar.setPosition(getWidth() / 2, titleLabel.getY() - ScaleHelper.scale(PROGRESS_BAR_TOP_OFFSET), Align.top);
        // Read on every update, measured against the capacity set once in `createViews`.
        progressBar.setValue(moneyBox.getCollectedCrystal());

        float descrWidth = getWidth() * DESCRIPTION_WIDTH_PERCENT;
        // Joins the two localized sentences with a single space; the same wrap-then-pack sequence
        // as the title follows.
        descriptionLabel.setText(String.format("%s %s", LocalizationManager.get("MONEYBOX_DESCRIPTION_1"), LocalizationManager.get("MONEYBOX_DESCRIPTION_2")));
        descriptionLabel.setWidth(descrWidth);
        descriptionLabel.pack();
        descriptionLabel.setWidth(descrWidth);
        descriptionLabel.setPosition(getWidth() / 2, progressBar.getY() - ScaleHelper.scale(DESCRIPTION_TOP_OFFSET), Align.top);

        buyButton.setPosition(getWidth() / 2, ScaleHelper.scale(BUY_BUTTON_BOTTOM_OFFSET), Align.bottom);

        // Without a shop item the button keeps the placeholder text given in `createButton`.
        if (shopItem != null) {
            buyButton.setMainText(shopItem.getPrice());
        }
    }

    @Override
    protected void startWork() {
        super.startWork();

        // Called after `super.startWork()`, mirroring `controllerClosed` in `closeRequest`.
        UIStack.onOpen(UIStack.Controller.NewMoneyBoxAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();

        UIStack.controllerClosed();
    }

    private void createViews() {
        {
            Image darkness = new Image(TextureHelper.singleWhiteTexture());
            darkness.setColor(FILLING_COLOR);
            darkness.setFillParent(true);
            addActor(darkness);
        }

        TextureAtlas alertAtlas = assetManager.get(TextureHelper.getAlertSpritePackPath());

        // The 49-pixel borders on each side stay unstretched, so the corners keep their shape when
        // the panel is stretched to full width.
        background = new Image(new NinePatch(alertAtlas.findRegion("alert_bg"), 49, 49, 49, 49));
        background.setSize(getWidth(), ScaleHelper.scale(BG_HEIGHT - BG_BOTTOM_OFFSET));
        // Panel bottom at `BG_BOTTOM_OFFSET` (scaled); `updateView` anchors the title to the
        // panel's resulting top.
        background.setY(ScaleHelper.scale(BG_BOTTOM_OFFSET));
        addActor(background);

        titleLabel = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), TITLE_COLOR));
        titleLabel.setFontScale(ScaleHelper.scaleFont(TITLE_FONT_SIZE));
        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.top);
        addActor(titleLabel);

        progressBar = new MoneyBoxProgressBar(assetManager);
        progressBar.setSize(getWidth() * PROGRESS_BAR_WIDTH_PERCENT, ScaleHelper.scale(PROGRESS_BAR_HEIGHT));
        // Set once; a capacity change after construction is not picked up.
        progressBar.setMaxValue(moneyBox.getCapacity());
        addActor(progressBar);

        descriptionLabel = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), DESCRIPTION_COLOR));
        descriptionLabel.setFontScale(ScaleHelper.scaleFont(DESCRIPTION_FONT_SIZE));
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.top);
        addActor(descriptionLabel);

        TextureAtlas commonAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        createButton(commonAtlas);
        createCloseButton(commonAtlas);
    }

    private void createButton(TextureAtlas atlas) {
        NinePatch buyNinePatch = new NinePatch(atlas.findRegion("button_buy_active"), 50, 50, 0, 0);
        float buyButtonScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), buyNinePatch.getTotalHeight());
        buyNinePatch.scale(buyButtonScale, buyButtonScale);

        // The main text starts as a placeholder until `updateView` writes the shop item's price.
        buyButton = new ButtonWithText(LocalizationManager.get("BUTTON_BUY_NOW"), "[???]", assetManager);
        ScaleHelper.setSize(buyButton, BUY_BUTTON_WIDTH, BUY_BUTTON_HEIGHT);
        buyButton.setPosition(getWidth() / 2, ScaleHelper.scale(BUY_BUTTON_BOTTOM_OFFSET), Align.bottom);
        addActor(buyButton);

        AdvantageMark mark = new AdvantageMark(LocalizationManager.get("MONEYBOX_BUY_ADVANTAGE"), assetManager);
        // The mark's top-left corner sits 44 scaled units left of the button's right edge and 20
        // above its top, so it hangs over the button's upper-right area.
        mark.setPosition(buyButton.getRight() - ScaleHelper.scale(44), buyButton.getTop() + ScaleHelper.scale(20), Align.topLeft);
        // Setting the origin to center first makes the tilt turn the mark about its own middle.
        mark.setOrigin(Align.center);
        mark.rotateBy(ADVANTAGE_TILT);
        addActor(mark);
    }

    private void createCloseButton(TextureAtlas commonAtlas) {
        TextureRegionDrawable textureRegionDrawable = new TextureRegionDrawable(commonAtlas.findRegion("navigation_button_close"));
        Button buttonClose = new TintFixedSizeButton(textureRegionDrawable);
        // Square button, with `BUTTON_HEIGHT` used for both sides.
        ScaleHelper.setSize(buttonClose, BUTTON_HEIGHT, BUTTON_HEIGHT);
        // Top-left corner inset 10 scaled units from the alert's left and top edges.
        buttonClose.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10), Align.topLeft);
        buttonClose.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Plays the tap sound before closing, so the feedback is heard even though the
                // alert is going away.
                AudioHelper.playSound(SoundType.tap);

                // Resolves to this alert's `closeRequest` override, so `UIStack` is notified as
                // well.
                closeRequest();
            }
        });
        addActor(buttonClose);
    }
}
