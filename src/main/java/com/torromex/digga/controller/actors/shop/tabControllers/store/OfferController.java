/*
 * Shows one seasonal Offer as a fixed-height, clipped row: a background image or colour, a title,
 * a crystal amount, a countdown to the offer's end, a buy button with a crossed-out higher price,
 * and an optional gift badge. The constructor builds every child actor once in createViews and
 * places them with pack. setOffer then fills those actors from an Offer, loads the background and
 * places them again. act refreshes the countdown each frame from the app timer, and shift slides
 * the tall background vertically. A tap on the dimmed area opens the offer alert, while the buy
 * button starts a purchase and holds the loader until one of its three callbacks runs.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.antiCheat.IAppTimer;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.DateUtils;
import com.torromex.common.FontUtils;
import com.torromex.common.PressListener;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.PriceUtils;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.ScissorGroup;
import com.torromex.digga.SqbaFacade;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.Gift;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.seasonalOffer.Offer;
import com.torromex.digga.model.shop.entities.PurchaserInfo;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.digga.view.AdvantagePlate;
import com.torromex.digga.view.CrossedOutLabel;
import com.torromex.digga.view.CurrencyPlateView;
import com.torromex.digga.view.WrapLineLabel;
import com.torromex.digga.view.chestSpine.CommonChest;

import java.util.Locale;

public class OfferController extends ScissorGroup {
    /**
     * Unscaled row height; the constructor scales it, and createViews sizes the background to
     * three times and the dimmer to one and a half times the scaled value.
     */
    private static final float HEIGHT = 144;

    private AssetManager assetManager;
    private IAppTimer appTimer;
    private Offer offer;

    private Image background;

    private Label title;
    private TextButton buyButton;
    private AdvantagePlate advantagePlate;
    private WrapLineLabel countdown;
    private Image crystalPackView;
    private Image chest;
    private Image circle;
    private CurrencyPlateView crystalsPlate;
    /**
     * Texture built from the offer image in setOffer and owned by this row; it is null until an
     * image file is loaded and is disposed when a newer one replaces it.
     */
    private Texture backgroundTexture;

    /**
     * The size is set before createViews because every child there is sized and positioned from
     * getWidth and getHeight; pack then places the actors that depend on each other.
     */
    public OfferController(AssetManager assetManager, IAppTimer appTimer, float width) {
        this.assetManager = assetManager;
        this.appTimer = appTimer;
        setSize(width, ScaleHelper.scale(HEIGHT));

        createViews();

        pack();
    }

    /**
     * The field is assigned before the null check, so after a rejected null argument act, onClick
     * and onBuyButtonClick all see null and return early.
     */
    public void setOffer(Offer offer) {
        this.offer = offer;

        if (offer == null) {
            throw new IllegalArgumentException("Offer should not be null!");
        }

        updatePrice();

        // For target offers the title is used as a format string with one %s; for example, the
        // title "Hi %s" with the nick "Digger" becomes "Hi Digger".
        if (offer.isTarget()) {
            String oldStr = offer.getTitle();
            String playerName = CoreManager.getInstance().getGeneralManager().getState().getPlayerNick();

            title.setText(String.format(oldStr, playerName));
        } else {
            title.setText(offer.getTitle());
        }

        crystalsPlate.setValue(offer.getCrystals().truncate(0).toString());

        FileHandle file;

        // Local images are read from sprites/offers among the internal assets; otherwise
        // SqbaFacade is asked for the file, and a null result falls into the colour branch below.
        if (offer.isLocalImage()) {
            file = Gdx.files.internal(String.format("sprites/offers/%s", offer.getImageName()));
        } else {
            file = SqbaFacade.getFileIfExists(offer.getImageName());
        }

        // Without an image the background keeps its white texture tinted with the offer's bot
        // colour, resized to exactly the row and aligned to its top.
        if (file == null || !file.exists()) {
            background.setColor(offer.getBotColor());
            background.setSize(getWidth(), getHeight());
            background.setPosition(getWidth() / 2, getHeight(), Align.top);
        } else {
            // A texture is created from the file on every call; the pixmap and the previously
            // shown texture are disposed once the new one is in place.
            Pixmap pixmap = new Pixmap(file);
            Texture texture = new Texture(pixmap);
            pixmap.dispose();
            background.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
            if (backgroundTexture != null) {
                backgroundTexture.dispose();
            }
            backgroundTexture = texture;
            // layout must run first so getImageHeight reflects the fillX scaling; the background
            // then takes that height and is aligned to the row's bottom, ready for shift to move
            // it.
            background.layout();
            background.setHeight(background.getImageHeight());
            background.setPosition(getWidth() / 2, 0, Align.bottom);
        }

        // circle and chest are visible from createViews and are hidden here only when the offer
        // carries no gift.
        if (offer.getGift() == null) {
            circle.setVisible(false);
            chest.setVisible(false);
        }

        // Runs again because the new title and price change the sizes that the title, button and
        // plate positions are derived from.
        pack();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (offer == null) return;

        // When at least one whole day is left, totalDays plus one is shown, so a totalDays of 2
        // displays as 3 days; below that the text is hours, minutes and seconds.
        final long start = appTimer.getActualTime();
        final long end = offer.getDateEnd();
        final DateUtils.DateDiff diff = DateUtils.diffFromTo(start, end);

        if (diff.totalDays > 0) {
            countdown.setText(String.format(Locale.ENGLISH, "%s %s", diff.totalDays + 1, LocalizationManager.format("CLAN_CHAT_TIME_DAYS", diff.totalDays + 1)));
        } else {
            countdown.setText(diff.toHMSString());
        }

        // The countdown is repositioned every frame because its text, and so its size, can change
        // on each tick.
        countdown.setPosition(title.getX(Align.center), title.getTop() + ScaleHelper.scale(4), Align.bottom);
    }

    /**
     * Builds the crossed-out "old" price by scaling the real price with the item's fake price
     * multiplier; for example, a parsed value of 4.99 and a multiplier of 2 give 9.98, which
     * PriceUtils.replacePrice puts back into the price string.
     */
    private void updatePrice() {
        if (offer == null) return;

        final ShopItem item = offer.getShopItem();

        String priceString;

        // For the "Purchased" marker there is no number to parse, so the old price is built from
        // the item's equivalent times the multiplier, followed by a dollar sign.
        if (item.getPrice() == null || !item.getPrice().equals("Purchased")) {
            float price = PriceUtils.getValueFromPriceString(item.getPrice());
            priceString = PriceUtils.replacePrice(item.getPrice(), price * item.getData().getFakePriceMult());
        } else {
            priceString = String.format(Locale.ENGLISH, "%s$", item.getEquivalent() * item.getData().getFakePriceMult());
        }

        // A new label is created on every call; the reset below removes the previous one from the
        // button's table.
        final CrossedOutLabel oldPrice = new CrossedOutLabel(priceString, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x5C9332FF)));
        oldPrice.setFontScale(ScaleHelper.scaleFont(10));
        oldPrice.setAlignment(Align.center);
        oldPrice.pack();
        oldPrice.setWidth(oldPrice.getPrefWidth() + ScaleHelper.scale(6));
        oldPrice.setLineColor(new Color(0xEE3A31E0));
        oldPrice.setLineWeight(ScaleHelper.scale(2.5f));

        // setText runs before reset so that the button's own label already holds the new price
        // when it is added back as the second row, under the crossed-out price.
        buyButton.setText(item.getPrice());
        buyButton.reset();
        buyButton.add(oldPrice).center().fill(true, false).spaceBottom(0).padBottom(0);
        buyButton.row();
        buyButton.add(buyButton.getLabel()).center().spaceTop(0).padBottom(ScaleHelper.scale(4));

        String advantageFormat;
        // For Chinese, Japanese and Korean there is no space between the percentage and the title.
        // In every case the title carries its own trailing space from advantageTitle.
        if (Locale.CHINESE.getLanguage().equals(LocalizationManager.getLocale().getLanguage()) || Locale.JAPANESE.getLanguage().equals(LocalizationManager.getLocale().getLanguage()) || Locale.KOREAN.getLanguage().equals(LocalizationManager.getLocale().getLanguage())) {
            advantageFormat = "%d%%%s";
        } else {
            advantageFormat = "%d%% %s";
        }

        float advantageValue = offer.getShopItem().getData().getProfit();
        String advantageTitle = String.format("%s ", LocalizationManager.get("ADVANTAGE_TITLE"));

        // A profit of 0.35 shows as 35 percent through Math.round(0.35 * 100); a profit of zero or
        // less hides the plate instead.
        if (advantageValue <= 0) {
            advantagePlate.setVisible(false);
        } else {
            advantagePlate.setVisible(true);
            advantagePlate.setText(String.format(Locale.ENGLISH, advantageFormat, Math.round(advantageValue * 100), advantageTitle));
        }
    }

    /**
     * k is clamped to the range from 0 to 1. At 0 the background's top meets the row's top, and at
     * 1 it has risen by its extra height so its bottom meets the row's bottom. With a background
     * of 300 and a row of 144, a k of 0.5 puts its top at 222.
     */
    public void shift(float k) {
        float v = MathUtils.clamp(k, 0, 1);
        float shift = (background.getHeight() - getHeight()) * v;
        background.setPosition(getWidth() / 2, getHeight() + shift, Align.top);
    }

    /**
     * The gift is read before the purchase starts, and the loader requester added here is removed
     * on the render thread in each of the three callbacks. On success the chest type is EPIC when
     * the purchaser kind's priority reaches DOLPHIN's and RARE otherwise. The reward alert appears
     * only if a gift exists, and event 600 is sent either way.
     */
    private void onBuyButtonClick() {
        if (offer == null) return;

        final Gift gift = offer.getGift();
        Loader.getInstance().addRequester(this);
        CoreManager.getInstance().getShopManager().buy(offer.getShopItem(),
                () -> Gdx.app.postRunnable(() -> {
                    Loader.getInstance().removeRequester(this);

                    CommonChest.Type type;
                    if (CoreManager.getInstance().getShopManager().getState().getPurchaserKindForOffer().priority >= PurchaserInfo.Kind.DOLPHIN.priority) {
                        type = CommonChest.Type.EPIC;
                    } else {
                        type = CommonChest.Type.RARE;
                    }

                    if (gift != null) {
                        CoreManager.getInstance().getAlertManager().showRewardAlert(gift, type);
                    }

                    GlobalEventBus.sendEvent(600);
                }),
                () -> Gdx.app.postRunnable(() -> Loader.getInstance().removeRequester(this)),
                () -> Gdx.app.postRunnable(() -> Loader.getInstance().removeRequester(this))
        );
    }

    private void onClick() {
        if (offer == null) return;
        CoreManager.getInstance().getAlertManager().showOfferAlert(offer);
    }

    /**
     * The order matters. The button's x is set first, the title is centred over the button, and
     * the button's y hangs from the title. The countdown sits above the title and the advantage
     * plate below the button. The crystals plate is packed before it is placed so that its size is
     * known.
     */
    private void pack() {
        buyButton.setX(getWidth() - ScaleHelper.scale(40), Align.bottomRight);
        title.setPosition(buyButton.getX(Align.center), getHeight() / 2 + ScaleHelper.scale(4), Align.center);
        buyButton.setY(title.getY() - ScaleHelper.scale(4), Align.top);
        countdown.setPosition(title.getX(Align.center), title.getTop() + ScaleHelper.scale(4), Align.bottom);
        advantagePlate.setPosition(buyButton.getX(Align.center), buyButton.getY(), Align.top);
        crystalsPlate.pack();
        crystalsPlate.setPosition(crystalPackView.getX(Align.center), crystalPackView.getY(), Align.bottom);
    }

    /**
     * Actors are drawn in the order they are added, so the background is at the back and the lines
     * and shadows added last sit over everything else.
     */
    private void createViews() {
        background = new Image(TextureHelper.singleWhiteTexture());
        background.setScaling(Scaling.fillX);
        background.setAlign(Align.center);
        background.setSize(getWidth(), getHeight() * 3);
        background.setTouchable(Touchable.disabled);
        addActor(background);

        // Translucent black layer that also receives row taps; it spans one and a half row
        // heights, centred on the row.
        Image dimmer = new Image(TextureHelper.singleWhiteTexture());
        dimmer.setColor(Color.BLACK);
        dimmer.getColor().a = 0.48f;
        dimmer.setSize(getWidth(), getHeight() * 1.5f);
        dimmer.setY(getHeight() / 2, Align.center);
        dimmer.addListener(new ClickListener() {
            float touchY;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Stage coordinates are used so that the difference reflects the finger's travel
                // even when the row moves under it during a scroll.
                Vector2 touchPos = OfferController.this.localToStageCoordinates(new Vector2(x, y));
                touchY = touchPos.y;
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                Vector2 touchPos = OfferController.this.localToStageCoordinates(new Vector2(x, y));

                // A drag further than the threshold is treated as scrolling, not a click
                if (Math.abs(touchY - touchPos.y) > ScaleHelper.scale(10)) {
                    cancel();
                    touchY = -1;
                }

                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                OfferController.this.onClick();
            }
        });
        addActor(dimmer);

        // The label is packed before wrapping is turned on, then fixed to a scaled 132 by 32 box
        // so that long titles wrap inside it.
        title = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        ScaleHelper.setFontScale(title, 16);
        title.pack();
        title.setWrap(true);
        ScaleHelper.setSize(title, 132, 32);
        title.setAlignment(Align.center);
        title.setTouchable(Touchable.disabled);
        addActor(title);

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = new NinePatchDrawable(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "green_shop_button"));
        style.fontColor = Color.WHITE;
        style.font = FontUtils.getInstance().get(FontUtils.Font.Medium);

        buyButton = new TextButton(null, style);
        ScaleHelper.setFontScale(buyButton.getLabel(), 13);
        buyButton.pack();
        ScaleHelper.setSize(buyButton, 120, 35);
        buyButton.addCaptureListener(new PressListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                OfferController.this.onBuyButtonClick();
            }
        });
        addActor(buyButton);

        advantagePlate = new AdvantagePlate(assetManager);
        advantagePlate.setVisible(false);
        advantagePlate.setTouchable(Touchable.disabled);
        addActor(advantagePlate);

        countdown = new WrapLineLabel(assetManager);
        countdown.setTouchable(Touchable.disabled);
        addActor(countdown);

        crystalPackView = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "shop_item", 3));
        ScaleHelper.setSize(crystalPackView, 90, 90);
        crystalPackView.setPosition(ScaleHelper.scale(54), getHeight() / 2, Align.left);
        crystalPackView.setTouchable(Touchable.disabled);
        addActor(crystalPackView);

        // Same size and shape as circle but two scaled units lower, in black at an alpha of 0.2,
        // placed behind circle.
        Image crystalBacking = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "circle_stretch_patch"));
        ScaleHelper.setSize(crystalBacking, 44, 44);
        crystalBacking.setPosition(crystalPackView.getX() - ScaleHelper.scale(7), crystalPackView.getTop() + ScaleHelper.scale(5), Align.topLeft);
        crystalBacking.setColor(Color.BLACK);
        crystalBacking.getColor().a = 0.2f;
        crystalBacking.setTouchable(Touchable.disabled);
        addActor(crystalBacking);

        circle = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "circle_stretch_patch"));
        ScaleHelper.setSize(circle, 44, 44);
        circle.setPosition(crystalPackView.getX() - ScaleHelper.scale(7), crystalPackView.getTop() + ScaleHelper.scale(7), Align.topLeft);
        circle.setTouchable(Touchable.disabled);
        addActor(circle);

        chest = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "offer_chest"));
        ScaleHelper.setSize(chest, 32, 32);
        chest.setScaling(Scaling.fit);
        chest.setAlign(Align.center);
        // The chest is centred on circle; both are hidden together in setOffer when the offer has
        // no gift.
        chest.setPosition(circle.getX(Align.center), circle.getY(Align.center), Align.center);
        chest.setTouchable(Touchable.disabled);
        addActor(chest);

        crystalsPlate = new CurrencyPlateView(assetManager);
        crystalsPlate.setTouchable(Touchable.disabled);
        addActor(crystalsPlate);

        Image topLine = new Image(TextureHelper.singleWhiteTexture());
        topLine.setSize(getWidth(), ScaleHelper.scale(2));
        topLine.setColor(Color.BLACK);
        topLine.getColor().a = 0.2f;
        topLine.setPosition(getWidth() / 2, getHeight(), Align.top);
        addActor(topLine);

        Image topShadow = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "offer_shadow"));
        topShadow.setSize(getWidth(), ScaleHelper.scale(19));
        topShadow.setPosition(getWidth() / 2, getHeight(), Align.top);
        topShadow.setTouchable(Touchable.disabled);
        addActor(topShadow);

        Image bottomLine = new Image(TextureHelper.singleWhiteTexture());
        bottomLine.setSize(getWidth(), ScaleHelper.scale(2));
        bottomLine.setColor(Color.BLACK);
        bottomLine.getColor().a = 0.2f;
        bottomLine.setPosition(getWidth() / 2, 0, Align.bottom);
        addActor(bottomLine);

        // Rotated 180 degrees about its centre, so it mirrors the top shadow along the row's
        // bottom edge.
        Image bottomShadow = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "offer_shadow"));
        bottomShadow.setSize(getWidth(), ScaleHelper.scale(19));
        bottomShadow.setPosition(getWidth() / 2, 0, Align.bottom);
        bottomShadow.setOrigin(Align.center);
        bottomShadow.setRotation(180);
        bottomShadow.setTouchable(Touchable.disabled);
        addActor(bottomShadow);
    }
}
