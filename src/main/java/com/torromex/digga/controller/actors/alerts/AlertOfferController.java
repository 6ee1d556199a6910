/*
 * Shows a full-screen offer alert: a card with a crystal pack, an optional gift chest, a title and
 * description, a buy button showing a crossed-out higher price, and a countdown to the offer's
 * end. The constructor builds every view once through createViews. updateView then fills them from
 * the Offer stored in the alert's info map and stacks the card upward from the buy button, so the
 * card's height follows its text. act refreshes the countdown every frame once an offer is set.
 * Buying goes through the shop manager while the loader is shown, and success closes the alert and
 * shows the reward.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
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
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.PriceUtils;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.ScissorGroup;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.SqbaFacade;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.Gift;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.seasonalOffer.Offer;
import com.torromex.digga.model.shop.entities.PurchaserInfo;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.digga.view.AdvantageMark;
import com.torromex.digga.view.CrossedOutLabel;
import com.torromex.digga.view.CurrencyPlateView;
import com.torromex.digga.view.WrapLineLabel;
import com.torromex.digga.view.chestSpine.BaseChestSpine;
import com.torromex.digga.view.chestSpine.CommonChest;

import java.util.Locale;
import java.util.Map;

public class AlertOfferController extends AlertController implements ISafeAreaSlave{

    private BaseChestSpine chestSpine;
    private Offer offer;
    /**
     * Invisible actor placed over the chest picture that serves only as its click target.
     */
    private Actor chest;
    private TintFixedSizeButton closeButton;
    private Image crystalPackView;
    private CurrencyPlateView crystalsPlate;
    private Label description;
    private Label title;
    private Image questionMark;
    private Image plus;
    private TextButton buyButton;
    /**
     * Fills the whole alert and is tinted with the offer's bottom color in updateView.
     */
    private Image fillBottomColor;
    /**
     * Strip covering the area above the background picture; it is shown only when an offer image
     * was loaded.
     */
    private Image topColor;
    private WrapLineLabel countdown;
    private Image shadow;
    private Image backgroundPicture;
    private Group offerCard;
    private AdvantageMark advantageMark;
    private AssetManager assetManager;
    /**
     * Texture built from the offer image and owned here; it is disposed when replaced in
     * updateView and in dispose.
     */
    private Texture backgroundTexture;

    /**
     * Stays NONE until applySafeArea runs, so createViews first places the card without any inset.
     */
    private SafeArea safeArea = SafeArea.NONE;

    /**
     * Dereferences offerCard and closeButton, so it relies on createViews having run in the
     * constructor.
     */
    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;

        offerCard.setPosition(getWidth() / 2f, ScaleHelper.scale(20) +  safeArea.bottom, Align.bottom);
        closeButton.setPosition(ScaleHelper.scale(10) + safeArea.left, getHeight() - ScaleHelper.scale(10) - safeArea.top, Align.topLeft);
    }

    public AlertOfferController(AlertContainerController parentController, AssetManager assetManager) {
        super(parentController);
        this.assetManager = assetManager;

        // The size must be set before createViews, because all its layout is derived from getWidth
        // and getHeight.
        setSize(parentController.getWidth(), parentController.getHeight());
        createViews();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // offer stays null until the first updateView, and until then there is no end date to
        // count toward.
        if (offer == null) {
            return;
        }

        IAppTimer appTimer = CoreManager.getInstance().getAntiCheatManager().getAppTimer();
        long endTime = offer.getDateEnd();

        // Measured from the anti-cheat app timer's actual time rather than the device clock.
        DateUtils.DateDiff timeUntilOfferExpires = DateUtils.diffFromTo(appTimer.getActualTime(), endTime);

        // With at least one whole day left, days are shown rounded up: totalDays 2 gives the count
        // 3, and the same count goes to the localized key. Otherwise an hours-minutes-seconds
        // string is shown.
        if (timeUntilOfferExpires.totalDays > 0) {
            countdown.setText(String.format(Locale.ENGLISH, "%s %s", timeUntilOfferExpires.totalDays + 1, LocalizationManager.format("CLAN_CHAT_TIME_DAYS", timeUntilOfferExpires.totalDays + 1)));
        } else {
            countdown.setText(timeUntilOfferExpires.toHMSString());
        }

        // Re-centered every frame because the text width changes, and set on the card's top edge
        // so it straddles the border.
        countdown.setPosition(offerCard.getWidth() / 2f, offerCard.getHeight(), Align.center);
    }

    @Override
    protected void updateView() {

        Map<String, Object> alertInfo = getAlert().alertInfo;
        // The alert info must hold an Offer under this key; if it does not, offer is null and the
        // next line throws.
        offer = (Offer) alertInfo.get(AlertInfo.offer.key);

        // Without a gift, the plus, chest, click target and question mark are hidden, and the
        // crystal pack is centered alone on the card.
        if (offer.getGift() == null) {
            plus.setVisible(false);
            chestSpine.setVisible(false);
            questionMark.setVisible(false);
            chest.setVisible(false);

            crystalPackView.setX(offerCard.getWidth() / 2f, Align.center);
        }

        fillBottomColor.setColor(offer.getBotColor());
        topColor.setColor(offer.getTopColor());

        updatePrice();

        // Crystals are truncated to zero decimal places before display.
        crystalsPlate.setValue(offer.getCrystals().truncate(0).toString());
        crystalsPlate.pack();
        // The plate sits bottom-centered on the crystal pack's bottom edge.
        crystalsPlate.setPosition(crystalPackView.getX(Align.center), crystalPackView.getY(), Align.bottom);

        // Target offers use format strings: the description receives the kilometer start and the
        // title receives the player nick.
        if (offer.isTarget()) {
            description.setText(String.format(offer.getDescription(), offer.getKilometerStart()));
        } else {
            description.setText(offer.getDescription());
        }
        // The width is set before pack so wrapping uses 83% of the card width. pack then resizes
        // the label to its preferred size, so the width is set again to keep centered alignment.
        // For a card of 280 scaled units, that gives 232.4.
        description.setWidth(offerCard.getWidth() * 0.83f);
        description.pack();
        description.setWidth(offerCard.getWidth() * 0.83f);
        // The card is stacked bottom-up: description 106 scaled above the buy button, title 4
        // above the description, and card height equal to the title's top plus 25.
        description.setPosition(offerCard.getWidth() / 2f, buyButton.getTop() + ScaleHelper.scale(106), Align.bottom);

        if (offer.isTarget()) {
            title.setText(String.format(offer.getTitle(), CoreManager.getInstance().getGeneralManager().getState().getPlayerNick()));
        } else {
            title.setText(offer.getTitle());
        }
        title.setWidth(offerCard.getWidth() * 0.83f);
        title.pack();
        title.setWidth(offerCard.getWidth() * 0.83f);
        title.setPosition(offerCard.getWidth() / 2f, description.getTop() + ScaleHelper.scale(4), Align.bottom);

        offerCard.setHeight(title.getTop() + ScaleHelper.scale(25));

        countdown.setPosition(offerCard.getWidth() / 2f, offerCard.getHeight(), Align.center);

        // Local images come from internal sprites/offers; otherwise the file is looked up through
        // SqbaFacade, and that lookup may return null.
        FileHandle file;
        if (offer.isLocalImage()) {
            file = Gdx.files.internal(String.format("sprites/offers/%s",  offer.getImageName()));
        } else {
            file = SqbaFacade.getFileIfExists(offer.getImageName());
        }

        if (file != null && file.exists()) {
            // The pixmap is freed right after the texture is uploaded. The previous texture is
            // disposed only once a new one exists.
            Pixmap pixmap = new Pixmap(file);
            Texture texture = new Texture(pixmap);
            pixmap.dispose();
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            if (backgroundTexture != null) {
                backgroundTexture.dispose();
            }
            backgroundTexture = texture;
            backgroundPicture.setDrawable(new TextureRegionDrawable(
                    new TextureRegion(texture)));
            topColor.setVisible(true);
        } else {
            // With no image file, the picture is tinted with the bottom color and the top strip is
            // hidden.
            backgroundPicture.setColor(offer.getBotColor());
            topColor.setVisible(false);
        }

        // The picture's bottom sits 38 scaled below the card's top, so the card overlaps it.
        backgroundPicture.setPosition(getWidth() / 2f, offerCard.getTop() - ScaleHelper.scale(38), Align.bottom);

        // The shadow's top edge is kept 240 scaled above the card's top.
        shadow.setY(offerCard.getTop() + ScaleHelper.scale(240), Align.top);
        shadow.setVisible(offer.isShadowEnabled());
    }

    @Override
    protected void startWork() {
        super.startWork();
        // Registers the alert as open on the UI stack; closeRequest unregisters it.
        UIStack.onOpen(UIStack.Controller.SeasonalOfferAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        UIStack.closed(UIStack.Controller.SeasonalOfferAlert);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Frees the last image texture loaded by updateView.
        if (backgroundTexture != null) {
            backgroundTexture.dispose();
        }
    }

    /**
     * Rebuilds the buy button's content on each call. The old price is the current price
     * multiplied by the item's fake price multiplier, shown struck through above the real price.
     */
    private void updatePrice() {
        ShopItem shopItem = offer.getShopItem();

        String oldPrice;
        // A "Purchased" price string has no number to parse, so the old price is the equivalent
        // times the multiplier, followed by a dollar sign.
        if (shopItem.getPrice() != null && shopItem.getPrice().equals("Purchased")) {
            oldPrice = String.format(Locale.ENGLISH, "%s$", shopItem.getEquivalent() * shopItem.getData().getFakePriceMult());
        } else {
            // The number is parsed from the store price string, and the multiplied value is
            // written back into that string so its currency formatting stays.
            float mainPrice = PriceUtils.getValueFromPriceString(shopItem.getPrice());
            oldPrice = PriceUtils.replacePrice(shopItem.getPrice(), mainPrice * shopItem.getData().getFakePriceMult());
        }

        CrossedOutLabel crossedOutLabel = new CrossedOutLabel(oldPrice,
                new Label.LabelStyle(
                        FontUtils.getInstance().get(FontUtils.Font.Medium),
                        new Color(0x397b16ff)));
        crossedOutLabel.setFontScale(ScaleHelper.scaleFont(14));
        crossedOutLabel.setAlignment(Align.center);
        crossedOutLabel.pack();
        // The extra 6 scaled units let the strike line reach past the text on both sides.
        crossedOutLabel.setWidth(crossedOutLabel.getPrefWidth() + ScaleHelper.scale(6));
        crossedOutLabel.setLineColor(new Color(0xee3a31e0));
        crossedOutLabel.setLineWeight(ScaleHelper.scale(2.5f));

        buyButton.setText(shopItem.getPrice());
        // reset removes every cell, including the button's own label and the crossed-out label
        // from an earlier call. That is why the label is added again in a second row below the old
        // price.
        buyButton.reset();
        buyButton.add(crossedOutLabel).center().fill(true, false).spaceBottom(0f).padBottom(0f);
        buyButton.row();
        buyButton.add(buyButton.getLabel()).center().spaceTop(0f);

        // Profit is a fraction: 0.35 rounds to 35 and is shown as "35%". When there is no profit,
        // the mark is hidden.
        if (shopItem.getData().getProfit() > 0f) {
            advantageMark.setAdvantage(String.format(Locale.ENGLISH, "%d%%", Math.round(shopItem.getData().getProfit() * 100)));
            advantageMark.setVisible(true);
        } else {
            advantageMark.setVisible(false);
        }
    }

    /**
     * Closes this alert and opens a preview of the gift's contents. The preview's callback reopens
     * this offer alert on the next frame.
     */
    private void onChestClick() {
        if (offer == null) {
            return;
        }

        closeRequest();

        // Chest rarity depends on the purchaser kind
        CommonChest.Type chestType = CoreManager.getInstance().getShopManager().getState().getPurchaserKindForOffer().priority >= PurchaserInfo.Kind.DOLPHIN.priority ? CommonChest.Type.EPIC : CommonChest.Type.RARE;

        if (offer.getGift() != null) {
            CoreManager.getInstance().getAlertManager().showRewardContentAlert(offer.getGift(), chestType, () -> Gdx.app.postRunnable(() -> CoreManager.getInstance().getAlertManager().showOfferAlert(offer)));
        }
    }

    /**
     * The gift is captured before the purchase starts. All three callbacks are posted to the
     * render thread, and each removes the loader requester added here.
     */
    private void onBuyButtonClick() {
        Gift gift = offer.getGift();
        Loader.getInstance().addRequester(this);

        CoreManager.getInstance().getShopManager().buy(offer.getShopItem(),
                () -> Gdx.app.postRunnable(() -> {
                    Loader.getInstance().removeRequester(this);

                    closeRequest();

                    // Chest rarity depends on the purchaser kind
                    CommonChest.Type chestType = CoreManager.getInstance().getShopManager().getState().getPurchaserKindForOffer().priority >= PurchaserInfo.Kind.DOLPHIN.priority ? CommonChest.Type.EPIC : CommonChest.Type.RARE;

                    if (gift != null) {
                        CoreManager.getInstance().getAlertManager().showRewardAlert(gift, chestType);
                    }

                    GlobalEventBus.sendEvent(600);
                }),
                () -> Gdx.app.postRunnable(() -> Loader.getInstance().removeRequester(this)),
                () -> Gdx.app.postRunnable(() -> Loader.getInstance().removeRequester(this))
        );
    }

    private void createViews() {
        // Draw order is set by add order: color fill, top strip, picture (brought forward),
        // shadow, then the card.
        fillBottomColor = new Image(TextureHelper.singleWhiteTexture());
        fillBottomColor.setFillParent(true);
        addActor(fillBottomColor);

        backgroundPicture = new Image();
        // Square picture, as wide as the alert, scaled to fill the width and anchored to its
        // bottom edge.
        backgroundPicture.setSize(getWidth(), getWidth());
        backgroundPicture.setScaling(Scaling.fillX);

        backgroundPicture.setAlign(Align.bottom);
        backgroundPicture.setPosition(getWidth() / 2, ScaleHelper.scale(284), Align.bottom);
        addActor(backgroundPicture);

        topColor = new Image(TextureHelper.singleWhiteTexture());
        // Reaches from the picture's center to the top of the screen, so the strip covers any part
        // of the screen the image leaves uncovered.
        topColor.setSize(getWidth(), getHeight() - backgroundPicture.getY(Align.center));
        topColor.setPosition(getWidth() / 2, getHeight(), Align.top);
        topColor.setVisible(false);
        addActor(topColor);

        // Keeps the picture drawn above the top strip.
        backgroundPicture.toFront();

        shadow = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.ALERTS, "alert_offer_shadow"));
        shadow.setSize(getWidth(), ScaleHelper.scale(568));
        shadow.setPosition(getWidth() / 2, 0f, Align.bottom);
        addActor(shadow);

        offerCard = new Group();
        // Only the width is fixed here; updateView sets the height from the stacked labels.
        offerCard.setWidth(ScaleHelper.scale(280));
        addActor(offerCard);

        Image backgroundPic = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r8"));
        backgroundPic.setFillParent(true);
        offerCard.addActor(backgroundPic);

        NinePatch patch = new NinePatch(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "button_buy_active_v2"));

        // The pressed state uses the same patch tinted to 95% brightness.
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle(
                new NinePatchDrawable(patch),
                new NinePatchDrawable(patch).tint(new Color(0.95f, 0.95f, 0.95f, 1f)),
                new NinePatchDrawable(patch),
                FontUtils.getInstance().get(FontUtils.Font.Bold));
        buyButton = new TextButton(null, buttonStyle);
        ScaleHelper.setSize(buyButton, 240, 45);
        buyButton.center();

        buyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                onBuyButtonClick();
            }
        });

        buyButton.setPosition(offerCard.getWidth() / 2f, ScaleHelper.scale(20), Align.bottom);
        buyButton.getLabel().setFontScale(ScaleHelper.scaleFont(18));
        offerCard.addActor(buyButton);

        // Shine effect: a clipping group over the button's left part, holding a rotated,
        // 20%-opaque white stripe. The group starts fully transparent.
        ScissorGroup scissorGroup = new ScissorGroup();
        ScaleHelper.setSize(scissorGroup, 50, 50);
        scissorGroup.setPosition(buyButton.getX() + ScaleHelper.scale(10), buyButton.getY(Align.center) + ScaleHelper.scale(3), Align.left);
        offerCard.addActor(scissorGroup);
        scissorGroup.getColor().a = 0f;

        Image bigStripe = new Image(TextureHelper.singleWhiteTexture());
        bigStripe.getColor().a = 0.2f;
        ScaleHelper.setSize(bigStripe, 28, 100);

        bigStripe.setOrigin(Align.center);
        bigStripe.setRotation(-17f);
        bigStripe.setPosition(scissorGroup.getWidth() / 2f, scissorGroup.getHeight() / 2f, Align.center);
        scissorGroup.addActor(bigStripe);

        // Each loop moves the group to the button's left side over 0.2s. Meanwhile it fades in
        // over about 0.067s and fades out from 0.132s, ending with the move. It then waits 1s and
        // jumps instantly to the right side, so each later pass sweeps right to left.
        scissorGroup.addAction(Actions.forever(Actions.sequence(
                Actions.parallel(
                        Actions.moveToAligned(buyButton.getX() + ScaleHelper.scale(16), scissorGroup.getY(Align.center), Align.left, 0.2f),
                        Actions.alpha(1f, 0.2f / 3f),
                        Actions.delay(0.13200001f, Actions.alpha(0f, 0.2f / 3f))
                ),
                Actions.delay(1f),
                Actions.moveToAligned(buyButton.getRight() - ScaleHelper.scale(16), scissorGroup.getY(Align.center), Align.right)
        )));

        // The crystal pack's bottom-right corner sits 18 scaled left of center, mirroring the
        // chest's click target on the right, with the plus between them.
        crystalPackView = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "shop_item", 3));
        ScaleHelper.setSize(crystalPackView, 90, 90);
        crystalPackView.setPosition(offerCard.getWidth() / 2f - ScaleHelper.scale(18), buyButton.getTop() + ScaleHelper.scale(6), Align.bottomRight);
        offerCard.addActor(crystalPackView);

        plus = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "plus_in_circle"));
        ScaleHelper.setSize(plus, 24, 24);
        plus.setPosition(offerCard.getWidth() / 2f, crystalPackView.getY(Align.center), Align.center);
        offerCard.addActor(plus);

        // The chest type is chosen once, when the views are built, by the same DOLPHIN-priority
        // rule used after purchase.
        CommonChest.Type chestType = CoreManager.getInstance().getShopManager().getState().getPurchaserKindForOffer().priority >= PurchaserInfo.Kind.DOLPHIN.priority ? CommonChest.Type.EPIC : CommonChest.Type.RARE;

        chestSpine = new CommonChest(assetManager, chestType);
        ScaleHelper.setSize(chestSpine, 90, 90);
        chestSpine.setPosition(offerCard.getWidth() / 2f + ScaleHelper.scale(42), buyButton.getTop() - ScaleHelper.scale(10), Align.bottomLeft);
        // Shown at 40% scale with its animation stopped, as a static picture.
        chestSpine.setScale(0.4f);

        chestSpine.stopAnimation();

        offerCard.addActor(chestSpine);

        chest = new Actor();
        ScaleHelper.setSize(chest, 90, 90);
        chest.setPosition(offerCard.getWidth() / 2f + ScaleHelper.scale(18), buyButton.getTop() + ScaleHelper.scale(6), Align.bottomLeft);
        chest.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onChestClick();
            }
        });
        offerCard.addActor(chest);

        questionMark = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "chest_question"));
        ScaleHelper.setSize(questionMark, 16, 16);
        // The question mark sits at the chest's top-right corner, slightly outside the click
        // target.
        questionMark.setPosition(chest.getRight() + ScaleHelper.scale(4), chest.getTop() + ScaleHelper.scale(8), Align.topRight);
        offerCard.addActor(questionMark);

        crystalsPlate = new CurrencyPlateView(assetManager);
        offerCard.addActor(crystalsPlate);

        description = new Label(null,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0x4a4646ff)));
        ScaleHelper.setFontScale(description, 14);
        description.pack();
        description.setWrap(true);
        description.setAlignment(Align.center);
        offerCard.addActor(description);

        title = new Label(null,
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), new Color(0x2a2c2eff)));
        ScaleHelper.setFontScale(title, 25);
        title.pack();
        title.setWrap(true);
        title.setAlignment(Align.center);
        offerCard.addActor(title);

        countdown = new WrapLineLabel(assetManager);
        offerCard.addActor(countdown);

        advantageMark = new AdvantageMark(LocalizationManager.get("SUB_ADVANTAGE_POPUP"), assetManager);
        // Hangs from the buy button's bottom edge, centered horizontally.
        advantageMark.setPosition(buyButton.getX(Align.center), buyButton.getY(), Align.top);
        advantageMark.setVisible(false);
        offerCard.addActor(advantageMark);

        // Uses the initial inset; applySafeArea moves the card when the real safe area arrives.
        offerCard.setPosition(getWidth() / 2f, ScaleHelper.scale(20) +  safeArea.bottom, Align.bottom);

        createCloseButton();
    }

    private void createCloseButton() {
        TextureRegion closeIcon = TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "navigation_button_close");
        TextureRegionDrawable closeIconDrawable = new TextureRegionDrawable(closeIcon);
        closeButton = new TintFixedSizeButton(closeIconDrawable);
        ScaleHelper.setSize(closeButton, 55, 55);

        // Top-left, 10 scaled in from the corner; applySafeArea adds the safe area insets.
        closeButton.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10), Align.topLeft);

        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Plays the tap sound, then closes through the same closeRequest that unregisters
                // the alert from the UI stack.
                AudioHelper.playSound(SoundType.tap);
                closeRequest();
            }
        });

        addActor(closeButton);
    }
}
