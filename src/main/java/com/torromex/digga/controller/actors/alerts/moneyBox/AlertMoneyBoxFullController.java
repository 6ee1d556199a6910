/*
 * Full-screen alert shown for a full money box, offering to buy its collected crystals through the
 * shop item linked to the box's level data. The constructor reads the box and that item from the
 * shop state, and then createViews builds every actor once. updateView positions those actors
 * relative to the background and fills their texts, and applySafeArea moves the background and
 * close button and stores the insets that updateView later adds. startWork registers the alert
 * with UIStack and subscribes to the box's flush event, while closeRequest undoes both. A buy tap
 * shows the loader until one of the purchase callbacks removes it.
 */
package com.torromex.digga.controller.actors.alerts.moneyBox;

import com.badlogic.gdx.Gdx;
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
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.DateUtils;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.IShopState;
import com.torromex.digga.model.shop.MoneyBox;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.digga.view.AdvantageMark;
import com.torromex.digga.view.ButtonWithText;
import com.torromex.digga.view.MoneyBoxProgressBar;

import rx.Subscription;

/**
 * Actors are drawn in the order createViews adds them, so the backdrop and shining image sit
 * beneath the panel, stars, icon and buttons.
 */
public class AlertMoneyBoxFullController extends AlertController implements ISafeAreaSlave {

    // colors

    private static final Color FILLING_COLOR = new Color(0x534a41f0);
    /**
     * Colors use libGDX's RGBA8888 int constructor, so the last byte of each literal is alpha.
     */
    private static final Color TITLE_COLOR = new Color(0x4a4646ff);
    private static final Color DESCRIPTION_COLOR = TITLE_COLOR;
    private static final Color BUTTON_BACK_COLOR = new Color(0xf0f0f0ff);
    private static final Color CRYSTALS_TEXT_COLOR = new Color(0x4a4646ff);

    /**
     * createStar picks one of these three at random for each star.
     */
    private static final Color[] STAR_COLORS = {new Color(0xfdc006ff), new Color(0x67a4c3ff), new Color(0x86c461ff)};

    // sizes and values

    private static final float TITLE_FONT_SIZE = 30f;
    private static final float DESCRIPTION_FONT_SIZE = 14f;
    private static final float CRYSTALS_TEXT_FONT_SIZE = 20f;

    /**
     * Sizes and offsets are base units passed through ScaleHelper.scale or ScaleHelper.setSize
     * before use, while the percent constants multiply the alert's own width.
     */
    private static final float TITLE_TOP_OFFSET = 60f;
    private static final float TITLE_WIDTH_PERCENT = 0.8f;
    private static final float DESCRIPTION_TOP_OFFSET = 8f;
    private static final float DESCRIPTION_WIDTH_PERCENT = 0.8f;
    private static final float PROGRESS_BAR_WIDTH_PERCENT = 0.8f;
    private static final float PROGRESS_BAR_HEIGHT = 54f;
    private static final float PROGRESS_BAR_TOP_OFFSET = 10f;
    private static final float BUTTON_RIGHT_OFFSET = 15f;
    private static final float BUY_BUTTON_WIDTH = 170f;
    private static final float BUY_BUTTON_HEIGHT = 55f;
    private static final float CRYSTALS_TEXT_LEFT_PADDING = 43f;
    private static final float CRYSTAL_ICON_LEFT_PADDING = 0f;
    private static final float CRYSTAL_ICON_HEIGHT = 25f;
    private static final float CRYSTAL_ICON_WIDTH = 25f;
    private static final float BACKGROUND_SHINING_HEIGHT = 483;
    private static final float BACKGROUND_SHINING_WIDTH = 483;
    /**
     * Negative, so the shining image's top sits 32 scaled units below the screen top.
     */
    private static final float BACKGROUND_SHINING_TOP_OFFSET = -32;
    private static final float BUTTON_BACK_HEIGHT = 55f;
    private static final float BUTTON_BACK_BOTTOM_PADDING = 40f;
    private static final float BG_WIDTH_PERCENT = 0.875f;
    private static final float BG_HEIGHT = 346f;
    private static final float BG_BOTTOM_OFFSET = 16f;
    private static final float MB_WIDTH = 320f;
    private static final float MB_HEIGHT = 183f;
    private static final float MB_TOP_OFFSET = 60f;

    /**
     * Source of both sprite atlases, also handed to the progress bar, buy button and advantage
     * mark.
     */
    private AssetManager assetManager;

    private Image background;
    private Label titleLabel;
    private Label descriptionLabel;
    private ButtonWithText buyButton;
    private AdvantageMark mark;
    private MoneyBoxProgressBar progressBar;
    private Label crystalLabel;
    private Image buttonBack;
    private Image crystalIcon;
    private Image moneyboxIcon;
    private Button closeButton;
    private Image extArrow;
    /**
     * Can be null when the shop state has no item for the level's id; the price text and the buy
     * action both check for that.
     */
    private ShopItem shopItem;
    private MoneyBox moneyBox;
    /**
     * Flush-event subscription, held from startWork until closeRequest clears it.
     */
    private Subscription subs;
    /**
     * Starts as NONE so layout works before any insets arrive; updateView adds its bottom inset to
     * the button strip.
     */
    private SafeArea safeArea = SafeArea.NONE;

    //region Constructors

    public AlertMoneyBoxFullController(AlertContainerController controller, AssetManager assetManager) {
        super(controller);

        this.assetManager = assetManager;

        // The alert spans the whole game area, so the backdrop's fill-parent and every width
        // percentage are relative to the full screen.
        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());

        IShopState shopState = CoreManager.getInstance().getShopManager().getState();
        moneyBox = shopState.getMoneyBox();

        // The money box must be read first, because its level data supplies the shop item id.
        shopItem = shopState.getShopItemById(moneyBox.getLevelData().getShopItemId());

        // Runs after moneyBox is set, since the progress bar's maximum comes from the box
        // capacity.
        createViews();
    }

    //endregion

    @Override
    public void applySafeArea(SafeArea safeArea) {

        this.safeArea = safeArea;

        // The icon and title are placed from background.getTop() in updateView, so they only
        // follow this move on the next updateView.
        background.setPosition(getWidth() / 2f, ScaleHelper.scale(BG_BOTTOM_OFFSET) + safeArea.bottom, Align.bottom);

        closeButton.setPosition(ScaleHelper.scale(10) + safeArea.left, getHeight() - ScaleHelper.scale(10) - safeArea.top, Align.topLeft);
    }

    //region AlertController override

    @Override
    protected void updateView() {

        // Icon bottom and title top use the same y, background top minus MB_TOP_OFFSET, so the
        // icon rests on that line and the title hangs below it.
        moneyboxIcon.setPosition(getWidth() / 2f, background.getTop() - ScaleHelper.scale(MB_TOP_OFFSET), Align.bottom);

        final float titleWidth = getWidth() * TITLE_WIDTH_PERCENT;
        titleLabel.setText(LocalizationManager.get("MONEYBOX_FULL_TITLE"));
        titleLabel.setWidth(titleWidth);
        // pack sizes a wrapped label from its current width, so the width is set before pack for
        // the height calculation and again after pack to restore the wrap width.
        titleLabel.pack();
        titleLabel.setWidth(titleWidth);
        titleLabel.setPosition(getWidth() / 2f, background.getTop() - ScaleHelper.scale(MB_TOP_OFFSET), Align.top);

        progressBar.setSize(getWidth() * PROGRESS_BAR_WIDTH_PERCENT, ScaleHelper.scale(PROGRESS_BAR_HEIGHT));
        // getY is the title's bottom edge, so the bar's top starts PROGRESS_BAR_TOP_OFFSET below
        // the title text.
        progressBar.setPosition(getWidth() / 2f, titleLabel.getY() - ScaleHelper.scale(PROGRESS_BAR_TOP_OFFSET), Align.top);
        progressBar.setValue(moneyBox.getCollectedCrystal());

        final float descriptionWidth = getWidth() * DESCRIPTION_WIDTH_PERCENT;
        // Buyback time is multiplied by 1000L as a long, treating it as seconds for a millisecond
        // diff and keeping the product from overflowing int.
        DateUtils.DateDiff dateDiff = DateUtils.diffFromZero(moneyBox.getLevelData().getBuybackTime() * 1000L);
        // Whenever totalHours is zero the text falls back to minutes; either way it is the number
        // followed by the localized word formatted for that count.
        String timeRemaining = dateDiff.totalHours > 0 ? String.format("%s %s", dateDiff.totalHours, LocalizationManager.format("COUNTED_HOURS", dateDiff.totalHours)) :
                String.format("%s %s", dateDiff.totalMinutes, LocalizationManager.format("COUNTED_MINUTES", dateDiff.totalMinutes));
        descriptionLabel.setText(LocalizationManager.format("MONEYBOX_FULL_DESCRIPTION", timeRemaining));
        descriptionLabel.setWidth(descriptionWidth);
        descriptionLabel.pack();
        descriptionLabel.setWidth(descriptionWidth);
        descriptionLabel.setPosition(getWidth() / 2f, progressBar.getY() - ScaleHelper.scale(DESCRIPTION_TOP_OFFSET), Align.top);

        buttonBack.setSize(background.getWidth(), ScaleHelper.scale(BUTTON_BACK_HEIGHT));
        // Unlike the setup in createViews, this position adds the bottom safe inset, so the strip
        // clears it.
        buttonBack.setPosition(getWidth() / 2f, ScaleHelper.scale(BUTTON_BACK_BOTTOM_PADDING) + safeArea.bottom, Align.bottom);

        crystalLabel.setText(moneyBox.getCapacity().toString());
        crystalLabel.pack();
        // The label's center sits a fixed offset from the strip's left edge, and the icon is then
        // attached to the label's right edge, so a longer capacity number pushes the icon right.
        crystalLabel.setPosition(buttonBack.getX() + ScaleHelper.scale(CRYSTALS_TEXT_LEFT_PADDING), buttonBack.getY(Align.center), Align.center);
        crystalIcon.setPosition(crystalLabel.getRight() + ScaleHelper.scale(CRYSTAL_ICON_LEFT_PADDING), crystalLabel.getY(Align.center), Align.left);

        buyButton.setPosition(buttonBack.getRight() - ScaleHelper.scale(BUTTON_RIGHT_OFFSET), buttonBack.getY(Align.center), Align.right);
        // Without a shop item the button keeps whatever main text it already had.
        if (shopItem != null) {
            buyButton.setMainText(shopItem.getPrice());
        }

        // The advantage mark is shown only while the buy button is visible.
        mark.setVisible(buyButton.isVisible());
        // The arrow's right edge is 16 scaled units right of the buy button's left edge,
        // vertically centered on the button.
        extArrow.setPosition(buyButton.getX() + ScaleHelper.scale(16), buyButton.getY(Align.center), Align.right);
        mark.setPosition(buyButton.getX(Align.center), buyButton.getY() + ScaleHelper.scale(9), Align.top);
    }

    @Override
    protected void startWork() {
        super.startWork();
        UIStack.onOpen(UIStack.Controller.MoneyBoxFullAlert);
        // A flush closes the alert; the close is posted so it runs on the rendering thread rather
        // than on the emitter's thread.
        subs = moneyBox.getFlushEvent().subscribe(o -> Gdx.app.postRunnable(this::closeRequest));
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        UIStack.closed(UIStack.Controller.MoneyBoxFullAlert);
        // The null check lets a second closeRequest, from a flush following a tap or the reverse,
        // skip unsubscribing.
        if (subs != null) {
            subs.unsubscribe();
            subs = null;
        }
    }

    //endregion

    //region UI handling

    private void onBuyButtonClick() {
        // Without a shop item the tap does nothing and no loader appears.
        if (shopItem != null) {

            // Starting loading content: showing loading View and blocking user inputs
            Loader.getInstance().addRequester(this);

            final CoreManager appManager = CoreManager.getInstance();

            // The loader added above stays until one of the three callbacks removes it; only the
            // first, on success, also records analytics and closes the alert, and it is posted to
            // the rendering thread.
            appManager.getShopManager().buy(shopItem, () -> Gdx.app.postRunnable(() -> {
                // Finishing loading content: hiding loader View and unblocking user inputs
                Loader.getInstance().removeRequester(AlertMoneyBoxFullController.this);

                // Track analytics after successful purchase
                appManager.getAnalyticsManager().onMoneyBoxBought(shopItem.getSku(), true);

                // Closing window after successful purchase
                closeRequest();
            }), () -> {
                // Finishing loading content: hiding loader View and unblocking user inputs
                Loader.getInstance().removeRequester(AlertMoneyBoxFullController.this);
            }, () -> {
                // Finishing loading content: hiding loader View and unblocking user inputs
                Loader.getInstance().removeRequester(AlertMoneyBoxFullController.this);
            });
        }
    }

    //endregion

    //region View creation

    private void createViews() {

        // Added first, it covers the whole alert behind every other actor.
        Image backdrop = new Image(TextureHelper.singleWhiteTexture());
        backdrop.setColor(FILLING_COLOR);
        backdrop.setFillParent(true);
        addActor(backdrop);

        TextureAtlas atlas = assetManager.get(TextureHelper.getAlertSpritePackPath());
        // The alert pack supplies the shining and panel images, while the default pack supplies
        // the stars, icons and buttons.
        TextureAtlas atlas1 = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        Image shiningBg = new Image(atlas.findRegion("mb_reward_bg"));
        ScaleHelper.setSize(shiningBg, BACKGROUND_SHINING_WIDTH, BACKGROUND_SHINING_HEIGHT);
        shiningBg.setPosition(getWidth() / 2f, getHeight() + ScaleHelper.scale(BACKGROUND_SHINING_TOP_OFFSET), Align.top);
        addActor(shiningBg);

        // The 49-pixel borders stay unstretched; the factor from calculateNinepatchScale, computed
        // from 50 scaled units and the patch's total height, rescales them for the screen.
        NinePatch ninePatch = new NinePatch(atlas.findRegion("alert_bg"), 49, 49, 49, 49);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(50), ninePatch.getTotalHeight());
        ninePatch.scale(scale, scale);

        background = new Image(ninePatch);
        background.setSize(getWidth() * BG_WIDTH_PERCENT, ScaleHelper.scale(BG_HEIGHT));
        background.setPosition(getWidth() / 2f, ScaleHelper.scale(BG_BOTTOM_OFFSET), Align.bottom);
        addActor(background);

        // Stars are added after the panel but before the icon, so the icon covers any star it
        // overlaps.
        createStars(atlas1);

        moneyboxIcon = new Image(atlas1.findRegion("mb_full"));
        ScaleHelper.setSize(moneyboxIcon, MB_WIDTH, MB_HEIGHT);
        moneyboxIcon.setPosition(getWidth() / 2f, background.getTop() - ScaleHelper.scale(MB_TOP_OFFSET), Align.bottom);
        addActor(moneyboxIcon);

        // Created with no text; updateView sets the localized title and wraps it.
        titleLabel = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), TITLE_COLOR));
        titleLabel.setFontScale(ScaleHelper.scaleFont(TITLE_FONT_SIZE));
        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.top);
        addActor(titleLabel);

        progressBar = new MoneyBoxProgressBar(assetManager);
        progressBar.setSize(getWidth() * PROGRESS_BAR_WIDTH_PERCENT, ScaleHelper.scale(PROGRESS_BAR_HEIGHT));
        // The maximum is the box capacity; updateView sets the value to the collected crystals.
        progressBar.setMaxValue(moneyBox.getCapacity());
        addActor(progressBar);

        descriptionLabel = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), DESCRIPTION_COLOR));
        descriptionLabel.setFontScale(ScaleHelper.scaleFont(DESCRIPTION_FONT_SIZE));
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.top);
        addActor(descriptionLabel);

        buttonBack = new Image(TextureHelper.singleWhiteTexture());
        buttonBack.setColor(BUTTON_BACK_COLOR);
        buttonBack.setSize(background.getWidth(), ScaleHelper.scale(BUTTON_BACK_HEIGHT));
        // Placed without the safe inset; updateView repositions it once insets are known.
        buttonBack.setPosition(getWidth() / 2f, ScaleHelper.scale(BUTTON_BACK_BOTTOM_PADDING), Align.bottom);
        addActor(buttonBack);

        Label.LabelStyle s = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), CRYSTALS_TEXT_COLOR);

        crystalLabel = new Label(null, s);
        crystalLabel.setFontScale(ScaleHelper.scaleFont(CRYSTALS_TEXT_FONT_SIZE));
        // Packed while still empty; updateView packs again after setting the capacity text.
        crystalLabel.pack();
        crystalLabel.setPosition(buttonBack.getX() + ScaleHelper.scale(CRYSTALS_TEXT_LEFT_PADDING), buttonBack.getY(Align.center), Align.center);
        addActor(crystalLabel);

        crystalIcon = new Image(atlas1.findRegion("crystal", 72)); // magic number.
        ScaleHelper.setSize(crystalIcon, CRYSTAL_ICON_WIDTH, CRYSTAL_ICON_HEIGHT);
        crystalIcon.setPosition(crystalLabel.getRight() + ScaleHelper.scale(CRYSTAL_ICON_LEFT_PADDING), crystalLabel.getY(Align.center), Align.left);
        addActor(crystalIcon);

        // Both buttons position themselves from actors made above, and the arrow below is placed
        // from the buy button, so this order must hold.
        createBuyButton(atlas1);
        createCloseButton(atlas1);

        extArrow = new Image(atlas1.findRegion("mb_ext_arrow"));
        // The 44 by 7 arrow is rotated 90 degrees about its center, so it stands upright, while
        // setPosition still uses its unrotated bounds.
        ScaleHelper.setSize(extArrow, 44, 7);
        extArrow.setOrigin(Align.center);
        extArrow.setRotation(90);
        extArrow.setPosition(buyButton.getX() + ScaleHelper.scale(16), buyButton.getY(Align.center), Align.right);
        addActor(extArrow);
    }

    /**
     * Eleven stars at fixed screen fractions and offsets; only each star's color, size and tilt
     * vary between openings.
     */
    private void createStars(TextureAtlas defaultAtlas) {
        TextureRegion region = defaultAtlas.findRegion("simple_star");

        Image star = createStar(region);
        // setPosition without an alignment places each star's bottom-left corner.
        star.setPosition(getWidth() / 2f, getHeight() - ScaleHelper.scale(40));
        addActor(star);

        star = createStar(region);
        star.setPosition(getWidth() * 0.25f, getHeight() - ScaleHelper.scale(16));
        addActor(star);

        star = createStar(region);
        star.setPosition(getWidth() * 0.16f, getHeight() - ScaleHelper.scale(48));
        addActor(star);

        star = createStar(region);
        star.setPosition(getWidth() * 0.3f, getHeight() - ScaleHelper.scale(106));
        addActor(star);

        star = createStar(region);
        star.setPosition(getWidth() * 0.8f, getHeight() - ScaleHelper.scale(70));
        addActor(star);

        star = createStar(region);
        star.setPosition(getWidth() * 0.9f, getHeight() - ScaleHelper.scale(25));
        addActor(star);

        star = createStar(region);
        star.setPosition(getWidth() * 0.87f, getHeight() - ScaleHelper.scale(120));
        addActor(star);

        star = createStar(region);
        star.setPosition(getWidth() * 0.92f, getHeight() - ScaleHelper.scale(183));
        addActor(star);

        star = createStar(region);
        star.setPosition(getWidth() * 0.02f, getHeight() / 2f - ScaleHelper.scale(60));
        addActor(star);

        star = createStar(region);
        star.setPosition(getWidth() * 0.05f, getHeight() - ScaleHelper.scale(20));
        addActor(star);

        star = createStar(region);
        star.setPosition(getWidth() * 0.98f, getHeight() / 2f - ScaleHelper.scale(16));
        addActor(star);
    }

    /**
     * Builds one decorative star from the shared region with random tint, size and tilt.
     */
    private Image createStar(TextureRegion region) {
        Image result = new Image(region);
        // MathUtils.random(2) returns 0, 1 or 2 inclusive, covering every entry of STAR_COLORS.
        result.setColor(STAR_COLORS[MathUtils.random(STAR_COLORS.length - 1)]);
        // Inclusive integer range, so a side is 6 to 16 base units, e.g. k = 9 gives a 9 by 9 star
        // before scaling.
        float k = MathUtils.random(6, 16);
        ScaleHelper.setSize(result, k, k);
        result.setOrigin(Align.center);
        // Integer tilt from 0 to 45 degrees inclusive, about the center set just above.
        result.setRotation(MathUtils.random(45));
        return result;
    }

    private void createBuyButton(TextureAtlas atlas) {
        NinePatch par = new NinePatch(atlas.findRegion("button_buy_active"), 50, 50, 0, 0);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), par.getTotalHeight());
        par.scale(scale, scale);

        buyButton = new ButtonWithText(LocalizationManager.get("BUTTON_BUY_NOW"), null, assetManager);
        ScaleHelper.setSize(buyButton, BUY_BUTTON_WIDTH, BUY_BUTTON_HEIGHT);
        // The button's right edge sits BUTTON_RIGHT_OFFSET inside the strip's right edge,
        // vertically centered on the strip.
        buyButton.setPosition(buttonBack.getRight() - ScaleHelper.scale(BUTTON_RIGHT_OFFSET), buttonBack.getY(Align.center), Align.right);
        buyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onBuyButtonClick();
            }
        });
        addActor(buyButton);


        mark = new AdvantageMark(LocalizationManager.get("MONEYBOX_BUY_ADVANTAGE"), assetManager);
        // The mark's top is 9 scaled units above the button's bottom, so it hangs below the button
        // and overlaps it slightly.
        mark.setPosition(buyButton.getX(Align.center), buyButton.getY() + ScaleHelper.scale(9), Align.top);
        addActor(mark);
    }

    private void createCloseButton(TextureAtlas atlas) {
        // Starts at the top-left corner; applySafeArea later moves it inside the left and top
        // insets.
        closeButton = new TintFixedSizeButton(new TextureRegionDrawable(atlas.findRegion("navigation_button_close")));
        ScaleHelper.setSize(closeButton, 55, 55);
        closeButton.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10), Align.topLeft);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The tap sound and the close run together in a posted runnable on a later pass of
                // the application loop, not inside the input handler.
                Gdx.app.postRunnable(() -> {
                    AudioHelper.playSound(SoundType.tap);
                    AlertMoneyBoxFullController.this.closeRequest();
                });

            }
        });
        addActor(closeButton);
    }

    //endregion
}
