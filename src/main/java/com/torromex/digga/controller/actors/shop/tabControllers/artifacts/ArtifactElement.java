/*
 * Row widget that shows one artifact in a shop list. The constructor builds the background,
 * caption, description, icon, a buttons group and a timer group, and setArtifact fills them
 * through updateViews. An available artifact shows buy buttons chosen by which prices are above
 * zero. An unavailable one hides them and shows a countdown bar and label instead. act moves the
 * bar every frame, while infrequentTick refreshes the countdown text and coin affordability.
 * Clicks go to parent, which must be set for a purchase request to leave this element.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.artifacts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImprovedProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.artifacts.Artifact;
import com.torromex.digga.view.currencyLabels.CoinsCurrencyLabel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ArtifactElement shows a single artifact in artifact lists
 *
 */
abstract class ArtifactElement extends Group {
    /**
     * Text colour shared by both crystal price labels.
     */
    private static final Color CRYSTAL_LABEL_TEXT_COLOR = new Color(0x0091FFFF);
    private static final Color TIMER_LABEL_COLOR = Color.WHITE;

    /**
     * Slot 0 is the label on the full-width button and slot 1 the label on the half-width button;
     * the crystal array uses the same layout.
     */
    private static final int COINS_LABELS_COUNT = 2;
    private static final int CRYSTAL_LABELS_COUNT = 2;

    // Properties
    private Artifact artifact;

    protected Label captionLabel;

    protected Label detailsLabel;


    // Containers
    private Group iconGroup;
    /**
     * Group built by the subclass; it is shown while the artifact is available and is hidden
     * whenever timerGroup is shown.
     */
    private Group artifactInfo;
    private Group timerGroup;

    private Image background;
    private Image iconImage;

    private Label timerLabel;
    private CoinsCurrencyLabel[] coinsLabels;
    private Label[] crystalLabels;

    /**
     * Progress bar with a 0..1 range, set each frame from the artifact's remaining time.
     */
    private ImprovedProgressBar timerFill;

    private Button coinsFullButton;
    private Button crystalFullButton;

    private Button crystalHalfButton;
    private Button coinsHalfButton;

    private AssetManager assetManager;

    /**
     * List that receives buy requests and whose touchability the button listeners toggle; while it
     * is null, clicks request nothing.
     */
    ArtifactListController parent;
    /**
     * Row height used while the artifact still has time left.
     */
    protected abstract float minHeight();

    /**
     * Row height used once no time is left.
     */
    protected abstract float height();

    protected abstract Color getBackground();

    /**
     * Must return the info group; the group is placed inside the buttons group before the buy
     * buttons are built.
     */
    protected abstract Group createArtifactInfo(Group parent, TextureAtlas atlas);

    /**
     * Formats a remaining-time value as a clock reading; the constructor switches it to UTC.
     */
    private DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

    public Artifact getArtifact() {
        return artifact;
    }

    /**
     * Passing null hides the whole element instead of clearing its views.
     */
    public void setArtifact(Artifact artifact) {
        this.artifact = artifact;
        updateViews();
    }

    ArtifactElement(AssetManager assetManager) {
        // In UTC, a duration in milliseconds formatted as a Date reads as elapsed time. For
        // example, 3,723,000 ms gives 01:02:03. HH wraps after a day, so 90,000,000 ms (25 hours)
        // gives 01:00:00.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        this.assetManager = assetManager;
        this.setWidth(ScaleHelper.scale(306));
        // Every child is laid out from this starting height, and updateViews later realigns the
        // top-anchored children.
        this.setHeight(minHeight());

        // Background goes first so it is drawn beneath every child added after it.
        createBackground(assetManager);

        TextureAtlas defaultSpritePack = assetManager.get(
                TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        createAdditionalImageForBG(defaultSpritePack);

        createCaptions();
        createIcon(defaultSpritePack);

        createButtons(defaultSpritePack);

        createTimer();

        // Must run after createButtons, because it attaches listeners to the four buttons created
        // there.
        setButtonsListeners();
    }

    protected void createAdditionalImageForBG(TextureAtlas atlas) {
        // Optional hook for subclasses to decorate the background
    }

    protected void createBackground(AssetManager assetManager) {
        background = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT,
                "rectangle_r8"));
        background.setColor(getBackground());
        background.setSize(getWidth(), getHeight());
        // With a top-left anchor at the element's height, the image's y ends up at 0. When
        // updateViews changes the height later, the image grows or shrinks upward from the bottom.
        background.setPosition(0, getHeight(), Align.topLeft);
        addActor(background);
    }

    private void createCaptions() {
        Label.LabelStyle captionLabelStyle = new Label.LabelStyle();
        captionLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        captionLabelStyle.fontColor = new Color(0x9B8C80FF);

        captionLabel = new Label(null, captionLabelStyle);
        captionLabel.setFontScale(ScaleHelper.scaleFont(10));
        captionLabel.pack();
        // Width is fixed after pack so that setEllipsis cuts titles wider than 224 scaled units.
        ScaleHelper.setActorScaledWidth(captionLabel, 224);
        captionLabel.setEllipsis(true);
        captionLabel.setPosition(ScaleHelper.scale(72),
                getHeight() - ScaleHelper.scale(10), Align.topLeft);
        addActor(captionLabel);

        Label.LabelStyle detailsLabelStyle = new Label.LabelStyle();
        detailsLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        detailsLabelStyle.fontColor = new Color(0x4A4646FF);

        detailsLabel = new Label(null, detailsLabelStyle);
        detailsLabel.setFontScale(ScaleHelper.scaleFont(12));
        // This spot is provisional; updateViews moves the label just under the caption once the
        // caption has text.
        detailsLabel.setPosition(ScaleHelper.scale(72),
                captionLabel.getY(), Align.topLeft);
        detailsLabel.pack();
        addActor(detailsLabel);
    }

    protected void updateViews() {
        if (artifact == null) {
            this.setVisible(false);
            return;
        }
        this.setVisible(true);

        // A row whose artifact still has time left uses the shorter minHeight, and any other row
        // uses height(). Caption, description and icon are then re-anchored to the new top.
        if (artifact.getLeftTime() > 0) {
            if (background != null) {
                background.setHeight(minHeight());
            }
            this.setHeight(minHeight());
        } else {
            if (background != null) {
                background.setHeight(height());
            }
            this.setHeight(height());
        }

        TextureAtlas atlas = assetManager.get(
                TextureHelper.getDefaultSpritePackPath());

        captionLabel.setText(artifact.getTitle().toUpperCase(Locale.ENGLISH));
        captionLabel.setY(getHeight() - ScaleHelper.scale(10), Align.top);

        detailsLabel.setText(artifact.getDescription());
        // pack resizes the label to fit the text, so the fixed 224x32 box and wrapping must be set
        // after it. Otherwise a long description would stretch the label instead of wrapping.
        detailsLabel.pack();
        ScaleHelper.setActorScaledWidth(detailsLabel, 224);
        ScaleHelper.setActorScaledHeight(detailsLabel, 32);
        detailsLabel.setAlignment(Align.topLeft);
        detailsLabel.setWrap(true);
        // The description's top is placed 2 scaled units below the caption's bottom edge.
        detailsLabel.setPosition(ScaleHelper.scale(72),
                captionLabel.getY() - ScaleHelper.scale(2), Align.topLeft);


        TextureRegion iconRegion = artifact.getIconTextureRegion(atlas);
        // With no region, the icon is cleared and only the circle behind it stays visible.
        if (iconRegion == null) {
            iconImage.setDrawable(null);
        } else {
            iconImage.setDrawable(new TextureRegionDrawable(iconRegion));
        }

        iconGroup.setY(getHeight() - ScaleHelper.scale(10), Align.top);
        // isAvailable alone decides between buy buttons and countdown, separately from the height
        // choice above.
        if (artifact.isAvailable()) {
            timerGroup.setVisible(false);
            artifactInfo.setVisible(true);
            updateBuyButtons();
        } else {
            coinsFullButton.setVisible(false);
            crystalFullButton.setVisible(false);

            coinsHalfButton.setVisible(false);
            crystalHalfButton.setVisible(false);

            artifactInfo.setVisible(false);
            timerGroup.setVisible(true);
            updateTimer();
        }

        // Runs in both branches, so the timer text and coin affordability are current right after
        // every setArtifact.
        infrequentTick();
    }

    /**
     * Writes the price into both labels of each currency, then picks buttons. Coins only shows the
     * coins full button, crystals only shows the crystal full button, and both shows the two half
     * buttons. If both prices are zero or below, no button is shown. For example, coins 500 and
     * crystals 0 shows only the coins full button.
     */
    private void updateBuyButtons() {
        BBNumber coinsPrice = artifact.getArtifactData().getCoinsPrice();
        BBNumber crystalPrice = artifact.getArtifactData().getCrystalPrice();

        for (CoinsCurrencyLabel label : coinsLabels) {
            label.setAmount(coinsPrice);
        }

        for (Label label: crystalLabels) {
            label.setText(crystalPrice.toString());
        }

        boolean isCoinsPriceNonZero = (coinsPrice.compareTo(NumberFactory.ZERO) > 0);
        boolean isCrystalPriceNonZero  = (crystalPrice.compareTo(NumberFactory.ZERO) > 0);

        coinsFullButton.setVisible(isCoinsPriceNonZero && !isCrystalPriceNonZero);
        crystalFullButton.setVisible(!isCoinsPriceNonZero && isCrystalPriceNonZero);

        coinsHalfButton.setVisible(isCoinsPriceNonZero && isCrystalPriceNonZero);
        crystalHalfButton.setVisible(isCoinsPriceNonZero && isCrystalPriceNonZero);
    }

    private void updateBuyCoinsAvailability() {
        BBNumber coinsCount = CoreManager.getInstance()
                .getShopManager().getState().getCoins();

        // A balance equal to the price counts as affordable. The flag goes to both coin labels,
        // whichever of them is visible.
        boolean availableToBuy = coinsCount.compareTo(artifact.getArtifactData().getCoinsPrice()) >= 0;

        for (CoinsCurrencyLabel label : coinsLabels) {
            label.setAvailable(availableToBuy);
        }
    }

    public void updateTimer() {
        // A non-positive action time would divide by zero in the other branch, so the bar is shown
        // full instead.
        if (artifact.getActionTime() <= 0) {
            timerFill.setValue(1);
        } else {
            // The fill is leftTime divided by 1000, then by actionTime.
            timerFill.setValue(artifact.getLeftTime() / 1000 / artifact.getActionTime());
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (artifact != null) {
            // Runs every frame while an artifact is set, even when the timer group is hidden.
            updateTimer();
        }
    }

    /**
     * Needs a non-null artifact; updateViews calls it only after its null check.
     */
    void infrequentTick() {
        Date date = new Date(artifact.getLeftTime());
        String timeString = dateFormat.format(date);
        timerLabel.setText(timeString);

        updateBuyCoinsAvailability();
    }

    private void onCoinsBuyRequest() {
        if (parent == null) return;

        BBNumber coins = CoreManager.getInstance()
            .getShopManager().getState().getCoins();
        // The sound only reflects whether the current balance covers the coins price. The request
        // is passed to parent either way.
        if (coins.compareTo(artifact.getArtifactData().getCoinsPrice()) < 0) {
            AudioHelper.playSound(SoundType.noMoney);
        } else {
            AudioHelper.playSound(SoundType.tap);
        }

        parent.onBuyForCoinsArtifactRequest(artifact);
    }

    private void onCrystalBuyRequest() {
        if (parent == null) return;

        // No balance check happens here; the crystal listener has already played the tap sound.
        parent.onBuyForCrystalArtifactRequest(artifact);
    }

    private void createIcon(TextureAtlas atlas) {
        iconGroup = new Group();
        ScaleHelper.setSize(iconGroup, 52, 52);
        iconGroup.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10),
                Align.topLeft);

        // The circle is added before the icon, so it is drawn behind it; both fill the 52x52
        // scaled group.
        Image circle = new Image(atlas.findRegion("default_circle"));
        circle.setFillParent(true);
        iconGroup.addActor(circle);

        iconImage = new Image();
        iconImage.setFillParent(true);
        iconGroup.addActor(iconImage);

        addActor(iconGroup);
    }

    private void createButtons(TextureAtlas atlas) {
        Group buttonsGroup = new Group();
        // The group is anchored 10 scaled units above the bottom, so it stays put when updateViews
        // changes the row height.
        ScaleHelper.setSize(buttonsGroup, 224, 32);
        ScaleHelper.setPosition(buttonsGroup, 72, 10);

        // Both arrays must exist before the creators below fill slots 0 and 1.
        coinsLabels = new CoinsCurrencyLabel[COINS_LABELS_COUNT];
        crystalLabels = new Label[CRYSTAL_LABELS_COUNT];

        artifactInfo = createArtifactInfo(buttonsGroup, atlas);
        createCoinsFullButton(buttonsGroup, atlas);
        createCrystalFullButton(buttonsGroup, atlas);
        createHalfButtons(buttonsGroup, atlas);

        addActor(buttonsGroup);
    }

    private void createCoinsFullButton(Group buttonGroup, TextureAtlas atlas) {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        CoinsCurrencyLabel coinsBuyLabel = new CoinsCurrencyLabel(labelStyle);
        coinsBuyLabel.setFontScale(ScaleHelper.scaleFont(14));
        coinsBuyLabel.pack();

        // This placeholder amount is overwritten by updateBuyButtons once an available artifact is
        // set.
        coinsBuyLabel.setAmount(NumberFactory.fromDouble(10000));

        coinsLabels[0] = coinsBuyLabel;

        Image coinsImage = new Image(atlas.findRegion("icon_coin_small"));
        ScaleHelper.setSize(coinsImage, 15, 15);

        Button buyCoinsButton = createButton("button_middle_active_without_paddings",
                coinsBuyLabel, coinsImage, atlas);
        ScaleHelper.setSize(buyCoinsButton, 110, 32);
        // Right-aligned, so the button ends flush with the group's right edge. With linear
        // scaling, its left edge sits at scaled 224 minus 110, which is 114.
        buyCoinsButton.setX(buttonGroup.getWidth() - buyCoinsButton.getWidth());
        coinsFullButton = buyCoinsButton;
        buttonGroup.addActor(buyCoinsButton);
    }

    private void createCrystalFullButton(Group buttonGroup, TextureAtlas atlas) {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        labelStyle.fontColor = new Color(CRYSTAL_LABEL_TEXT_COLOR);
        Label crystalBuyLabel = new Label(null, labelStyle);
        crystalBuyLabel.setFontScale(ScaleHelper.scaleFont(14));
        crystalBuyLabel.pack();

        crystalLabels[0] = crystalBuyLabel;

        Image crystalImage = new Image(atlas.findRegion("icon_crystal_small"));
        ScaleHelper.setSize(crystalImage, 15, 15);

        Button buyCrystalButton = createButton("button_blue_middle_active_without_padding",
                crystalBuyLabel, crystalImage, atlas);
        ScaleHelper.setSize(buyCrystalButton, 110, 32);
        buyCrystalButton.setX(buttonGroup.getWidth() - buyCrystalButton.getWidth());
        crystalFullButton = buyCrystalButton;
        buttonGroup.addActor(buyCrystalButton);
    }

    private void createHalfButtons(Group buttonGroup, TextureAtlas atlas) {
        Label.LabelStyle coinsCountLabelStyle = new Label.LabelStyle();
        coinsCountLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        CoinsCurrencyLabel coinsCountLabel = new CoinsCurrencyLabel(coinsCountLabelStyle);
        coinsCountLabel.setAmount(NumberFactory.fromDouble(10000));
        coinsCountLabel.setFontScale(ScaleHelper.scaleFont(15));
        coinsCountLabel.pack();

        coinsLabels[1] = coinsCountLabel;

        Image coinsImage = new Image(atlas.findRegion("icon_coin_small"));
        ScaleHelper.setSize(coinsImage, 19, 19);

        Button coinsButton = createButton("button_middle_active_without_paddings",
                coinsCountLabel, coinsImage, atlas);

        // The coins half button spans x 0 to 134 and the crystal one x 131 to 221. They overlap by
        // 3 scaled units, and the crystal button stops 3 short of the group's 224 width.
        coinsButton.setSize(ScaleHelper.scale(134), buttonGroup.getHeight());
        coinsHalfButton = coinsButton;
        buttonGroup.addActor(coinsButton);

        Label.LabelStyle crystalCountLabelStyle = new Label.LabelStyle();
        crystalCountLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        crystalCountLabelStyle.fontColor = new Color(CRYSTAL_LABEL_TEXT_COLOR);

        Label crystalCountLabel = new Label(null, crystalCountLabelStyle);

        crystalCountLabel.setFontScale(ScaleHelper.scaleFont(15));
        crystalCountLabel.pack();

        crystalLabels[1] = crystalCountLabel;

        Image crystalImage = new Image(atlas.findRegion("icon_crystal_small"));
        ScaleHelper.setSize(crystalImage, 19, 19);

        Button crystalButton = createButton("button_blue_middle_active_without_padding",
                crystalCountLabel, crystalImage, atlas);

        crystalButton.setSize(ScaleHelper.scale(90), buttonGroup.getHeight());
        crystalButton.setX(ScaleHelper.scale(131));
        crystalHalfButton = crystalButton;
        buttonGroup.addActor(crystalButton);
    }

    /**
     * Builds a label-then-icon button, with a 3-unit scaled gap between them, for either currency.
     */
    private Button createButton(String name, Label label, Image image,
                                TextureAtlas atlas) {
        NinePatch coinsButtonNinePatch =
                new NinePatch(atlas.findRegion(name), 25, 25, 0, 0);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(32),
                coinsButtonNinePatch.getTotalHeight());

        coinsButtonNinePatch.scale(scale, scale);

        NinePatchDrawable coinsButtonDrawable = new NinePatchDrawable(coinsButtonNinePatch);

        Button button = new TintFixedSizeButton(coinsButtonDrawable);
        button.add(label).padRight(ScaleHelper.scale(3));
        button.add(image).size(image.getWidth(), image.getHeight());

        return button;
    }

    private void createTimer() {
        timerGroup = new Group();
        ScaleHelper.setSize(timerGroup, 224, 16);
        // Same bottom anchor as the buttons group, so the countdown takes the buttons' place when
        // they are hidden.
        ScaleHelper.setPosition(timerGroup, 72, 10);

        ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
        progressBarStyle.background = new NinePatchDrawable(
                TextureHelper.createPatch(assetManager,
                        TextureHelper.SpritePack.DEFAULT, "progress_quest_bg"));
        // Zero side widths stop the progress bar from insetting its fill from the background's
        // ends.
        progressBarStyle.background.setLeftWidth(0.0f);
        progressBarStyle.background.setRightWidth(0.0f);

        progressBarStyle.knobBefore = new NinePatchDrawable(TextureHelper.createPatch(
                assetManager, TextureHelper.SpritePack.DEFAULT, "progress_knob_before"));

        progressBarStyle.knobAfter = new NinePatchDrawable(TextureHelper.createPatch(
                assetManager, TextureHelper.SpritePack.DEFAULT, "progress_knob_after"));

        progressBarStyle.knob = new NinePatchDrawable(TextureHelper.createPatch(
                assetManager, TextureHelper.SpritePack.DEFAULT, "progress_knob"));

        // The 0.001 step lets the bar move in small increments across its 0..1 range.
        timerFill = new ImprovedProgressBar(0, 1, 0.001, false, progressBarStyle);
        timerFill.setSize(timerGroup.getWidth(), timerGroup.getHeight());
        timerGroup.addActor(timerFill);

        Label.LabelStyle timerLabelStyle = new Label.LabelStyle();
        timerLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        timerLabelStyle.fontColor = TIMER_LABEL_COLOR;

        timerLabel = new Label(null, timerLabelStyle);

        timerLabel.setFontScale(ScaleHelper.scaleFont(11));
        timerLabel.pack();
        timerLabel.setAlignment(Align.right);
        ScaleHelper.setSize(timerLabel, 44, 16);

        // The fixed 44x16 label is centred in the bar, and its text is right-aligned inside that
        // box.
        timerLabel.setPosition(timerGroup.getWidth() / 2, timerGroup.getHeight() / 2, Align.center);

        timerGroup.addActor(timerLabel);

        addActor(timerGroup);
    }

    private void setButtonsListeners() {
        // While a button is held, the whole list stops accepting new touches, and touchUp turns it
        // back on. The press in progress still gets its touchUp because the listener already holds
        // the touch.
        ClickListener coinsBuyButtonClickListener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (parent != null) parent.setTouchable(Touchable.disabled);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (parent != null) parent.setTouchable(Touchable.enabled);
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onCoinsBuyRequest();
            }
        };

        // One listener instance serves both the full and the half coins button, so either one
        // sends the same request.
        coinsFullButton.addListener(coinsBuyButtonClickListener);
        coinsHalfButton.addListener(coinsBuyButtonClickListener);

        ClickListener crystalBuyButtonClickListener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (parent != null) parent.setTouchable(Touchable.disabled);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (parent != null) parent.setTouchable(Touchable.enabled);
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Crystal clicks always play the tap sound, even when parent is null and the
                // request is dropped.
                AudioHelper.playSound(SoundType.tap);
                onCrystalBuyRequest();
            }
        };

        crystalFullButton.addListener(crystalBuyButtonClickListener);
        crystalHalfButton.addListener(crystalBuyButtonClickListener);
    }
}
