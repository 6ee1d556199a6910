/*
 * A full-screen alert that shows one pet chest with its part-quality odds and the button that
 * opens it. The constructor builds the fixed views once through createViews: background, currency
 * plate, chest image, main button and close button. updateView reads the PetChest from the alert
 * info into the chest field, then restyles the chest image and button for one of three kinds:
 * extra, premium or welcome gift, or the remaining free/ads kind. It also adds the three quality
 * rows. act returns early until that field is set, and after that it refreshes the button text and
 * disabled state on every frame from PetManager state. A main-button click or a successful shop
 * purchase reaches onButtonClick, which closes the alert, opens the chest and, on success, sends
 * analytics and shows a reward alert built from the chest's parts.
 */
package com.torromex.digga.controller.actors.alerts.pets;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.DateUtils;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.MutableGift;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.PetManager;
import com.torromex.digga.model.pets.entities.PetPart;
import com.torromex.digga.model.pets.entities.PetPartQuality;
import com.torromex.digga.model.pets.entities.chests.PetChest;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.digga.view.pets.PetPartView;

import java.util.HashMap;
import java.util.Map;

/**
 * Lays out its children by absolute positions computed from its own size, so that size must be set
 * before any view is created.
 */
public class AlertPetChest extends AlertController {
    private static final String LOG_TAG = "AlertPetChest";

    /**
     * Colors built from packed RGBA8888 ints; FREE_COLOR is used as the font color on free and ads
     * chests and as the default disabled font color.
     */
    private static final Color CRYSTAL_COLOR = new Color(0x10C1FBFF);
    private static final Color FREE_COLOR = Color.WHITE;
    private static final Color DISABLED_COLOR = new Color(0xBDB4ACFF);

    /**
     * Source of every texture region, nine-patch and atlas used by the views.
     */
    private AssetManager assetManager;
    /**
     * Created empty in createChest; updateView gives it the drawable for the chest kind and may
     * move it up to make room for the crystal bonus plate.
     */
    private Image chestImage;
    /**
     * The single main button, shared by all chest kinds; updateView and act mutate its style,
     * children, text and disabled state in place.
     */
    private TextButton button;
    /**
     * Null until updateView runs; act checks it before touching chest data, and onButtonClick
     * reads it to decide which chest to open.
     */
    PetChest chest;
    private PetManager petManager;

    /**
     * setSize runs before createViews because every child is positioned from getWidth and
     * getHeight; with the default zero size, all of them would be placed at the origin.
     */
    public AlertPetChest(AlertContainerController controller, AssetManager assetManager) {
        super(controller);
        setSize(controller.getWidth(), controller.getHeight());
        this.assetManager = assetManager;
        this.petManager = CoreManager.getInstance().getPetManager();

        createViews();
    }

    @Override
    protected void updateView() {
        // Takes the PetChest stored under AlertInfo.petChest.key and keeps it in the field so that
        // act and onButtonClick work on the same chest.
        PetChest chest = (PetChest) getAlert().alertInfo.get(AlertInfo.petChest.key);
        this.chest = chest;

        // Stacks the common, rare and epic rows from top to bottom; fill(0.94f) stretches each row
        // to 94% of the group width, which is 200 scaled units.
        VerticalGroup partQualityVg = new VerticalGroup();

        partQualityVg.top();
        partQualityVg.fill(0.94f);
        partQualityVg.setWidth(ScaleHelper.scale(200));

        // Extra chests get their own image, an optional crystal bonus plate, a crystal-priced
        // button and, when a shop item is linked, a second button priced by the shop.
        if (chest.getData().isExtra()) {
            chestImage.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "extra_pet_chest")));

            // createCrystalBonusPlate returns null unless the extra crystal amount is greater than
            // zero, and in that case the chest image keeps its default position.
            Actor crystalBonusPlate = createCrystalBonusPlate(this.chest.getData().getExtraCrystals());
            if (crystalBonusPlate != null) {
                crystalBonusPlate.setPosition(getWidth() / 2, chestImage.getY() - ScaleHelper.scale(20), Align.bottom);
                chestImage.setPosition(getWidth() / 2, crystalBonusPlate.getTop() + ScaleHelper.scale(4), Align.bottom);
                addActor(crystalBonusPlate);
            }

            // The 50-pixel left and right borders stay unstretched and only the middle stretches
            // horizontally; the patch is scaled to half its texture size after ScaleHelper
            // scaling.
            NinePatch blueButton = new NinePatch(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "button_buy_blue_active"), 50, 50, 0, 0);
            float scaleH = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(blueButton.getTotalHeight()/2), blueButton.getTotalHeight());
            float scaleW = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(blueButton.getTotalWidth()/2), blueButton.getTotalWidth());
            blueButton.scale(scaleW, scaleH);
            // These assignments change the style object created in createButton, so they affect
            // the main button directly without building a new style.
            button.getStyle().up = new NinePatchDrawable(blueButton);
            button.getStyle().down = new NinePatchDrawable(blueButton)
                    .tint(new Color(0.95f, 0.95f, 0.95f, 1));
            button.getStyle().fontColor = new Color(0x10C1FBFF);
            button.getStyle().disabledFontColor = DISABLED_COLOR;

            Image currencyImage = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
                    "icon_crystal_big"));
            ScaleHelper.setSize(currencyImage, 25, 25);

            // TextButton is a Table whose first cell holds the label. Unfilling that cell lets the
            // crystal icon, added as a second cell, sit right beside the text, and both are
            // centered together.
            button.getLabelCell().expand(false, true).fill(false);
            button.add(currencyImage).size(currencyImage.getWidth(), currencyImage.getHeight()).padBottom(ScaleHelper.scale(4)).left();
            button.center();

            // Shows the crystal price with no decimals, but act later replaces it on every frame
            // with the plain toString of the same price.
            button.setText(this.chest.getData().getCrystalPrice().truncate(0).toString());

            // A nonzero shop item id shows two 130-wide buttons around the center line. The
            // crystal button's right edge is 4 scaled units left of center, and the shop button's
            // left edge is just right of center.
            if (chest.getData().getShopItemId() != 0) {
                ScaleHelper.setSize(button, 130, 55);
                button.setPosition(getWidth() / 2 - ScaleHelper.scale(4), ScaleHelper.scale(20), Align.bottomRight);

                NinePatch purpleButton = new NinePatch(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "button_buy_active"), 50, 50, 0, 0);
                float purpleScaleH = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), purpleButton.getTotalHeight());
                float purpleScaleW = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), purpleButton.getTotalHeight());
                purpleButton.scale(purpleScaleW, purpleScaleH);

                TextButton.TextButtonStyle shopButtonStyle = new TextButton.TextButtonStyle(
                        new NinePatchDrawable(purpleButton),
                        new NinePatchDrawable(purpleButton)
                                .tint(new Color(0.95f, 0.95f, 0.95f, 1)),
                        new NinePatchDrawable(purpleButton),
                        FontUtils.getInstance().get(FontUtils.Font.Bold));
                // The shop button's label is the shop item's price string, and its style is built
                // fresh from the purple patch, so the main button's style is not touched.
                ShopItem shopItem = CoreManager.getInstance().getShopManager().getState().getShopItemById(chest.getData().getShopItemId());
                TextButton shopButton = new TextButton(shopItem.getPrice(), shopButtonStyle);
                ScaleHelper.setSize(shopButton, 130, 55);
                shopButton.center();
                shopButton.getLabelCell().padBottom(ScaleHelper.scale(4));

                // A purchase shows the loader while the shop request runs. Every outcome removes
                // the loader through Gdx.app.postRunnable, so the removal happens on the render
                // thread whatever thread the callback arrives on.
                shopButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);

                        Loader.getInstance().addRequester(AlertPetChest.this);

                        Runnable stopLoading = ()-> {
                            Gdx.app.postRunnable(()->{
                                Loader.getInstance().removeRequester(AlertPetChest.this);
                            });
                        };

                        // Only the first callback opens the chest, through onButtonClick(true) on
                        // the render thread, which marks the analytics event as coming from the
                        // shop; the other two callbacks only stop the loader.
                        CoreManager.getInstance().getShopManager().buy(shopItem, () -> Gdx.app.postRunnable(() -> {
                            AlertPetChest.this.onButtonClick(true);
                            stopLoading.run();
                        }), stopLoading, stopLoading);
                    }
                });

                shopButton.setPosition(getWidth() / 2 + ScaleHelper.scaleFont(4), ScaleHelper.scale(20), Align.bottomLeft);
                addActor(shopButton);
            } else {
                // Without a linked shop item, the crystal button alone takes the full 200 width,
                // centered at the bottom.
                ScaleHelper.setSize(button, 200, 55);
                button.setPosition(getWidth() / 2, ScaleHelper.scale(20), Align.bottom);
            }

        } else if (chest.getData().isPremium() || chest.getData().isWelcomeGift()) {
            // Premium and welcome-gift chests share the premium image and the blue style; they
            // also get a disabled drawable because act can disable the welcome-gift button.
            chestImage.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager,
                    TextureHelper.SpritePack.DEFAULT, "premium_pet_chest")));

            NinePatch blueButton = new NinePatch(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "button_buy_blue_active"), 50, 50, 0, 0);

            float scaleH = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(blueButton.getTotalHeight()/2), blueButton.getTotalHeight());
            float scaleW = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(blueButton.getTotalWidth()/2), blueButton.getTotalWidth());
            blueButton.scale(scaleW, scaleH);

            button.getStyle().up = new NinePatchDrawable(blueButton);
            button.getStyle().down = new NinePatchDrawable(blueButton)
                    .tint(new Color(0.95f, 0.95f, 0.95f, 1));
            button.getStyle().fontColor = new Color(0x10C1FBFF);
            button.getStyle().disabledFontColor = DISABLED_COLOR;

            NinePatch disabledButton = new NinePatch(TextureHelper.findRegion(assetManager,
                    TextureHelper.SpritePack.DEFAULT, "button_buy_blue_disabled"), 50, 50, 0, 0);
            button.getStyle().disabled = new NinePatchDrawable(disabledButton);

            // The welcome gift gets no crystal icon, because act shows free text or a countdown on
            // it instead of a price.
            if (!chest.getData().isWelcomeGift()) {
                Image currencyImage = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
                        "icon_crystal_big"));
                ScaleHelper.setSize(currencyImage, 25, 25);

                button.getLabelCell().expand(false, true).fill(false);
                button.add(currencyImage).size(currencyImage.getWidth(), currencyImage.getHeight()).padBottom(ScaleHelper.scale(4)).left();
                button.center();
            }

        } else {
            // The remaining chests, free or ads, use the purple patch scaled to 57 units. They
            // also get a smaller gray disabled patch, scaled to 45 and tinted, which act shows
            // while the chest is unavailable.
            chestImage.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager,
                    TextureHelper.SpritePack.DEFAULT, "free_pet_chest")));

            NinePatch purpleButton = new NinePatch(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "button_buy_active"), 50, 50, 0, 0);
            float scaleH = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), purpleButton.getTotalHeight());
            float scaleW = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), purpleButton.getTotalHeight());
            purpleButton.scale(scaleW, scaleH);
            button.getStyle().up = new NinePatchDrawable(purpleButton);
            button.getStyle().down = new NinePatchDrawable(purpleButton)
                    .tint(new Color(0.95f, 0.95f, 0.95f, 1));

            NinePatch grayButton = new NinePatch(TextureHelper.findRegion(assetManager,
                    TextureHelper.SpritePack.DEFAULT, "button_buy_inactive"), 50, 50, 0, 0);
            float scaleAwH = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(45), grayButton.getTotalHeight());
            float scaleAwW = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(45), grayButton.getTotalHeight());
            grayButton.scale(scaleAwW, scaleAwH);

            button.getStyle().disabled = new NinePatchDrawable(grayButton).tint(
                    new Color(0xBDB4ACFF));

            button.getStyle().fontColor = FREE_COLOR;
            button.getStyle().disabledFontColor = new Color(0xBDB4ACFF);

            // Chests that require an ad get a faint ad icon next to the label: black at 20% alpha,
            // sized 29 by 23.
            if (this.chest.getData().hasAds()) {
                Image adsImage = new Image(TextureHelper.findRegion(assetManager,
                        TextureHelper.SpritePack.DEFAULT, "button_ads_active"));
                adsImage.setColor(Color.BLACK);
                adsImage.getColor().a = 0.2f;
                ScaleHelper.setSize(adsImage, 29, 23);

                button.getLabelCell().expand(false, true).fill(false).space(ScaleHelper.scale(4));
                button.add(adsImage).size(adsImage.getWidth(), adsImage.getHeight()).padBottom(ScaleHelper.scale(4)).left();
                button.center();
            }
        }

        // Added to this alert before partQualityVg, so it is drawn behind the rows; scene2d draws
        // children in the order they are added.
        Image qualityPlate = new Image(TextureHelper.createPatch(assetManager,
                TextureHelper.SpritePack.DEFAULT, "rectangle_r5"));
        qualityPlate.setColor(new Color(0xEDDFC3FF));
        addActor(qualityPlate);

        // The rows alternate with 188-wide, 2-high dividers drawn in 10%-alpha black, in the order
        // common, rare, epic.
        partQualityVg.addActor(createCommonPartsGroup(chest));

        Image divider1 = new Image(TextureHelper.singleWhiteTexture());
        ScaleHelper.setSize(divider1, 188, 2);
        divider1.setColor(Color.BLACK);
        divider1.getColor().a = 0.1f;
        partQualityVg.addActor(divider1);

        partQualityVg.addActor(createRarePartsGroup(chest));

        Image divider2 = new Image(TextureHelper.singleWhiteTexture());
        ScaleHelper.setSize(divider2, 188, 2);
        divider2.setColor(Color.BLACK);
        divider2.getColor().a = 0.1f;
        partQualityVg.addActor(divider2);

        partQualityVg.addActor(createEpicPartsGroup(chest));

        // Hangs the rows from a point below the chest image's current bottom, using 103 for extra
        // chests to clear the bonus plate and 20 for all others.
        partQualityVg.setPosition(getWidth() / 2, chestImage.getY() - ScaleHelper.scale(this.chest.getData().isExtra() ? 103 : 20), Align.top);
        addActor(partQualityVg);

        // Sizes the plate from the group's preferred size, the stacked rows and dividers: with
        // scale 1 that is 36*3 + 2*2 = 112 high and as wide as the widest row, 200. The plate's
        // top is then aligned with the group's top.
        qualityPlate.setSize(partQualityVg.getPrefWidth(), partQualityVg.getPrefHeight());
        qualityPlate.setPosition(partQualityVg.getX(Align.center), partQualityVg.getTop(), Align.top);
    }

    @Override
    public void act(float delta) {
        // super.act runs first so actions and children update before the button state is
        // recomputed.
        super.act(delta);

        if (chest == null) {
            return;
        }

        // Welcome-gift chests are enabled only while the pet state reports the welcome chest as
        // available, and otherwise show a countdown.
        if (chest.getData().isWelcomeGift()) {
            button.setDisabled(!petManager.getState().isWelcomeChestAvailable());
            if (!button.isDisabled()) {
                button.setText(LocalizationManager.get("PET_CHEST_FREE_BUTTON"));
            } else {
                // The value from getTimeToWelcomeChest() is multiplied by 1000 before formatting.
                // For example, 90 becomes 90000, which is handed to diffFromZero as a millisecond
                // span.
                float millisToChestAvailable = petManager.getState().getTimeToWelcomeChest() * 1000;
                button.setText(DateUtils.diffFromZero((long) millisToChestAvailable).toHMSString());
            }
        } else if (chest.getData().isPremium() || chest.getData().isExtra()) {
            // Premium and extra chests never change their disabled state here; the text is reset
            // to the crystal price on every frame.
            button.setText(chest.getData().getCrystalPrice().toString());
        } else {
            // The remaining chests follow the ads-chest availability in the same way the welcome
            // gift follows its own.
            button.setDisabled(!petManager.getState().isAdsChestAvailable());
            if (!button.isDisabled()) {
                button.setText(LocalizationManager.get("PET_CHEST_FREE_BUTTON"));
            } else {
                // The (long) cast applies to the getter's value before the multiplication by
                // 1000L, so a value of 90 becomes a span of 90000 milliseconds.
                button.setText(DateUtils.diffFromZero((long) petManager.getState().getAdsChestAvailableTime() * 1000L).toHMSString());
            }
        }
    }

    /**
     * Entry point for the main button; a click there is never counted as coming from the shop.
     */
    private void onButtonClick() {
        onButtonClick(false);
    }

    /**
     * The disabled check matters because a ClickListener added to the button still fires while the
     * button is disabled, so a tap on a cooling-down chest would otherwise open it.
     */
    final void onButtonClick(boolean fromShop) {
        if (button.isDisabled()) {
            return;
        }

        // The alert is asked to close before the chest opens, so it is gone whether openChest
        // succeeds or fails.
        closeRequest();

        AlertPetChest self = this;
        // openChest takes a success callback, which receives the result, and a failure callback.
        // The success path below reads everything it needs from self.chest.
        petManager.openChest(chest, chestResult -> {
                    if (self.chest.getData().isPremium() || self.chest.getData().isExtra()) {
                        CoreManager coreManager = CoreManager.getInstance();
                        String caption = coreManager.getShopManager().getState().getUnusedInAppCaption();
                        // Records the open-after-in-app event only when the last crystal spend
                        // equals this chest's price and an unused in-app caption is non-empty.
                        if (coreManager.getShopManager().getState().getLastSpentCrystals().compareTo(self.chest.getData().getCrystalPrice()) == 0)
                            if (caption != null && !caption.isEmpty())
                                coreManager.getAnalyticsManager().onPetChestOpenAfterInapp();

                        // Premium chests send the premium purchase event. Extra chests send their
                        // id and whether the open came through the shop button.
                        if (self.chest.getData().isPremium()) {
                            coreManager.getAnalyticsManager().onBuyPetPartsPremiumChest();
                        } else {
                            coreManager.getAnalyticsManager().onBuyPetPartExtraChest(self.chest.getData().getId(), fromShop);
                        }
                    }

                    TextureRegionDrawable alertBg = (!self.chest.getData().isPremium() && !self.chest.getData().isWelcomeGift()) ? (self.chest.getData().isExtra()) ? new TextureRegionDrawable(TextureHelper.findRegion(assetManager,
                            TextureHelper.SpritePack.DEFAULT, "extra_pet_chest")) : new TextureRegionDrawable(TextureHelper.findRegion(assetManager,
                            TextureHelper.SpritePack.DEFAULT, "free_pet_chest"))
                            : new TextureRegionDrawable(TextureHelper.findRegion(assetManager,
                            TextureHelper.SpritePack.DEFAULT, "premium_pet_chest"));

                    // Chests without extra crystals give a reward of zero crystals rather than
                    // null.
                    BBNumber crystalAmount = NumberFactory.ZERO;
                    if (self.chest.getData().getExtraCrystals() != null)
                        crystalAmount = self.chest.getData().getExtraCrystals();

                    MutableGift gift;
                    // The anonymous subclass rebuilds the part map on every getPetParts call from
                    // the chest's current parts, keyed by part id. When two entries share an id,
                    // the later put replaces the earlier.
                    gift = new MutableGift(crystalAmount, 0, self.chest.getData().getId(), 0) {
                        @Override
                        public Map<Integer, BBNumber> getPetParts() {
                            return Stream.of(self.chest.getParts())
                                    .collect(HashMap::new, (map, entry) -> map.put(entry.getKey().getId(), entry.getValue()));
                        }
                    };

                    // The reward alert is the only visible result of a successful open, since this
                    // alert has already been asked to close.
                    CoreManager.getInstance().getAlertManager().showRewardAlert(gift);
                },
                () -> {
                    // Nothing was opened (the ads chest is still cooling down): the alert stays
                    // closed and only a log line is written. No reward is shown.
                    Gdx.app.log(LOG_TAG, "Chest open failed");
                });
    }

    /**
     * Adding order sets drawing order: background first, then currency plate, chest and button,
     * and the close button on top. One atlas lookup serves both the plate and the close button.
     */
    private void createViews() {
        createBg();
        TextureAtlas textureAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        createCurrencyPlate(textureAtlas);
        createChest();
        createCloseButton(textureAtlas);
    }

    /**
     * A one-pixel white texture tinted and stretched over the whole alert at 94% alpha, which dims
     * what lies behind it.
     */
    private void createBg() {
        Image backgroundImage = new Image(TextureHelper.singleWhiteTexture());
        backgroundImage.setColor(new Color(0x534A41FF));
        backgroundImage.getColor().a = 0.94f;
        backgroundImage.setFillParent(true);
        addActor(backgroundImage);
    }

    /**
     * The chest's top edge sits 175 scaled units below the alert's top. The main button is created
     * right after it, so it is drawn above the chest image.
     */
    private void createChest() {
        chestImage = new Image();
        ScaleHelper.setSize(chestImage, 180, 180);
        chestImage.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(175), Align.top);
        addActor(chestImage);

        createButton();
    }

    /**
     * Builds the default blue style. updateView later overwrites several of its fields for each
     * chest kind, and this initial look stays only until a chest has been shown.
     */
    private void createButton() {
        TextureAtlas textureAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        NinePatch textButtonBg = new NinePatch(textureAtlas.findRegion("button_buy_blue_active"),
                50, 50, 0, 0);

        NinePatch textButtonDisabledBg = new NinePatch(textureAtlas.findRegion("button_buy_blue_disabled"),
                50, 50, 0, 0);

        NinePatch buyButtonBg = TextureHelper.scaleNinePatch(textButtonBg);

        TextButton.TextButtonStyle buyButtonStyle = new TextButton.TextButtonStyle(
                new NinePatchDrawable(buyButtonBg),
                new NinePatchDrawable(buyButtonBg)
                        .tint(new Color(0.95f, 0.95f, 0.95f, 1)),
                new NinePatchDrawable(buyButtonBg),
                FontUtils.getInstance().get(FontUtils.Font.Bold));
        buyButtonStyle.disabled = new NinePatchDrawable(textButtonDisabledBg);
        buyButtonStyle.fontColor = new Color(0x10C1FBFF);
        buyButtonStyle.disabledFontColor = FREE_COLOR;

        // Starts with the free text; act replaces the text on every frame once a chest is set.
        button = new TextButton(LocalizationManager.get("PET_CHEST_FREE_BUTTON"), buyButtonStyle);
        ScaleHelper.setSize(button, 200, 55);

        button.center();
        button.getLabelCell().padBottom(ScaleHelper.scale(4));

        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Routes to the no-argument overload, so a main-button click is never treated as a
                // shop purchase.
                onButtonClick();
            }
        });

        // Bottom-centered 20 scaled units above the alert's bottom; the extra branch with a shop
        // item moves it left of center.
        button.setPosition(getWidth() / 2, ScaleHelper.scale(20), Align.bottom);

        addActor(button);
    }

    private Actor createCrystalBonusPlate(BBNumber crystals) {
        // compareTo(...) < 1 means the amount is zero or negative, so no plate is built and the
        // caller leaves the layout unchanged.
        if (crystals.compareTo(NumberFactory.ZERO) < 1) {
            return null;
        }

        Group group = new Group();
        ScaleHelper.setSize(group, 224, 95);

        Image bg = new Image(TextureHelper.findRegion(
                assetManager, TextureHelper.SpritePack.DEFAULT, "bonus_crystals_plate_sm"));
        bg.setFillParent(true);
        group.addActor(bg);

        Label.LabelStyle labelStyle = new Label.LabelStyle(
                FontUtils.getInstance().get(FontUtils.Font.Bold),
                new Color(0x4A4646FF));

        Label label = new Label(LocalizationManager.get("PET_EXTRA_CRYSTALS"), labelStyle);
        // The width is set twice. The first call gives pack the 80-unit wrap width for measuring
        // height; pack then resets the width to the wrapped label's preferred width, so the second
        // call restores it.
        label.setWrap(true);
        ScaleHelper.setFontScale(label, 14);
        label.setWidth(ScaleHelper.scale(80));
        label.pack();
        label.setWidth(ScaleHelper.scale(80));
        label.setPosition(ScaleHelper.scale(24), group.getHeight() / 2 - ScaleHelper.scale(3), Align.left);
        group.addActor(label);

        Label crystalAmountLabel = new Label(String.format("+%s", crystals), labelStyle);
        crystalAmountLabel.pack();

        Image currencyImage = new Image(TextureHelper.findRegion(
                assetManager, TextureHelper.SpritePack.DEFAULT, "icon_crystal_big"));
        ScaleHelper.setSize(currencyImage, 25, 25);
        // Centers the amount and icon as one pair on x = width - 58. With scale 1, a 40-wide
        // amount and the 25-wide icon put the icon's right edge at 224-58+32.5 = 198.5, so the
        // pair spans 133.5 to 198.5.
        currencyImage.setPosition(group.getWidth() - ScaleHelper.scale(58) + (crystalAmountLabel.getWidth() + currencyImage.getWidth()) / 2,
                group.getHeight() / 2 - ScaleHelper.scale(3.5f), Align.right);
        group.addActor(currencyImage);

        // The amount's right edge is placed at the icon's left edge, so the text ends right where
        // the icon begins.
        crystalAmountLabel.setPosition(currencyImage.getX(), currencyImage.getY(Align.center) + ScaleHelper.scale(0.1f), Align.right);
        group.addActor(crystalAmountLabel);
        return group;
    }

    private Group createCommonPartsGroup(PetChest chest) {
        // The first configured part is the fallback when no available part is COMMON; an empty
        // configuration makes next() throw NoSuchElementException.
        PetPart showablePart = GameConfiguration.getInstance().getPetParts().iterator().next();
        for (PetPart part : petManager.getState().getAvailableParts()) {
            if (part.getQuality() == PetPartQuality.COMMON) {
                showablePart = part;
                break;
            }
        }

        PetPartView showablePartView = new PetPartView(assetManager, showablePart);
        showablePartView.setScale(0.56f);


        Label partQuality = new Label(LocalizationManager.get("PET_PART_QUALITY_COMMON_PLURAL"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), new Color(0x4A4646FF)));
        partQuality.setFontScale(ScaleHelper.scaleFont(12));
        partQuality.pack();

        // Shows "0" when the chest's interval map has no COMMON entry; otherwise the configured
        // interval string is shown as is.
        String partQualityChance = "0";
        if (chest.getData().getQualityToInterval().containsKey(PetPartQuality.COMMON)) {
            partQualityChance = chest.getData().getQualityToInterval().get(PetPartQuality.COMMON);
        }

        Label partQualityIntervalLabel = new Label(partQualityChance, new Label.LabelStyle(
                FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        partQualityIntervalLabel.setFontScale(ScaleHelper.scaleFont(13));
        partQualityIntervalLabel.pack();

        Image bg = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r2"));
        bg.setColor(new Color(0x009688FF));
        ScaleHelper.setSize(bg, 56, 20);

        // Children are positioned in sizeChanged, so the final setSize below, which changes the
        // size from zero, triggers the layout. Any later resize repeats it.
        Group partGroup = new Group() {
            @Override
            protected void sizeChanged() {
                showablePartView.setPosition(ScaleHelper.scale(6), super.getHeight() / 2 + ScaleHelper.scale(8), Align.left);
                partQuality.setPosition(showablePartView.getRight() - ScaleHelper.scale(12), super.getHeight() / 2, Align.left);
                bg.setPosition(super.getWidth() - ScaleHelper.scale(6), super.getHeight() / 2, Align.right);
                partQualityIntervalLabel.setPosition(bg.getX(Align.center), bg.getY(Align.center), Align.center);
            }
        };
        partGroup.addActor(showablePartView);
        partGroup.addActor(partQuality);
        partGroup.addActor(bg);
        partGroup.addActor(partQualityIntervalLabel);
        // Each row is 200 by 36 scaled units, which is what partQualityVg stacks and what the
        // quality plate's size is computed from.
        ScaleHelper.setSize(partGroup, 200, 36);
        return partGroup;
    }

    /**
     * Same layout as the common row, but it picks the first available RARE part and its own color
     * and interval.
     */
    private Group createRarePartsGroup(PetChest chest) {
        PetPart showablePart = GameConfiguration.getInstance().getPetParts().iterator().next();
        for (PetPart part : petManager.getState().getAvailableParts()) {
            if (part.getQuality() == PetPartQuality.RARE) {
                showablePart = part;
                break;
            }
        }

        PetPartView showablePartView = new PetPartView(assetManager, showablePart);
        showablePartView.setScale(0.56f);

        Label partQualityLabel = new Label(LocalizationManager.get("PET_PART_QUALITY_RARE_PLURAL"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), new Color(0x4A4646FF)));
        partQualityLabel.setFontScale(ScaleHelper.scaleFont(12));
        partQualityLabel.pack();

        // Shows "0" when the chest defines no RARE interval.
        String partQualityChance = "0";
        if (chest.getData().getQualityToInterval().containsKey(PetPartQuality.RARE)) {
            partQualityChance = chest.getData().getQualityToInterval().get(PetPartQuality.RARE);
        }

        Label partQualityIntervalLabel = new Label(partQualityChance, new Label.LabelStyle(
                FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        partQualityIntervalLabel.setFontScale(ScaleHelper.scaleFont(13));
        partQualityIntervalLabel.pack();

        Image bg = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r2"));
        bg.setColor(new Color(0x1E88E5FF));
        ScaleHelper.setSize(bg, 56, 20);

        // As with the common row, the positions are applied only when setSize below changes the
        // group's size.
        Group partGroup = new Group() {
            @Override
            protected void sizeChanged() {
                showablePartView.setPosition(ScaleHelper.scale(6), super.getHeight() / 2 + ScaleHelper.scale(8), Align.left);
                partQualityLabel.setPosition(showablePartView.getRight() - ScaleHelper.scale(12), super.getHeight() / 2, Align.left);
                bg.setPosition(super.getWidth() - ScaleHelper.scale(6), super.getHeight() / 2, Align.right);
                partQualityIntervalLabel.setPosition(bg.getX(Align.center), bg.getY(Align.center), Align.center);
            }
        };
        partGroup.addActor(showablePartView);
        partGroup.addActor(partQualityLabel);
        partGroup.addActor(bg);
        partGroup.addActor(partQualityIntervalLabel);
        ScaleHelper.setSize(partGroup, 200, 36);
        return partGroup;
    }

    /**
     * Same layout again, for the first available EPIC part; the configured first part is the
     * fallback.
     */
    private Group createEpicPartsGroup(PetChest chest) {
        PetPart showablePart = GameConfiguration.getInstance().getPetParts().iterator().next();
        for (PetPart part : petManager.getState().getAvailableParts()) {
            if (part.getQuality() == PetPartQuality.EPIC) {
                showablePart = part;
                break;
            }
        }

        PetPartView showablePartView = new PetPartView(assetManager, showablePart);
        showablePartView.setScale(0.56f);

        Label partQualityLabel = new Label(LocalizationManager.get("PET_PART_QUALITY_EPIC_PLURAL"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), new Color(0x4A4646FF)));
        partQualityLabel.setFontScale(ScaleHelper.scaleFont(12));
        partQualityLabel.pack();

        // Shows "0" when the chest defines no EPIC interval.
        String partQualityChance = "0";
        if (chest.getData().getQualityToInterval().containsKey(PetPartQuality.EPIC)) {
            partQualityChance = chest.getData().getQualityToInterval().get(PetPartQuality.EPIC);
        }

        Label partQualityIntervalLabel = new Label(partQualityChance, new Label.LabelStyle(
                FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        partQualityIntervalLabel.setFontScale(ScaleHelper.scaleFont(13));
        partQualityIntervalLabel.pack();

        Image bg = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r2"));
        bg.setColor(new Color(0xE65100FF));
        ScaleHelper.setSize(bg, 56, 20);

        // Positions are applied when setSize below changes the group's size.
        Group partGroup = new Group() {
            @Override
            protected void sizeChanged() {
                showablePartView.setPosition(ScaleHelper.scale(6), super.getHeight() / 2 + ScaleHelper.scale(8), Align.left);
                partQualityLabel.setPosition(showablePartView.getRight() - ScaleHelper.scale(12), super.getHeight() / 2, Align.left);
                bg.setPosition(super.getWidth() - ScaleHelper.scale(6), super.getHeight() / 2, Align.right);
                partQualityIntervalLabel.setPosition(bg.getX(Align.center), bg.getY(Align.center), Align.center);
            }
        };
        partGroup.addActor(showablePartView);
        partGroup.addActor(partQualityLabel);
        partGroup.addActor(bg);
        partGroup.addActor(partQualityIntervalLabel);
        ScaleHelper.setSize(partGroup, 200, 36);
        return partGroup;
    }

    /**
     * The amounts are read once, when the alert is built, and are not refreshed by act or
     * updateView.
     */
    private void createCurrencyPlate(TextureAtlas textureAtlas) {
        Image crystalsIcon = new Image(textureAtlas.findRegion("icon_crystal_big"));
        ScaleHelper.setSize(crystalsIcon, 25, 25);

        Label.LabelStyle crystalLabelStyle = new Label.LabelStyle();
        crystalLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        crystalLabelStyle.fontColor = new Color(0x37A9F7FF);

        Label crystalLabel = new Label(null, crystalLabelStyle);
        crystalLabel.setFontScale(ScaleHelper.scaleFont(20));
        crystalLabel.setText(CurrencyHelper.getLetterFormattedAmount(
                CoreManager.getInstance().getShopManager().getState().getCrystals()));
        crystalLabel.pack();
        // Alignment is set after pack, so the label keeps its packed width and the alignment only
        // affects how text sits within it.
        crystalLabel.setAlignment(Align.right);

        Image coinIcon = new Image(textureAtlas.findRegion("icon_coin_big"));
        ScaleHelper.setSize(coinIcon, 25, 25);

        Label.LabelStyle coinLabelStyle = new Label.LabelStyle();
        coinLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        coinLabelStyle.fontColor = new Color(0x4A4646FF);

        Label coinLabel = new Label(null, coinLabelStyle);
        coinLabel.setFontScale(ScaleHelper.scaleFont(20));
        coinLabel.setText(CurrencyHelper.getLetterFormattedAmount(
                CoreManager.getInstance().getShopManager().getState().getCoins()));
        coinLabel.pack();
        coinLabel.setAlignment(Align.right);

        Group plate = new Group();
        plate.setHeight(ScaleHelper.scale(40));

        // Laid out left to right as coins amount, coin icon, crystals amount, crystal icon; each
        // item is vertically centered on the previous one.
        coinLabel.setPosition(ScaleHelper.scale(10), plate.getHeight() / 2, Align.left);
        coinIcon.setPosition(coinLabel.getRight() + ScaleHelper.scale(2), coinLabel.getY(Align.center), Align.left);
        crystalLabel.setPosition(coinIcon.getRight() + ScaleHelper.scale(8), coinIcon.getY(Align.center), Align.left);
        crystalsIcon.setPosition(crystalLabel.getRight(), crystalLabel.getY(Align.center) - ScaleHelper.scale(1), Align.left);

        // The width adds 10 units on each side: the coin label starts at x = 10, and the extra 20
        // leaves 10 after the crystal icon.
        float w = crystalsIcon.getRight() - coinLabel.getX();
        plate.setWidth(w + ScaleHelper.scale(20));

        // Anchored by its top-right corner, 18 scaled units in from the alert's top-right corner.
        plate.setPosition(getWidth() - ScaleHelper.scale(18), getHeight() - ScaleHelper.scale(18), Align.topRight);

        plate.addActor(coinLabel);
        plate.addActor(coinIcon);
        plate.addActor(crystalLabel);
        plate.addActor(crystalsIcon);

        // The background is added last so it fills the already sized plate, then toBack moves it
        // behind the labels and icons.
        Image plateBg = new Image(textureAtlas.createPatch("light_blue_bg_r8"));
        plateBg.setFillParent(true);
        plate.addActor(plateBg);
        plateBg.toBack();

        addActor(plate);
    }

    private void createCloseButton(TextureAtlas textureAtlas) {
        TintFixedSizeButton closeBtn = new TintFixedSizeButton(new TextureRegionDrawable(
                textureAtlas.findRegion("navigation_button_close")));
        ScaleHelper.setSize(closeBtn, 55, 55);
        // Anchored top-left, 10 scaled units in from the corner, across from the currency plate.
        closeBtn.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10), Align.topLeft);

        closeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Plays the tap sound, then only asks the container to close; the chest is not
                // opened.
                AudioHelper.playSound(SoundType.tap);

                closeRequest();
            }
        });
        addActor(closeBtn);
    }
}
