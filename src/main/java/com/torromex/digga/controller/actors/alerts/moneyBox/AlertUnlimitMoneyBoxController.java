/*
 * Full-screen alert that offers the shop item named by the money box's level data. The constructor
 * reads the money box and that item from shop state, then builds a dimmed backdrop, a nine-patch
 * panel, a title, a description, a buy button with a tilted advantage mark, and a close button.
 * updateView fills in the localized text and the price and stacks the title and description down
 * from the panel's top edge, so the panel must already exist. A purchase goes through the shop
 * manager with a callback that closes the alert, and startWork and closeRequest report the open
 * and close to UIStack.
 */
package com.torromex.digga.controller.actors.alerts.moneyBox;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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

public class AlertUnlimitMoneyBoxController extends AlertController {
    private static final float BG_HEIGHT = 296;
    private static final float BG_BOTTOM_OFFSET = -18;

    private static final float TITLE_FONT_SIZE = 30;
    private static final float TITLE_TOP_OFFSET = 30;
    private static final float TITLE_WIDTH_PERCENT = 0.8f;

    private static final float DESCRIPTION_FONT_SIZE = 14;
    private static final float DESCRIPTION_TOP_OFFSET = 26;
    private static final float DESCRIPTION_WIDTH_PERCENT = 0.8f;

    private static final float BUY_BUTTON_WIDTH = 170;
    private static final float BUY_BUTTON_HEIGHT = 55;
    private static final float BUY_BUTTON_BOTTOM_OFFSET = 24;

    private static final float ADVANTAGE_TILT = 10;

    /**
     * Packed RGBA8888 value, so 0x000000aa is black at about two-thirds opacity, dimming what lies
     * beneath the alert.
     */
    private static final Color FILLING_COLOR = new Color(0xaa);
    private static final Color TITLE_COLOR = new Color(0x4a4646ff);
    private static final Color DESCRIPTION_COLOR = TITLE_COLOR;

    private MoneyBox moneyBox;
    private ShopItem shopItem;
    private Image background;
    private Label titleLabel;
    private Label descriptionLabel;
    private ButtonWithText buyButton;
    private AssetManager assetManager;

    public AlertUnlimitMoneyBoxController(AlertContainerController container, AssetManager assetManager) {
        super(container);

        this.assetManager = assetManager;
        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());

        // The item is resolved once here, so updateView and onBuyButtonClick both work on this
        // snapshot and both tolerate a null item.
        IShopState shopState = CoreManager.getInstance().getShopManager().getState();
        moneyBox = shopState.getMoneyBox();
        shopItem = shopState.getShopItemById(moneyBox.getLevelData().getShopItemId());

        // Views are built after the size is set because their widths and positions are derived
        // from getWidth() and getHeight().
        createViews();
    }

    @Override
    protected void updateView() {
        float titleWidth = getWidth() * TITLE_WIDTH_PERCENT;
        titleLabel.setText(LocalizationManager.get("UNLIMIT_MONEYBOX_TITLE"));
        titleLabel.setWidth(titleWidth);
        // Width is set before pack so the wrapped height is measured at the target width, and it
        // is set again afterwards because pack replaces the width.
        titleLabel.pack();
        titleLabel.setWidth(titleWidth);
        // With Align.top, x is the label's horizontal center and y is its top edge, placed a
        // scaled offset below the panel's top.
        titleLabel.setPosition(getWidth() / 2, background.getTop() - ScaleHelper.scale(TITLE_TOP_OFFSET), Align.top);

        float descriptionWidth = getWidth() * DESCRIPTION_WIDTH_PERCENT;
        descriptionLabel.setText(LocalizationManager.get("UNLIMIT_MONEYBOX_DESCRIPTION"));
        descriptionLabel.setWidth(descriptionWidth);
        descriptionLabel.pack();
        descriptionLabel.setWidth(descriptionWidth);
        // titleLabel.getY() is the title's bottom edge, so this line depends on the title having
        // been packed and positioned first.
        descriptionLabel.setPosition(getWidth() / 2, titleLabel.getY() - ScaleHelper.scale(DESCRIPTION_TOP_OFFSET), Align.top);

        // The button is placed again here with the same values as in createButton, which keeps it
        // bottom-centered if the alert's width has changed.
        buyButton.setPosition(getWidth() / 2, ScaleHelper.scale(BUY_BUTTON_BOTTOM_OFFSET), Align.bottom);
        // Without an item the button keeps whatever main text it already has.
        if (shopItem != null) {
            buyButton.setMainText(shopItem.getPrice());
        }
    }

    @Override
    protected void startWork() {
        super.startWork();

        UIStack.onOpen(UIStack.Controller.UnlimitMoneyBoxAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();

        UIStack.controllerClosed();
    }

    private void onBuyButtonClick() {
        // A missing item makes the click do nothing rather than start a purchase.
        if (shopItem == null) {
            return;
        }

        Runnable onBought = new Runnable() {
            @Override
            public void run() {
                // The qualified call is needed because inside the anonymous Runnable, a bare
                // closeRequest would not resolve to this alert's method.
                AlertUnlimitMoneyBoxController.this.closeRequest();
            }
        };

        // The alert closes only through the onBought callback, so if the purchase does not
        // complete, the alert stays open.
        CoreManager.getInstance().getShopManager().buy(shopItem, onBought, null, null);
    }

    private void createViews() {
        Image filling = new Image(TextureHelper.singleWhiteTexture());
        filling.setColor(FILLING_COLOR);
        filling.setFillParent(true);
        addActor(filling);

        TextureAtlas atlas = assetManager.get(TextureHelper.getAlertSpritePackPath());
        TextureRegion bgRegion = atlas.findRegion("alert_bg");
        // The 49-pixel borders stay unstretched while the center stretches to the full alert
        // width.
        NinePatch bgNinePatch = new NinePatch(bgRegion, 49, 49, 49, 49);
        background = new Image(bgNinePatch);
        background.setSize(getWidth(), ScaleHelper.scale(314));
        // The negative offset starts the panel a scaled 18 units below the alert's bottom edge.
        background.setY(ScaleHelper.scale(BG_BOTTOM_OFFSET));
        addActor(background);

        titleLabel = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), TITLE_COLOR));
        titleLabel.setFontScale(ScaleHelper.scaleFont(TITLE_FONT_SIZE));
        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.top);
        addActor(titleLabel);

        descriptionLabel = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), DESCRIPTION_COLOR));
        descriptionLabel.setFontScale(ScaleHelper.scaleFont(DESCRIPTION_FONT_SIZE));
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.top);
        addActor(descriptionLabel);

        TextureAtlas mainAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        createButton(mainAtlas);
        createCloseButton(mainAtlas);
    }

    private void createButton(TextureAtlas mainAtlas) {
        TextureRegion buttonBackgroundRegion = mainAtlas.findRegion("button_buy_active");
        NinePatch buttonNinePatch = new NinePatch(buttonBackgroundRegion, 50, 50, 0, 0);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), buttonNinePatch.getTotalHeight());
        buttonNinePatch.scale(scale, scale);

        buyButton = new ButtonWithText(LocalizationManager.get("BUTTON_BUY_NOW"), null, assetManager);
        ScaleHelper.setSize(buyButton, BUY_BUTTON_WIDTH, BUY_BUTTON_HEIGHT);
        // The button must be positioned here, before the advantage mark, because the mark's
        // position is read from the button's right and top edges.
        buyButton.setPosition(getWidth() / 2, ScaleHelper.scale(BUY_BUTTON_BOTTOM_OFFSET), Align.bottom);
        buyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                onBuyButtonClick();
            }
        });
        addActor(buyButton);


        AdvantageMark advantageLabel = new AdvantageMark("300%", assetManager);
        // The mark's top-left corner sits 44 scaled units left of the button's right edge and 20
        // above its top, so it overhangs the button's upper-right corner.
        advantageLabel.setPosition(buyButton.getRight() - ScaleHelper.scale(44), buyButton.getTop() + ScaleHelper.scale(20), Align.topLeft);
        // A centered origin makes the rotation below tilt the mark around its middle instead of
        // its corner.
        advantageLabel.setOrigin(Align.center);
        advantageLabel.rotateBy(ADVANTAGE_TILT);
        addActor(advantageLabel);
    }

    private void createCloseButton(TextureAtlas mainAtlas) {
        Button closeButton = new TintFixedSizeButton(new TextureRegionDrawable(mainAtlas.findRegion("navigation_button_close")));
        ScaleHelper.setSize(closeButton, 55, 55);
        // Align.topLeft anchors the button's top-left corner 10 scaled units in from the alert's
        // top-left corner.
        closeButton.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10), Align.topLeft);

        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                AlertUnlimitMoneyBoxController.this.closeRequest();
            }
        });

        addActor(closeButton);
    }
}
