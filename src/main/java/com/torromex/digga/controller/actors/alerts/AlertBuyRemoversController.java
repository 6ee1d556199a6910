/*
 * Shows a full-screen alert that offers to buy block removers for crystals. It has a shaded
 * backdrop, an info card with an icon, title, description and price button, a coin and crystal
 * balance badge at top right, and a close button at top left. The constructor sizes the view to
 * its container, builds every view once and subscribes to the shop's coin and crystal change
 * events; each event queues updateCurrencyGroup through Gdx.app.postRunnable so the badge is
 * rebuilt on the render thread. applySafeArea later moves the card, close button and badge inside
 * the insets, and opening and closing are reported to UIStack as CrystalRemoversAlert.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.NumberFactory;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.CommonInfoPanelController;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.mtg.model.MTGPlatform;

public class AlertBuyRemoversController extends AlertController implements ISafeAreaSlave {

    private Group infoCard;
    private Image icon;
    private Label title;
    private Label description;
    private TintFixedSizeButton crystalButton;
    private TintFixedSizeButton closeButton;
    private Label crystalButtonLabel;
    private Image crystalImage;
    private Label crystalLabel;
    private Image coinImage;
    private Label coinLabel;
    private Group currencyGroup;
    private Image coinIcon;
    private Image plus;

    private CommonInfoPanelController commonInfoController;

    private AssetManager assetManager;
    /**
     * Starts as NONE so that createViews, which runs before any applySafeArea call, can read zero
     * insets when it places the info card.
     */
    private SafeArea safeArea = SafeArea.NONE;

    public AlertBuyRemoversController(AlertContainerController alertController, AssetManager assetManager) {
        super(alertController);
        this.assetManager = assetManager;

        // The size must be set before createViews, because every layout step there reads getWidth
        // and getHeight.
        setSize(alertController.getWidth(), alertController.getHeight());
        createViews();

        // The handler only queues the refresh; the labels are changed later, on the next frame,
        // and not inside the event itself.
        CoreManager.getInstance().getShopManager().getState().getCoinsValueChangedEvent().subscribe(event ->
                Gdx.app.postRunnable(this::updateCurrencyGroup)
        );

        CoreManager.getInstance().getShopManager().getState().getCrystalsValueChangedEvent().subscribe(event ->
                Gdx.app.postRunnable(this::updateCurrencyGroup)
        );
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;
        // Repeats the placements from createViews with the insets added: for example, a bottom
        // inset of 30 puts the card's bottom edge at scale(20) + 30 instead of scale(20).
        infoCard.setPosition(getWidth()/2, ScaleHelper.scale(20) + safeArea.bottom, Align.bottom);
        closeButton.setPosition(ScaleHelper.scale(10) + safeArea.left, getHeight() - ScaleHelper.scale(10) - safeArea.top, Align.topLeft);
        currencyGroup.setPosition(getWidth() - ScaleHelper.scale(18) - safeArea.right, getHeight() - ScaleHelper.scale(18) - safeArea.top, Align.topRight);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    /**
     * Rebuilds the balance badge after a balance changes; it must follow the same steps as
     * createCurrencyGroup, so a change to the layout has to be made in both places.
     */
    private void updateCurrencyGroup() {
        crystalLabel.setText(CurrencyHelper.getLetterFormattedAmount(CoreManager.getInstance().getShopManager().getState().getCrystals()));
        // pack resizes each label to its new text, and the positions below rely on those widths
        // through getRight.
        crystalLabel.pack();

        coinLabel.setText(CurrencyHelper.getLetterFormattedAmount(CoreManager.getInstance().getShopManager().getState().getCoins()));
        coinLabel.pack();

        // Lays out the badge from left to right: the coin amount 10 from the left edge, the coin
        // icon 2 after it, the crystal amount 8 after that, and the crystal icon flush against it,
        // 1 lower, all centred on the badge's mid-height.
        coinLabel.setPosition(ScaleHelper.scale(10), currencyGroup.getHeight() / 2, Align.left);
        coinImage.setPosition(coinLabel.getRight() + ScaleHelper.scale(2), coinLabel.getY(Align.center), Align.left);

        crystalLabel.setPosition(coinImage.getRight() + ScaleHelper.scale(8), coinImage.getY(Align.center), Align.left);
        crystalImage.setPosition(crystalLabel.getRight(), crystalLabel.getY(Align.center) - ScaleHelper.scale(1), Align.left);

        // The badge is the content span plus 20, which gives about 10 of padding on each side: a
        // span of 120 makes it 140 wide. setWidth keeps x, so a wider badge grows to the right
        // until applySafeArea anchors it by its top-right corner again.
        currencyGroup.setWidth(crystalImage.getRight() - coinLabel.getX() + ScaleHelper.scale(20));
    }

    @Override
    protected void updateView() {

    }

    /**
     * Each open is paired with the UIStack.closed call in closeRequest under the same controller
     * key.
     */
    @Override
    protected void startWork() {
        super.startWork();
        UIStack.onOpen(UIStack.Controller.CrystalRemoversAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        UIStack.closed(UIStack.Controller.CrystalRemoversAlert);
    }

    private void createViews() {
        // The tinted shadow covers the full view size but starts scale(200) up; the black strip
        // added next fills the 200 below it.
        Image background = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.ALERTS, "alert_offer_shadow"));
        background.setSize(getWidth(), getHeight());
        background.setPosition(getWidth() / 2, ScaleHelper.scale(200), Align.bottom);
        background.setColor(new Color(0x312C26FF));
        addActor(background);

        background = new Image(TextureHelper.fromColor(Color.BLACK));
        background.setSize(getWidth(), ScaleHelper.scale(200));
        background.setPosition(getWidth() / 2, 0, Align.bottom);
        addActor(background);

        // Every child of the card is placed while the card still sits at the origin, so getTop and
        // getY(Align.top) below equal its height (277 scaled).
        infoCard = new Group();
        infoCard.setWidth(ScaleHelper.scale(280));
        infoCard.setHeight(ScaleHelper.scale(277));
        addActor(infoCard);

        Image infoCardBg = new Image(TextureHelper.createPatch(assetManager,
                TextureHelper.SpritePack.DEFAULT, "rectangle_r8"));
        infoCardBg.setFillParent(true);
        infoCard.addActor(infoCardBg);

        icon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "hammer_remover"));
        ScaleHelper.setSize(icon, 125, 125);
        // The icon's top is 55 above the card's top edge, so the 125-high icon sticks out above
        // the card: its top is at 332 and its bottom at 207.
        icon.setPosition(infoCard.getWidth()/2, infoCard.getTop() + ScaleHelper.scale(55), Align.top);
        infoCard.addActor(icon);

        plus = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "to_shop_subs_button"));
        ScaleHelper.setSize(plus,40,44);
        // The badge's bottom sits on the card's top edge, with its centre 5 to the left of the
        // icon's right edge.
        plus.setPosition(icon.getX(Align.right)- ScaleHelper.scale(5), infoCard.getY(Align.top), Align.bottom);
        infoCard.addActor(plus);

        title = new Label(LocalizationManager.get("MTG_BLOCK_REMOVER_TITLE"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), new Color(0x2A2C2EFF)));
        ScaleHelper.setFontScale(title, 25f);
        // pack runs before setWrap, so the wrap width is the width of the unwrapped text; the
        // label is then centred horizontally, 99 below the card's top.
        title.pack();
        title.setWrap(true);
        title.setAlignment(Align.center);
        title.setPosition(infoCard.getWidth()/2, infoCard.getY(Align.top) - ScaleHelper.scale(99), Align.top);
        infoCard.addActor(title);

        // The description text is filled in with the configured number of removers that a purchase
        // grants.
        description = new Label(LocalizationManager.format("MTG_BLOCK_REMOVER_ALERT_DESC", GameConfiguration.getInstance().getRemoversAmount()),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0x4A4646FF)));
        ScaleHelper.setFontScale(description, 14f);
        description.pack();
        description.setWrap(true);
        description.setAlignment(Align.center);
        description.setPosition(infoCard.getWidth()/2, infoCard.getY(Align.top) - ScaleHelper.scale(139), Align.top);
        infoCard.addActor(description);


        // The card is moved into place only after its children are laid out; moving it first would
        // shift the card-relative values that those positions read.
        infoCard.setPosition(getWidth()/2, ScaleHelper.scale(20) + safeArea.bottom, Align.bottom);
        createCrystalButton();
        // assetManager.get throws if the default atlas is not loaded yet, so that pack must
        // already be loaded when this alert is built.
        createCurrencyGroup((TextureAtlas) assetManager.get(TextureHelper.getDefaultSpritePackPath()));
        createCloseButton();
    }

    private void createCrystalButton() {
        // Create button.
        NinePatch buttonPatch = new NinePatch(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "button_buy_blue_active"), 50, 50, 0, 0);
        // One factor, taken from the target height scale(57) and the patch's height, is applied to
        // both axes so that the rounded ends keep their proportions.
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), buttonPatch.getTotalHeight());
        buttonPatch.scale(scale, scale);
        crystalButton = new TintFixedSizeButton(new NinePatchDrawable(buttonPatch));
        ScaleHelper.setSize(crystalButton, 180, 57);
        crystalButton.setPosition(infoCard.getWidth()/2, ScaleHelper.scale(15), Align.bottom);
        crystalButton.center();

        // Create button label.
        Label.LabelStyle buttonLabelStyle = new Label.LabelStyle();
        buttonLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        buttonLabelStyle.fontColor = new Color(0x10C1FBFF);
        // The price text and the crystal icon after it sit as two cells in one row, centred, with
        // 6 of bottom padding.
        crystalButtonLabel = new Label(CurrencyHelper.getLetterFormattedAmount(GameConfiguration.getInstance().getRemoversPrice()), buttonLabelStyle);
        crystalButtonLabel.setFontScale(ScaleHelper.scaleFont(20f));
        crystalButtonLabel.pack();

        crystalButton.add(crystalButtonLabel);

        coinIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "icon_crystal_big"));
        Cell cell = crystalButton.add(coinIcon);
        crystalButton.padBottom(ScaleHelper.scale(6));
        cell.size(ScaleHelper.scale(25));

        crystalButton.pack();
        crystalButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Play sound.
                AudioHelper.playSound(SoundType.tap);

                // Close.
                closeRequest();

                buyRemovers();
            }
        });
        infoCard.addActor(crystalButton);
    }

    private void createCurrencyGroup(TextureAtlas atlas) {
        // Crystal image.
        crystalImage = new Image(atlas.findRegion("icon_crystal_big"));
        ScaleHelper.setSize(crystalImage, 25, 25);

        // Crystal label.
        Label.LabelStyle crystalLabelStyle = new Label.LabelStyle();
        crystalLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        crystalLabelStyle.fontColor = new Color(0x37A9F7FF);
        // Both badge labels are right-aligned within their packed bounds, so only their width
        // decides where the next item starts.
        crystalLabel = new Label(null, crystalLabelStyle);
        crystalLabel.setFontScale(ScaleHelper.scaleFont(20f));
        crystalLabel.setText(CurrencyHelper.getLetterFormattedAmount(CoreManager.getInstance().getShopManager().getState().getCrystals()));
        crystalLabel.pack();
        crystalLabel.setAlignment(Align.right);

        // Coin image.
        coinImage = new Image(atlas.findRegion("icon_coin_big"));
        ScaleHelper.setSize(coinImage, 25, 25);

        // Coin label.
        Label.LabelStyle coinLabelStyle = new Label.LabelStyle();
        coinLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        coinLabelStyle.fontColor = new Color(0x4A4646FF);
        coinLabel = new Label(null, coinLabelStyle);
        coinLabel.setFontScale(ScaleHelper.scaleFont(20f));
        coinLabel.setText(CurrencyHelper.getLetterFormattedAmount(CoreManager.getInstance().getShopManager().getState().getCoins()));
        coinLabel.pack();
        coinLabel.setAlignment(Align.right);


        // Create group.
        currencyGroup = new Group();
        // The badge is 40 high; its items are centred on y = 20, and it is first placed 18 from
        // the top-right corner without insets.
        currencyGroup.setHeight(ScaleHelper.scale(40));

        coinLabel.setPosition(ScaleHelper.scale(10), currencyGroup.getHeight() / 2, Align.left);
        coinImage.setPosition(coinLabel.getRight() + ScaleHelper.scale(2), coinLabel.getY(Align.center), Align.left);

        crystalLabel.setPosition(coinImage.getRight() + ScaleHelper.scale(8), coinImage.getY(Align.center), Align.left);
        crystalImage.setPosition(crystalLabel.getRight(), crystalLabel.getY(Align.center) - ScaleHelper.scale(1), Align.left);

        currencyGroup.setWidth(crystalImage.getRight() - coinLabel.getX() + ScaleHelper.scale(20));
        currencyGroup.setPosition(getWidth() - ScaleHelper.scale(18), getHeight() - ScaleHelper.scale(18), Align.topRight);
        currencyGroup.addActor(coinLabel);
        currencyGroup.addActor(coinImage);
        currencyGroup.addActor(crystalLabel);
        currencyGroup.addActor(crystalImage);

        Image background = new Image(atlas.createPatch("light_blue_bg_r8"));
        background.setFillParent(true);
        currencyGroup.addActor(background);
        // The background is added last and then sent to the back so that it draws beneath the
        // amounts and icons while fill-parent sizes it to the badge.
        background.toBack();

        addActor(currencyGroup);
    }

    private void createCloseButton() {
        // Create close button.
        closeButton = new TintFixedSizeButton(new TextureRegionDrawable(
                TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "navigation_button_close")));
        ScaleHelper.setSize(closeButton, 55, 55);
        // This is the placement without insets; applySafeArea later shifts it by the left and top
        // insets.
        closeButton.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10), Align.topLeft);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Play sound.
                AudioHelper.playSound(SoundType.tap);

                // Close.
                closeRequest();
            }
        });
        addActor(closeButton);
    }

    private void buyRemovers() {
        // The configured price is converted to the shop's number type. Removers are granted only
        // in the success callback, and the analytics event below is sent right after the call,
        // whatever the outcome.
        CoreManager.getInstance().getShopManager().spendCrystals(NumberFactory.fromDouble(
                GameConfiguration.getInstance().getRemoversPrice()), () -> {
            MTGPlatform.getInstance().getGameManager().addBlockRemovers(GameConfiguration.getInstance().getRemoversAmount());
            closeRequest();
        }, null);

        CoreManager.getInstance().getAnalyticsManager().onHammersBuy();
    }
}
