/*
 * Builds a scene2d panel that shows tower details or paged help, plus buttons that start a game by
 * paying coins or crystals. The constructor sizes the group, builds a no-internet overlay and a
 * hidden group of main views, then subscribes to platform events. Tower initialization removes the
 * overlay and reveals the main views. Game end and each paid start re-run
 * checkButtonsAvailability, and tower updates refresh the info view. checkButtonsAvailability
 * alone decides which of three overlapping coin-slot buttons is visible, while a timer label's
 * per-frame act keeps the countdown current and asks the server to revalidate at intervals.
 */
package com.torromex.mtg.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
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
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.torromex.base.FontManager;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.base.interfaces.ITimeAntiCheat;
import com.torromex.common.DateUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.mtg.TextureUtils;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.tower.Tower;
import com.torromex.mtg.view.InfoTowerView;
import com.torromex.mtg.view.PagedHelpView;
import com.torromex.utils.delegates.Callback;

import java.math.BigDecimal;

import rx.Subscription;

/**
 * The panel spans the full game width and a scaled HEIGHT, plus the bottom safe-area inset once
 * applySafeArea runs. Every child is positioned against this group's current width and height.
 */
public class MineEntranceController extends Group implements Disposable, ISafeAreaSlave {

    private static final String LOG_TAG = MineEntranceController.class.getSimpleName();
    private static final float WIDTH = 320;
    private static final float HEIGHT = 244;
    /**
     * Anti-cheat clock reading after which the timer label asks the server to revalidate premium
     * games. updateNextServerTime sets it 30000 ahead at creation, when each request is sent and
     * when a request succeeds.
     */
    private long nextServerUpdateTime;

    private Label title;
    private Image helpButton;
    private InfoTowerView infoTowerView;
    private PagedHelpView pagedHelpView;
    private Image divider;
    private Button coinsButton;
    private Button crystalButton;
    private Button disabledButton;
    private Label costLabel;
    private Label crystalCostLabel;
    private Button disabledTimerButton;
    private Label buttonTimer;
    /**
     * Holds everything except the background and the overlay. It stays hidden until the tower
     * initialization event arrives.
     */
    private Group mainViews;
    /**
     * Overlay whose retry button re-runs tower initialization. The field keeps its reference after
     * the actor is removed, so later initialization events call remove on it again.
     */
    private Actor noInternet;

    private IScaleHelper scaleHelper;
    private ITextureHelper textureHelper;
    private IL10nHelper l10nHelper;
    private FontManager fontManager;
    private ITimeAntiCheat antiCheat;
    /**
     * True while pagedHelpView is shown in place of infoTowerView. It flips in the same click that
     * swaps the two views' visibility.
     */
    private boolean isHelpOpened = false;
    /**
     * Only handed on to InfoTowerView when the main views are built.
     */
    private Runnable showTopRunnable;
    /**
     * Only the game-ended subscription is kept here, so dispose releases that one alone.
     */
    private Subscription subscription;

    /**
     * The helpers must be fetched and the size set before createViews runs, because the overlay
     * and main groups copy this group's size when they are built.
     */
    MineEntranceController(Runnable showTop) {

        this.showTopRunnable = showTop;

        ResourceManager resourceManager = MTGPlatform.getInstance().getResourceManager();

        scaleHelper = MTGPlatform.getInstance().getScaleHelper();
        textureHelper = resourceManager.getHelperProvider().getTextureHelper();
        l10nHelper = resourceManager.getHelperProvider().getL10nHelper();
        fontManager = resourceManager.getFontManager();
        antiCheat = resourceManager.getTimeAntiCheat();

        setSize(scaleHelper.getGameWidth(), scaleHelper.scale(HEIGHT));

        createViews();

        // A finished game can change availability and balances, so the coin-slot buttons are
        // re-evaluated.
        subscription = MTGPlatform.getInstance().getGameManager().getGameEndedEvent().subscribe(vo -> {
            checkButtonsAvailability();
        });


        // The handler is posted with Gdx.app.postRunnable, so the overlay removal and the reveal
        // run on the render thread, where scene2d actors are changed.
        MTGPlatform.getInstance().getTowerManager().getState().getInitializationEvent().subscribe(vo -> {
            Gdx.app.postRunnable(() -> {
                // noInternet is set by createViews before this subscription is made. Removing the
                // loader requester pairs with the addRequester call in the retry click.
                if (noInternet != null) {
                    noInternet.remove();

                    MTGPlatform.getInstance()
                            .getResourceManager()
                            .getHelperProvider()
                            .getLoaderHelper()
                            .removeRequester(this);
                }

                // From here on, the main views are shown and the buttons reflect the current game
                // state.
                mainViews.setVisible(true);

                checkButtonsAvailability();

            });

        });

        // Refreshes the info view from the tower carried by the event.
        MTGPlatform.getInstance().getTowerManager().getTowerUpdateEvent().subscribe(upadateTower -> {
            infoTowerView.refresh(upadateTower);
        });
    }

    /**
     * Refreshes the info view from the tower held in the tower manager's state rather than from an
     * event payload.
     */
    public void updateTowerInfo() {
        Tower tower = MTGPlatform.getInstance().getTowerManager().getState().getTower();
        infoTowerView.refresh(tower);
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Worked example at a scale factor of 1 with a 34-unit inset: the height becomes 244 + 34
        // = 278. Top-aligned actors keep their offsets from the new top edge, and the buttons rise
        // by 34.
        setHeight(scaleHelper.scale(HEIGHT) + safeArea.bottom);
        title.setPosition(getWidth() / 2F, getHeight() - scaleHelper.scale(19), Align.top);
        helpButton.setPosition(getWidth() - scaleHelper.scale(8), getHeight() - scaleHelper.scale(8), Align.topRight);
        infoTowerView.setPosition(getWidth() / 2F, title.getY() - scaleHelper.scale(5), Align.top);

        // pagedHelpView must be placed before the divider, because the divider reads this view's
        // y.
        pagedHelpView.setPosition(getWidth() / 2F, title.getY() - scaleHelper.scale(5), Align.top);

        divider.setPosition(getWidth() / 2F, pagedHelpView.getY() - scaleHelper.scale(6), Align.top);
        // These four placements are provisional. The block below overwrites the x of the coins,
        // disabled, timer and crystal buttons and keeps the lifted y.
        coinsButton.setPosition(getWidth() / 2F - scaleHelper.scale(10), scaleHelper.scale(16) + safeArea.bottom, Align.bottomRight);
        disabledTimerButton.setPosition(coinsButton.getX(Align.center), coinsButton.getY(Align.center), Align.center);
        disabledButton.setPosition(getWidth() / 2F - scaleHelper.scale(10), scaleHelper.scale(16) + safeArea.bottom, Align.bottomRight);
        crystalButton.setPosition(getWidth() / 2F + scaleHelper.scale(10), scaleHelper.scale(16) + safeArea.bottom);


        // The average of the two widths is subtracted from the centre, so the pair ends up
        // centred. At scale 1: (169 + 126) / 2 = 147.5, the coins button spans W/2 - 147.5 to W/2
        // + 21.5, and the crystal button spans to W/2 + 147.5.
        float buttonsWidth = (coinsButton.getWidth() + crystalButton.getWidth()) / 2;
        float buttonsCentredX = getWidth() / 2F - buttonsWidth;
        coinsButton.setPosition(buttonsCentredX, coinsButton.getY());

        // The disabled and timer buttons share the coins button's bottom-right corner and size, so
        // they cover the same slot. Only the visibility set in checkButtonsAvailability decides
        // which one shows.
        disabledButton.setPosition(
                coinsButton.getX(Align.right),
                coinsButton.getY(),
                Align.bottomRight);

        disabledTimerButton.setPosition(
                coinsButton.getX(Align.right),
                coinsButton.getY(),
                Align.bottomRight);

        // The crystal button's left edge sits on the coins button's right edge, with no gap.
        crystalButton.setPosition(
                coinsButton.getX(Align.right),
                coinsButton.getY());



    }

    /**
     * Hides all three coin-slot buttons, then shows exactly one of them. The crystal button is
     * never hidden here; only its label text is updated.
     */
    private void checkButtonsAvailability() {
        boolean available = MTGPlatform.getInstance().getGameManager().isGameAvailable();
        disabledTimerButton.setVisible(false);
        disabledButton.setVisible(false);
        coinsButton.setVisible(false);

        // BigDecimal.toString keeps the scale, while the label was first built with toBigInteger.
        // A cost of 5.50 first reads "5" and then "5.50" after this runs.
        crystalCostLabel.setText(
                MTGPlatform.getInstance().getGameManager().getState().getPremiumGameCost().toString()
        );

        if (available) {
            BigDecimal playerCoins = MTGPlatform.getInstance().getGameConnector().getCoins();
            BigDecimal cost = MTGPlatform.getInstance().getGameManager().getState().getNormalGameCost();

            // compareTo returns -1, 0 or 1, so greater than -1 means coins >= cost. With cost 100,
            // a balance of 100 gives 0 and shows coinsButton, and 99 gives -1 and shows
            // disabledButton.
            if (playerCoins.compareTo(cost) > -1) {
                // Only coinsButton's label is refreshed. disabledButton's label keeps the cost it
                // was built with.
                costLabel.setText(
                        MTGPlatform.getInstance().getGameConnector().prettyFormatNumber(cost)
                );

                coinsButton.setVisible(true);
            } else {
                disabledButton.setVisible(true);
            }

        } else {
            // When the game is unavailable, the countdown button is shown whatever the coin
            // balance.
            disabledTimerButton.setVisible(true);
        }
    }

    /**
     * Both coinsButton and disabledButton route here, and only availability is checked. A click on
     * the disabled button with too few coins therefore still reaches spendCoins.
     */
    private void onCurrencyButtonClick() {

        if (!MTGPlatform.getInstance().getGameManager().isGameAvailable()) {
            return;
        }

        BigDecimal cost = MTGPlatform.getInstance().getGameManager().getState().getNormalGameCost();

        // The lambda starts a normal game (false) and then re-evaluates the buttons, since both
        // the balance and availability may have changed. The third argument is passed as null.
        MTGPlatform.getInstance().getGameConnector()
                .spendCoins(cost, () -> {
                    MTGPlatform.getInstance().getGameManager().tryToStartGame(false);
                    checkButtonsAvailability();
                }, null);
    }

    /**
     * Unlike the coins path, this has no availability guard before spendCrystals. The lambda
     * starts a premium game (true) and then re-evaluates the buttons.
     */
    private void onCrystalButtonClick() {

        BigDecimal cost = MTGPlatform.getInstance().getGameManager().getState().getPremiumGameCost();

        MTGPlatform.getInstance().getGameConnector()
                .spendCrystals(cost, () -> {
                    MTGPlatform.getInstance().getGameManager().tryToStartGame(true);
                    checkButtonsAvailability();
                }, null);
    }

    /**
     * Children draw in the order they are added: the background is at the bottom, then the
     * overlay, then mainViews on top.
     */
    private void createViews() {
        TextureAtlas mainTextureAtlas = textureHelper.getMtgAtlas();

        // The nine-patch comes from the atlas region's own split data. fillParent stretches it to
        // this group, so it follows the height change in applySafeArea.
        Image bg = new Image(mainTextureAtlas.createPatch("mtg_details_bg"));
        bg.setFillParent(true);

        addActor(bg);

        createNoInternetCap();
        createMainViews();

        mainViews.setVisible(false);
    }

    /**
     * Builds a centred error message with a retry button below it and adds the group as the
     * noInternet overlay.
     */
    private void createNoInternetCap() {
        Group noInternetGroup = new Group();
        // The size is copied at build time, before any safe-area inset is added.
        noInternetGroup.setSize(getWidth(), getHeight());

        // create label
        Label noInternetLabel = new Label(l10nHelper.get("MTG_NETWORK_ERROR"), new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_700), new Color(0x4A4646FF)));
        noInternetLabel.setFontScale(scaleHelper.scaleFont(20));
        noInternetLabel.setAlignment(Align.center);
        noInternetLabel.setWrap(true);
        // With wrapping on, pack sizes the height for the text wrapped at 80% of the width. The
        // second setWidth restores that width in case pack changed it.
        noInternetLabel.setWidth(noInternetGroup.getWidth() * 0.8F);
        noInternetLabel.pack();
        noInternetLabel.setWidth(noInternetGroup.getWidth() * 0.8F);
        // The label's bottom sits on the vertical centre, and the retry button hangs 12 scaled
        // units below it.
        noInternetLabel.setPosition(noInternetGroup.getWidth() / 2F, noInternetGroup.getHeight() / 2F, Align.bottom);
        noInternetGroup.addActor(noInternetLabel);


        // The returned atlas is not used; the next statement fetches it again.
        textureHelper.getMtgAtlas();
        // Splits of 100, 100, 0, 0 fix 100 px at the left and right, and stretch the middle
        // horizontally and the whole height vertically.
        NinePatch buttonPatch = new NinePatch(
                textureHelper.getMtgAtlas().findRegion("mtg_button_active"),
                100, 100, 0, 0
        );

        // Scales the patch so that its total height maps to scale(57). For example, a 114-px patch
        // at a scale factor of 1 gets 0.5, which also halves the 100-px side splits to 50.
        float scale = scaleHelper.scale(57) / buttonPatch.getTotalHeight();
        buttonPatch.scale(scale, scale);

        NinePatchDrawable buttonDrawable = new NinePatchDrawable(buttonPatch);
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle(buttonDrawable, buttonDrawable, buttonDrawable);

        Button button = new Button(buttonStyle);
        // scaleHelper.setSize takes design units (180x54) rather than pixels.
        scaleHelper.setSize(button, 180, 54);
        button.setPosition(noInternetGroup.getWidth() / 2F, noInternetLabel.getY() - scaleHelper.scale(12), Align.top);

        // A click restarts tower initialization, registers this panel as a loader requester and
        // schedules removal of that requester. A successful initialization removes it sooner
        // through the subscription in the constructor.
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MTGPlatform.getInstance().getTowerManager().initialize();

                Timer timer = new Timer();
                Timer.Task task = new Timer.Task() {
                    @Override
                    public void run() {
                        Gdx.app.postRunnable(() -> {
                            MTGPlatform.getInstance()
                                    .getResourceManager()
                                    .getHelperProvider()
                                    .getLoaderHelper()
                                    .removeRequester(MineEntranceController.this);
                        });
                    }
                };

                // The task is scheduled for 5 s later. It removes the requester then, if the
                // initialization event hasn't already done so.
                timer.scheduleTask(task, 5F);

                // Each click adds the requester again and creates a new Timer and task.
                MTGPlatform.getInstance()
                        .getResourceManager()
                        .getHelperProvider()
                        .getLoaderHelper()
                        .addRequester(MineEntranceController.this);


            }
        });

        // The button acts as a table: center() centres its cells, and padBottom lifts the content
        // by 4 scaled units.
        button.center();
        button.padBottom(scaleHelper.scale(4));
        noInternetGroup.addActor(button);

        // create text
        Label retryText = new Label(
                l10nHelper.get("MTG_NETWORK_ERROR_RETRY"),
                new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_700), Color.WHITE)
        );
        retryText.setFontScale(scaleHelper.scaleFont(20));
        retryText.pack();

        // The retry text becomes a table cell inside the button, 4 scaled units in from the left
        // padding.
        button.add(retryText).padLeft(scaleHelper.scale(4));

        addActor(noInternetGroup);
        this.noInternet = noInternetGroup;
    }

    /**
     * Builds the title, help toggle, info and help views, divider and the payment buttons inside
     * mainViews, then centres the button pair.
     */
    private void createMainViews() {
        TextureAtlas mainTextureAtlas = textureHelper.getMtgAtlas();

        mainViews = new Group();
        // mainViews keeps this build-time size, but its children are placed from the outer group's
        // width and height.
        mainViews.setSize(getWidth(), getHeight());
        addActor(mainViews);

        title = new Label(l10nHelper.get("MTG_TOWER_DETAILS_TITLE"), new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_700), new Color(0x4A4646FF)));
        title.setFontScale(scaleHelper.scaleFont(25));
        title.pack();

        title.setPosition(getWidth() / 2F, getHeight() - scaleHelper.scale(19), Align.top);
        mainViews.addActor(title);

        helpButton = new Image(textureHelper.getMtgAtlas().findRegion("help_button"));
        helpButton.setSize(scaleHelper.scale(24), scaleHelper.scale(24));
        helpButton.setPosition(getWidth() - scaleHelper.scale(8), getHeight() - scaleHelper.scale(8), Align.topRight);
        helpButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // The two views start with opposite visibility, so flipping both keeps exactly one
                // of them shown.
                pagedHelpView.setVisible(!pagedHelpView.isVisible());
                infoTowerView.setVisible(!infoTowerView.isVisible());

                isHelpOpened = !isHelpOpened;

                if(!isHelpOpened) {
                    title.setText(l10nHelper.get("MTG_TOWER_DETAILS_TITLE"));
                    helpButton.setDrawable(new TextureRegionDrawable(textureHelper.getMtgAtlas().findRegion("help_button")));
                }else {
                    title.setText(l10nHelper.get("MTG_TOWER_DETAILS_TITLE_ALT"));
                    helpButton.setDrawable(new TextureRegionDrawable(textureHelper.getMtgAtlas().findRegion("close_red_small_button")));
                }

                // pack resizes the title to the new text before it is re-centred. Here the title
                // sits 16 scaled units below the top, whereas creation and applySafeArea use 19,
                // so the next applySafeArea moves it.
                title.pack();
                title.setPosition(getWidth() / 2F, getHeight() - scaleHelper.scale(16), Align.top);
            }
        });
        mainViews.addActor(helpButton);

        // The info view receives the runnable passed to the constructor.
        infoTowerView = new InfoTowerView(showTopRunnable);
        infoTowerView.setPosition(getWidth() / 2F, title.getY() - scaleHelper.scale(5), Align.top);
        mainViews.addActor(infoTowerView);

        pagedHelpView = new PagedHelpView();
        // Both views use the same top-centre anchor and overlap; visibility chooses which one
        // shows.
        pagedHelpView.setPosition(getWidth() / 2F, title.getY() - scaleHelper.scale(5), Align.top);
        mainViews.addActor(pagedHelpView);
        pagedHelpView.setVisible(false);

        divider = new Image(mainTextureAtlas.findRegion("mtg_details_decor"));
        // The divider's top sits 6 scaled units below the help view's bottom, so it moves with
        // that view's height.
        divider.setPosition(getWidth() / 2F, pagedHelpView.getY() - scaleHelper.scale(6), Align.top);
        mainViews.addActor(divider);

        // Order matters: the coin-slot buttons are built first, and the centring below needs both
        // the coins and crystal widths.
        createCurrencyButton(mainTextureAtlas, mainViews);
        createCrystalButton(mainTextureAtlas, mainViews);

        // This is the same centring as in applySafeArea: at scale 1, the coins button's left edge
        // lands at W/2 - 147.5.
        float buttonsWidth = (coinsButton.getWidth() + crystalButton.getWidth()) / 2;
        float buttonsCentredX = getWidth() / 2F - buttonsWidth;
        coinsButton.setPosition(buttonsCentredX, coinsButton.getY());

        disabledButton.setPosition(
                coinsButton.getX(Align.right),
                coinsButton.getY(),
                Align.bottomRight);

        disabledTimerButton.setPosition(
                coinsButton.getX(Align.right),
                coinsButton.getY(),
                Align.bottomRight);

        crystalButton.setPosition(
                coinsButton.getX(Align.right),
                coinsButton.getY());

    }

    /**
     * Builds the blue crystal button with a premium-cost label and a currency image. Its
     * provisional x is overwritten by the centring in createMainViews.
     */
    private void createCrystalButton(TextureAtlas mainTextureAtlas, Group child) {
        NinePatch buttonPatch = new NinePatch(
                textureHelper.getMtgAtlas().findRegion("mtg_button_blue_active"),
                100, 100, 0, 0
        );

        float scale = scaleHelper.scale(57) / buttonPatch.getTotalHeight();
        buttonPatch.scale(scale, scale);

        NinePatchDrawable buttonDrawable = new NinePatchDrawable(buttonPatch);
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle(buttonDrawable, buttonDrawable, buttonDrawable);

        crystalButton = new Button(buttonStyle);
        scaleHelper.setSize(crystalButton, 126, 54);
        crystalButton.setPosition(getWidth() / 2F + scaleHelper.scale(10), scaleHelper.scale(16));

        crystalButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onCrystalButtonClick();
            }
        });

        crystalButton.center();
        crystalButton.padBottom(scaleHelper.scale(4));
        child.addActor(crystalButton);

        MTGPlatform.getInstance().getTowerManager().saveTower();

        BigDecimal cost = MTGPlatform.getInstance().getGameManager().getState().getPremiumGameCost();

        // toBigInteger drops the fraction, so a cost of 5.50 first shows "5".
        crystalCostLabel = new Label(
                cost.toBigInteger().toString(),
                new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_700), new Color(0x1BB3FAFF))
        );
        crystalCostLabel.setFontScale(scaleHelper.scaleFont(20));
        crystalCostLabel.pack();

        crystalButton.add(crystalCostLabel).padLeft(scaleHelper.scale(4));

        AssetManager assets = MTGPlatform.getInstance().getResourceManager().getAssetManager();

        Image coin = new Image(
                assets.get(
                        TextureUtils.getBigCurrencySpritePath(scaleHelper.getFolderName()),
                        Texture.class));
        coin.setOrigin(Align.center);
        // setScale shrinks only the drawing around the centre. The cell's minWidth uses the
        // unscaled preferred width, so the full texture width stays reserved.
        coin.setScale(.78F);

        crystalButton.add(coin).minWidth(coin.getPrefWidth());

    }

    /**
     * The working button must come first, because the timer button copies its size and position.
     */
    private void createCurrencyButton(TextureAtlas mainTextureAtlas, Group child) {

        createWorkingCurrencyButton(mainTextureAtlas, child);
        createDisabledTimerButton(mainTextureAtlas, child);
        createDisabledButton(mainTextureAtlas, child);

    }

    /**
     * Builds the enabled coin button, which shows the formatted normal cost and a coin image and
     * calls onCurrencyButtonClick on click.
     */
    private void createWorkingCurrencyButton(TextureAtlas mainTextureAtlas, Group child) {
        NinePatch buttonPatch = new NinePatch(
                textureHelper.getMtgAtlas().findRegion("mtg_button_active"),
                100, 100, 0, 0
        );

        float scale = scaleHelper.scale(57) / buttonPatch.getTotalHeight();
        buttonPatch.scale(scale, scale);

        // The drawable wraps a copy of the scaled patch, built the same way as the other buttons'
        // patches.
        NinePatchDrawable buttonDrawable = new NinePatchDrawable(new NinePatch(buttonPatch));
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle(buttonDrawable, buttonDrawable, buttonDrawable);

        coinsButton = new Button(buttonStyle);
        scaleHelper.setSize(coinsButton, 169, 54);
        coinsButton.setPosition(getWidth() / 2F - scaleHelper.scale(10), scaleHelper.scale(16), Align.bottomRight);
        coinsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onCurrencyButtonClick();
            }
        });
        coinsButton.center();
        coinsButton.padBottom(scaleHelper.scale(4));
        child.addActor(coinsButton);

        // This is the initial text; checkButtonsAvailability rewrites it when the player can
        // afford the game.
        BigDecimal cost = MTGPlatform.getInstance().getGameManager().getState().getNormalGameCost();

        costLabel = new Label(
                MTGPlatform.getInstance().getGameConnector().prettyFormatNumber(cost),
                new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_700), Color.WHITE)
        );
        costLabel.setFontScale(scaleHelper.scaleFont(20));
        costLabel.pack();

        coinsButton.add(costLabel).padLeft(scaleHelper.scale(4));

        AssetManager assets = MTGPlatform.getInstance().getResourceManager().getAssetManager();

        Image coin = new Image(
                assets.get(
                        TextureUtils.getBigCoinsSpritePath(scaleHelper.getFolderName()),
                        Texture.class));
        coin.setOrigin(Align.center);
        coin.setScale(.78F);
        coin.layout();

        coinsButton.add(coin).minWidth(coin.getPrefWidth());
    }

    /**
     * Builds the inactive countdown button in the coins slot, with a label whose act drives the
     * countdown, the availability re-checks and the periodic server revalidation.
     */
    private void createDisabledTimerButton(TextureAtlas mainTextureAtlas, Group child) {
        NinePatch buttonPatch = new NinePatch(
                textureHelper.getMtgAtlas().findRegion("mtg_button_inactive"),
                100, 100, 0, 0
        );

        float scale = scaleHelper.scale(57) / buttonPatch.getTotalHeight();
        buttonPatch.scale(scale, scale);

        NinePatchDrawable buttonDrawable = new NinePatchDrawable(buttonPatch);
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle(buttonDrawable, buttonDrawable, buttonDrawable);

        disabledTimerButton = new Button(buttonStyle);
        // The size and centre are copied from coinsButton, so createWorkingCurrencyButton must
        // already have run.
        disabledTimerButton.setSize(coinsButton.getWidth(), coinsButton.getHeight());
        disabledTimerButton.setPosition(coinsButton.getX(Align.center), coinsButton.getY(Align.center), Align.center);

        child.addActor(disabledTimerButton);

        Label.LabelStyle labelStyle = new Label.LabelStyle(
                fontManager.get(FontManager.Font.MuseoSansCyrl_700),
                new Color(0xBEB5ACFF)
        );


        // The first server revalidation is due 30000 after the current anti-cheat time.
        nextServerUpdateTime = updateNextServerTime();

        // The override runs on every act call for this label, and it reads the next entrance date
        // fresh each time.
        buttonTimer = new Label(null, labelStyle) {
            @Override
            public void act(float delta) {
                super.act(delta);

                long nextReset = MTGPlatform.getInstance().getGameManager().getState().getNextEntranceDate();
                buttonTimer.setText(
                        DateUtils.diffFromTo(antiCheat.getActualTime(), nextReset).toHMSString()
                );

                // Once the current time passes nextReset, checkButtonsAvailability runs on every
                // act call for as long as the stored date stays in the past.
                if ((((antiCheat.getActualTime() - nextReset) > 0))) {
                    checkButtonsAvailability();
                }
                // Throttles revalidation. The deadline is moved forward right after the request is
                // sent, so only one request goes out per 30000 window, even while an earlier one
                // is pending.
                if (antiCheat.getActualTime() - nextServerUpdateTime > 0) {

                    MTGPlatform.getInstance().getTowerManager().validatePremiumGamesWithServer(new Callback<Void>() {
                        @Override
                        public void invoke(Void data) {
                            nextServerUpdateTime = updateNextServerTime();
                            checkButtonsAvailability();
                        }

                        @Override
                        public void onFail(int code, String err) {
                            // A failure only logs. The next try waits for the deadline already
                            // moved forward after the request was sent.
                            Gdx.app.error(LOG_TAG, err);
                        }
                    });

                    nextServerUpdateTime = updateNextServerTime();
                }
            }
        };
        buttonTimer.setFontScale(scaleHelper.scaleFont(20));
        buttonTimer.pack();
        // The text is centred both horizontally and vertically within the label.
        buttonTimer.setAlignment(Align.center, Align.center);
        buttonTimer.setPosition(disabledTimerButton.getWidth() / 2F, disabledTimerButton.getHeight() / 2F + scaleHelper.scale(2), Align.center);

        disabledTimerButton.add(buttonTimer).padBottom(scaleHelper.scale(4));

    }

    /**
     * Returns the current anti-cheat time plus 30000, on the same clock that act compares against.
     */
    private long updateNextServerTime() {
        return antiCheat.getActualTime() + 30000;
    }

    /**
     * Builds the inactive coin button that shows when the player cannot afford the cost. It has
     * the same size and slot as the working button, and its click also calls
     * onCurrencyButtonClick.
     */
    private void createDisabledButton(TextureAtlas mainTextureAtlas, Group child) {
        NinePatch buttonPatch = new NinePatch(
                textureHelper.getMtgAtlas().findRegion("mtg_button_inactive"),
                100, 100, 0, 0
        );

        float scale = scaleHelper.scale(57) / buttonPatch.getTotalHeight();
        buttonPatch.scale(scale, scale);

        NinePatchDrawable buttonDrawable = new NinePatchDrawable(new NinePatch(buttonPatch));
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle(buttonDrawable, buttonDrawable, buttonDrawable);

        disabledButton = new Button(buttonStyle);
        scaleHelper.setSize(disabledButton, 169, 54);
        disabledButton.setPosition(getWidth() / 2F - scaleHelper.scale(10), scaleHelper.scale(16), Align.bottomRight);
        disabledButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onCurrencyButtonClick();
            }
        });
        disabledButton.center();
        disabledButton.padBottom(scaleHelper.scale(4));
        child.addActor(disabledButton);

        BigDecimal cost = MTGPlatform.getInstance().getGameManager().getState().getNormalGameCost();

        // This local label hides the costLabel field and is never refreshed after creation.
        Label costLabel = new Label(
                MTGPlatform.getInstance().getGameConnector().prettyFormatNumber(cost),
                new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_700), new Color(0xA49795FF))
        );
        costLabel.setFontScale(scaleHelper.scaleFont(20));
        costLabel.pack();

        disabledButton.add(costLabel).padLeft(scaleHelper.scale(4));

        AssetManager assets = MTGPlatform.getInstance().getResourceManager().getAssetManager();

        Image coin = new Image(
                assets.get(
                        TextureUtils.getBigCoinsSpritePath(scaleHelper.getFolderName()),
                        Texture.class));
        coin.setOrigin(Align.center);
        coin.setScale(.78F);
        coin.layout();

        disabledButton.add(coin).minWidth(coin.getPrefWidth());
    }

    @Override
    public void dispose() {

        // The field is cleared after unsubscribing, so a second dispose call skips the
        // unsubscribe.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        subscription = null;

    }
}
