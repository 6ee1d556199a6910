/*
 * Shows a header strip with a gray background and scrolling line texture, a bar for how full the
 * digger's mineral box is, a title, the container part level with an upgrade icon, and a sell-all
 * button that can open a price panel. The constructor builds every actor once; after that, act
 * polls game and shop state every half second through updateViews, which the owning controller
 * also calls directly. Selling all is a two-step state held in sellAllGroup's visibility: the
 * first click reveals the panel, and the second sells and hides it.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.warehouse;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.DiggerHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.minerals.MineralBox;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.entities.ProSubscription;
import com.torromex.digga.model.shop.entities.SubscriberFeature;
import com.torromex.digga.view.WarehouseLevelingIcon;

/**
 * Header actor created by WarehouseShopController, sized to the given width and a scaled fixed
 * height, which all child layout is computed from.
 */
class WarehouseHeader extends Group {

    private static final String LINES_MASK_PATH = "sprites/shops/warehouse/warehouse_fill_scale_mask.png";
    /**
     * Seconds between polling refreshes in act.
     */
    private static final float UPDATE_TIME = 0.5f;
    /**
     * Unscaled height; always passed through ScaleHelper.scale before use.
     */
    private static final float HEIGHT = 61f;
    /**
     * Fill colour while the box is below full; RED replaces it once the fill fraction reaches 1.
     */
    private static final Color GREEN = new Color(0x43A579FF);
    private static final Color RED = new Color(0xBF3F3EFF);
    private static final Color GRAY = new Color(0x504C48FF);

    private AssetManager assetManager;
    private WarehouseShopController shopController;
    private MineralBox mineralBox;
    private Digger digger;

    private Image fg;
    /**
     * Starts at 0, so the first act call refreshes at once instead of waiting half a second.
     */
    private float updateTimer;

    private WarehouseLevelingIcon levelingIcon;
    private Label level;

    private Group sellAllGroup;
    private Label summaryPrice;
    private TextButton sellAllButton;
    private Image coinImage;
    /**
     * The button swaps between these two styles: subscriber style while the sell panel is open,
     * default style otherwise.
     */
    private TextButton.TextButtonStyle defaultSellAllStyle;
    private TextButton.TextButtonStyle subscriberSellAllStyle;

    WarehouseHeader(WarehouseShopController controller, float width, AssetManager manager) {
        setSize(width, ScaleHelper.scale(HEIGHT));
        assetManager = manager;
        shopController = controller;

        // createViews does not read digger, so digger may be assigned after it; only
        // updateLevelViews, which runs later from act or updateViews, uses it.
        mineralBox = CoreManager.getInstance().getGameManager().getState().getDigger().getMineralBox();
        createViews();
        digger = CoreManager.getInstance().getGameManager().getState().getDigger();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Countdown refresh: at about 0.016 s per frame, a timer of 0.5 skips roughly 31 frames
        // before views update again.
        updateTimer -= delta;
        if (updateTimer > 0) return;

        updateViews();
        updateTimer = UPDATE_TIME;
    }

    /**
     * Takes a fraction rather than a percentage, e.g. 0.4 on a 300-wide header gives a 120-wide
     * bar. It re-anchors the bar to the left edge and vertical centre each time its width changes.
     */
    public void setFillPercent(float percent) {
        fg.setWidth(getWidth() * percent);
        fg.setPosition(0, getHeight() / 2f, Align.left);

        // A fraction of 1 or more means the box is full, shown in red.
        if (percent >= 1) {
            fg.setColor(RED);
        } else {
            fg.setColor(GREEN);
        }
    }

    /**
     * Package-private so the controller can force an immediate refresh; it does not reset
     * updateTimer, so the next polling refresh still happens on schedule.
     */
    void updateViews() {
        setFillPercent(mineralBox.getFillPercentage());
        updateLevelViews();
        updatePartsViews();
        updateSubscriberView();
    }

    private void onLevelingIconClick() {
        AudioHelper.playSound(SoundType.tap);
        shopController.openPartsShopRequest(PartKind.Container);
    }

    /**
     * The first click opens the panel and the second confirms, so a single tap never sells
     * everything.
     */
    private void onSellAllButtonClick() {
        // show sell-all option
        if (!sellAllGroup.isVisible()) {
            // Without the PARTED_SELL feature, the click only shows the subscription alert and the
            // panel stays hidden.
            if (!CoreManager.getInstance().getShopManager().getState().getSubscription().isAvailable(SubscriberFeature.PARTED_SELL)) {
                CoreManager.getInstance().getAlertManager().showSubscriptionAlert();
                return;
            }

            sellAllGroup.setVisible(true);
            sellAllButton.setStyle(subscriberSellAllStyle);
        } else {
            // A second click while the panel is open sells every mineral, then returns the button
            // and panel to their closed state.
            CoreManager.getInstance().getGameManager().sellAllMinerals();
            disableSellAllView();
        }
    }

    private void updateLevelViews() {
        // The centre y is saved before the text changes, because pack resizes the label; restoring
        // it keeps the label vertically fixed while its width grows or shrinks.
        final float y = level.getY(Align.center);
        level.setText(digger.getPartLevelText(PartKind.Container));
        level.layout();
        level.pack();
        level.setY(y, Align.center);

        // The icon follows the label's new right edge, so it never overlaps longer level text.
        levelingIcon.setPosition(level.getRight(), level.getY(Align.center), Align.left);
    }

    private void updatePartsViews() {
        // The number of currently available container recipes both hides the icon when zero and
        // sets its badge count.
        int availableCount = DiggerHelper.getAvailableRecipesCount(CoreManager.getInstance().getGameManager(), CoreManager.getInstance().getShopManager(), PartKind.Container);
        levelingIcon.setVisible(availableCount > 0);
        levelingIcon.setNotification(availableCount);
    }

    private void updateSubscriberView() {

        // Recomputed on every refresh, so the button's disabled look follows subscription changes
        // without rebuilding the header.
        sellAllButton.setDisabled(!CoreManager.getInstance().getShopManager().getState().getSubscription().isAvailable(SubscriberFeature.PARTED_SELL));

        // Same anchoring trick as the level label, but keeping the top-left corner fixed so the
        // price grows rightwards and downwards only.
        final float y = summaryPrice.getY(Align.topLeft);
        summaryPrice.setText(CurrencyHelper.getLetterFormattedAmount(CoreManager.getInstance().getGameManager().calcMineralsSellPrice()));
        summaryPrice.pack();
        summaryPrice.setY(y, Align.topLeft);

        // The coin sits 2 scaled units right of the price, centred on it, so it moves whenever the
        // formatted amount changes width.
        coinImage.setPosition(summaryPrice.getRight() + ScaleHelper.scale(2), summaryPrice.getY(Align.center), Align.left);
    }

    /**
     * Closes the panel without selling; used after a sale and when the panel itself is tapped.
     */
    private void disableSellAllView() {
        sellAllGroup.setVisible(false);
        sellAllButton.setStyle(defaultSellAllStyle);
    }

    /**
     * scene2d draws children in the order they are added, so the background must come first, then
     * the fill bar, then the labels and buttons.
     */
    private void createViews() {
        createBackground();
        createFilling();
        createForegroundItems();
    }

    private void createBackground() {
        // The mask is loaded synchronously on first use; finishLoadingAsset blocks until the
        // texture is ready so the get call below succeeds.
        if (!assetManager.isLoaded(LINES_MASK_PATH)) {
            assetManager.load(LINES_MASK_PATH, Texture.class);
            assetManager.finishLoadingAsset(LINES_MASK_PATH);
        }
        Texture linesMask = assetManager.get(LINES_MASK_PATH, Texture.class);

        Image bg = new Image(TextureHelper.singleWhiteTexture());
        bg.setColor(GRAY);
        bg.setFillParent(true);
        addActor(bg);

        // The tiled strip is 1.5 times the header width and right-aligned to the header's right
        // edge, so half a width sticks out past the left. As the action slides it 22 scaled units
        // right over one second and snaps it back, the overhang keeps the header covered.
        Image lines = new Image(new TiledDrawable(new TextureRegion(linesMask)));
        lines.setSize(getWidth() * 1.5f, getHeight());
        lines.setPosition(getWidth(), getHeight() / 2f, Align.right);
        lines.addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(ScaleHelper.scale(22), 0, 1),
                Actions.moveToAligned(getWidth(), getHeight() / 2f, Align.right)
        )));
        addActor(lines);
    }

    /**
     * The bar's width is set only by setFillPercent on the first refresh; until then only its
     * height and colour are fixed.
     */
    private void createFilling() {
        fg = new Image(TextureHelper.singleWhiteTexture());
        fg.setColor(GREEN);
        fg.setHeight(getHeight());

        addActor(fg);
    }

    private void createForegroundItems() {
        Label title = new Label(LocalizationManager.get("TABBAR_WAREHOUSE"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), Color.WHITE));
        ScaleHelper.setFontScale(title, 20);
        title.pack();
        title.setPosition(ScaleHelper.scale(10), getHeight() / 2f, Align.left);
        addActor(title);

        Image separator = new Image(TextureHelper.singleWhiteTexture());
        ScaleHelper.setSize(separator, 1, 16);
        separator.setColor(new Color(0x00000033));
        separator.setPosition(title.getRight() + ScaleHelper.scale(8), title.getY(Align.center), Align.left);
        addActor(separator);

        // Created with no text; updateLevelViews fills it from the digger's container level.
        level = new Label(null,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), Color.WHITE));
        ScaleHelper.setFontScale(level, 10);
        level.setPosition(separator.getRight() + ScaleHelper.scale(6), separator.getY(Align.center), Align.left);
        // The level label and the icon both route taps to onLevelingIconClick, so either opens the
        // parts shop for containers.
        level.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onLevelingIconClick();
            }
        });
        addActor(level);

        // Placed by the same rule updateLevelViews reapplies after each text change.
        levelingIcon = new WarehouseLevelingIcon(assetManager);
        levelingIcon.setPosition(level.getRight(), level.getY(Align.center), Align.left);
        levelingIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onLevelingIconClick();
            }
        });
        addActor(levelingIcon);

        // The panel is added before the button, so the button is drawn above it and stays
        // clickable while the panel is open.
        createSellAllGroup();
        createSellAllButton();
    }

    private void createSellAllGroup() {
        sellAllGroup = new Group();
        // The panel is 3 scaled units shorter than the header and top-aligned, leaving a thin
        // strip of the header visible below it.
        sellAllGroup.setSize(getWidth(), getHeight() - ScaleHelper.scale(3));
        sellAllGroup.setPosition(getWidth() / 2.0f, getHeight(), Align.top);
        addActor(sellAllGroup);

        Image bg = new Image(TextureHelper.singleWhiteTexture());
        bg.setColor(new Color(0x504C48FF));
        bg.setFillParent(true);
        sellAllGroup.addActor(bg);

        ProSubscription subscription = CoreManager.getInstance().getShopManager().getState().getSubscription();
        // The subscription icon is only added when a subscription is active; its region name is
        // built from the subscription kind's byte value.
        if (subscription.isAnySubscriptionActive()) {
            Image subscriptionIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, String.format("dr-%s", Integer.valueOf(subscription.getKind().byteValue))));
            ScaleHelper.setSize(subscriptionIcon, 28, 28);
            subscriptionIcon.setPosition(
                    ScaleHelper.scale(10),
                    sellAllGroup.getHeight() / 2f,
                    Align.left);
            sellAllGroup.addActor(subscriptionIcon);
        }

        Label title = new Label(LocalizationManager.get("WAREHOUSE_SELL_ALL_MINERALS_TITLE"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0xBDB4ACFF)));
        ScaleHelper.setFontScale(title, 10);
        title.pack();
        title.setPosition(ScaleHelper.scale(50), sellAllGroup.getHeight() - ScaleHelper.scale(16), Align.topLeft);
        sellAllGroup.addActor(title);

        summaryPrice = new Label(null,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        ScaleHelper.setFontScale(summaryPrice, 15);
        // Top-left alignment matches the top-left anchoring in updateSubscriberView.
        summaryPrice.setAlignment(Align.topLeft, Align.topLeft);
        summaryPrice.setPosition(title.getX(), title.getY() - ScaleHelper.scale(2), Align.topLeft);
        sellAllGroup.addActor(summaryPrice);

        coinImage = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "icon_coin_small"));
        ScaleHelper.setSize(coinImage, 19, 19);
        sellAllGroup.addActor(coinImage);

        // Hidden until the first sell click; tapping anywhere on the panel closes it without
        // selling.
        sellAllGroup.setVisible(false);
        sellAllGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                disableSellAllView();
            }
        });
    }

    private void createSellAllButton() {
        // One nine-patch backs both styles; the subscriber style tints it, and the default style
        // reuses it plain and as a translucent disabled drawable.
        NinePatch buttonPatch = TextureHelper.scaleNinePatch(
                assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).createPatch("button_r5"));

        subscriberSellAllStyle = new TextButton.TextButtonStyle();
        subscriberSellAllStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        subscriberSellAllStyle.fontColor = Color.WHITE;
        subscriberSellAllStyle.up = new NinePatchDrawable(buttonPatch).tint(new Color(0xF5514DFF));

        defaultSellAllStyle = new TextButton.TextButtonStyle();
        defaultSellAllStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        defaultSellAllStyle.fontColor = new Color(0x636363FF);
        defaultSellAllStyle.disabledFontColor = new Color(0xFFFFFF33);
        defaultSellAllStyle.up = new NinePatchDrawable(buttonPatch);
        defaultSellAllStyle.disabled = new NinePatchDrawable(buttonPatch).tint(new Color(0xFFFFFF33));

        sellAllButton = new TextButton(LocalizationManager.get("WAREHOUSE_BUTTON_SELL"), defaultSellAllStyle);
        ScaleHelper.setSize(sellAllButton, 85, 35);
        // Right-aligned 10 scaled units in from the header's right edge and vertically centred.
        sellAllButton.setPosition(getWidth() - ScaleHelper.scale(10), getHeight() / 2.0f, Align.right);
        sellAllButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onSellAllButtonClick();
            }
        });
        addActor(sellAllButton);
    }
}
