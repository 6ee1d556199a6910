/*
 * Shows a full-screen alert that offers one last chance to buy the money box's shop item. The
 * constructor reads the money box and its shop item from the shop state. createViews then builds a
 * dimmed backdrop, a movable content group and, on top of it, stars and a close button. updateView
 * fills in the localized texts, the capacity and the price, stacks the labels downward from the
 * panel top, and starts the icon pulse. Buying shows the loader and closes the alert on success,
 * while the close button flushes the money box and slides the content away before closing.
 */
package com.torromex.digga.controller.actors.alerts.moneyBox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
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

public class AlertMoneyBoxLastChanceController extends AlertController implements ISafeAreaSlave {
    /**
     * Sizes and offsets are in design units and pass through ScaleHelper.scale or
     * ScaleHelper.setSize. The *_PERCENT values are instead fractions of the alert width, so 0.8f
     * gives a label 80% as wide as the screen.
     */
    private static final float MB_WIDTH = 320, MB_HEIGHT = 183, MB_TOP_OFFSET = 70;
    private static final float BACKGROUND_SHINING_WIDTH = 483, BACKGROUND_SHINING_HEIGHT = 483, BACKGROUND_SHINING_TOP_OFFSET = -22;
    private static final float BG_BOTTOM_OFFSET = 58, BG_WIDTH_PERCENT = 0.875f, BG_HEIGHT = 326;
    private static final float TITLE_FONT_SIZE = 30, TITLE_TOP_OFFSET = 65, TITLE_WIDTH_PERCENT = 0.8f;
    private static final float PROGRESS_BAR_WIDTH_PERCENT = 0.8f, PROGRESS_BAR_HEIGHT = 54, PROGRESS_BAR_TOP_OFFSET = 15;
    private static final float DESCRIPTION_FONT_SIZE = 14, DESCRIPTION_WIDTH_PERCENT = 0.8f, DESCRIPTION_TOP_OFFSET = 15;
    private static final float BUTTON_BACK_HEIGHT = 55, BUTTON_BACK_BOTTOM_PADDING = 20, CRYSTALS_TEXT_FONT_SIZE = 20;
    private static final float CRYSTALS_TEXT_LEFT_PADDING = 43, CRYSTAL_ICON_LEFT_PADDING = 0, CRYSTAL_ICON_WIDTH = 25, CRYSTAL_ICON_HEIGHT = 25;
    private static final float BUY_BUTTON_WIDTH = 170, BUY_BUTTON_HEIGHT = 55;
    private static final float BUTTON_RIGHT_OFFSET = 15;

    /**
     * libGDX's Color(int) reads packed RGBA8888, so the last byte of each literal is the alpha.
     */
    private static final Color FILLING_COLOR = new Color(0x534a41f0);
    private static final Color TITLE_COLOR = new Color(0x4a4646ff);
    private static final Color DESCRIPTION_COLOR = TITLE_COLOR;
    private static final Color BUTTON_BACK_COLOR = new Color(0xf0f0f0ff);
    private static final Color CRYSTALS_TEXT_COLOR = new Color(0x4a4646ff);
    /**
     * createStar picks one of these at random for each star.
     */
    private static final Color STAR_COLORS[] = {new Color(0xfdc006ff), new Color(0x67a4c3ff), new Color(0x86c461ff)};

    private AssetManager assetManager;
    /**
     * Holds everything except the backdrop, the stars and the close button, so applySafeArea and
     * animateLosing can shift it as one block.
     */
    private Group content;
    private Image background, buttonBack, moneyboxIcon, crystalIcon;
    private Label titleLabel, descriptionLabel, crystalLabel;
    private ButtonWithText buyButton;
    private Button closeButton;
    private MoneyBoxProgressBar progressBar;
    private AdvantageMark mark;

    /**
     * shopItem can be null if getShopItemById finds nothing, which is why updateView checks it
     * before setting the price.
     */
    private MoneyBox moneyBox;
    private ShopItem shopItem;

    public AlertMoneyBoxLastChanceController(AlertContainerController container, AssetManager assetManager) {
        super(container);

        this.assetManager = assetManager;

        // The size must be set before createViews, because every position there is derived from
        // getWidth() and getHeight().
        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());

        IShopState shopState = CoreManager.getInstance().getShopManager().getState();

        moneyBox = shopState.getMoneyBox();
        // The item to buy is looked up by the id stored in the money box's current level data.
        shopItem = shopState.getShopItemById(moneyBox.getLevelData().getShopItemId());

        createViews();
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Keeps the close button 10 scaled units inside the top-left safe-area corner, replacing
        // the inset-free position set in createCloseButton.
        closeButton.setPosition(
                safeArea.left + ScaleHelper.scale(10),
                getHeight() - ScaleHelper.scale(10) - safeArea.top,
                Align.topLeft);

        // Lifts the whole content block by the bottom inset; without this call the group stays at
        // y = 0.
        content.setY(safeArea.bottom);
    }

    @Override
    protected void updateView() {
        // Every element is placed relative to the one above it, so this order must be kept: panel,
        // title, progress bar, description.
        float width;

        width = getWidth() * TITLE_WIDTH_PERCENT;
        // With wrap on, pack computes the wrapped height for the current width but may also change
        // the width, so the width is set again afterwards.
        titleLabel.setText(LocalizationManager.get("MONEYBOX_LAST_CHANCE_TITLE"));
        titleLabel.setWidth(width);
        titleLabel.pack();
        titleLabel.setWidth(width);

        // Align.top anchors the label's top edge, and getY() afterwards returns its bottom edge,
        // which the progress bar then hangs from.
        titleLabel.setPosition(
                getWidth() / 2,
                background.getTop() - ScaleHelper.scale(TITLE_TOP_OFFSET),
                Align.top);

        progressBar.setPosition(
                getWidth() / 2,
                titleLabel.getY() - ScaleHelper.scale(PROGRESS_BAR_TOP_OFFSET),
                Align.top);

        width = getWidth() * DESCRIPTION_WIDTH_PERCENT;
        descriptionLabel.setText(LocalizationManager.get("MONEYBOX_LAST_CHANCE_DESCRIPTION"));
        descriptionLabel.setWidth(width);
        descriptionLabel.pack();
        descriptionLabel.setWidth(width);

        descriptionLabel.setPosition(
                getWidth() / 2,
                progressBar.getY() - ScaleHelper.scale(DESCRIPTION_TOP_OFFSET),
                Align.top);

        // Repeats the sizing from createViews so the crystal strip stays aligned with the panel on
        // every refresh.
        buttonBack.setSize(background.getWidth(), ScaleHelper.scale(BUTTON_BACK_HEIGHT));
        buttonBack.setPosition(
                getWidth() / 2,
                background.getY() + ScaleHelper.scale(BUTTON_BACK_BOTTOM_PADDING),
                Align.bottom);

        // The label is packed to the new text and centered at buttonBack.x plus 43 scaled units,
        // so a longer number grows in both directions from that point.
        crystalLabel.setText(moneyBox.getCapacity().toString());
        crystalLabel.pack();

        crystalLabel.setPosition(
                buttonBack.getX() + ScaleHelper.scale(CRYSTALS_TEXT_LEFT_PADDING),
                buttonBack.getY(Align.center),
                Align.center);

        // The icon's left edge follows the label's right edge, so it must be placed only after the
        // label is packed.
        crystalIcon.setPosition(
                crystalLabel.getRight() + ScaleHelper.scale(CRYSTAL_ICON_LEFT_PADDING),
                crystalLabel.getY(Align.center),
                Align.left);

        buyButton.setPosition(
                buttonBack.getRight() - ScaleHelper.scale(BUTTON_RIGHT_OFFSET),
                buttonBack.getY(Align.center),
                Align.right);

        // With no matching item, the button keeps the null main text it was created with.
        if(shopItem != null) {
            buyButton.setMainText(shopItem.getPrice());
        }

        //animation
        moneyboxIcon.setOrigin(Align.bottom);
        // Pulses around the bottom origin, so the icon grows upward. One cycle lasts
        // 0.2+0.1+0.1+0.1+0.07+0.1 = 0.67 s and repeats forever.
        moneyboxIcon.addAction(Actions.forever(Actions.sequence(
                Actions.scaleTo(1.01f, 1.01f, 0.2f),
                Actions.scaleTo(1f, 1f, 0.1f),
                Actions.scaleTo(1.02f, 1.02f, 0.1f),
                Actions.scaleTo(1f, 1f, 0.1f),
                Actions.scaleTo(1.03f, 1.03f, 0.07f),
                Actions.scaleTo(1f, 1f, 0.1f))));
    }

    @Override
    protected void startWork() {
        super.startWork();
        // Reports this alert to UIStack when it opens; closeRequest reports the matching close.
        UIStack.onOpen(UIStack.Controller.MoneyBoxLastChanceAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        UIStack.closed(UIStack.Controller.MoneyBoxLastChanceAlert);
    }

    private void onBuyButtonClick() {
        // The loader stays registered for this alert until one of the three callbacks removes it.
        Loader.getInstance().addRequester(this);
        CoreManager.getInstance().getShopManager().buy(shopItem,
                () -> {
                    // The success path is posted with Gdx.app.postRunnable so the loader removal
                    // and close run on the render thread. The other two callbacks only remove the
                    // requester and leave the alert open.
                    Gdx.app.postRunnable(() -> {
                        Loader.getInstance().removeRequester(this);
                        closeRequest();
                    });
                },
                () -> {
                    Loader.getInstance().removeRequester(this);
                },
                () -> {
                    Loader.getInstance().removeRequester(this);
                });
    }

    private void onCloseButtonClick() {
        AudioHelper.playSound(SoundType.tap);

        // The flush happens at once, even though the actual close waits for animateLosing to
        // finish.
        moneyBox.flush();
        animateLosing();
    }

    private void animateLosing() {
        // Slides the content down until its top reaches y = 0 over 0.4 s, and only then posts
        // closeRequest.
        content.addAction(Actions.sequence(
                Actions.moveToAligned(getWidth() / 2, 0, Align.top, .4f, Interpolation.swing),
                Actions.run(() -> Gdx.app.postRunnable(this::closeRequest))));

        // Inside the content group, the icon's bottom is sent to the group's top over 0.3 s, so it
        // flies upward while the panel falls.
        moneyboxIcon.addAction(Actions.moveToAligned(getWidth() / 2, getHeight(), Align.bottom, .3f, Interpolation.swing));
    }

    /**
     * Actors draw in the order they are added: backdrop, content, then the stars and the close
     * button from the helpers above everything else.
     */
    private void createViews() {
        Image bg = new Image(TextureHelper.singleWhiteTexture());
        bg.setColor(FILLING_COLOR);
        bg.setFillParent(true);
        addActor(bg);

        // The panel and glow come from the alert pack, while the stars, icons and buttons come
        // from the default sprite pack.
        TextureAtlas textureAtlas = assetManager.get(TextureHelper.getAlertSpritePackPath());
        TextureAtlas spriteAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        content = new Group();
        content.setSize(getWidth(), getHeight());
        addActor(content);

        Image bgShining = new Image(textureAtlas.findRegion("mb_reward_bg"));
        ScaleHelper.setSize(bgShining, BACKGROUND_SHINING_WIDTH, BACKGROUND_SHINING_HEIGHT);
        // The offset is negative, so adding it puts the glow's top 22 scaled units below the
        // screen top.
        bgShining.setPosition(getWidth() / 2, getHeight() + ScaleHelper.scale(BACKGROUND_SHINING_TOP_OFFSET), Align.top);
        content.addActor(bgShining);

        // All four splits are 49 px. The scale factor comes from TextureHelper using 50 scaled
        // units and the patch height, and is applied to both axes so the corners keep their
        // proportions.
        NinePatch bgNP = new NinePatch(textureAtlas.findRegion("alert_bg"), 49, 49, 49, 49);
        float scaleValue = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(50), bgNP.getTotalHeight());
        bgNP.scale(scaleValue, scaleValue);
        background = new Image(bgNP);
        background.setSize(getWidth() * BG_WIDTH_PERCENT, ScaleHelper.scale(BG_HEIGHT));
        // The panel's top edge is the anchor for the icon here and for the title in updateView.
        background.setPosition(getWidth() / 2, ScaleHelper.scale(BG_BOTTOM_OFFSET), Align.bottom);
        content.addActor(background);

        createStars(spriteAtlas);

        moneyboxIcon = new Image(spriteAtlas.findRegion("mb_full"));
        ScaleHelper.setSize(moneyboxIcon, MB_WIDTH, MB_HEIGHT);
        // The icon's bottom sits 70 scaled units below the panel top, so it overlaps the panel's
        // upper edge; it is added later, so it draws over it.
        moneyboxIcon.setPosition(getWidth() / 2, background.getTop() - ScaleHelper.scale(MB_TOP_OFFSET), Align.bottom);
        content.addActor(moneyboxIcon);

        // Title
        titleLabel = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), TITLE_COLOR));
        titleLabel.setFontScale(ScaleHelper.scaleFont(TITLE_FONT_SIZE));
        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.top);
        content.addActor(titleLabel);

        // Progress bar
        progressBar = new MoneyBoxProgressBar(assetManager);
        progressBar.setSize(getWidth() * PROGRESS_BAR_WIDTH_PERCENT, ScaleHelper.scale(PROGRESS_BAR_HEIGHT));
        // The bar's maximum is the money box capacity, and the bar animates in a loop.
        progressBar.setMaxValue(moneyBox.getCapacity());
        progressBar.setValue(1f);
        progressBar.setAnimated(true);
        progressBar.setAnimationLooped(true);
        content.addActor(progressBar);

        // Text in the content
        descriptionLabel = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), DESCRIPTION_COLOR));
        descriptionLabel.setFontScale(ScaleHelper.scaleFont(DESCRIPTION_FONT_SIZE));
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.top);
        content.addActor(descriptionLabel);

        // Crystals
        buttonBack = new Image(TextureHelper.singleWhiteTexture());
        buttonBack.setColor(BUTTON_BACK_COLOR);
        buttonBack.setSize(background.getWidth(), ScaleHelper.scale(BUTTON_BACK_HEIGHT));
        buttonBack.setPosition(getWidth() / 2, background.getY() + ScaleHelper.scale(BUTTON_BACK_BOTTOM_PADDING), Align.bottom);
        content.addActor(buttonBack);

        Label.LabelStyle textStyle = new Label.LabelStyle(
                FontUtils.getInstance().get(FontUtils.Font.Digits),
                CRYSTALS_TEXT_COLOR);

        crystalLabel = new Label(null, textStyle);
        crystalLabel.setFontScale(ScaleHelper.scaleFont(CRYSTALS_TEXT_FONT_SIZE));
        crystalLabel.pack();
        // This first placement uses empty text; updateView repeats it once the capacity text is
        // set.
        crystalLabel.setPosition(buttonBack.getX() + ScaleHelper.scale(CRYSTALS_TEXT_LEFT_PADDING), buttonBack.getY(Align.center), Align.center);
        content.addActor(crystalLabel);

        // Picks the "crystal" region with atlas index 72.
        crystalIcon = new Image(spriteAtlas.findRegion("crystal", 72));
        ScaleHelper.setSize(crystalIcon, CRYSTAL_ICON_WIDTH, CRYSTAL_ICON_HEIGHT);
        crystalIcon.setPosition(
                crystalLabel.getRight() + ScaleHelper.scale(CRYSTAL_ICON_LEFT_PADDING),
                crystalLabel.getY(Align.center),
                Align.left);
        content.addActor(crystalIcon);

        // Both helpers read buttonBack's bounds, so they must run after the strip is positioned.
        createBuyButton(spriteAtlas);
        createCloseButton(spriteAtlas);

        //Purchase arrow
        Image buyArrow = new Image(spriteAtlas.findRegion("mb_ext_arrow"));
        ScaleHelper.setSize(buyArrow, 44, 7);
        buyArrow.setOrigin(Align.center);
        buyArrow.setRotation(90);
        // The arrow is rotated 90° about its center, and its right edge sits 16 scaled units to
        // the right of the buy button's left edge.
        buyArrow.setPosition(
                buyButton.getX() + ScaleHelper.scale(16),
                buyButton.getY(Align.center),
                Align.right);
        content.addActor(buyArrow);
    }

    /**
     * Stars go on the alert itself, not on content, so they stay in place during the losing
     * animation. setPosition without an alignment places each star's bottom-left corner.
     */
    private void createStars(TextureAtlas external) {
        TextureAtlas.AtlasRegion starRegion = external.findRegion("simple_star");

        Image s1 = createStar(starRegion);
        s1.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(40));
        addActor(s1);

        Image s2 = createStar(starRegion);
        s2.setPosition(getWidth() * .25f, getHeight() - ScaleHelper.scale(16));
        addActor(s2);

        Image s3 = createStar(starRegion);
        s3.setPosition(getWidth() * .16f, getHeight() - ScaleHelper.scale(48));
        addActor(s3);

        Image s4 = createStar(starRegion);
        s4.setPosition(getWidth() * .3f, getHeight() - ScaleHelper.scale(106));
        addActor(s4);

        Image s5 = createStar(starRegion);
        s5.setPosition(getWidth() * .8f, getHeight() - ScaleHelper.scale(70));
        addActor(s5);

        Image s6 = createStar(starRegion);
        s6.setPosition(getWidth() * .9f, getHeight() - ScaleHelper.scale(25));
        addActor(s6);

        Image s7 = createStar(starRegion);
        s7.setPosition(getWidth() * .87f, getHeight() - ScaleHelper.scale(120));
        addActor(s7);

        Image s8 = createStar(starRegion);
        s8.setPosition(getWidth() * .92f, getHeight() - ScaleHelper.scale(183));
        addActor(s8);

        Image s9 = createStar(starRegion);
        s9.setPosition(getWidth() * .02f, getHeight() / 2 - ScaleHelper.scale(60));
        addActor(s9);

        Image s10 = createStar(starRegion);
        s10.setPosition(getWidth() * .05f, getHeight() - ScaleHelper.scale(20));
        addActor(s10);

        Image s11 = createStar(starRegion);
        s11.setPosition(getWidth() * .98f, getHeight() / 2 - ScaleHelper.scale(16));
        addActor(s11);
    }

    private Image createStar(TextureRegion region) {
        Image star = new Image(region);
        // MathUtils.random(int) is inclusive, so random(2) yields 0, 1 or 2 and can pick every
        // color. The size is 6 to 16 design units and the tilt is 0 to 45 degrees.
        star.setColor(STAR_COLORS[MathUtils.random(STAR_COLORS.length - 1)]);
        float s = MathUtils.random(6 , 16);
        ScaleHelper.setSize(star, s, s);
        star.setOrigin(Align.center);
        star.setRotation(MathUtils.random(45));

        return  star;
    }

    private void createBuyButton(TextureAtlas external) {
        TextureAtlas.AtlasRegion buttonRegion = external.findRegion("button_buy_active");

        NinePatch button = new NinePatch(buttonRegion,
                50, 50,   // split left/right
                0, 0); // split only left and right sides
        float scaleValue = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), button.getTotalHeight());
        button.scale(scaleValue, scaleValue);

        // The null second argument is the main text, which updateView replaces with the price.
        buyButton = new ButtonWithText(LocalizationManager.get("BUTTON_BUY_NOW"), null, assetManager);
        ScaleHelper.setSize(buyButton, BUY_BUTTON_WIDTH, BUY_BUTTON_HEIGHT);
        // Right-aligned 15 scaled units inside the crystal strip and centered on it vertically.
        buyButton.setPosition(
                buttonBack.getRight() - ScaleHelper.scale(BUTTON_RIGHT_OFFSET),
                buttonBack.getY(Align.center),
                Align.right);
        buyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onBuyButtonClick();
            }
        });
        content.addActor(buyButton);

        mark = new AdvantageMark(LocalizationManager.get("MONEYBOX_BUY_ADVANTAGE"), assetManager);
        // The mark is centered on the button, and its top edge sits 9 scaled units above the
        // button's bottom edge.
        mark.setPosition(buyButton.getX(Align.center), buyButton.getY() + ScaleHelper.scale(9), Align.top);
        content.addActor(mark);
    }

    private void createCloseButton(TextureAtlas external) {
        // Added to the alert rather than content, so it does not slide away with the panel.
        closeButton = new TintFixedSizeButton(new TextureRegionDrawable(external.findRegion("navigation_button_close")));
        ScaleHelper.setSize(closeButton, 55, 55);
        closeButton.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10), Align.topLeft);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onCloseButtonClick();
            }
        });

        addActor(closeButton);
    }
}
