/*
 * Shows a full-screen alert about a digger. The top has the nickname, the mined distance and the
 * tower floors, followed by the digger drawing and five part cards: engine, drill, scoop, battery
 * and container. onAlertSet reads the alert's info map, builds every view and then animates each
 * card whose part differs between the old and new part lists. A bottom bar holds a close button
 * and, when the player may share, a VK button that captures the screen as a PNG and posts it. The
 * close button, or a click anywhere on the scroll pane, may first request an interstitial ad while
 * the shared Loader shows progress.
 */
package com.torromex.digga.controller.actors.alerts.digger;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ScreenUtils;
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
import com.torromex.digga.model.advertisement.AdvertisementCallback;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.general.GeneralManager;
import com.torromex.digga.model.game.entities.general.entities.SocialNetworkType;
import com.torromex.digga.model.game.entities.parts.BatteryPart;
import com.torromex.digga.model.game.entities.parts.ContainerPart;
import com.torromex.digga.model.game.entities.parts.DrillPart;
import com.torromex.digga.model.game.entities.parts.EnginePart;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.game.entities.parts.ScoopPart;
import com.torromex.digga.model.localization.LocalizationManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * createViews reads safeArea, so applySafeArea must be called before onAlertSet for the insets to
 * affect padding and the bottom bar.
 */
public class AlertDiggerInfoController extends AlertController implements ISafeAreaSlave {

    /**
     * Used for the nickname and the value labels, while nameColor is used for the small headers
     * above the values.
     */
    private final Color accentColor;
    private final Color nameColor;

    /**
     * Hidden while the screenshot is taken, so the buttons do not appear in the shared image.
     */
    private Group bottomBar;

    /**
     * Defaults to NONE, so the padding adds no inset until applySafeArea supplies one.
     */
    private SafeArea safeArea = SafeArea.NONE;

    private AlertDiggerController diggerController;

    /**
     * oldParts are the parts currently shown, sorted by PartKind value. newParts may stay null,
     * which means there is no change to animate.
     */
    private List<Part> oldParts;
    private List<Part> newParts;

    /**
     * This is one of three conditions checked in createBottomBar before the VK share button is
     * added.
     */
    private boolean canShare;

    private String playerId;
    private String nickname;
    private Boolean isAndroid = true;

    /**
     * Shown with three decimals in the top plate.
     */
    private double kilometers;
    private long   floors;

    /**
     * Each part kind has one card, and showUpdatedStats picks the card by the part's kind.
     */
    private PartInfoElement engineInfo;

    private PartInfoElement drillInfo;
    private PartInfoElement scoopInfo;

    private PartInfoElement batteryInfo;
    private PartInfoElement containerInfo;

    private ScrollPane scrollPane;

    private AssetManager assetManager;

    public AlertDiggerInfoController(AlertContainerController alertController, AssetManager assetManager) {
        super(alertController);
        // Sized to the full game area before any view is built, because every layout below reads
        // getWidth and getHeight.
        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());

        this.assetManager = assetManager;

        // The colours are packed RGBA8888 integers.
        accentColor = new Color(0xE7C468FF);
        nameColor = new Color(0xBDB4ACFF);
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // The value is only stored here and is used the next time createViews runs.
        this.safeArea = safeArea;
    }

    @Override
    protected void onAlertSet() {
        // Orders parts by ascending kind value. For example, values 3 and 1 give 3 - 1 = 2 > 0, so
        // the part with value 1 comes first.
        Comparator<Part> sort = (p1, p2) -> p1.getPartKind().getValue() - p2.getPartKind().getValue();
        oldParts = Stream.of((List<Part>) getAlert().alertInfo.get(AlertInfo.diggerOldParts.key)).sorted(sort).collect(Collectors.toList());
        newParts = (List<Part>) getAlert().alertInfo.get(AlertInfo.diggerParts.key);
        if (newParts != null) newParts = Stream.ofNullable(newParts).sorted(sort).collect(Collectors.toList());
        // These casts unbox the values, so a missing boolean, double or long entry in the info map
        // throws a NullPointerException.
        canShare = (boolean) getAlert().alertInfo.get(AlertInfo.diggerSharing.key);
        playerId = (String) getAlert().alertInfo.get(AlertInfo.playerId.key);
        nickname = (String) getAlert().alertInfo.get(AlertInfo.nickname.key);
        isAndroid = (Boolean) getAlert().alertInfo.get(AlertInfo.isAndroidUser.key);
        kilometers = (double) getAlert().alertInfo.get(AlertInfo.kilometer.key);
        floors = (long) getAlert().alertInfo.get(AlertInfo.floors.key);

        // The views must be built before super.onAlertSet and showUpdatedStats, because updateView
        // uses diggerController and showUpdatedStats uses the part cards and scrollPane.
        createViews();
        super.onAlertSet();
        showUpdatedStats();
    }

    @Override
    protected void updateView() {
        // newParts is passed as it stands and may be null.
        diggerController.setParts(oldParts, newParts);
    }

    @Override
    protected void startWork() {
        super.startWork();
        // Pairs with UIStack.controllerClosed in closeRequest.
        UIStack.onOpen(UIStack.Controller.DiggerInfoAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        UIStack.controllerClosed();
    }

    /**
     * Does nothing until the quests-tab tutorial step has been shown. Otherwise it registers this
     * alert with the Loader, and each ad callback removes it again.
     */
    private void showInterstitial() {
        if (!CoreManager.getInstance().getTutorialManager().getState().isQuestsTabShowed()) return;

        Loader.getInstance().addRequester(this);

        // The same runnable serves the first three callback slots, and the fourth callback also
        // removes the requester.
        Runnable showInterstitialAdError = (() -> {
            Loader.getInstance().removeRequester(this);
        });
        CoreManager.getInstance().getAdvertisementManager().showInterstitialAd(
                new AdvertisementCallback(showInterstitialAdError,
                        showInterstitialAdError,
                        showInterstitialAdError,
                        (status, errorMessage) -> {
                            Loader.getInstance().removeRequester(this);
                        }), this.getClass().getSimpleName()
        );
    }

    @Override
    public void dispose() {
        super.dispose();
        // diggerController is created in createViews, so this expects onAlertSet to have run
        // first.
        diggerController.dispose();
    }

    private void onVKButtonClicked() {
        GeneralManager generalManager = CoreManager.getInstance().getGeneralManager();
        // A player already connected through VK shares at once. Any other player gets the connect
        // alert, and this alert closes.
        if (generalManager.getState().getNetworkType() == SocialNetworkType.Vk)
            shareScreenshot();
        else {
            CoreManager.getInstance().getAlertManager().showConnectToVKAlert();
            closeRequest();
        }
    }

    private void onCloseClicked() {
        AudioHelper.playSound(SoundType.tap);
        // The ad is requested before the alert closes.
        showInterstitial();
        closeRequest();
    }

    private void startShowAnimation() {
        diggerController.show(null);
    }

    private void showUpdatedStats() {
        // With no new parts there is nothing to highlight.
        if (newParts == null) return;

        Map<PartKind, Part> parts = Stream.of(newParts).collect(Collectors.toMap(Part::getPartKind, p -> p));
        // Only kinds present in both lists whose identifiers differ are animated, and each
        // animated card gets its own posted runnable.
        for (Part oldPart : oldParts) {
            final Part newPart = parts.get(oldPart.getPartKind());

            if (newPart == null) continue;
            if (oldPart.getIdentifier() == newPart.getIdentifier()) continue;

            PartInfoElement infoElement = null;

            switch (oldPart.getPartKind()) {

                case Engine:
                    infoElement = engineInfo;
                    break;

                case Drill:
                    infoElement = drillInfo;
                    break;

                case Scoop:
                    infoElement = scoopInfo;
                    break;

                case Battery:
                    infoElement = batteryInfo;
                    break;

                case Container:
                    infoElement = containerInfo;
                    break;

            }

            if (infoElement == null) continue;

            // Asks for a frame, so the posted runnable is processed even when rendering is not
            // continuous.
            Gdx.graphics.requestRendering();

            final PartInfoElement finalInfoElement = infoElement;
            Gdx.app.postRunnable(() -> {
                // Calling updateVisualScroll makes the jump immediate instead of smoothed before
                // the card pops in.
                scrollPane.scrollTo(0f, 0f, 0f, 0f);
                scrollPane.updateVisualScroll();

                // The card shows the new part highlighted, then grows from scale 0 about its
                // centre.
                finalInfoElement.setPart(newPart);
                finalInfoElement.setHighlight(true);
                finalInfoElement.setOrigin(Align.center);
                finalInfoElement.setScale(0f, 0f);
                // After 0.3 s the card scales to full size over 0.6 s with swingOut. At the same
                // moment the pane scrolls toward maxY, and the digger show animation is posted for
                // a later frame. When several parts change, each one posts its own call.
                finalInfoElement.addAction(Actions.sequence(
                        Actions.delay(0.3f,
                                Actions.parallel(
                                        Actions.scaleTo(1f, 1f, 0.6f, Interpolation.swingOut),
                                        Actions.run(() -> {
                                            scrollPane.scrollTo(
                                                    0f,
                                                    scrollPane.getMaxY(),
                                                    getWidth(),
                                                    getHeight()
                                            );
                                            Gdx.app.postRunnable(this::startShowAnimation);
                                        })
                                )
                        )
                ));
            });
        }
    }

    private void shareScreenshot() {
        bottomBar.setVisible(false);
        // Reads the whole back buffer, with the bar already hidden.
        Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        bottomBar.setVisible(true);

        // The Loader stays up until the wall-post callback removes this requester on the render
        // thread.
        Loader.getInstance().addRequester(this);

        PixmapIO.PNG png = null;
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // The initial encoder buffer is 1.5 bytes per pixel. For example, 1080 × 1920 pixels
            // gives 3,110,400 bytes. Flipping Y is needed because framebuffer rows are read
            // bottom-up.
            png = new PixmapIO.PNG((int) (pixmap.getWidth() * pixmap.getHeight() * 1.5f));
            png.setFlipY(true);
            png.write(out, pixmap);

            byte[] imageBytes = out.toByteArray();
            String link = LocalizationManager.get("STATISTICS_SHARE_VK_LINK");
            String description = LocalizationManager.get("STATISTICS_SHARE_VK_TEXT");

            CoreManager.getInstance().getPlatformConnector().getVkSocialWrapper().sendWallPost(
                    imageBytes,
                    link,
                    description,
                    () -> Gdx.app.postRunnable(() -> Loader.getInstance().removeRequester(this))
            );
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The encoder and the pixmap are disposed whether or not the post succeeded.
            if (png != null) png.dispose();
            pixmap.dispose();
        }
    }

    private void createViews() {
        // The order of adding sets the draw order: background and grid at the back, then the
        // scroll pane, then the bottom bar on top.
        createGrid();

        VerticalGroup innerTable = new VerticalGroup();

        // The padding includes the safe-area insets. The 80-unit bottom pad keeps the last cards
        // clear of the bottom bar.
        innerTable.padTop(ScaleHelper.scale(15) + safeArea.top);
        innerTable.padBottom(ScaleHelper.scale(80) + safeArea.bottom);

        innerTable.addActor(createTopPlate());
        innerTable.addActor(createDiggerController());
        innerTable.addActor(createDetails());

        scrollPane = new ScrollPane(innerTable);
        // Only vertical scrolling is allowed.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setSize(getWidth(), getHeight());

        // Any click inside the pane closes the alert the same way the close button does, but
        // without the tap sound.
        scrollPane.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                showInterstitial();
                closeRequest();
            }
        });
        addActor(scrollPane);

        createBottomBar();
    }

    private void createBottomBar() {
        bottomBar = new Group();
        bottomBar.setSize(getWidth(), getHeight());
        // childrenOnly lets clicks on empty areas of this full-screen group reach the scroll pane
        // underneath.
        bottomBar.setTouchable(Touchable.childrenOnly);
        addActor(bottomBar);

        Image bottomShadow = new Image(
                TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "main_screen_shadow")
        );
        // The shadow is 100 scaled units plus the bottom inset high and is anchored at the bottom.
        // It is rotated 180° about its centre, so it flips in place.
        bottomShadow.setSize(getWidth(), ScaleHelper.scale(100) + safeArea.bottom);
        bottomShadow.setPosition(getWidth() / 2f, 0f, Align.bottom);
        bottomShadow.setOrigin(Align.center);
        bottomShadow.setRotation(180);
        bottomShadow.setTouchable(Touchable.disabled);
        bottomBar.addActor(bottomShadow);

        HorizontalGroup buttons = new HorizontalGroup();

        TextureRegionDrawable closeIcon = new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "navigation_button_close"));
        TintFixedSizeButton closeButton = new TintFixedSizeButton(closeIcon);
        ScaleHelper.setSize(closeButton, 55, 55);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                onCloseClicked();
            }
        });
        buttons.addActor(closeButton);

        GeneralManager generalManager = CoreManager.getInstance().getGeneralManager();
        // The VK button needs three things: VK allowed or a VK connection, the second tutorial
        // part completed, and canShare from the alert.
        boolean isVkUser = (generalManager.getState().isVkAllowed() || generalManager.getState().getNetworkType() == SocialNetworkType.Vk);

        if (isVkUser && CoreManager.getInstance().getTutorialManager().getState().isSecondPartTutorialCompleted() && canShare) {
            TextureRegionDrawable icon = new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "round_share_vk"));
            TintFixedSizeButton vkButton = new TintFixedSizeButton(icon);
            vkButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    onVKButtonClicked();
                }
            });
            ScaleHelper.setSize(vkButton, 55, 55);
            buttons.addActor(vkButton);
        }

        // pack gives the group its final size, so the Align.bottom position below centres it
        // horizontally.
        buttons.space(ScaleHelper.scale(5))
                .fill()
                .expand()
                .center()
                .pack();

        // The buttons sit 21 scaled units above the bottom plus the safe-area inset.
        buttons.setPosition(bottomBar.getWidth() / 2f, ScaleHelper.scale(21) + safeArea.bottom, Align.bottom);
        bottomBar.addActor(buttons);
    }

    private void createGrid() {
        // A solid tinted fill is drawn first, with the tinted tiled grid over it.
        Image bg = new Image(TextureHelper.singleWhiteTexture());
        bg.setFillParent(true);
        bg.setColor(new Color(0x252527FF));
        addActor(bg);

        Image grid = new Image(
                new TiledDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "stat_grid"))
        );
        grid.setFillParent(true);
        grid.setColor(new Color(0x2C2C2DFF));
        addActor(grid);
    }

    private Group createTopPlate() {
        Table table = new Table();
        ScaleHelper.setSize(table, getWidth(), 30);
        table.center();

        Label nickLabel = new Label(nickname, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), accentColor));
        ScaleHelper.setFontScale(nickLabel, 15);
        nickLabel.setEllipsis(true);
        nickLabel.pack();

        // The ellipsis trims names wider than 155 scaled units. The label sits in a plain Group,
        // which the Table measures by the size set here, so the cap holds.
        if (nickLabel.getPrefWidth() > ScaleHelper.scale(155))
            nickLabel.setWidth(ScaleHelper.scale(155));

        Group nickGroup = new Group();
        nickGroup.setSize(nickLabel.getWidth(), nickLabel.getHeight());
        nickGroup.addActor(nickLabel);

        table.add(nickGroup)
             .space(ScaleHelper.scale(7.5f));

        // A 2-unit black divider goes in a growing Container, so it fills its cell height.
        Image vertical = new Image(TextureHelper.singleWhiteTexture());
        vertical.setColor(Color.BLACK);
        ScaleHelper.setSize(vertical, 2, 30);
        table.add(new Container<>(vertical)
                    .fill(true, true)
                    .minWidth(ScaleHelper.scale(2)))
                    .space(ScaleHelper.scale(7.5f))
                    .grow();


        Group kmGroup = new Group();
        Label meterHeader = new Label(LocalizationManager.get("MINE").toUpperCase(Locale.ENGLISH), new Label.LabelStyle(
                FontUtils.getInstance().get(FontUtils.Font.Medium),
                nameColor
        ));
        ScaleHelper.setFontScale(meterHeader, 10);
        meterHeader.pack();

        // Locale.ENGLISH fixes the decimal point. For example, 12.5 km gives "12.500" followed by
        // the localized unit.
        Label meterLabel = new Label(String.format(Locale.ENGLISH, "%.3f %s", kilometers, LocalizationManager.get("KM")), new Label.LabelStyle(
                FontUtils.getInstance().get(FontUtils.Font.Medium),
                accentColor
        ));
        ScaleHelper.setFontScale(meterLabel, 13);
        meterLabel.pack();

        // The group is as wide as the wider label. The value is bottom-centred, and the header
        // starts at the value's left edge on top of it.
        kmGroup.setSize(Math.max(meterLabel.getWidth(), meterHeader.getWidth()), ScaleHelper.scale(30));
        meterLabel.setPosition(kmGroup.getWidth() / 2f, 0f, Align.bottom);
        meterHeader.setPosition(meterLabel.getX(), meterLabel.getTop());

        kmGroup.addActor(meterHeader);
        kmGroup.addActor(meterLabel);

        table.add(kmGroup)
             .space(ScaleHelper.scale(7.5f));


        vertical = new Image(TextureHelper.singleWhiteTexture());
        vertical.setColor(Color.BLACK);
        ScaleHelper.setSize(vertical, 2, 30);
        table.add(new Container<>(vertical)
                .fill(true, true)
                .minWidth(ScaleHelper.scale(2)))
                .space(ScaleHelper.scale(7.5f))
                .grow();


        Group floorGroup = new Group();
        Label tower = new Label(LocalizationManager.get("CLANS_PROFILE_TOWER").toUpperCase(Locale.ENGLISH), new Label.LabelStyle(
                FontUtils.getInstance().get(FontUtils.Font.Medium),
                nameColor
        ));
        ScaleHelper.setFontScale(tower, 10);
        tower.pack();

        Label floorLabel = new Label(String.format(Locale.ENGLISH, "%s %s", floors, LocalizationManager.get("KM")), new Label.LabelStyle(
                FontUtils.getInstance().get(FontUtils.Font.Medium),
                accentColor
        ));
        ScaleHelper.setFontScale(floorLabel, 13);
        floorLabel.pack();

        // Same layout as kmGroup: the header sits on top of the value, aligned with its left edge.
        floorGroup.setSize(Math.max(floorLabel.getWidth(), tower.getWidth()), ScaleHelper.scale(30));
        floorLabel.setPosition(floorGroup.getWidth() / 2f, 0f, Align.bottom);
        tower.setPosition(floorLabel.getX(), floorLabel.getTop());

        floorGroup.addActor(floorLabel);
        floorGroup.addActor(tower);

        table.add(floorGroup)
             .space(ScaleHelper.scale(7.5f));

        return table;
    }

    private Actor createDiggerController() {
        diggerController = new AlertDiggerController(assetManager);
        diggerController.setTouchable(Touchable.disabled);

        diggerController.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        return diggerController;
    }

    private Table createDetails() {
        Table table = new Table();
        table.setSize(getWidth(), ScaleHelper.scale(400));
        table.columnDefaults(2).space(ScaleHelper.scale(10));

        EnginePart engine = null;

        DrillPart drill = null;
        ScoopPart scoop = null;

        BatteryPart battery = null;
        ContainerPart container = null;

        // Each kind maps to its card's part. A kind absent from oldParts leaves that card with a
        // null part, and a repeated kind keeps the last one.
        for (Part part : oldParts)
            switch (part.getPartKind()) {

                case Engine:
                    engine = (EnginePart) part;
                    break;

                case Drill:
                    drill = (DrillPart) part;
                    break;

                case Scoop:
                    scoop = (ScoopPart) part;
                    break;

                case Battery:
                    battery = (BatteryPart) part;
                    break;

                case Container:
                    container = (ContainerPart) part;
                    break;

            }

        // Rows are the engine spanning two columns (280 × 107), then drill and scoop, then battery
        // and container (135 × 123 each).
        engineInfo = new PartInfoElement(assetManager);
        engineInfo.setPart(engine);
        ScaleHelper.setSize(engineInfo, 280, 107);
        table.add(engineInfo)
             .colspan(2)
             .space(ScaleHelper.scale(5))
             .row();

        drillInfo = new PartInfoElement(assetManager);
        drillInfo.setPart(drill);
        ScaleHelper.setSize(drillInfo, 135, 123);
        table.add(drillInfo)
             .space(ScaleHelper.scale(5));

        scoopInfo = new PartInfoElement(assetManager);
        scoopInfo.setPart(scoop);
        ScaleHelper.setSize(scoopInfo, 135, 123);
        table.add(scoopInfo)
                .space(ScaleHelper.scale(5))
                .row();

        batteryInfo = new PartInfoElement(assetManager);
        batteryInfo.setPart(battery);
        ScaleHelper.setSize(batteryInfo, 135, 123);
        table.add(batteryInfo)
                .space(ScaleHelper.scale(5));

        containerInfo = new PartInfoElement(assetManager);
        containerInfo.setPart(container);
        ScaleHelper.setSize(containerInfo, 135, 123);
        table.add(containerInfo)
                .space(ScaleHelper.scale(5))
                .row();

        return table;
    }

}
