/*
 * Builds one scene2d row of a warehouse list for a mineral the player holds but has no license
 * for. The top shows a hidden-mineral icon, a localized caption, a progress fill, the amount held
 * and its sale value beside a lock image. The bottom is a panel offering the license for coins or
 * for crystals. The constructor lays out every actor once against the row's fixed size. setMineral
 * then resolves the digger and the mineral's license and fills the views, and update refreshes
 * only the amounts and the coin price color. Taps go to the parent MineralListController as buy
 * requests or as a trash action sheet request.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.warehouse;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.rtl.RtlUtils;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.minerals.Mineral;
import com.torromex.digga.model.game.entities.minerals.MineralLicense;
import com.torromex.digga.model.game.entities.minerals.MineralLicenseFactory;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.currencyLabels.CoinsCurrencyLabel;

import java.math.BigDecimal;
import java.util.Locale;

class UnlicensedMineralElement extends Group {
    private static final String LOG_TAG = "UnlicensedMineralElement";

    /**
     * Set by the owning list. Both buy handlers return early while it is null, but the trash tap
     * calls it without a check, so it must be assigned before the row can receive input.
     */
    public MineralListController parent;

    /**
     * Shared by updateView, updateAmountViews and the trash callback, which hands
     * progressFill::update to the parent so the bar can be redrawn when the action sheet reports
     * back.
     */
    private MineralProgressFillController progressFill;
    /**
     * The lock image's width is subtracted from the x of the price header, coin icon and price
     * label, so createSellButton must run before createPriceViews.
     */
    private Image closedBuyButtonImage;
    private Label amountLabel;
    private Label priceLabel;

    /**
     * Looked up from the mineral's license identifier and null whenever mineral is null. Every
     * price and the sell multiplier are read through it, so any refresh needs a bound mineral.
     */
    private MineralLicense license;
    private Mineral mineral;
    Mineral getMineral() { return mineral; }
    /**
     * The digger is re-read from the game state on every call rather than cached at construction.
     * A null mineral clears every label and disables both buy buttons through updateView.
     */
    void setMineral(Mineral mineral) {
        // Assigned before updateView because updateAmountViews reads the digger's mineral box.
        digger = CoreManager.getInstance().getGameManager().getState().getDigger();
        this.mineral = mineral;
        if (this.mineral == null) {
            license = null;
        } else {
            license = MineralLicenseFactory.getInstance().getMineralLicenseById(this.mineral.getData().getLicenseIdentifier());
        }
        updateView();
    }

    private Button buyCoinsButton;
    private CoinsCurrencyLabel buyCoinsPriceLabel;
    private Button buyCrystalButton;
    private Label buyCrystalPriceLabel;

    private Digger digger;

    /**
     * setSize comes first because every child is placed relative to getWidth and getHeight. The
     * invisible trash target is added last so it sits above the three-dots image: scene2d
     * hit-tests children from the last added to the first.
     */
    UnlicensedMineralElement(AssetManager assetManager) {
        this.setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(188));

        TextureAtlas commonAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        createBackground();
        createInfoPart(commonAtlas);
        createPurchasePart(commonAtlas);

        createTrashInvisibleButton();
    }

    private void createBackground() {
        // A full-size solid fill, added before every other actor so it draws beneath them.
        Image ret = new Image(TextureHelper.fromColor(new Color(0xf6f3edff)));
        ret.setSize(getWidth(), getHeight());
        this.addActor(ret);
    }

    private void createTrashInvisibleButton() {
        // A plain Actor has no drawable and only catches taps. At 212 by 95 scaled units it covers
        // the top-right corner, including the three-dots image and the top of the lock image.
        Actor invisibleButton = new Actor();
        ScaleHelper.setSize(invisibleButton, 212, 95);
        // Align.topRight puts the actor's top-right corner on the row's top-right corner.
        invisibleButton.setPosition(getWidth(), getHeight(), Align.topRight);

        invisibleButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                // Passes the currently bound mineral, so a row that is later rebound sends its new
                // mineral.
                parent.showMoveMineralIntoTrashActionSheet(getMineral(), progressFill::update);
            }
        });

        this.addActor(invisibleButton);
    }

    // Top part

    private static final float buyButtonAreaWidth = 85;

    /**
     * createSellButton runs before createPriceViews because the price views read the lock image's
     * width. The separator has no explicit position, so it lies along the row's bottom edge at y =
     * 0.
     */
    private void createInfoPart(TextureAtlas commonAtlas) {
        createResourceImage(commonAtlas);
        createResourceNameLabel();
        createDotedButton(commonAtlas);
        createProgressFill();
        createAmountLabels();
        createSellButton(commonAtlas);
        createPriceViews(commonAtlas);
        createSeparator();
    }

    private static final float resourceImageSize = 30;
    private static final float resourceImageLeft = 10;
    private static final float resourceImageTop = 15;

    private void createResourceImage(TextureAtlas commonAtlas) {
        Image mineralImage = new Image(commonAtlas.findRegion("mineral_hidden"));
        ScaleHelper.setSize(mineralImage, resourceImageSize, resourceImageSize);
        // A top offset becomes a y value by subtraction from the row height. At a scale of 1 the
        // height is 188, so the icon's top-left corner lands at (10, 173).
        mineralImage.setPosition(ScaleHelper.scale(resourceImageLeft), this.getHeight() - ScaleHelper.scale(resourceImageTop), Align.topLeft);
        this.addActor(mineralImage);
    }

    private static final float resourceNameLabelLeft = 50;
    private static final float resourceNameLabelTop = 16;
    private static final float resourceNameLabelHeight = 21;
    private static final int resourceNameFontSize = 16;
    private static final Color resourceNameFontColor = new Color(0x5c5858ff);
    private static final float resourceNameLabelWidth = 229;

    private void createResourceNameLabel() {
        Label.LabelStyle resourceLabelStyle = new Label.LabelStyle();
        resourceLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        resourceLabelStyle.fontColor = resourceNameFontColor;

        Label resourceNameLabel = new Label(LocalizationManager.get("WAREHOUSE_UNLICENSED_MINERAL_CAPTION"), resourceLabelStyle);
        // In right-to-left locales the caption is centered in its box; otherwise the label keeps
        // its default alignment.
        if (RtlUtils.isRTL(Locale.getDefault())) {
            resourceNameLabel.setAlignment(Align.center);
        }
        resourceNameLabel.setFontScale(ScaleHelper.scaleFont(resourceNameFontSize));
        resourceNameLabel.pack();
        // This runs after pack, so the label's box is the fixed 229 by 21 scaled area whatever the
        // caption's length.
        ScaleHelper.setSize(resourceNameLabel, resourceNameLabelWidth, resourceNameLabelHeight);
        resourceNameLabel.setPosition(ScaleHelper.scale(resourceNameLabelLeft), this.getHeight() - ScaleHelper.scale(resourceNameLabelTop), Align.topLeft);
        this.addActor(resourceNameLabel);
    }

    private static final float dotedButtonWidth = 22;
    private static final float dotedButtonHeight = 6;
    private static final float dotedButtonRight = 11;
    private static final float dotedButtonTop = 24;

    private void createDotedButton(TextureAtlas commonAtlas) {
        Image dotedButton = new Image(commonAtlas.findRegion("three_points"));
        ScaleHelper.setSize(dotedButton, dotedButtonWidth, dotedButtonHeight);
        dotedButton.setPosition(this.getWidth() - ScaleHelper.scale(dotedButtonRight), this.getHeight() - ScaleHelper.scale(dotedButtonTop), Align.topRight);
        this.addActor(dotedButton);
    }

    private static final float progressFillWidth = 260;
    private static final float progressFillHeight = 5;
    private static final float progressFillLeft = 50;
    private static final float progressFillTop = 41;

    private void createProgressFill() {
        progressFill = new MineralProgressFillController();

        ScaleHelper.setSize(progressFill, progressFillWidth, progressFillHeight);
        // Starts at the same left offset of 50 as the caption, so the bar lines up under it, 41
        // scaled units below the row's top.
        progressFill.setPosition(ScaleHelper.scale(progressFillLeft), this.getHeight() - ScaleHelper.scale(progressFillTop), Align.topLeft);
        this.addActor(progressFill);
    }

    private static final float amountLabelHeaderLeft = 10;
    private static final float amountLabelHeaderTop = 55;
    private static final int amountLabelHeaderFontSize = 10;
    private static final Color amountLabelHeaderFontColor = new Color(0xc5c5c5ff);

    private static final float amountLabelLeft = 10;
    private static final float amountLabelTop = 66;
    private static final int amountLabelFontSize = 15;
    private static final Color amountLabelFontColor = new Color(0x646464ff);

    private void createAmountLabels() {
        Label.LabelStyle amountLabelHeaderStyle = new Label.LabelStyle();
        amountLabelHeaderStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        amountLabelHeaderStyle.fontColor = amountLabelHeaderFontColor;

        // Built with no text, then scaled before setText and pack, so pack measures the header at
        // its final font size.
        Label amountLabelHeader = new Label(null, amountLabelHeaderStyle);
        amountLabelHeader.setFontScale(ScaleHelper.scaleFont(amountLabelHeaderFontSize));
        amountLabelHeader.setText(LocalizationManager.get("WAREHOUSE_MINERAL_COUNT"));
        amountLabelHeader.pack();
        amountLabelHeader.setPosition(ScaleHelper.scale(amountLabelHeaderLeft), this.getHeight() - ScaleHelper.scale(amountLabelHeaderTop), Align.topLeft);
        this.addActor(amountLabelHeader);

        Label.LabelStyle amountLabelStyle = new Label.LabelStyle();
        amountLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        amountLabelStyle.fontColor = amountLabelFontColor;

        // Packed while empty. Its text arrives later from updateAmountViews, and the label stays
        // anchored by its top-left corner.
        amountLabel = new Label(null, amountLabelStyle);
        amountLabel.setFontScale(ScaleHelper.scaleFont(amountLabelFontSize));
        amountLabel.pack();
        amountLabel.setPosition(ScaleHelper.scale(amountLabelLeft), this.getHeight() - ScaleHelper.scale(amountLabelTop), Align.topLeft);
        this.addActor(amountLabel);
    }

    private static final float sellButtonHeight = 40;
    private static final float sellButtonRight = 11;
    private static final float sellButtonTop = 55;

    private static final float priceLabelHeaderRight = 18;
    private static final float priceLabelHeaderTop = 55;
    private static final int priceLabelHeaderFontSize = 10;
    private static final Color priceLabelHeaderFontColor = new Color(0xc5c5c5ff);

    private static final float priceImageRight = 18;
    private static final float priceImageTop = 65;

    private static final float priceLabelRight = 39;
    private static final float priceLabelTop = 66;
    private static final int priceLabelFontSize = 15;
    private static final Color priceLabelFontColor = new Color(0xa6857aff);

    private void createSellButton(TextureAtlas commonAtlas) {
        // The 20-pixel borders on all four sides stay unstretched, so the lock art keeps its
        // rounded corners when the image is widened to 85 units.
        NinePatch sellButtonNinePatch = new NinePatch(commonAtlas.findRegion("mineral_lock"), 20, 20, 20, 20);
        // The factor is derived from the target scaled height and the patch's total height. It is
        // applied to both axes so the corners keep their proportions.
        float sellButtonScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(sellButtonHeight), sellButtonNinePatch.getTotalHeight());
        sellButtonNinePatch.scale(sellButtonScale, sellButtonScale);

        closedBuyButtonImage = new Image(sellButtonNinePatch);
        ScaleHelper.setSize(closedBuyButtonImage, buyButtonAreaWidth, sellButtonHeight);
        // At a scale of 1 with row width W, the lock spans x from W-96 to W-11, with its top 55
        // units below the row's top.
        closedBuyButtonImage.setPosition(this.getWidth() - ScaleHelper.scale(sellButtonRight), this.getHeight() - ScaleHelper.scale(sellButtonTop), Align.topRight);
        this.addActor(closedBuyButtonImage);
    }

    private void createPriceViews(TextureAtlas commonAtlas) {
        Label.LabelStyle priceLabelHeaderStyle = new Label.LabelStyle();
        priceLabelHeaderStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        priceLabelHeaderStyle.fontColor = priceLabelHeaderFontColor;

        Label priceLabelHeader = new Label(null, priceLabelHeaderStyle);
        priceLabelHeader.setFontScale(ScaleHelper.scaleFont(priceLabelHeaderFontSize));
        priceLabelHeader.setText(LocalizationManager.get("WAREHOUSE_MINERAL_PRICE"));
        priceLabelHeader.setAlignment(Align.right);
        priceLabelHeader.pack();
        // At a scale of 1 the header's right edge falls at W-18-85 = W-103, which leaves a 7-unit
        // gap before the lock's left edge at W-96.
        priceLabelHeader.setPosition(getWidth() - ScaleHelper.scale(priceLabelHeaderRight) - closedBuyButtonImage.getWidth(), this.getHeight() - ScaleHelper.scale(priceLabelHeaderTop), Align.topRight);
        this.addActor(priceLabelHeader);

        Image priceImage = new Image(commonAtlas.findRegion("icon_coin_small"));
        ScaleHelper.setSize(priceImage, 19, 19);
        // The coin icon shares the header's right edge at W-103, one row lower at 65 from the top.
        priceImage.setPosition(getWidth() - ScaleHelper.scale(priceImageRight) - closedBuyButtonImage.getWidth(), this.getHeight() - ScaleHelper.scale(priceImageTop), Align.topRight);
        this.addActor(priceImage);

        Label.LabelStyle gemPriceLabelStyle = new Label.LabelStyle();
        gemPriceLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        gemPriceLabelStyle.fontColor = priceLabelFontColor;

        priceLabel = new Label(null, gemPriceLabelStyle);
        priceLabel.setFontScale(ScaleHelper.scaleFont(priceLabelFontSize));
        priceLabel.pack();
        // At a scale of 1 the label's right edge is at W-39-85 = W-124. The 19-unit coin icon ends
        // at W-103, so the number sits 2 units left of the icon.
        priceLabel.setPosition(getWidth() - ScaleHelper.scale(priceLabelRight) - closedBuyButtonImage.getWidth(), this.getHeight() - ScaleHelper.scale(priceLabelTop), Align.topRight);
        // Applied after pack, so the text is right-aligned inside the box that pack produced.
        priceLabel.setAlignment(Align.right);
        this.addActor(priceLabel);
    }

    private static final float separatorHeight = 1;

    private void createSeparator() {
        Image separator = new Image(TextureHelper.fromColor(new Color(0xf2e6ceff)));
        separator.setSize(getWidth(), ScaleHelper.scale(separatorHeight));
        this.addActor(separator);
    }

    // Bottom part

    private void createPurchasePart(TextureAtlas commonAtlas) {
        createPurchaseContainerBackground(commonAtlas);
        createPurchasingLabel();
        createCoinsBuyButton(commonAtlas);
        createCrystalBuyButton(commonAtlas);
    }

    private static final float purchaseBackgroundWidthSubtrahend = 20;
    private static final float purchaseBackgroundHeight = 83;
    private static final float purchaseBackgroundBottom = 10;
    private static final float purchaseBackgroundArcSize = 10;

    private void createPurchaseContainerBackground(TextureAtlas sprites) {
        // The border texture has 8-pixel corners, and the patch is scaled so those corners take
        // the height of purchaseBackgroundArcSize in scaled units.
        NinePatch buyContainerBg = new NinePatch(sprites.findRegion("mineral_learn_border"), 8, 8, 8, 8);

        float scaleToSet = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(purchaseBackgroundArcSize), buyContainerBg.getTotalHeight());
        buyContainerBg.scale(scaleToSet, scaleToSet);
        Image bg = new Image(buyContainerBg);
        // At a scale of 1 the panel is W-20 wide and 83 tall. Align.bottom at W/2 centers it
        // horizontally, so it spans y 10 to 93.
        bg.setSize(this.getWidth() - ScaleHelper.scale(purchaseBackgroundWidthSubtrahend), ScaleHelper.scale(purchaseBackgroundHeight));
        // purchaseBackgroundBottom is not scaled, unlike every other offset here.
        bg.setPosition(this.getWidth() / 2, purchaseBackgroundBottom, Align.bottom);

        this.addActor(bg);
    }

    private static final float purchasingLabelHeight = 12;
    private static final float purchasingLabelTop = 73;
    private static final float purchasingLabelFontSize = 10;
    private static final Color purchasingLabelFontColor = new Color(0x4e4e4eff);
    private static final float purchasingLabelWidthSubtrahend = 20;

    private void createPurchasingLabel() {
        Label.LabelStyle purchasingLabelStyle = new Label.LabelStyle();
        purchasingLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        purchasingLabelStyle.fontColor = purchasingLabelFontColor;

        Label purchasingLabel = new Label(LocalizationManager.get("WAREHOUSE_TAKE_LICENSE_TITLE"), purchasingLabelStyle);
        purchasingLabel.setFontScale(ScaleHelper.scaleFont(purchasingLabelFontSize));
        purchasingLabel.pack();
        // The width comes from the game width rather than the group's, but the constructor sized
        // the group to the game width, so both equal W-20.
        purchasingLabel.setSize(DiggerGame.getGameWidth() - ScaleHelper.scale(purchasingLabelWidthSubtrahend), ScaleHelper.scale(purchasingLabelHeight));
        // At a scale of 1 its bottom edge is 73 units up, inside the panel's span of 10 to 93,
        // above the two buy buttons.
        purchasingLabel.setPosition(this.getWidth() / 2, ScaleHelper.scale(purchasingLabelTop), Align.bottom);
        purchasingLabel.setAlignment(Align.center);
        this.addActor(purchasingLabel);
    }

    private static final float coinsBuyButtonRight = 15;
    private static final float coinsBuyButtonWidth = 172;
    private static final float coinsBuyButtonHeight = 57;
    private static final int coinsBuyButtonFontSize = 20;
    private static final float coinsBuyButtonBottom = 12;
    private static final float coinsBuyImageWidth = 25;
    private static final float coinsBuyImageBottom = 6;

    private void createCoinsBuyButton(TextureAtlas sprites) {
        // 50-pixel left and right borders with no top or bottom borders, so only the middle column
        // stretches, horizontally.
        NinePatch buyButtonNinePatch = new NinePatch(sprites.findRegion("button_buy_active"), 50, 50, 0, 0);
        float targetHeight = ScaleHelper.scale(coinsBuyButtonHeight);
        float scale = com.torromex.common.helpers.TextureHelper.calculateNinepatchScale(targetHeight, buyButtonNinePatch.getTotalHeight());
        buyButtonNinePatch.scale(scale, scale);
        buyCoinsButton = new TintFixedSizeButton(new NinePatchDrawable(buyButtonNinePatch));

        ScaleHelper.setPosition(buyCoinsButton, coinsBuyButtonRight, coinsBuyButtonBottom);
        ScaleHelper.setSize(buyCoinsButton, coinsBuyButtonWidth, coinsBuyButtonHeight);
        // Button extends Table, so center() centers the price label and coin icon row inside the
        // button.
        buyCoinsButton.center();

        Label.LabelStyle coinsPriceLabelStyle = new Label.LabelStyle();
        coinsPriceLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        buyCoinsPriceLabel = new CoinsCurrencyLabel(coinsPriceLabelStyle);
        buyCoinsPriceLabel.setFontScale(ScaleHelper.scaleFont(coinsBuyButtonFontSize));
        buyCoinsPriceLabel.pack();
        buyCoinsButton.add(buyCoinsPriceLabel);

        Image coinsBigImage = new Image(sprites.findRegion("icon_coin_big"));
        // The icon's cell is a fixed 25-unit scaled square, and the bottom padding raises the row
        // within the button. pack recomputes the button's layout from the added cells.
        buyCoinsButton.add(coinsBigImage).size(ScaleHelper.scale(coinsBuyImageWidth));
        buyCoinsButton.padBottom(ScaleHelper.scale(coinsBuyImageBottom));
        buyCoinsButton.pack();

        buyCoinsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // scene2d still delivers clicks to listeners added to a disabled Button, so this
                // check is what makes taps do nothing while no mineral is bound.
                if (buyCoinsButton.isDisabled()) { return; }
                onBuyCoinsPressed();
            }
        });

        this.addActor(buyCoinsButton);
    }

    private static final float crystalBuyButtonRight = 13;
    private static final float crystalBuyButtonWidth = 120;
    private static final float crystalBuyButtonHeight = 57;
    private static final int crystalBuyButtonFontSize = 20;
    private static final float crystalBuyButtonBottom = 13;
    private static final float crystalBuyImageWidth = 25;
    private static final float crystalBuyImageBottom = 6;

    private void createCrystalBuyButton(TextureAtlas sprites) {
        NinePatch buyButtonNinePatch = new NinePatch(sprites.findRegion("button_buy_blue_active"), 50, 50, 0, 0);
        float targetHeight = ScaleHelper.scale(crystalBuyButtonHeight);
        float scale = com.torromex.common.helpers.TextureHelper.calculateNinepatchScale(targetHeight, buyButtonNinePatch.getTotalHeight());
        buyButtonNinePatch.scale(scale, scale);
        buyCrystalButton = new TintFixedSizeButton(new NinePatchDrawable(buyButtonNinePatch));

        ScaleHelper.setSize(buyCrystalButton, crystalBuyButtonWidth, crystalBuyButtonHeight);
        // Anchored by its bottom-right corner 13 scaled units in from the right edge and 13 up
        // from the bottom.
        buyCrystalButton.setPosition(this.getWidth() - ScaleHelper.scale(crystalBuyButtonRight), ScaleHelper.scale(crystalBuyButtonBottom), Align.bottomRight);
        buyCrystalButton.center();

        Label.LabelStyle crystalPriceLabelStyle = new Label.LabelStyle();
        crystalPriceLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        // The crystal price has one fixed color, while the coin price label's look is set through
        // setAvailable in updateCoinsPriceLabelColor.
        crystalPriceLabelStyle.fontColor = new Color(0x10c1fbff);
        buyCrystalPriceLabel = new Label(null, crystalPriceLabelStyle);
        buyCrystalPriceLabel.setFontScale(ScaleHelper.scaleFont(crystalBuyButtonFontSize));
        buyCrystalPriceLabel.pack();
        buyCrystalButton.add(buyCrystalPriceLabel);

        Image crystalBigImage = new Image(sprites.findRegion("icon_crystal_big"));
        buyCrystalButton.add(crystalBigImage).size(ScaleHelper.scale(crystalBuyImageWidth));
        buyCrystalButton.padBottom(ScaleHelper.scale(crystalBuyImageBottom));
        buyCrystalButton.pack();

        buyCrystalButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The tap sound plays before the request is forwarded, so onBuyCrystalPressed
                // plays none of its own.
                AudioHelper.playSound(SoundType.tap);
                onBuyCrystalPressed();
            }
        });

        this.addActor(buyCrystalButton);
    }

    /**
     * The non-null branch needs license to be resolved, as setMineral does first. Coin prices use
     * letter formatting and crystal prices space-separated digits.
     */
    private void updateView() {
        if (mineral == null) {
            progressFill.setMineral(null);
            amountLabel.setText(null);
            priceLabel.setText(null);
            buyCoinsButton.setDisabled(true);
            buyCoinsPriceLabel.setText(null);
            buyCrystalButton.setDisabled(true);
            buyCrystalPriceLabel.setText(null);
        } else {
            progressFill.setMineral(mineral);

            buyCoinsButton.setDisabled(false);
            // This only enables the button; whether the player can pay is shown separately by
            // updateCoinsPriceLabelColor.
            buyCoinsPriceLabel.setText(CurrencyHelper.getLetterFormattedAmount(license.getData().getCoinsPrice()));
            buyCrystalButton.setDisabled(false);
            buyCrystalPriceLabel.setText(CurrencyHelper.getSpaceSeparatedAmount(license.getData().getCrystalPrice()));

            updateAmountViews();
            updateCoinsPriceLabelColor();
        }
    }

    private void updateAmountViews() {
        // The held amount is converted to BigDecimal so it can be multiplied by the fractional
        // sell multiplier without loss.
        BigDecimal count = digger.getMineralBox().getAmountOfMineral(mineral.getIdentifier()).toBigDecimal();
        amountLabel.setText(CurrencyHelper.getLetterFormattedAmount(count.toBigInteger()));
        // The sale value is count × multiplier, truncated by toBigInteger. For example, 12 × 2.5
        // gives 30, and 3 × 1.5 = 4.5 shows as 4.
        priceLabel.setText(CurrencyHelper.getLetterFormattedAmount(count.multiply(BigDecimal.valueOf(license.getSellMultiplier())).toBigInteger()));
        progressFill.update();
    }

    private void updateCoinsPriceLabelColor() {
        BBNumber availableCoins = CoreManager.getInstance().getShopManager().getState().getCoins();
        // Equal balances count as affordable: coins equal to the price compare to 0, so
        // setAvailable receives true.
        buyCoinsPriceLabel.setAvailable(availableCoins.compareTo(license.getData().getCoinsPrice()) >= 0);
    }

    /**
     * It has no null branch, so it may only be called after setMineral has bound a non-null
     * mineral; it reads digger, mineral and license directly.
     */
    void update() {
        updateAmountViews();
        updateCoinsPriceLabelColor();
    }

    private void onBuyCoinsPressed() {
        // The early return skips the sound as well, so a tap makes no sound while the row has no
        // parent.
        if (parent == null) { return; }

        BBNumber availableCoins = CoreManager.getInstance().getShopManager().getState().getCoins();
        // The sound depends only on whether the balance is below the price. The request below is
        // forwarded in both cases.
        if (availableCoins.compareTo(license.getData().getCoinsPrice()) < 0) {
            AudioHelper.playSound(SoundType.noMoney);
        } else {
            AudioHelper.playSound(SoundType.tap);
        }

        parent.buyMineralRequest(license);
    }

    private void onBuyCrystalPressed() {
        // No sound here, since the crystal button's listener has already played the tap.
        if (parent == null) { return; }
        parent.buyMineralForCrystalRequest(license);
    }
}
