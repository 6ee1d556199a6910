/*
 * Pet-part exchange screen that covers its container except for a 55-unit scaled strip at the
 * bottom. It shows a heading block, then one card for each PetPartQuality other than UNKNOWN, each
 * card labelled with an amount from the game configuration's exchange map. Tapping a card asks the
 * alert manager to show the exchange for that quality and closes this alert. A coins and crystals
 * plate in the top-right corner is rebuilt whenever either balance changes. applySafeArea pushes
 * the plate and the back button inward and stores the insets, so plates rebuilt later keep the
 * same offsets. updateView does nothing, because all content is built in the constructor.
 */
package com.torromex.digga.controller.actors.alerts.pets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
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
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.PetManager;
import com.torromex.digga.model.pets.entities.PetPartQuality;
import com.torromex.digga.view.pets.ExchangeCard;

import java.util.Map;

public class AlertOpenExchangeController extends AlertController implements ISafeAreaSlave {
    private static final Color TOP_COLOR = new Color(0x382f24ff);
    /**
     * Packed RGBA8888, so 0x00000033 is black at about 20% opacity, drawn over the top color to
     * darken the lower band.
     */
    private static final Color BOT_COLOR = new Color(0x33);

    private AssetManager assetManager;
    private TintFixedSizeButton closeButton;
    private Group currencyGroup;

    private PetManager petManager;

    /**
     * Starts as NONE, so the plate built in the constructor has no inset until applySafeArea runs.
     */
    private SafeArea safeArea = SafeArea.NONE;

    public AlertOpenExchangeController(AlertContainerController container, AssetManager assetManager) {
        super(container);

        this.assetManager = assetManager;
        setSize(container.getWidth(), container.getHeight() - ScaleHelper.scale(55));
        // With Align.top, y is the top edge, so the shortened panel hangs from the container's top
        // and leaves the 55-unit strip free at the bottom.
        setY(container.getHeight(), Align.top);

        createViews();

        // Rebuild the currency plate whenever coins or crystals change
        CoreManager.getInstance().getShopManager().getState().getCoinsValueChangedEvent().subscribe(lng -> Gdx.app.postRunnable(() -> {
            // The old plate is removed first so plates do not pile up; createCurrencyPlate then
            // replaces the field with the new group.
            removeActor(currencyGroup);
            createCurrencyPlate();
        }));

        CoreManager.getInstance().getShopManager().getState().getCrystalsValueChangedEvent().subscribe(lng -> Gdx.app.postRunnable(() -> {
            removeActor(currencyGroup);
            createCurrencyPlate();
        }));
    }

    @Override
    protected void updateView() {

    }

    private void createViews() {
        Image topBackground = new Image(TextureHelper.fromColor(TOP_COLOR));
        topBackground.setFillParent(true);
        addActor(topBackground);

        Image botBackground = new Image(TextureHelper.fromColor(BOT_COLOR));
        // The darker band spans the full width and the lowest 195 scaled units, starting at y 0,
        // and the cards and their header sit inside it.
        botBackground.setSize(getWidth(), ScaleHelper.scale(195));
        botBackground.setOrigin(Align.center);

        addActor(botBackground);

        Image iconImage = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "pet_exchange_icon"));
        ScaleHelper.setSize(iconImage, 86, 86);
        // The icon's top edge is placed at a fixed height of 386 scaled units, and the title and
        // subtitle are stacked below it in turn.
        iconImage.setPosition(getWidth() / 2, ScaleHelper.scale(386), Align.top);

        addActor(iconImage);

        Label titleLabel = new Label(LocalizationManager.get("PETS_EXCHANGE_TITLE"), new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        ScaleHelper.setFontScale(titleLabel, 25);
        titleLabel.pack();
        titleLabel.setPosition(getWidth() / 2, iconImage.getY() - ScaleHelper.scale(10), Align.top);

        addActor(titleLabel);

        Label subTitleLabel = new Label(LocalizationManager.get("PETS_EXCHANGE_SUBTITLE"), new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0xbdb4acff)));
        ScaleHelper.setFontScale(subTitleLabel, 14);
        subTitleLabel.setWrap(true);
        subTitleLabel.setAlignment(Align.center);
        // Width is set before pack so the wrapped height is measured at that width, then restored
        // because pack replaces it.
        subTitleLabel.setWidth(getWidth() - ScaleHelper.scale(50));
        subTitleLabel.pack();
        subTitleLabel.setWidth(getWidth() - ScaleHelper.scale(50));
        subTitleLabel.setPosition(getWidth() / 2, titleLabel.getY() - ScaleHelper.scale(8), Align.top);

        addActor(subTitleLabel);

        Label exchangeLabel = new Label(LocalizationManager.get("PETS_EXCHANGE_HEADER"), new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        ScaleHelper.setFontScale(exchangeLabel, 16);
        exchangeLabel.pack();
        // The header hangs 16 scaled units below the top of the darker band, above the cards.
        exchangeLabel.setPosition(getWidth() / 2, botBackground.getTop() - ScaleHelper.scale(16), Align.top);

        addActor(exchangeLabel);

        Map<PetPartQuality, Integer> exchangeMap = GameConfiguration.getInstance().getPetPartExchangeGet();

        HorizontalGroup partsGrp = new HorizontalGroup();

        // Cards follow the enum's declaration order, and UNKNOWN is skipped.
        for (PetPartQuality quality : PetPartQuality.values()) {
            if (quality == PetPartQuality.UNKNOWN) continue;

            ExchangeCard card = new ExchangeCard(assetManager);
            ScaleHelper.setSize(card, 92, 119);
            card.setColor(quality.accentColor);
            // The localization key is built from the enum constant's name, for example
            // PETS_EXCHANGE_ followed by that name.
            card.setType(LocalizationManager.get(String.format("PETS_EXCHANGE_%s", quality.toString())));
            // String.valueOf of a missing map entry yields the text null on the card.
            card.setValue(String.valueOf(exchangeMap.get(quality)));
            card.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    // The exchange alert for the chosen quality is requested before this alert
                    // closes.
                    CoreManager.getInstance().getAlertManager().showExchange(quality);
                    closeRequest();
                }
            });

            partsGrp.addActor(card);
        }

        // Negative spacing makes neighboring cards overlap by 6 scaled units.
        partsGrp.space(-ScaleHelper.scale(6));
        partsGrp.pack();
        // The row is centered horizontally, with its bottom edge 32 scaled units above the panel's
        // bottom.
        partsGrp.setPosition(getWidth() / 2, ScaleHelper.scale(32), Align.bottom);

        addActor(partsGrp);

        closeButton = new TintFixedSizeButton(new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
                "navigation_button_left")));
        ScaleHelper.setSize(closeButton, 55, 55);
        // The initial position matches applySafeArea with zero insets.
        closeButton.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10), Align.topLeft);

        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                AlertOpenExchangeController.this.closeRequest();
            }
        });

        addActor(closeButton);

        // The plate is added last, so it is drawn above every other child.
        createCurrencyPlate();
    }

    private void createCurrencyPlate() {
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        Image crystalIcon = new Image(atlas.findRegion("icon_crystal_big"));

        ScaleHelper.setSize(crystalIcon, 25, 25);

        Label.LabelStyle crystalLabelStyle = new Label.LabelStyle();
        crystalLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        crystalLabelStyle.fontColor = new Color(0x37a9f7ff);

        Label crystalsLabel = new Label(null, crystalLabelStyle);
        crystalsLabel.setFontScale(ScaleHelper.scaleFont(20));
        crystalsLabel.setText(CurrencyHelper.getLetterFormattedAmount(CoreManager.getInstance().getShopManager().getState().getCrystals()));
        crystalsLabel.pack();
        crystalsLabel.setAlignment(Align.right);

        Image coinIcon = new Image(atlas.findRegion("icon_coin_big"));

        ScaleHelper.setSize(coinIcon, 25, 25);

        Label.LabelStyle coinLabelStyle = new Label.LabelStyle();
        coinLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        coinLabelStyle.fontColor = new Color(0x4a4646ff);

        Label coinsLabel = new Label(null, coinLabelStyle);
        coinsLabel.setFontScale(ScaleHelper.scaleFont(20));
        coinsLabel.setText(CurrencyHelper.getLetterFormattedAmount(CoreManager.getInstance().getShopManager().getState().getCoins()));
        coinsLabel.pack();
        coinsLabel.setAlignment(Align.right);

        currencyGroup = new Group();
        currencyGroup.setHeight(ScaleHelper.scale(40));

        // Items run left to right: coin amount, coin icon, crystal amount, crystal icon. Each one
        // starts at the previous one's right edge and is vertically centered on it.
        coinsLabel.setPosition(ScaleHelper.scale(10), currencyGroup.getHeight() / 2, Align.left);
        coinIcon.setPosition(coinsLabel.getRight() + ScaleHelper.scale(2), coinsLabel.getY(Align.center), Align.left);
        crystalsLabel.setPosition(coinIcon.getRight() + ScaleHelper.scale(8), coinIcon.getY(Align.center), Align.left);
        // The crystal icon is lowered by 1 scaled unit relative to the crystal amount.
        crystalIcon.setPosition(crystalsLabel.getRight(), crystalsLabel.getY(Align.center) - ScaleHelper.scale(1), Align.left);

        // The coin amount starts at x 10, so adding 20 to the span leaves 10 scaled units of
        // padding on each side. For example, if the crystal icon ends at 110, the width is 110 -
        // 10 + 20 = 120.
        currencyGroup.setWidth(crystalIcon.getRight() - coinsLabel.getX() + ScaleHelper.scale(20));
        // Anchored by its top-right corner, 18 scaled units in from the panel corner plus the
        // stored safe-area insets.
        currencyGroup.setPosition(getWidth() - ScaleHelper.scale(18) - safeArea.right, getHeight() - ScaleHelper.scale(18) - safeArea.top, Align.topRight);

        currencyGroup.addActor(coinsLabel);
        currencyGroup.addActor(coinIcon);
        currencyGroup.addActor(crystalsLabel);
        currencyGroup.addActor(crystalIcon);

        NinePatch backgroundPatch = atlas.createPatch("light_blue_bg_r8");
        Image backgroundImage = new Image(backgroundPatch);
        // The background can fill the group because the group's width and height are already set.
        // toBack moves it behind the labels and icons added before it.
        backgroundImage.setFillParent(true);
        currencyGroup.addActor(backgroundImage);
        backgroundImage.toBack();

        addActor(currencyGroup);
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;
        // The plate and button are moved in place rather than rebuilt. Both exist from the
        // constructor, and the stored insets are reused by later plate rebuilds.
        currencyGroup.setPosition(getWidth() - ScaleHelper.scale(18) - safeArea.right, getHeight() - ScaleHelper.scale(18) - safeArea.top, Align.topRight);
        closeButton.setPosition(ScaleHelper.scale(10) + safeArea.left, getHeight() - ScaleHelper.scale(10) - safeArea.top, Align.topLeft);
    }
}
