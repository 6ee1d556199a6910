/*
 * Builds a scrollable full-screen map alert that lists feature unlocks, location girders and map
 * chests as checkpoints in kilometer order, and animates a digger figure to the last one the
 * player has reached. The constructor gathers girder and chest kilometers from the game
 * configuration and merges them with fixed feature unlocks into a kilometer-sorted map. It then
 * counts how many checkpoints are already passed, builds the views and scrolls to the digger; each
 * step reads what the previous one filled, so the order matters. Checkpoints alternate left and
 * right of a dotted centre line; reached ones become tappable and unreached ones are greyed out.
 * Popups that arrive while the map is open are held and handed back to the notification manager on
 * close.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.GlobalEventBus;
import com.torromex.clanplatform.ui.model.config.ClansConfiguration;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintButton;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.actors.alerts.digger.AlertDiggerController;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.level.LevelData;
import com.torromex.digga.model.ingameNotifications.entities.Popup;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.chestSpine.CommonChest;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.config.MTGConfiguration;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import rx.Subscription;

/**
 * Alert holding the checkpoint map; the safe-area interface lets insets shift its header, map and
 * close button.
 */
public class AlertCheckpointsController extends AlertController implements ISafeAreaSlave {

    private AssetManager assetManager;

    /**
     * Subscription to the new-popup event, opened in the constructor and released in closeRequest.
     */
    private Subscription subscription;
    /**
     * Popup captured by pausePopup while the map is open; each new one overwrites the field, so
     * only the latest is re-queued on close.
     */
    private Popup popup;

    private Label title;
    private ScrollPane scrollPane;
    private Image alertBg;
    /**
     * Map body that holds the background, side art, dotted and filled lines, checkpoint items and
     * the digger; its height grows with the number of checkpoints.
     */
    private Group map;
    private Button closeButton;
    private VerticalGroup verticalGroup;
    /**
     * Small holder for the digger figure; start moves its top to drillaPos.
     */
    private Group drilla;

    /**
     * Left checkpoints start 154 scaled units below the map top and right ones at 258, and each
     * side steps 208, so consecutive checkpoints sit 104 apart: index 0 at 154, 1 at 258, 2 at
     * 362, 3 at 466.
     */
    private float initLeft = ScaleHelper.scale(154);
    private float initRight = ScaleHelper.scale(258);
    private float distBetweenOneSide = ScaleHelper.scale(208);
    /**
     * Per-side counts of checkpoints placed so far; after the increment in createCheckpoint, their
     * sum minus one is the index of the checkpoint being built.
     */
    private int leftCount = 0;
    private int rightCount = 0;
    /**
     * Top y of the digger inside the map. It stays 0 until a reached checkpoint sets it, which is
     * how createViews tells that none has been reached.
     */
    private float drillaPos = 0;
    /**
     * Number of checkpoints whose kilometer is at or below the player's current one; checkpoints
     * with a lower index are drawn as reached.
     */
    private int currentCheckpoint;

    /**
     * Girder kilometers plus one for location girders past the tower unlock level, up to and
     * including the first one beyond the current level.
     */
    private ArrayList<Long> nextLocations = new ArrayList<>();

    /**
     * Map-chest kilometers in the chest map's key order, up to and including the first one beyond
     * the current level, so one locked chest shows ahead.
     */
    private ArrayList<Long> availableChests = new ArrayList<>();


    /**
     * Order matters here. The two lists must be filled before prepareCheckpoints, and the
     * checkpoint map before getCurrentCheckpoint. currentCheckpoint must be set before
     * createViews, because createCheckpoint compares against it to style each entry. start then
     * needs the built views and drillaPos.
     */
    public AlertCheckpointsController(AlertContainerController alertContainerController, AssetManager assetManager) {
        super(alertContainerController);
        setSize(alertContainerController.getWidth(), alertContainerController.getHeight());

        this.assetManager = assetManager;
        CoreManager.getInstance().getAnalyticsManager().onOpenMap();

        // Every new in-game popup event calls pausePopup until closeRequest unsubscribes.
        subscription = CoreManager.getInstance().getIngameNotificationManager().getNewPopupCameEvent().subscribe(this::pausePopup);


        // Only girder levels count, and girders at or below the tower unlock level are skipped.
        // The break comes after the add, so the first girder past the current level is still
        // listed. Example: with the tower at 30, girders at 20, 40, 60 and 80, and the current
        // level at km 50, the list is 41 and 61.
        for(LevelData data: GameConfiguration.getInstance().getLevelDataCollection()){
            if(!data.isGirder())
                continue;
            if(data.getKilometers() > MTGConfiguration.getInstance().getMineAvailableAtLevel().longValue()) {
                nextLocations.add(data.getKilometers() + 1);
                if(data.getKilometers() > CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel().getLevelData().getKilometers()) {
                    break;
                }
            }
        }


        // Same pattern for chests: each key is added until one lies beyond the current kilometer;
        // that key is still added and ends the loop. If the keys iterate as 15, 35, 70, 90 with
        // the player at km 50, the list is 15, 35, 70.
        for(Long chest: GameConfiguration.getInstance().getMapChests().keySet()){
            availableChests.add(chest);
            if(chest > CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel().getLevelData().getKilometers()) {
                break;
            }
        }

        prepareCheckpoints();

        currentCheckpoint = getCurrentCheckpoint();

        createViews(assetManager);

        start();
    }

    /**
     * Reads the current popup from the notification manager, then posts event 1002 to the bus on
     * the render thread through Gdx.app.postRunnable.
     */
    private void pausePopup(Void aVoid) {
        popup = CoreManager.getInstance().getIngameNotificationManager().getPopup();
        Gdx.app.postRunnable(() -> GlobalEventBus.sendEvent(1002));
    }

    /**
     * Back closes the map and returns true to mark the key as handled.
     */
    @Override
    public boolean onBackPressed() {
        closeRequest();
        return true;
    }

    /**
     * Runs the base close, hands any held popup back to the notification manager and stops
     * listening for new ones. It is reached from back, the close button and the feature shortcuts
     * in onClick.
     */
    @Override
    protected void closeRequest() {
        super.closeRequest();
        if(popup != null) {
            CoreManager.getInstance().getIngameNotificationManager().addPopup(popup);
        }
        subscription.unsubscribe();
    }

    /**
     * With no checkpoint reached, drillaPos goes 80 scaled units below the map top. Otherwise it
     * keeps the value set by the last reached checkpoint in createCheckpoint.
     */
    private void start(){
        if(this.currentCheckpoint == 0)
        drillaPos = map.getHeight() - ScaleHelper.scale(80);

        // The digger slides from its start spot to drillaPos over 0.3 s.
        drilla.addAction(Actions.moveToAligned(map.getWidth() / 2f, drillaPos, Align.top, 0.3f, Interpolation.exp5));

        // Layout first, so the scroll pane knows its content size before scrollTo brings the area
        // around the digger into view.
        scrollPane.layout();
        scrollPane.scrollTo(0, drillaPos - ScaleHelper.scale(250), 0, 0);
    }

    /**
     * Counts checkpoint kilometers at or below the current level's kilometer. With keys 9, 20 and
     * 41 and the player at km 25, the result is 2, so the entries at indexes 0 and 1 count as
     * reached.
     */
    private int getCurrentCheckpoint(){
        long currentKm = CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel().getLevelData().getKilometers();

        int count = 0;

        for(long km: checkpoints.keySet()) {
            if(currentKm >= km)
                count++;
        }


        return count;
    }

    /**
     * Slides the circle into its left column with a swing, then swings its label group in. The
     * pivot sits 15 scaled units past the group's right edge, next to the circle, and the group
     * starts rotated -90 degrees. It then fades in from the zero alpha set in createCheckpoint
     * while an elastic ease rotates it back to 0.
     */
    private void addLeftAction(Group item, Group group){
        item.addAction(
                Actions.sequence(
                        Actions.moveToAligned(ScaleHelper.scale(80), item.getY(), Align.bottomLeft, 0.2f, Interpolation.swingOut),
                        Actions.run(() -> {

                            group.setOrigin(group.getWidth() + ScaleHelper.scale(15), group.getHeight() / 2);
                            group.setRotation(-90);



                            // Placed after the slide, so it lines up with the circle's final x,
                            // right-aligned 5 scaled units to its left.
                            group.setPosition(item.getX() - ScaleHelper.scale(5), item.getY(Align.center), Align.right);

                            group.addAction(
                                    Actions.parallel(
                                            Actions.alpha(1, 0.4f),
                                            Actions.rotateTo(0, 1, Interpolation.elasticOut)
                                    )
                            );
                        })
                )
        );
    }

    /**
     * Mirror of addLeftAction. The circle slides to 88 scaled units from the map's right edge, and
     * the group is left-aligned 5 units past it. The group starts at +90 degrees and pivots 15
     * units before its own left edge.
     */
    private void addRightAction(Group item, Group group){
        item.addAction(
                Actions.sequence(
                        Actions.moveToAligned(map.getWidth() - ScaleHelper.scale(88), item.getY(), Align.bottomRight, 0.2f, Interpolation.swingOut),
                        Actions.run(() -> {

                            group.setPosition(item.getRight() + ScaleHelper.scale(5), item.getY(Align.center), Align.left);
                            group.setRotation(90);



                            group.setOrigin(-ScaleHelper.scale(15), group.getHeight() / 2);

                            group.addAction(
                                    Actions.parallel(
                                            Actions.alpha(1, 0.4f),
                                            Actions.rotateTo(0, 1, Interpolation.elasticOut)

                                    )
                            );
                        })
                )
        );
    }

    /**
     * Builds everything in layer order: dim backdrop, scroll pane with header, map background and
     * side art, digger, dotted line, filled line and checkpoints. It then brings the digger to the
     * front and adds the close button over the scroll pane. The map height must be set before
     * createBackground and the dots, which size themselves from it.
     */
    private void createViews(AssetManager assetManager) {
        Image bg = new Image(TextureHelper.fromColor(new Color(824977139)));
        bg.setFillParent(true);
        addActor(bg);

        verticalGroup = new VerticalGroup();
        verticalGroup.padTop(ScaleHelper.scale(26));
        verticalGroup.top();
        // Bottom padding depends on tower availability; createCheckpoint later sets it again from
        // the lowest checkpoint dot.
        if (MTGPlatform.getInstance().isTowerAvailable()) {
            verticalGroup.padBottom(ScaleHelper.scale(-35));
        } else {
            verticalGroup.padBottom(ScaleHelper.scale(-135));
        }



        scrollPane = new ScrollPane(verticalGroup);
        scrollPane.setSize(getWidth(), getHeight());
        // Vertical scrolling only, with no overscroll bounce.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setOverscroll(false, false);

        scrollPane.setPosition(getWidth() / 2, getHeight(), Align.top);

        addActor(scrollPane);

        createHeader();

        map = new Group();

        // Map height is 124 unscaled units per checkpoint, so eight entries give 992.
        ScaleHelper.setSize(map, 310, checkpoints.size() * 124);

        createBackground();

        verticalGroup.space(ScaleHelper.scale(25));
        verticalGroup.addActor(map);

        drilla = new Group();
        ScaleHelper.setSize(drilla, 40, 40);
        // Initial digger spot, 60 scaled units below the map top where the path begins; start then
        // moves it.
        drilla.setPosition(map.getWidth() / 2, map.getTop() - ScaleHelper.scale(60), Align.top);

        map.addActor(drilla);

        AlertDiggerController digger = new AlertDiggerController(assetManager);
        digger.setTouchable(Touchable.disabled);
        digger.setParts(CoreManager.getInstance().getGameManager().getState().getDigger().getParts(), null);
        // The centred origin is used only for placement. The origin then moves to the bottom, so
        // the rocking below pivots around the figure's base.
        digger.setOrigin(Align.center);
        digger.setPosition(drilla.getWidth() / 2, drilla.getHeight() / 2, Align.center);
        digger.setScale(0.2f);

        drilla.addActor(digger);

        digger.setOrigin(Align.bottom);

        // Endless bob: down 5 scaled units, then back to y 0 centred in the holder, 0.1 s each
        // way.
        digger.addAction(
                Actions.forever(
                        Actions.sequence(
                                Actions.moveBy(0,  -ScaleHelper.scale(5), 0.1f, Interpolation.swing),
                                Actions.moveTo( drilla.getWidth() / 2 - digger.getWidth() / 2, 0, 0.1f, Interpolation.swing)
                        )
                )
        );

        // Runs alongside the bob, rocking between 3 and -3 degrees every 0.15 s.
        digger.addAction(
                Actions.forever(
                    Actions.sequence(
                        Actions.rotateTo(3, 0.15f, Interpolation.swing),
                        Actions.rotateTo(-3, 0.15f, Interpolation.swing)
                    )
                )
        );

        // The dotted path spans from 60 scaled units below the top down to the map bottom.
        Group dots = createSmallDots(map.getHeight() - ScaleHelper.scale(60));
        dots.setPosition(map.getWidth() / 2, map.getHeight() - ScaleHelper.scale(60), Align.top);


        // Filled line over the dots marks the travelled part. It is added before the checkpoints,
        // so their circles cover it.
        Image line = new Image(TextureHelper.fromColor(new Color(-2033951489)));
        line.setWidth(ScaleHelper.scale(3));
        map.addActor(line);

        createCheckPoints();

        // The height can only be set after createCheckPoints, which decides drillaPos. The line
        // ends scale(60) minus scale(40) below drillaPos. With nothing reached, drillaPos is still
        // 0 and the fallback leaves a stub of scale(60) minus scale(40) at the top.
        line.setHeight(
                map.getHeight() -
                        (
                                drillaPos > 0 ? drillaPos : map.getHeight() - ScaleHelper.scale(60)
                        ) - ScaleHelper.scale(40)
        );

        line.setPosition(map.getWidth() / 2, map.getHeight() - ScaleHelper.scale(60), Align.top);

        // Digger goes above the checkpoint actors added after it.
        drilla.toFront();

        createCloseButton();
    }

    @Override
    protected void updateView() {

    }

    /**
     * Title label wrapped to 90% of the alert width; pack computes its wrapped height, and the
     * width is set again afterwards. The fixed-width container keeps that width inside the
     * vertical group, whose layout decides the final position.
     */
    private void createHeader(){
        title = new Label(LocalizationManager.get("ALERT_TUTORIAL_CHECKPOINT_TITLE"), new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE));
        ScaleHelper.setFontScale(title, 20);

        title.setAlignment(Align.center);
        title.setWrap(true);
        title.setWidth(getWidth() * 0.9f);
        title.pack();


        title.setWidth(getWidth() * 0.9f);
        title.setPosition(getWidth() / 2, verticalGroup.getHeight(), Align.top);

        verticalGroup.addActor(new Container<>(title).width(title.getWidth()));
    }

    /**
     * Tiles the side art down the centre from 60 scaled units below the map top, until the summed
     * tile heights reach the map height. Each tile's top sits 1 scaled unit above the previous
     * tile's bottom, so neighbours overlap slightly. With a map of 1240 and tiles of 658, two
     * tiles are added: the total goes 658, then 1316.
     */
    private void createBackground(){
        alertBg = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.ALERTS, "alert_checkpoints_bg"));
        alertBg.setFillParent(true);

        // Centres the map horizontally in the alert.
        map.setX(getWidth() / 2, Align.center);
        map.addActor(alertBg);

        ArrayList<Image> sides = new ArrayList<>();

        Image side = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "alert_checkpoints_sides"));
        side.setSize(ScaleHelper.scale(145), ScaleHelper.scale(658));
        side.setPosition(map.getWidth() / 2, map.getHeight() - ScaleHelper.scale(60), Align.top);

        float offset = 0;

        offset += side.getHeight();

        sides.add(side);

        map.addActor(side);


        while (offset < map.getHeight()) {

            Image renderSide = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "alert_checkpoints_sides"));
            renderSide.setSize(ScaleHelper.scale(145), ScaleHelper.scale(658));
            renderSide.setPosition(map.getWidth() / 2, sides.get(sides.size() - 1).getY(Align.bottom) + ScaleHelper.scale(1), Align.top);


            offset += renderSide.getHeight();

            sides.add(renderSide);


            map.addActor(renderSide);
        }

    }

    /**
     * The close button sits over the scroll pane, top-left and 10 scaled units from the edges, so
     * it stays put while the map scrolls; a tap plays a sound and closes.
     */
    private void createCloseButton(){
        closeButton = new TintFixedSizeButton(new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "navigation_button_close")));
        ScaleHelper.setSize(closeButton, 55, 55);

        closeButton.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10), Align.topLeft);
        closeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                closeRequest();
            }
        });

        addActor(closeButton);
    }

    /**
     * Walks the checkpoints in ascending kilometer order from the tree map, alternating sides from
     * the left, so even indexes go left and odd ones right.
     */
    private void createCheckPoints(){
        boolean left = true;
        for(long key: checkpoints.keySet()){
            createCheckpoint((Checkpoint) checkpoints.get(key), key, left);

            left = !left;
        }
    }

    /**
     * Maps kilometer to Checkpoint, sorted by the TreeMap. A later put at the same kilometer
     * replaces the earlier one, and the entry count sets the map height.
     */
    private Map<Long, Object> checkpoints = new TreeMap<>();

    /**
     * Put order is the tie rule: chests override girder locations, which override the fixed
     * feature unlocks. Must run after the constructor has filled nextLocations and
     * availableChests.
     */
    private void prepareCheckpoints(){
        checkpoints.put(ClansConfiguration.getInstance().getClanEnableScore().longValue(), Checkpoint.CLAN);
        // Fixed location checkpoint at km 9.
        checkpoints.put(9L, Checkpoint.LOCATION);

        // Teleport unlock derived from its minimum level id: a minimum of 200 gives 200 / 10 - 1 =
        // 19.
        checkpoints.put((GameConfiguration.getInstance().getTeleportData().getLevelIdMin() / 10L) - 1L, Checkpoint.TELEPORT);

        checkpoints.put(GameConfiguration.getInstance().getPetSettings().getUnlockKm(), Checkpoint.PET);

        checkpoints.put(GameConfiguration.getInstance().getCollectionSettings().getUnlockKm(), Checkpoint.COLLECTIONS);

        checkpoints.put(MTGConfiguration.getInstance().getMineAvailableAtLevel().longValue(), Checkpoint.TOWER);

        for(long p: nextLocations){
            checkpoints.put(p, Checkpoint.LOCATIONS);
        }

        for(long p: availableChests){
            checkpoints.put(p, Checkpoint.CHEST);
        }

    }

    /**
     * Stacks 4-unit dots down from the top of a column of the given height, adds them to the map
     * and returns the column for positioning. Gaps are 10 scaled units, and a 24-unit gap after
     * the ninth dot restarts the count. The loop stops once the offset reaches the height.
     */
    private Group createSmallDots(float height){
        Group group = new Group();
        group.setSize(ScaleHelper.scale(4), height);

        float offset = 0;
        int n = 1;

        // every ninth dot is followed by a wider gap
        while(offset < group.getHeight()){
            Image dot = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "dot"));
            dot.setColor(new Color(-489241089));
            ScaleHelper.setSize(dot, 4, 4);

            if(n == 9) {
                dot.setPosition(0, group.getHeight() - offset, Align.topLeft);

                n = 1;

                offset += ScaleHelper.scale(24);
            }else{
                dot.setPosition(0, group.getHeight() - offset, Align.topLeft);

                offset += ScaleHelper.scale(10);

                n++;
            }

            group.addActor(dot);
        }

        map.addActor(group);


        return group;
    }

    /**
     * Builds one checkpoint: a circle item with icon, a label group of description plus km flag,
     * and a dot on the centre line. Its zero-based index, compared with currentCheckpoint, picks
     * the style: lower is reached, equal is the next target, higher has the km flag hidden. It
     * also updates drillaPos and the bottom padding, so checkpoints must be created in kilometer
     * order.
     */
    private void createCheckpoint(Checkpoint checkpoint, long km, boolean left){
        Group item = new Group();
        Group group = new Group();

        ScaleHelper.setSize(item, 42, 42);


        if(left) {
            // Left entries step down from initLeft and right ones from initRight. The x is only a
            // start spot that the slide-in action replaces.
            item.setPosition(ScaleHelper.scale(80), map.getTop() - (initLeft + (leftCount * distBetweenOneSide)), Align.right);
            leftCount++;
        }else{
            item.setPosition(ScaleHelper.scale(80), map.getTop() - (initRight + (rightCount * distBetweenOneSide)), Align.left);
            rightCount++;
        }

        map.addActor(item);

        Image ic = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "alert_checkpoint_filled_circle"));
        ic.setFillParent(true);
        item.addActor(ic);

        Image ix = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, checkpoint.iconSrc));
        ScaleHelper.setSize(ix, checkpoint.icWidth, checkpoint.icHeight);
        ix.setPosition(item.getWidth() / 2, item.getHeight() / 2, Align.center);
        item.addActor(ix);

        // The description comes from the enum's localization key; the flag text below shows the
        // kilometer followed by the localized unit.
        Label description = new Label(LocalizationManager.get(checkpoint.titleText), new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(1246119679)));
        ScaleHelper.setFontScale(description, 11);
        description.pack();


        Label title = new Label(String.format("%s %s", String.valueOf(km), LocalizationManager.get("KM")), new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), Color.WHITE));
        ScaleHelper.setFontScale(title, 9);
        title.pack();

        if(CoreManager.getInstance().getGameManager().getGirderLocation() < 0){
            verticalGroup.padBottom(ScaleHelper.scale(-135));
        }

        // Flag width follows the kilometer text plus 19 scaled units of margin.
        Image flag = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "pet_flag"));
        flag.setSize(title.getWidth() + ScaleHelper.scale(19), ScaleHelper.scale(16));



        // On the right side the flag is mirrored with scale -1 and shifted by the group width, so
        // the mirrored image still fills the group.
        if(!left){
            flag.setScaleX(-1);
        }

        // The group stacks the description over the flag with 2 scaled units between them.
        group.setSize(flag.getWidth(), description.getHeight() + ScaleHelper.scale(2) + flag.getHeight());


        if(!left) {
            flag.setPosition(group.getWidth(), 0);
        }

        group.addActor(flag);


        // The km text sits 7 scaled units inside the flag end nearest the circle.
        if(left) {
            title.setPosition(flag.getRight() - ScaleHelper.scale(7), flag.getY(Align.center), Align.right);
        }else{
            title.setPosition(ScaleHelper.scale(7), flag.getY(Align.center), Align.left);
        }

        group.addActor(title);

        if(left) {
            description.setPosition(group.getWidth(), group.getHeight(), Align.topRight);
        }else{
            description.setPosition(0, group.getHeight(), Align.topLeft);
        }
        group.addActor(description);


        // Starts invisible; the slide-in action fades it in.
        group.getColor().a = 0f;

        map.addActor(group);

        Image dot = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "dot"));
        ScaleHelper.setSize(dot, 8, 8);
        dot.setY(item.getY(Align.center), Align.center);
        map.addActor(dot);

        // Inner white dot, added to the map only for reached checkpoints.
        Image fdot = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "dot"));
        fdot.setColor(Color.WHITE);

        // Negative bottom padding trims the empty map area below this dot, leaving 85 scaled
        // units; it is set again after the styling branch.
        verticalGroup.padBottom(-(dot.getY(Align.bottom) - ScaleHelper.scale(85)));

        // checkpoint already reached
        if(currentCheckpoint > leftCount + rightCount - 1){
            ix.setColor(new Color(-1));
            flag.setColor(new Color(-2033951489));
            dot.setColor(new Color(-2033951489));
            ScaleHelper.setSize(dot, 11, 11);
            ScaleHelper.setSize(fdot, 5.5f, 5.5f);
            map.addActor(fdot);
            ic.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "alert_checkpoint_green_circle")));
            // Later reached checkpoints overwrite this, so the digger ends 25 scaled units below
            // the top of the last reached dot.
            drillaPos = dot.getY(Align.top) - ScaleHelper.scale(25);

            // Shared press feedback for the circle and the label group: entries that lead
            // somewhere dim to half alpha while pressed. For location entries and taken chests,
            // touchUp skips super, and ClickListener calls clicked only from its touchUp, so those
            // never reach onClick.
            ClickListener listener = new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if(checkpoint != Checkpoint.LOCATIONS && checkpoint != Checkpoint.LOCATION && !(checkpoint == Checkpoint.CHEST && CoreManager.getInstance().getGameManager().mapChestIsTaken(km))){
                        description.getColor().a = 0.5f;
                        ix.getColor().a = 0.5f;
                        flag.getColor().a = 0.5f;
                        ic.getColor().a = 0.5f;
                    }
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    if(checkpoint != Checkpoint.LOCATIONS && checkpoint != Checkpoint.LOCATION && !(checkpoint == Checkpoint.CHEST && CoreManager.getInstance().getGameManager().mapChestIsTaken(km))){
                        description.getColor().a = 1;
                        ix.getColor().a = 1;
                        flag.getColor().a = 1;
                        ic.getColor().a = 1;

                        super.touchUp(event, x, y, pointer, button);
                    }
                }

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    onClick(checkpoint);
                }
            };

            item.addListener(listener);
            group.addListener(listener);

            // An untaken reached chest swaps its icon and labels for a spinning shine, a chest
            // figure and a take button.
            if(checkpoint == Checkpoint.CHEST){
                if(!CoreManager.getInstance().getGameManager().mapChestIsTaken(km)){
                    flag.setVisible(false);
                    title.setVisible(false);
                    description.setVisible(false);
                    ix.setVisible(false);



                    Image shine = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "landing_shine_bg"));
                    shine.setTouchable(Touchable.disabled);
                    ScaleHelper.setSize(shine, 48, 48);
                    shine.getColor().a = 0.5f;

                    // Half-turn every 5 seconds around the centre origin set just below.
                    shine.addAction(Actions.forever(Actions.rotateBy(-180, 5)));

                    shine.setOrigin(Align.center);

                    item.addActor(shine);

                    CommonChest chest = new CommonChest(assetManager, CommonChest.Type.GREAT);
                    item.addActor(chest);


                    chest.setOrigin(Align.center);
                    chest.setScale(0.125f);
                    chest.setPosition(item.getWidth() / 2, item.getHeight() / 2 - ScaleHelper.scale(10), Align.center);
                    shine.setPosition(chest.getX(Align.center), chest.getY(Align.center) + ScaleHelper.scale(10), Align.center);


                    NinePatch patch = TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "green_shop_button");
                    patch.scale(TextureHelper.calculateNinepatchScale(ScaleHelper.scale(11), patch.getTotalWidth()), TextureHelper.calculateNinepatchScale(ScaleHelper.scale(36), patch.getTotalHeight()));


                    Button take = new TintButton(new NinePatchDrawable(patch));
                    // Disabled and pressed looks; the pressed look is the same patch tinted to
                    // 75%.
                    take.getStyle().disabled = new NinePatchDrawable(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "green_shop_button_inactive"));
                    take.getStyle().down = new NinePatchDrawable(patch).tint(new Color(0.75f, 0.75f, 0.75f, 1.0f));

                    ScaleHelper.setSize(take, 69, 32);

                    // The button sits at the group edge facing the circle, 2 scaled units past it.
                    if(left) {
                        take.setPosition(group.getWidth() + ScaleHelper.scale(2), group.getHeight() / 2, Align.right);
                    }else {
                        take.setPosition(-ScaleHelper.scale(2), group.getHeight() / 2, Align.left);
                    }

                    take.center();

                    // Attached to both the circle and the button. Because take is hidden at the
                    // end, the visibility check makes later taps on the circle do nothing.
                    ClickListener chestListener = new ClickListener(){
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);

                            if(!take.isVisible())
                                return;

                            CoreManager.getInstance().getAnalyticsManager().takeChestFromMap(km);

                            CoreManager.getInstance().getAlertManager().showRewardAlert(
                                    GameConfiguration.getInstance().getMapChests().get(km),
                                    CommonChest.Type.GREAT
                            );

                            // Marks the chest as taken, so the press-feedback check and later
                            // openings of the map treat it as claimed.
                            CoreManager.getInstance().getGameManager().acceptMapChest(km);

                            // Restores the normal reached look in place without rebuilding the
                            // map.
                            take.setVisible(false);
                            flag.setVisible(true);
                            title.setVisible(true);
                            description.setVisible(true);
                            ix.setVisible(true);
                            shine.setVisible(false);
                            chest.setVisible(false);

                            description.getColor().a = 1;
                            ix.getColor().a = 1;
                            flag.getColor().a = 1;
                            ic.getColor().a = 1;
                        }
                    };

                    item.addListener(chestListener);
                    take.addListener(chestListener);

                    group.addActor(take);

                    Label.LabelStyle useStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), Color.WHITE);
                    Label content = new Label(LocalizationManager.get("ALERT_CHECKPOINTS_ACTION"), useStyle);
                    content.setFontScale(ScaleHelper.scaleFont(12));
                    content.pack();

                    take.add(content);
                }
            }

        }else{
            if(currentCheckpoint > leftCount + rightCount - 1) {
                drillaPos = dot.getY(Align.top) + ScaleHelper.scale(25);
            }

            // Greyed look for the next target and locked checkpoints: icon, flag and dot.
            ix.setColor(new Color(-1179936513));
            flag.setColor(new Color(-414364417));
            dot.setColor(new Color(-960580865));

            // A locked chest gets a question badge, and tapping it opens a preview of its contents
            // rather than granting them.
            if(checkpoint == Checkpoint.CHEST){
                Image question = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.ALERTS, "alert_checkpoint_question"));
                ScaleHelper.setSize(question, 14, 14);
                question.setPosition(item.getWidth(), item.getHeight() + ScaleHelper.scale(2), Align.topRight);
                item.addActor(question);

                item.addListener(new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);

                        CoreManager.getInstance().getAlertManager().showRewardContentAlert(
                                GameConfiguration.getInstance().getMapChests().get(km),
                                CommonChest.Type.GREAT,
                                null
                        );
                    }
                });
            }
        }
        // Bottom padding is set again from this dot, so the last checkpoint built decides the
        // final value.
        verticalGroup.padBottom(-(dot.getY(Align.bottom) - ScaleHelper.scale(85)));

        // Checkpoints past the next target hide the km flag and title. With currentCheckpoint 2,
        // index 2 keeps its km while index 3 and later show only the description, which moves down
        // half its height because its old y becomes its centre.
        if(currentCheckpoint < leftCount + rightCount - 1) {
            dot.setColor(new Color(-960580865));
            flag.setVisible(false);
            title.setVisible(false);
            description.setY(description.getY(), Align.center);
        }


        // Dots are centred on the path only now, because the reached branch may have resized them.
        dot.setX(map.getWidth() / 2, Align.center);
        fdot.setPosition(dot.getX(Align.center), dot.getY(Align.center), Align.center);

        if(left) {
            addLeftAction(item, group);
        }else {
            addRightAction(item, group);
        }

    }

    /**
     * Shifts content down by the top inset: extra top padding for the scroll content and direct y
     * moves for the title and map. The close button is placed from its base spot plus the left and
     * top insets.
     */
    @Override
    public void applySafeArea(SafeArea safeArea) {
        verticalGroup.padTop(ScaleHelper.scale(26) + safeArea.top);

        title.setY(title.getY() - safeArea.top);

        map.setY(map.getY() - safeArea.top);

        closeButton.setPosition(ScaleHelper.scale(10) + safeArea.left, getHeight() - ScaleHelper.scale(10) - safeArea.top, Align.topLeft);
    }



    /**
     * Checkpoint kinds, each holding a localization key built from a prefix, an icon region name
     * and the icon's unscaled size. LOCATION and LOCATIONS share text and icon; LOCATION is the
     * fixed km 9 entry, LOCATIONS come from the girder list.
     */
    private enum Checkpoint {
        CLAN("CLANS", "clans", 18f, 20f),
        LOCATION("LOCATION", "location", 16f, 20f),
        TELEPORT("TELEPORT", "teleport", 30f, 23f),
        PET("ASSISTANTS", "pets", 20f, 19f),
        COLLECTIONS("COLLECTIONS", "collections", 22f, 20f),
        TOWER("TOWER", "tower", 20f, 20f),
        LOCATIONS("LOCATION", "location", 16f, 20f),
        CHEST("CHEST", "chest", 21f, 20f);

        String titleText;
        String iconSrc;

        float icWidth;
        float icHeight;

        Checkpoint(String text, String ic, float w, float h){
            titleText = String.format("ALERT_TUTORIAL_CHECKPOINT_%s", text);
            iconSrc = String.format("alert_checkpoint_%s", ic);

            icWidth = w;
            icHeight = h;
        }
    }

    /**
     * Handles taps on reached feature checkpoints. Each case opens its feature through an alert or
     * a bus event, closes the map and logs the transition name. Locations and chests fall to
     * default and do nothing here; chests have their own listener.
     */
    private void onClick(Checkpoint checkpoint){
        switch (checkpoint){
            case CLAN:{
                CoreManager.getInstance().getAlertManager().showClanAlert();
                closeRequest();

                CoreManager.getInstance().getAnalyticsManager().tapToTransition("clans");
                break;
            }

            case TELEPORT:{
                GlobalEventBus.sendEvent(211);
                closeRequest();

                CoreManager.getInstance().getAnalyticsManager().tapToTransition("teleport");
                break;
            }

            case PET:{
                GlobalEventBus.sendEvent(210);
                closeRequest();

                CoreManager.getInstance().getAnalyticsManager().tapToTransition("helpers");
                break;
            }

            case COLLECTIONS:{
                GlobalEventBus.sendEvent(212);
                GlobalEventBus.sendEvent(206);
                closeRequest();

                CoreManager.getInstance().getAnalyticsManager().tapToTransition("collections");
                break;
            }

            case TOWER:{
                CoreManager.getInstance().getAlertManager().showTower();
                closeRequest();

                CoreManager.getInstance().getAnalyticsManager().tapToTransition("tower");
                break;
            }

            default:
                break;
        }
    }
}
