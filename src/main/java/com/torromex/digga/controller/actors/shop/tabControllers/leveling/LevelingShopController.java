/*
 * Builds the leveling shop tab: it picks one of three screen modes from the container height, then
 * stacks a background, a line animation, the digger figure, a pets button and, in the tallest
 * mode, a header into the container. Five part controllers sit in equal-width columns along the
 * bottom. The constructor's order matters: views must exist before the animator restart, the
 * digger positioning and the tutorial check that reads engineController. Tutorial events are
 * turned into openPartsShopRequest calls or pets events, and dispose cancels those subscriptions.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.leveling;

import com.annimon.stream.Stream;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.actors.shop.tabControllers.TabWithHeadController;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.tutorial.ITutorialState;
import com.torromex.digga.view.levelling.PetsButton;

import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;

public class LevelingShopController extends TabWithHeadController {
    private BatteryViewController batteryController;
    private AssetManager assetManager;
    private LevelingAnimator animator;
    private LevelingDiggerController digger;
    private PetsButton petsButton;

    private Group diggerContainer;
    /**
     * Heights are unscaled and scaled when compared: at or below 480 is normal, at or below 520 is
     * big, and anything taller is veryBig.
     */
    private static final float BIG_MODE_MIN_HEIGHT = 480f;
    private static final float VERY_BIG_MODE_MIN_HEIGHT = 520f;

    private static final String GRID_SPRITE_PATH = "sprites/shops/leveling/grid.png";

    /**
     * PublishSubject has no replay, so only observers already subscribed when an event fires
     * receive it.
     */
    private PublishSubject<Void> teleportOpenedEvent = PublishSubject.create();
    private PublishSubject<Void> petsOpenEventSubject = PublishSubject.create();

    /**
     * Holds the tutorial-manager subscriptions made in the constructor so dispose can cancel each
     * one.
     */
    private List<Subscription> subscriptions = new LinkedList<>();

    private StorageViewController storageController;
    private EngineViewController engineController;
    private ScoopViewController scoopController;
    private DrillViewController drillController;

    /**
     * Set once in the constructor; it decides scissor clipping, the digger's bottom offset and
     * whether the header is built.
     */
    private screenMode mode;

    public Observable<Void> getTeleportOpenedEvent() {
        return teleportOpenedEvent;
    }

    public Observable<Void> getPetsOpenEventObservable() {
        return petsOpenEventSubject;
    }

    Image getPetsLine() {
        return petsButton.getLine();
    }

    /**
     * The argument is passed straight through, so any PartKind works despite the parameter name.
     */
    LevelingDiggerPartViewController getDetail(PartKind engine) {
        return digger.getDetailByPart(engine);
    }

    LevelingDiggerPartViewController getAnootherScoop() {
        return digger.getAnotherScoop();
    }

    public LevelingShopController(float width, float height, AssetManager assetManager) {
        super(width, height);
        this.assetManager = assetManager;

        // With scaled thresholds of 480 and 520, a height of 500 fails the first test and passes
        // the second, giving big; 530 gives veryBig.
        if (getContainer().getHeight() <= ScaleHelper.scale(BIG_MODE_MIN_HEIGHT))
            mode = screenMode.normal;
        else if (getContainer().getHeight() <= ScaleHelper.scale(VERY_BIG_MODE_MIN_HEIGHT))
            mode = screenMode.big;
        else mode = screenMode.veryBig;

        if (mode == screenMode.normal) {
            // Only the shortest layout clips children to the container bounds, cutting off content
            // that does not fit.
            getContainer().setScissorsEnabled(true);
        }

        // createViews creates animator and digger, so it must run before the two calls below,
        // which would otherwise dereference null fields.
        createViews();
        animator.restartLines();
        updateDiggerPosition();

        // Each subscription is kept in the list so dispose can cancel it before the controller
        // goes away.
        subscriptions.add(CoreManager.getInstance().getTutorialManager().getEnginesOpenEvent().subscribe(this::openTutorialEngines));
        subscriptions.add(CoreManager.getInstance().getTutorialManager().getArtifactsOpenEvent().subscribe(this::openTutorialArtifacts));
        subscriptions.add(CoreManager.getInstance().getTutorialManager().getPetsOpenEvent().subscribe(this::openPets));

        // Runs last because it needs engineController, which createViews builds.
        checkTutorial();
    }

    private void checkTutorial() {
        ITutorialState state = CoreManager.getInstance().getTutorialManager().getState();

        // The engines alert appears only between finishing the leveling step and finishing the
        // engines step.
        if (state.isLevelingOpenCompleted() && !state.isEnginesOpenCompleted()) {
            CoreManager.getInstance().getAlertManager().showEnginesOpenTutorialAlert(engineController.getTutorialActor());
        }
    }

    @Override
    public void update() {
        super.update();

        // Parts are re-read from game state on each update so the figure reflects the latest
        // purchases, then all five part controllers refresh.
        digger.setParts(CoreManager.getInstance().getGameManager().getState().getDigger().getParts());
        scoopController.updateViews();
        engineController.updateViews();
        batteryController.updateViews();
        drillController.updateViews();
        storageController.updateViews();
    }

    @Override
    public void dispose() {
        digger.dispose();
        scoopController.dispose();
        engineController.dispose();
        batteryController.dispose();
        drillController.dispose();
        storageController.dispose();

        // Cancelling stops tutorial events from reaching this controller after its views are
        // disposed.
        Stream.of(subscriptions).forEach(Subscription::unsubscribe);
        subscriptions.clear();
    }

    /**
     * The Void argument is ignored; the signature only matches the observable's subscribe
     * callback.
     */
    private void openTutorialEngines(Void aVoid) {
        openPartsShopRequest(PartKind.Engine);
    }

    private void openTutorialArtifacts(Void aVoid) {
        openPartsShopRequest(PartKind.Artifact);
    }

    private enum screenMode {
        normal, big, veryBig
    }

    private void createViews() {
        createBackground();
        createLinesAnimation();
        createDigger();
        createTitle();
        if (mode == screenMode.veryBig) createHeader();
    }

    /**
     * Only four kinds are handled; any other kind, including Storage, falls through with no
     * effect.
     */
    void setHover(PartKind part, Boolean active) {
        switch (part) {
            case Engine:
                engineController.setHover(active);
                break;
            case Scoop:
                scoopController.setHover(active);
                break;
            case Drill:
                drillController.setHover(active);
                break;
            case Battery:
                batteryController.setHover(active);
                break;
        }
    }

    void startAnimation() {
        animator.restartLines();
    }

    /**
     * Stops both the digger and the lines, while startAnimation restarts only the lines.
     */
    void stopAnimation() {
        digger.stop();
        animator.stop();
    }

    public void openPets(Void aVoid) {
        // Void subjects can only carry null, so the emission is just a signal to open pets.
        petsOpenEventSubject.onNext(null);
    }

    public void setTouch(Touchable touch) {
        getContainer().setTouchable(touch);
    }

    private void createBackground() {
        final Group container = getContainer();

        // Top gradient
        Image topImage = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "big_white_gradient"));
        // Twice the container width and anchored to the container's top edge; rotating 180 degrees
        // about its centre flips the gradient. It is added to this group rather than the
        // container, so scissor clipping in normal mode does not cut it.
        topImage.setSize(getContainer().getWidth() * 2, ScaleHelper.scale(36));
        topImage.setY(getContainer().getY(2));
        topImage.setOrigin(1);
        topImage.setRotation(180f);
        topImage.setColor(Color.BLACK);
        topImage.toBack();
        addActor(topImage);

        // Background
        Image whiteBg = new Image(TextureHelper.fromColor(Color.WHITE));
        whiteBg.setSize(container.getWidth(), container.getHeight());
        container.addActor(whiteBg);

        // Grid
        if (!assetManager.isLoaded(GRID_SPRITE_PATH)) {
            assetManager.load(GRID_SPRITE_PATH, Texture.class);
            assetManager.finishLoadingAsset(GRID_SPRITE_PATH);
        }


        Image grid = new Image(assetManager.get(GRID_SPRITE_PATH, Texture.class));
        // The color literal is RGBA, so the grid is tinted light and drawn at about half opacity.
        grid.setColor(new Color(0xf5f5f780));
        // Width follows the game width minus a margin, not the container width, and the grid is
        // centred slightly above the container's middle.
        grid.setWidth(DiggerGame.getGameWidth() - ScaleHelper.scale(14));
        grid.setHeight(getContainer().getHeight());
        grid.setPosition(container.getWidth() / 2, container.getHeight() / 2 + ScaleHelper.scale(17), Align.center);
        container.addActor(grid);

        // Called in every screen mode, after the grid, so these fills are drawn above it.
        prepareForShortScreen();
    }

    private void prepareForShortScreen() {
        // Builds the lower fade: a 60-unit solid white strip at the bottom with a 120-unit
        // gradient above it, rotated 180 degrees so it fades upward from the strip. A second
        // 120-unit gradient hangs down from the container's top edge.
        Image darkBg = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "big_white_gradient"));
        darkBg.setSize(getContainer().getWidth(), ScaleHelper.scale(120));
        darkBg.setPosition(getContainer().getX(), getContainer().getY() + ScaleHelper.scale(60), Align.bottomLeft);
        darkBg.setOrigin(Align.center);
        darkBg.setRotation(180);
        getContainer().addActor(darkBg);

        // Bottom white fill
        darkBg = new Image(TextureHelper.singleWhiteTexture());
        darkBg.setSize(getContainer().getWidth(), ScaleHelper.scale(60));
        darkBg.setPosition(getContainer().getX(), getContainer().getY(), Align.bottomLeft);
        getContainer().addActor(darkBg);

        // Top gradient
        darkBg = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "big_white_gradient"));
        darkBg.setSize(getContainer().getWidth(), ScaleHelper.scale(120));
        darkBg.setPosition(getContainer().getX(), getContainer().getHeight(), Align.topLeft);
        getContainer().addActor(darkBg);
    }

    private void prepareForBigScreen() {
        // Bottom white fill
        Image darkBg = new Image(TextureHelper.singleWhiteTexture());
        darkBg.setSize(getContainer().getWidth(), ScaleHelper.scale(130));
        darkBg.setPosition(getContainer().getX(), getContainer().getY(), Align.bottomLeft);
        getContainer().addActor(darkBg);

        // Top white fill
        darkBg = new Image(TextureHelper.singleWhiteTexture());
        darkBg.setSize(getContainer().getWidth(), ScaleHelper.scale(58));
        darkBg.setPosition(getContainer().getX(), getContainer().getHeight(), Align.topLeft);
        getContainer().addActor(darkBg);
    }


    private void updateDiggerPosition() {
        // Origin and X use alignment 1 (centre), so the digger's centre sits on the container's
        // horizontal midline.
        digger.setOrigin(1);
        digger.setX(getContainer().getWidth() / 2, 1);

        // The bottom edge is placed lower in normal mode (127) than in the taller modes (154) to
        // leave room in the shorter container.
        if (mode == screenMode.normal) {
            digger.setY(ScaleHelper.scale(127), Align.bottom);
        } else {
            digger.setY(ScaleHelper.scale(154), Align.bottom);
        }
    }

    private float availableForDiggerHeight() {
        return getContainer().getHeight() - ScaleHelper.scale(120) - ScaleHelper.scale(90);
    }

    private void createHeader() {
        // The header row is 33 units tall with its top 25 units below the container top; it is
        // built only in veryBig mode.
        Group container = new Group();
        addActor(container);
        container.setSize(getWidth(), ScaleHelper.scale(33));
        container.setPosition(getContainer().getX(), getContainer().getHeight() - ScaleHelper.scale(25), Align.topLeft);

        Image engineLine = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "battery_mark_header"));
        ScaleHelper.setSize(engineLine, 27, 33);
        engineLine.setPosition(ScaleHelper.scale(13), container.getHeight() / 2, Align.left);
        container.addActor(engineLine);

        // The LOCALE string picks the emblem texture: ru for Russian, otherwise en. The same test
        // picks the wider 211-unit size over 187.
        String drillaEmblemTexureName = String.format("drilla_tag_%s", LocalizationManager.get("LOCALE").equalsIgnoreCase("RU") ? "ru" : "en");
        Image drillaEmblem = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, drillaEmblemTexureName));
        drillaEmblem.setWidth(ScaleHelper.scale(LocalizationManager.get("LOCALE").equalsIgnoreCase("RU") ? 211 : 187));
        drillaEmblem.setX(getWidth() / 2, 1);
        drillaEmblem.setHeight(ScaleHelper.scale(33));
        container.addActor(drillaEmblem);

        Image rightPart = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "engine_mark"));
        ScaleHelper.setSize(rightPart, 32, 13);
        rightPart.setPosition(getWidth() - ScaleHelper.scale(10), container.getHeight() / 2, Align.right);
        container.addActor(rightPart);
    }

    private void createTitle() {
        final Group container = getContainer();

        petsButton = new PetsButton(assetManager);
        // Alignment 4 is bottom, so the button's bottom edge sits 30 units above the digger's top.
        // This is why createTitle must run after createDigger.
        petsButton.setPosition(container.getWidth() / 2, digger.getY(2) + ScaleHelper.scale(30), 4);

        petsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Clicks are ignored while the button is inactive.
                if (petsButton.isActive()) openPets(null);
            }
        });
        container.addActor(petsButton);
    }

    private void createDigger() {
        final Group container = getContainer();

        // Sized to the container and centred 50 units above its midline; the part controllers
        // below are added to the container itself.
        diggerContainer = new Group();
        diggerContainer.setSize(container.getWidth(), container.getHeight());
        diggerContainer.setY(container.getHeight() / 2 + ScaleHelper.scale(50), 1);
        container.addActor(diggerContainer);

        // Creation order is also draw order: the digger goes in first, and the part controllers
        // drawn over it follow.
        createDiggerController();
        createScoop();
        createEngine();
        createBattery();
        createDrillContainer();
        createStorageContainer();
    }

    private void createDiggerController() {
        digger = new LevelingDiggerController(this, assetManager, CoreManager.getInstance().getGameManager().getState().getDigger().getParts());
        digger.setOrigin(1);
        updateDiggerPosition();
        getContainer().addActor(digger);
    }

    private void createEngine() {
        engineController = new EngineViewController(this, assetManager);
        // Columns are a fifth of the width wide, with centres at 0.5 to 4.5 columns. With width
        // 500, engine, battery, drill, scoop and storage centre at 50, 150, 250, 350 and 450, all
        // 18 units up.
        engineController.setX((detailButtonSpace() / 2), 1);
        engineController.setY(ScaleHelper.scale(18));
        getContainer().addActor(engineController);
    }

    private void createBattery() {
        batteryController = new BatteryViewController(this, assetManager);
        batteryController.setX((detailButtonSpace() / 2) + detailButtonSpace(), 1);
        batteryController.setY(ScaleHelper.scale(18));
        getContainer().addActor(batteryController);
    }

    private void createDrillContainer() {
        drillController = new DrillViewController(this, assetManager);
        drillController.setX(detailButtonSpace() / 2 + detailButtonSpace() * 2, 1);
        drillController.setY(ScaleHelper.scale(18));
        getContainer().addActor(drillController);
    }

    private void createScoop() {
        scoopController = new ScoopViewController(this, assetManager);
        scoopController.setX(detailButtonSpace() / 2 + detailButtonSpace() * 3, 1);
        scoopController.setY(ScaleHelper.scale(18));
        getContainer().addActor(scoopController);
    }

    private void createStorageContainer() {
        storageController = new StorageViewController(this, assetManager);
        storageController.setX(detailButtonSpace() / 2 + detailButtonSpace() * 4, 1);
        storageController.setY(ScaleHelper.scale(18));
        getContainer().addActor(storageController);
    }

    private float detailButtonSpace() {
        // Uses this group's width rather than the container's, so columns follow the tab's full
        // width.
        return getWidth() / 5;
    }

    private void createLinesAnimation() {
        // Added before the digger, so the lines are drawn behind it and above the background.
        animator = new LevelingAnimator(this);
        getContainer().addActor(animator);
    }
}
