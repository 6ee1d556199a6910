/*
 * Shows a slide-up panel where the player scrolls a preview of the mine under a fixed drill image
 * to pick how far to teleport, then pays crystals for that jump. The constructor builds every
 * view, then asks the game manager for the largest interval; its callback stores the maxima and
 * builds the mine preview once. Each scroll change seen by UpdatableScrollPane runs onScroll,
 * which turns the offset into meters, time and price, stops at the girder or the meter cap, and
 * refreshes the buy button. The button hands teleportTime, teleportPrice and isGirderBumped, all
 * written by onScroll, to teleportForInterval. Success, the close button or back press slide the
 * panel out, remove it and dispose it.
 */
package com.torromex.digga.controller.actors.teleport;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.views.TintButton;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.BackgroundABLoader;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.BackPressListener;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.TeleportData;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.level.Level;
import com.torromex.digga.model.game.entities.level.LevelData;
import com.torromex.digga.model.ingameNotifications.entities.GameNotification;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

import static com.torromex.common.number.NumberFactory.ZERO;
import static com.torromex.common.number.NumberFactory.fromDouble;

/**
 * Registered as a back-press listener from construction until dispose, and announced to UIStack
 * from construction until the close animation ends.
 */
public class TeleportController extends Group implements Disposable, BackPressListener {
    private static final String LOG_TAG = TeleportController.class.getSimpleName();
    /**
     * Converts between meters and scroll points: onScroll divides the scroll offset by the scaled
     * value, so at a scale of 1 a 50-point scroll is 500 meters, and prepareMineIfNeeded divides
     * downscaled points by it to get meters.
     */
    private static final float POINTS_PER_METER = 0.1f;

    private Group root;
    private Actor closeButton;

    private Group infoContainer;
    private Image coinIcon;
    private TintFixedSizeButton crystalButton;
    private Label crystalButtonLabel;
    private Actor drillaActor;

    private ScrollPane mineScroll;
    private Actor mineActor;
    private Actor girderActor;
    private Image moleDevilFace;

    private MoleTimeCounterViewController moleViewController;

    /**
     * Time, price and absolute depth in meters of the scroll stop for the current selection;
     * onScroll rewrites the first two on every scroll change.
     */
    private float teleportTime;
    private BBNumber teleportPrice = ZERO;
    private float girderLocation;

    /**
     * Filled only by the loadData callback; until it arrives they stay zero, so the button price
     * stays zero and a press just closes the panel.
     */
    private float maxTeleportTime;
    private BBNumber maxTeleportPrice = ZERO;
    private int maxTeleportMeters;

    /**
     * Seeded from the current level's girder flag, then flipped by onScroll whenever the drill
     * crosses the girder actor; when set, the girder pass price is added and the flag goes to
     * teleportForInterval.
     */
    private boolean isGirderBumped;

    /**
     * Set by dispose and read by the asynchronous teleport calculation callback, which may run
     * after the panel is gone.
     */
    private boolean disposed = false;

    private AssetManager assetManager;
    private TeleportData data;
    /**
     * Scroll offset at which the meter counter first reached maxTeleportMeters; -1 means no stop
     * is recorded.
     */
    private float stopOffset = -1;

    public TeleportController(float width, float height, AssetManager assetManager) {
        setSize(width, height);

        // The teleport tutorial alert appears only when the welcome step is done but the teleport
        // tutorial is not.
        if (CoreManager.getInstance()
                .getTutorialManager().getState().isTeleportWelcomeCompleted() &&
                !CoreManager.getInstance().getTutorialManager().getState().isTeleportTutorialCompleted()) {
            CoreManager.getInstance().getAlertManager().showTutorialTeleportComplete();
        }

        this.assetManager = assetManager;
        data = GameConfiguration.getInstance().getTeleportData();
        // createViews needs the default sprite atlas to be loaded already in the asset manager.
        createViews(assetManager.get(TextureHelper.getDefaultSpritePackPath()));

        // Must follow createViews, because the callback reads mineScroll, drillaActor and
        // moleViewController.
        loadData();

        // root starts one full height below its final place and bounces up over half a second;
        // close ignores calls while this action runs.
        root.setY(-root.getHeight());
        root.addAction(Actions.moveTo(0f, 0f, 0.5f, Interpolation.bounceOut));

        CoreManager.getInstance().getBackPressManager().addBackPressListener(this);

        // Paired with UIStack.controllerClosed, which runs at the end of the close animation.
        UIStack.onOpen(UIStack.Controller.Teleport);
    }

    @Override
    public void dispose() {
        // Only unregisters the back-press listener and sets the flag; removing the actor from the
        // stage is done by close.
        CoreManager.getInstance().getBackPressManager().removeBackPressListener(this);

        disposed = true;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true so the back press is consumed here and goes no further.
        close();
        return true;
    }

    private void onSuccessTeleport() {
        // The easter egg fires only when the counter shows exactly 666 meters and the manager
        // still allows it: the hidden devil face fades in over 0.3 seconds, and the panel closes
        // one second later.
        if (moleViewController.getMeters() == 666 &&
                CoreManager.getInstance().getEastersManager().isDevilMoleAvailable()) {
            CoreManager.getInstance().getEastersManager().onDevilMoleShow();
            moleDevilFace.addAction(Actions.sequence(
                    Actions.alpha(1, 0.3f, Interpolation.bounce),
                    Actions.delay(1, Actions.run(this::close))));
        } else {
            close();
        }
    }

    private void loadData() {
        // Registered as a loader requester while the calculation runs; both callback branches
        // remove it again.
        Loader.getInstance().addRequester(this);

        // The callback may arrive after the view has closed. The disposed flag stops it from
        // touching released views, and the loader requester is still removed.
        CoreManager.getInstance().getGameManager().calculateTeleportTimeInterval((time, meters, meterCount) -> {
            if (disposed) {
                Loader.getInstance().removeRequester(this);
                return;
            }

            maxTeleportTime = time;
            // The price comes from the third callback value, meterCount, while the meter cap and
            // the preview use the second value, meters.
            maxTeleportPrice = calculateMaxPrice(meterCount);
            maxTeleportMeters = meters;
            Gdx.app.log(LOG_TAG, "Max teleport meters: " + meters);

            // Builds the preview only now, because girderLocation and the preview height depend on
            // maxTeleportMeters.
            prepareMineIfNeeded();

            Loader.getInstance().removeRequester(this);

            Gdx.app.debug(LOG_TAG,
                    String.format(Locale.ENGLISH, "Calculated teleport. Max time: %s. Max meters: %s.", time, meterCount));
        });
    }

    private BBNumber calculateMaxPrice(double meters) {
        // part is always at most 1: the ratio of the smaller of meters and metersMax to the
        // larger. With metersMax 1000, both 500 and 2000 meters give 0.5.
        double part = meters < data.getMetersMax() ? meters / data.getMetersMax() :
                ((double)data.getMetersMax()) / meters;

        // The current kilometer scales the price linearly at 1% per kilometer. With part 0.5, a
        // max price of 100 and kilometer 50, the value is 0.5 × 100 × 0.5 = 25, and it rises to
        // the minimum price if that is higher.
        double sqrt = CoreManager.getInstance().getGameManager().getCurrentKilometer();

        BBNumber value = fromDouble(part).multiply(data.getMaxPrice().multiply((float)sqrt * 0.01F));

        if (value.compareTo(data.getMinPrice()) < 0) {
            value = data.getMinPrice();
        }

        return value;
    }

    private void prepareMineIfNeeded() {
        // The callback can run more than once; the preview and its girder stop are built from the
        // first result only.
        if(mineActor != null) {
            return;
        }

        IGameState state = CoreManager.getInstance().getGameManager().getState();
        Level currentLevel = state.getMine().getCurrentLevel();
        isGirderBumped = currentLevel.getLevelData().isGirder();

        float maxMeters = data.getMetersMax();
        data.getHoursMax();

        // girderLocation is absolute depth. With the player at 300 m and the girder 80 m ahead
        // (within metersMax), the stop is at 380 m. If the girder is farther than metersMax, the
        // stop is the current depth plus maxTeleportMeters.
        if (CoreManager.getInstance().getGameManager().getGirderLocation() > maxMeters) {
            girderLocation = CoreManager.getInstance().getGameManager().getCurrentLocationInMeters() + maxTeleportMeters;
        } else {
            girderLocation = CoreManager.getInstance().getGameManager().getCurrentLocationInMeters() +
                    CoreManager.getInstance().getGameManager().getGirderLocation();
        }

        // Textures for the current location and for the next girder level with a location, in the
        // variant chosen by the A/B test flag.
        boolean isBg2 = CoreManager.getInstance().getAbManager().getState().mineBackgroundTest();
        int location = state.getMine().getMetaLevel().getLocationIndex();
        Texture currentLevelTexture = BackgroundABLoader.loadBackgroundAB(assetManager, location, isBg2);
        int loc = getNextLocationVisualIndex(currentLevel.getIdentifier());
        Texture nextLevelTexture = BackgroundABLoader.loadBackgroundAB(assetManager, loc, isBg2);

        // Distance from the top of the mine column to the bottom of the drill, in meters. For the
        // layout in createMine that is 15 + 68 = 83 points, or 830 meters.
        long diggaHeightDp = (long)(ScaleHelper.downscale(
                (drillaActor.getParent().getHeight() - drillaActor.getY(Align.top) + drillaActor.getHeight())) /
                POINTS_PER_METER);

        // The current level is drawn from the present depth down to the stop, plus the drill's own
        // span. The girder offset is relative to the present depth, and the girder actor is
        // captured for the bump checks in onScroll.
        mineActor = new TeleportMine.Builder()
                .setWidth(mineScroll.getWidth())
                .setHeight(mineScroll.getHeight())
                .setCurrentLevelHeight(girderLocation -
                        CoreManager.getInstance().getGameManager().getCurrentLocationInMeters() + diggaHeightDp)
                .setGirderOffset(CoreManager.getInstance().getGameManager().getGirderLocation() -
                        CoreManager.getInstance().getGameManager().getCurrentLocationInMeters())
                .setPointsPerMeter(POINTS_PER_METER)
                .setCurrentLevelTextureRegion(new TextureRegion(currentLevelTexture))
                .setNextLevelTextureRegion(new TextureRegion(nextLevelTexture))
                .setGirderActorBlock(actor -> girderActor = actor)
                .setAtlas(assetManager.get(TextureHelper.getDefaultSpritePackPath()))
                .build();

        mineScroll.setActor(mineActor);
        // Resets the counter to zero, matching the unscrolled preview.
        moleViewController.updateCount(0);
    }

    private int getNextLocationVisualIndex(int level) {
        // Scans levels in configuration order from the current identifier onward, current level
        // included, and returns the location of the first girder level with a nonzero location. It
        // returns -1 when there is none.
        for (LevelData data : GameConfiguration.getInstance().getLevelDataCollection()) {
            if (data.getIdentifier() < level) {
                continue;
            }

            if (data.getLocation() != 0 && data.isGirder()) {
                return data.getLocation();
            }
        }

        return -1;
    }

    private void updatePrice() {
        // Re-enables the button that createCrystalBuyButton may have disabled for the tutorial;
        // this happens only once a scroll change reaches onScroll.
        crystalButton.setDisabled(false);

        if (isNeedTakeFree()) {
            createFreeButtonStyle();
        } else {
            crystalButtonLabel.setText(CurrencyHelper.getLetterFormattedAmount(teleportPrice));
        }
        // The label width changes with the text, so the button is re-packed and re-centred at the
        // bottom of its strip.
        crystalButton.pack();
        crystalButton.setPosition(crystalButton.getParent().getWidth() / 2f, ScaleHelper.scale(5), Align.bottom);
    }

    /// @region Actions
    private void onTeleportButtonPressed() {
        // A zero price means nothing was scrolled and no girder fee applies, so pressing the
        // button only closes the panel.
        if (teleportPrice == null || teleportPrice.compareTo(ZERO) <= 0) {
            close();
            return;
        }

        teleportPrice = teleportPrice.truncate(0);

        // In the tutorial free-teleport state the charge becomes zero, and the reward is recorded
        // before the request is sent.
        if (isNeedTakeFree()) {
            teleportPrice = fromDouble(0);
            CoreManager.getInstance().getTutorialManager().gotTeleportTutorialReward();
        }

        // The progress passed on is the larger of the time ratio and the meter ratio. With 30 of
        // 60 seconds and 400 of 500 meters, it is 0.8.
        CoreManager.getInstance().getGameManager().teleportForInterval(
                teleportTime,
                teleportPrice,
                isGirderBumped,
                Math.max(teleportTime / maxTeleportTime, (float)moleViewController.getMeters() / maxTeleportMeters),
                this::onSuccessTeleport,
                () -> {
                    // On failure only a negative notification is shown, and the panel stays open
                    // for another try.
                    CoreManager.getInstance().getIngameNotificationManager()
                            .addNotification(new GameNotification(GameNotification.NotificationType.Negative,
                                    LocalizationManager.get("TELEPORT_NOTIFICATION_ERROR")));
                });
    }

    private void onCloseButtonPressed() {
        close();
    }

    private void onScroll() {
        // Scroll points become meters. At a scale of 1, 50 points is 500 meters; a negative offset
        // counts as zero.
        float meters = mineScroll.getScrollY() / ScaleHelper.scale(POINTS_PER_METER);

        if(meters < 0) {
            meters = 0;
        }

        // The depth is capped at the girder stop. With the player at 300 m, the stop at 380 m and
        // 500 m scrolled, the level is min(380, 800) = 380, so meters becomes 80.
        float levelHeightMeters = Math.min(girderLocation,
                CoreManager.getInstance().getGameManager().getCurrentLocationInMeters() + meters);

        meters = levelHeightMeters - CoreManager.getInstance().getGameManager().getCurrentLocationInMeters();

        Gdx.app.debug(LOG_TAG, "Teleporting meters: " + meters);

        // The fraction of the way to the stop, 80 / 80 = 1 in the example. When the stop equals
        // the current depth this is 0/0 and becomes NaN, which is replaced by 0.
        float percent = meters / (girderLocation - CoreManager.getInstance().getGameManager().getCurrentLocationInMeters());

        if (Float.isNaN(percent)) {
            percent = 0;
        }

        // Time, counter and price all scale linearly with the same fraction. With
        // maxTeleportMeters 450 and a fraction of 0.5, the counter shows 225.
        teleportTime = maxTeleportTime * percent;

        moleViewController.updateCount((int)(maxTeleportMeters * percent));

        BBNumber minPrice = GameConfiguration.getInstance().getTeleportData().getMinPrice();

        teleportPrice = maxTeleportPrice.multiply(fromDouble(percent));

        // Any positive distance costs at least the minimum price, even when the product rounds to
        // zero. Only zero distance keeps a zero price.
        boolean isPriceEqualZero = teleportPrice.compareTo(ZERO) == 0 && meters > 0;

        if ((teleportPrice.compareTo(ZERO) > 0 && teleportPrice.compareTo(minPrice) < 0) || isPriceEqualZero) {
            teleportPrice = minPrice;
        }

        // The girder pass fee is added only while the drill is shown past the girder.
        if (isGirderBumped) {
            teleportPrice = teleportPrice.add(
                    CoreManager.getInstance().getGameManager().getNextOrCurrentGirderPassPrice());
        }

        updatePrice();

        float currentPosition = mineScroll.getScrollY();

        // When the counter first reaches the cap before the scroll is 95% down, the current offset
        // is recorded and the fling is cancelled. Falling back below the cap clears the record.
        if (moleViewController.getMeters() >= maxTeleportMeters) {
            if (mineScroll.getScrollPercentY() < 0.95f && stopOffset < 0) {
               stopOffset = currentPosition;
               mineScroll.setFlingTime(0);
            }
        } else {
            stopOffset = -1;
        }

        // While a stop is recorded, any scroll beyond it is pushed back and the girder checks are
        // skipped. A stop recorded at offset 0 never pins.
        if (currentPosition > stopOffset && stopOffset > 0) {
            mineScroll.setScrollY(stopOffset);
            return;
        }

        // The girder checks run only when the girder actor exists and the top of the mine actor is
        // at or above the bottom of the scroll pane.
        if (girderActor != null && !(mineScroll.getHeight() - mineActor.getY(Align.top) > mineScroll.getHeight())) {
            // Positions of the drill's bottom and top edges, and of the girder's bottom edge, all
            // measured down from the top of the content.
            float diggaY = drillaActor.getParent().getHeight() - drillaActor.getY() + currentPosition;
            float diggaHeight = drillaActor.getParent().getHeight() - drillaActor.getY(Align.top) + currentPosition;

            float girderHeight = girderActor.getParent().getHeight() - girderActor.getY();

            // Once the drill's bottom reaches the girder's top, the scroll jumps ahead by the
            // girder and drill heights so the drill lands below the girder. Going back above it
            // jumps back by the same amount plus 10 scaled points. Either jump changes the offset,
            // so the next act runs onScroll again with the new flag and price.
            if (diggaY >= girderActor.getParent().getHeight() - girderActor.getY(Align.top) && !isGirderBumped) {
                isGirderBumped = true;

                mineScroll.setScrollY(currentPosition + girderActor.getHeight() + drillaActor.getHeight());
            } else if (diggaHeight < girderHeight && isGirderBumped) {
                isGirderBumped = false;

                 mineScroll.setScrollY(currentPosition -
                        (girderActor.getHeight() + drillaActor.getHeight() + ScaleHelper.scale(10)));
            }
        }
    }

    private void close() {
        // Ignored while root is still animating, so a close during the opening bounce or a second
        // close during the slide-out does nothing.
        if (root.hasActions()) {
            return;
        }

        CoreManager.getInstance().getAnalyticsManager().onCloseTeleport();

        closeButton.addAction(Actions.moveTo(closeButton.getX(), getHeight(), 0.2f, Interpolation.pow2Out));
        // After the slide-out the panel removes itself, disposes and tells UIStack. Analytics are
        // logged once for each accepted close.
        root.addAction(Actions.sequence(Actions.moveTo(0, -root.getHeight(), 0.2f, Interpolation.pow2Out), Actions.run(() -> {
            remove();
            dispose();

            UIStack.controllerClosed();
        })));
    }
    /// @endregion

    /// @region Create views
    private void createViews(TextureAtlas atlas) {
        // root is 75 points shorter than the panel, which leaves a top band for the 55-point close
        // button set 10 points from the top. Added after the button, root draws over it.
        createCloseButton(atlas);

        root = new Group();
        root.setSize(getWidth(), getHeight() - ScaleHelper.scale(75));
        addActor(root);

        createContainer(atlas);
    }

    private void createCloseButton(TextureAtlas atlas) {
        closeButton = new TintButton(new TextureRegionDrawable(atlas.findRegion("navigation_button_close")));
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                onCloseButtonPressed();
            }
        });

        ScaleHelper.setSize(closeButton, 55, 55);
        closeButton.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10), Align.topLeft);

        addActor(closeButton);
    }

    private void createContainer(TextureAtlas atlas) {
        // The body is added before the header so the 90-point header draws on top. The body fills
        // the remaining height.
        infoContainer = new Group();

        infoContainer.setSize(root.getWidth(), root.getHeight());
        root.addActor(infoContainer);

        createInfoContainer(atlas);
        createHeader(atlas);
    }

    private void createHeader(TextureAtlas atlas) {
        Group container = new Group();
        container.setSize(infoContainer.getWidth(), ScaleHelper.scale(90));
        container.setPosition(infoContainer.getWidth() / 2, infoContainer.getHeight(), Align.top);
        infoContainer.addActor(container);

        Image background = new Image(TextureHelper.fromColor(Color.WHITE));
        background.setFillParent(true);
        container.addActor(background);

        // Positioned top-left at y 0, so the tiled strip hangs 5 points below the header's bottom
        // edge.
        Image decoration = new Image(new TiledDrawable(atlas.findRegion("teleport_title_decoration_w10")));
        decoration.setSize(container.getWidth(), ScaleHelper.scale(5));
        decoration.setPosition(0, 0, Align.topLeft);
        container.addActor(decoration);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        style.fontColor = new Color(0x1C3B50FF);

        Label title = new Label(LocalizationManager.get("TELEPORT_TITLE"), style);
        title.setFontScale(ScaleHelper.scaleFont(25));
        title.pack();
        title.setPosition(container.getWidth() / 2, container.getHeight() - ScaleHelper.scale(14), Align.top);
        container.addActor(title);

        style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        style.fontColor = new Color(0x957267FF);

        Label subtitle = new Label(LocalizationManager.get("TELEPORT_SUBTITLE"), style);
        subtitle.setFontScale(ScaleHelper.scaleFont(13));
        // Packed first for its height, then wrapped to the header width minus 32 points and
        // centred under the title.
        subtitle.pack();
        subtitle.setWrap(true);
        subtitle.setWidth(container.getWidth() - ScaleHelper.scale(32));
        subtitle.setAlignment(Align.top);
        subtitle.setPosition(container.getWidth() / 2, title.getY(Align.bottom) - ScaleHelper.scale(2), Align.top);
        container.addActor(subtitle);
    }

    private void createInfoContainer(TextureAtlas atlas) {
        Group container = new Group();
        // The area below the header is split into the mine column on the left (7/16 of the game
        // width) and the info panel on the right (9/16).
        container.setSize(infoContainer.getWidth(), infoContainer.getHeight() - ScaleHelper.scale(90));
        infoContainer.addActor(container);

        createMine(container, atlas);
        createMineInfo(container, atlas);
    }

    private void createMine(Group parent, TextureAtlas atlas) {
        Group container = new Group();
        container.setSize(DiggerGame.getGameWidth() * 0.4375f, parent.getHeight());
        parent.addActor(container);

        Image background = new Image(TextureHelper.fromColor(Color.WHITE));
        background.setFillParent(true);
        container.addActor(background);

        // Created empty and scrollable only vertically, with no overscroll; prepareMineIfNeeded
        // sets its content once the calculation returns.
        mineScroll = new UpdatableScrollPane(null);
        mineScroll.setScrollingDisabled(true, false);
        mineScroll.setOverscroll(false, false);
        mineScroll.setSize(container.getWidth(), container.getHeight());
        container.addActor(mineScroll);

        // Added after the scroll pane and fixed near the top, so scrolling moves the mine under
        // the drill; onScroll and prepareMineIfNeeded measure from its edges.
        drillaActor = new Image(atlas.findRegion("teleport_drilla"));
        ScaleHelper.setSize(drillaActor, 108, 68);
        drillaActor.setPosition(container.getWidth() / 2, container.getHeight() - ScaleHelper.scale(15), Align.top);
        container.addActor(drillaActor);
    }

    private void createMineInfo(Group parent, TextureAtlas atlas) {
        Group container = new Group();
        container.setSize(DiggerGame.getGameWidth() * 0.5625f, parent.getHeight());
        container.setPosition(parent.getWidth(), 0, Align.bottomRight);
        parent.addActor(container);

        Image background = new Image(TextureHelper.fromColor(0x89AEC6FF));
        background.setFillParent(true);
        container.addActor(background);

        Image icon = new Image(atlas.findRegion("teleport_mole_icon_big"));
        ScaleHelper.setSize(icon, 245, 210);
        icon.setPosition(container.getWidth() / 2, container.getHeight() - ScaleHelper.scale(82), Align.top);
        container.addActor(icon);

        moleDevilFace = new Image(atlas.findRegion("devil_mole_face"));
        ScaleHelper.setSize(moleDevilFace, 85, 102);
        moleDevilFace.setPosition(icon.getX(Align.center) - ScaleHelper.scale(3),
                icon.getTop() - ScaleHelper.scale(3), Align.top);
        // Hidden at alpha 0 until onSuccessTeleport reveals it.
        moleDevilFace.getColor().a = 0f;
        container.addActor(moleDevilFace);

        createInstruction(container, atlas);
        createButtonPart(container, atlas);

        // Anchored bottom-right at x 0, so the shadow sits left of the panel over the mine column.
        Image shadow = new Image(atlas.findRegion("teleport_left_shadow"));
        shadow.setSize(ScaleHelper.scale(30), container.getHeight());
        shadow.setPosition(0, 0, Align.bottomRight);
        container.addActor(shadow);

        // Added to the shared parent rather than the panel so it draws above both columns.
        moleViewController = new MoleTimeCounterViewController(atlas, data.getMetersMax());
        moleViewController.setPosition(parent.getWidth() - ScaleHelper.scale(11),
                parent.getHeight() - ScaleHelper.scale(20), Align.topRight);
        parent.addActor(moleViewController);
    }

    private void createInstruction(Group parent, TextureAtlas atlas) {
        Group container = new Group();
        container.setWidth(ScaleHelper.scale(156));

        Image upArrow = new Image(atlas.findRegion("teleport_arrow_up"));
        ScaleHelper.setSize(upArrow, 18, 32);

        Image downArrow = new Image(atlas.findRegion("teleport_arrow_down"));
        ScaleHelper.setSize(downArrow, 18, 32);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Regular);

        Label helpText = new Label(LocalizationManager.get("TELEPORT_SCROLL_HELP"), style);
        helpText.setFontScale(ScaleHelper.scaleFont(13));
        // With wrap on, pack computes the wrapped height but also changes the width, so the width
        // is set again afterwards.
        helpText.setWrap(true);
        helpText.setWidth(container.getWidth());
        helpText.pack();
        helpText.setWidth(container.getWidth());

        container.setHeight(upArrow.getHeight() + downArrow.getHeight() + helpText.getHeight() +
                ScaleHelper.scale(12));

        upArrow.setPosition(0, container.getHeight(), Align.topLeft);
        container.addActor(upArrow);

        helpText.setPosition(0, upArrow.getY(Align.bottom) - ScaleHelper.scale(6), Align.topLeft);
        container.addActor(helpText);

        // The down arrow keeps its default position at the container's bottom-left.
        container.addActor(downArrow);

        container.setPosition(ScaleHelper.scale(14), parent.getHeight() - ScaleHelper.scale(49), Align.topLeft);
        parent.addActor(container);
    }

    private void createButtonPart(Group parent, TextureAtlas atlas) {
        Group buttonTitleContainer = new Group();
        // A 96-point blue strip at the bottom of the info panel holds the button title and the buy
        // button.
        buttonTitleContainer.setSize(parent.getWidth(), ScaleHelper.scale(96));
        parent.addActor(buttonTitleContainer);

        Image background = new Image(TextureHelper.fromColor(0x2785FFFF));
        background.setFillParent(true);
        buttonTitleContainer.addActor(background);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Medium);

        Label buttonTitle = new Label(LocalizationManager.get("TELEPORT_BUTTON"), style);
        buttonTitle.setFontScale(ScaleHelper.scaleFont(9));
        buttonTitle.pack();
        buttonTitle.setPosition(buttonTitleContainer.getWidth() / 2, buttonTitleContainer.getHeight() - ScaleHelper.scale(14), Align.top);
        buttonTitleContainer.addActor(buttonTitle);

        createCrystalBuyButton(buttonTitleContainer, atlas);
    }

    private void createCrystalBuyButton(Group container, TextureAtlas atlas) {
        // Nine-patch with 50-pixel fixed sides, scaled so its total height matches the 57-point
        // button.
        NinePatch patch = new NinePatch(atlas.findRegion("button_buy_blue_active"), 50, 50, 0, 0);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), patch.getTotalHeight());

        patch.scale(scale, scale);

        crystalButton = new TintFixedSizeButton(new NinePatchDrawable(patch));
        ScaleHelper.setSize(crystalButton, 120, 57);
        crystalButton.setPosition(container.getWidth() / 2, ScaleHelper.scale(5), Align.bottom);
        crystalButton.center();

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        style.fontColor = new Color(0x10C1FBFF);
        // Starts with no text; updatePrice or createFreeButtonStyle fill it.
        crystalButtonLabel = new Label(null, style);
        crystalButtonLabel.setFontScale(ScaleHelper.scaleFont(20));
        crystalButtonLabel.pack();
        crystalButton.add(crystalButtonLabel);

        coinIcon = new Image(atlas.findRegion("icon_crystal_big"));
        crystalButton.add(coinIcon).size(ScaleHelper.scale(25));
        crystalButton.padBottom(ScaleHelper.scale(6));

        crystalButton.pack();
        crystalButton.addListener(new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                onTeleportButtonPressed();
            }
        });

        // In the free-teleport or unfinished teleport tutorial state, the button starts disabled
        // with the free style until the first scroll re-enables it.
        if (isNeedTakeFree() || (CoreManager.getInstance()
                .getTutorialManager().getState().isTeleportWelcomeCompleted() &&
                !CoreManager.getInstance().getTutorialManager().getState().isTeleportTutorialCompleted())) {
            crystalButton.setDisabled(true);
            createFreeButtonStyle();
        }

        container.addActor(crystalButton);
    }

    private void createFreeButtonStyle() {
        // Swaps the button to the free style and drops the crystal icon, leaving only the reward
        // label.
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        NinePatch normal = new NinePatch(atlas.findRegion("button_buy_active"), 50, 50, 0, 0);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), normal.getTotalHeight());
        normal.scale(scale, scale);

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(
                new NinePatchDrawable(normal),
                new NinePatchDrawable(normal).tint(new Color(0.95f, 0.95f, 0.95f, 1f)),
                new NinePatchDrawable(normal),
                FontUtils.getInstance().get(FontUtils.Font.Bold));

        NinePatch disabled = new NinePatch(atlas.findRegion("button_buy_inactive"), 50, 50, 0, 0);
        scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), disabled.getTotalHeight());
        disabled.scale(scale, scale);
        style.disabled = new NinePatchDrawable(disabled).tint(new Color(0xBDB4ACFF));
        style.disabledFontColor = new Color(0xBDB4ACFF);
        style.fontColor = Color.WHITE;
        crystalButton.setStyle(style);

        crystalButton.removeActor(coinIcon);
        crystalButton.removeActor(crystalButtonLabel);
        crystalButton.padLeft(ScaleHelper.scale(2));
        crystalButton.add(crystalButtonLabel);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        // The label color follows the disabled state at call time: grey from construction, white
        // once updatePrice has enabled the button.
        if (!crystalButton.isDisabled()){
            labelStyle.fontColor = Color.WHITE;
        } else {
            labelStyle.fontColor = new Color(0xBDB4ACFF);
        }

        crystalButtonLabel.setStyle(labelStyle);
        crystalButtonLabel.setText(LocalizationManager.get("TUTORIAL_TELEPORT_REWARD"));
        crystalButtonLabel.setFontScale(ScaleHelper.scaleFont(16));
    }
    /// @endregion

    private boolean isNeedTakeFree() {
        // Read on each call, so the button and the charge follow the current tutorial state.
        return CoreManager.getInstance().getTutorialManager().getState().isNeedFreeTeleport();
    }

    /**
     * Stands in for a scroll listener: the previous offset is compared each frame, and onScroll
     * runs on any change. Since lastScrollY starts at 0, onScroll first runs only after the offset
     * moves away from 0.
     */
    private class UpdatableScrollPane extends ScrollPane {
        private float lastScrollY = 0f;

        public UpdatableScrollPane(Actor widget) {
            super(widget);
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            // A NaN offset is replaced by the last valid one before the comparison, so onScroll
            // never sees NaN.
            if (Float.isNaN(getScrollY())) {
                setScrollY(lastScrollY);
            }

            if (lastScrollY != getScrollY()) {
                lastScrollY = getScrollY();
                onScroll();
            }
        }
    }
}
