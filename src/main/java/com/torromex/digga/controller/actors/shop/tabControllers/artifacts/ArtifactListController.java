/*
 * A vertical scroll pane that lists the artifact shop's items. Each rebuild clears the table and
 * lays it out again from the game state: the permanent details panel and a divider, the teleport
 * row, timed artifact rows, and then a mineral section with a header and a footer. Rebuilds run on
 * construction, when the teleport visibility changes, when a mineral license purchase is
 * published, and after a purchase animation ends. Row actors sit in pools indexed by position, so
 * a rebuild reuses them instead of creating new ones. act ticks the timed rows about once a
 * second, and dispose must run to drop the license subscription.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.artifacts;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.crystalShop.DividerElement;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.GameManager;
import com.torromex.digga.model.game.entities.artifacts.Artifact;
import com.torromex.digga.model.game.entities.artifacts.ArtifactMineralSellCost;
import com.torromex.digga.model.game.entities.artifacts.ArtifactSimplePartPower;
import com.torromex.digga.model.game.entities.artifacts.ArtifactTimedPartPower;
import com.torromex.digga.model.game.entities.minerals.MineralLicense;
import com.torromex.digga.model.ingameNotifications.entities.GameNotification;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;

class ArtifactListController extends ScrollPane implements Disposable{
    /**
     * Used as the log tag when a coin purchase reports an error.
     */
    private final static String TAG = ArtifactListController.class.getSimpleName();

    /**
     * Seconds between ticks of the timed rows, since act receives its delta in seconds.
     */
    private static final float INFREQUENT_TICK_PERIOD = 1;

    /**
     * Countdown that act decreases by delta; a tick fires once it drops below zero.
     */
    private float infrequentTimer;
    /**
     * Row pools. Index i holds the actor for artifact i of the matching artifact list. A pool
     * grows during a rebuild and is cut back to the list's size afterwards.
     */
    private List<ArtifactElement> temporalElements = new ArrayList<>();
    private List<PermanentElement> permanentElements = new ArrayList<>();
    private List<ArtifactElement> mineralElements = new ArrayList<>();

    /**
     * Rebuilt from scratch on every refresh. animatePurchasing also checks them to see whether a
     * bought artifact still has a row.
     */
    private List<Artifact> permanentArtifacts = new ArrayList<>();
    private List<Artifact> temporalArtifacts = new ArrayList<>();
    private List<Artifact> mineralArtifacts = new ArrayList<>();

    private AssetManager assetManager;
    private PermanentDetails permanentDetails;
    private Table table;
    /**
     * Becomes true only after the first refreshList, so onTeleportVisibilityChanged does not
     * rebuild while the constructor is still running.
     */
    private boolean initialized = false;

    private TeleportElement teleportElement;
    /**
     * Kept so dispose can unsubscribe; otherwise the game state would keep calling back into a
     * discarded list.
     */
    private Subscription mineralPurchasingSubscription;

    ArtifactListController(float width, float height, ArtifactsShopController shopController, AssetManager assetManager){
        // Built with no widget because the table is created and set as the widget a few lines
        // later.
        super(null);
        this.assetManager = assetManager;
        this.setSize(width, height);

        permanentDetails = new PermanentDetails(assetManager);
        table = new Table();

        table.setSize(width, height);
        table.top();
        this.setWidget(table);

        // Must exist before refreshList, which reads teleportElement.isVisible() to decide whether
        // to add the teleport row.
        teleportElement = new TeleportElement(this, assetManager);
        teleportElement.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                super.clicked(event, x, y);

                shopController.openTeleport();
            }
        });

        this.setTouchable(Touchable.enabled);

        refreshList();
        initialized = true;

        // The first flag disables horizontal scrolling and the second leaves vertical scrolling
        // on.
        setScrollingDisabled(true, false);

        //Here we subscribe on mineral licenses purchesed event.
        mineralPurchasingSubscription = CoreManager.getInstance()
                .getGameManager()
                .getState()
                .getLicensePurchasedEvent()
                .subscribe(mineralLicense -> {
                    onLicensePurchased(mineralLicense);
                });

    }

    @Override
    public void dispose() {
        // The null check makes a second dispose skip the unsubscribe, but teleportElement.dispose
        // still runs on every call.
        if (mineralPurchasingSubscription != null) {
            if (!mineralPurchasingSubscription.isUnsubscribed())
                mineralPurchasingSubscription.unsubscribe();
            mineralPurchasingSubscription = null;
        }

        teleportElement.dispose();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The timer starts at 0, so the first tick fires on the second frame. Adding the period
        // rather than resetting keeps the leftover. For example, at -0.02 the timer becomes 0.98
        // and then counts down again, which gives about one tick per second with no drift.
        if (infrequentTimer < 0){
            for (ArtifactElement element : temporalElements){
                element.infrequentTick();
            }

            infrequentTimer += INFREQUENT_TICK_PERIOD;
        }

        infrequentTimer -= delta;
    }

    public TeleportElement getTeleportElement(){
        return teleportElement;
    }

    /**
     * Rebuilds so the teleport row is added or removed to match its new visibility.
     */
    void onTeleportVisibilityChanged(){
        if (initialized){
            refreshList();
        }
    }

    /**
     * Artifact state is updated before the rebuild so the new lists reflect the bought license.
     */
    private void onLicensePurchased(MineralLicense mineralLicense){
        CoreManager.getInstance().getGameManager().updateArtifacts();
        refreshList();
    }

    /**
     * Clearing the table drops every cell and actor, but the row pools survive so their actors can
     * be placed again.
     */
    private void refreshList(){
        permanentArtifacts.clear();
        temporalArtifacts.clear();
        mineralArtifacts.clear();
        this.table.clear();

        permanentDetails.clearTable();

        refreshArtifactsList();
    }

    /**
     * Active timed and mineral artifacts come first, then every available artifact of each kind,
     * sorted by ascending identifier. Each of the three streams sorts and filters its own copy of
     * the available list.
     */
    private void refreshArtifactsList(){
        GameManager gameManager = CoreManager.getInstance().getGameManager();

        //Active temporal and mineral artifacts first.
        for (Artifact artifact : gameManager.getState().getActiveArtifacts()){
            if (artifact.isActive() && artifact instanceof ArtifactTimedPartPower){
                temporalArtifacts.add(artifact);
            }
            if (artifact.isActive() && artifact instanceof ArtifactMineralSellCost){
                mineralArtifacts.add(artifact);
            }
        }

        List<ArtifactTimedPartPower> allTemporalArtifacts = Stream.of(gameManager.getState().getAvailableArtifacts())
                .sorted((a1, a2) -> a1.getIdentifier() - a2.getIdentifier())
                .filter(a -> a instanceof ArtifactTimedPartPower)
                .map(a -> (ArtifactTimedPartPower)a)
                .collect(Collectors.<ArtifactTimedPartPower>toList());

        temporalArtifacts.addAll(allTemporalArtifacts);

        //Permanent artifact list.
        List<ArtifactSimplePartPower> allPermanentArtifacts = Stream.of(gameManager.getState().getAvailableArtifacts())
                .sorted((a1, a2) -> a1.getIdentifier() - a2.getIdentifier())
                .filter(a -> a instanceof ArtifactSimplePartPower)
                .map(a -> (ArtifactSimplePartPower)a)
                .collect(Collectors.<ArtifactSimplePartPower>toList());

        permanentArtifacts.addAll(allPermanentArtifacts);

        //Mineral artifact list.
        List<ArtifactMineralSellCost> allMineralArtifacts = Stream.of(gameManager.getState().getAvailableArtifacts())
                .sorted((a1, a2) -> a1.getIdentifier() - a2.getIdentifier())
                .filter(a -> a instanceof ArtifactMineralSellCost)
                .map(a -> (ArtifactMineralSellCost)a)
                .collect(Collectors.<ArtifactMineralSellCost>toList());

        mineralArtifacts.addAll(allMineralArtifacts);


        // The details panel and its divider appear only when there is at least one permanent
        // artifact. Otherwise the table gets a top padding of 10 scaled units instead.
        if (permanentArtifacts.size() > 0){
            this.table.add(permanentDetails)
                    .width(getWidth())
                    .height(ScaleHelper.scale(244))
                    .row();

            this.table.add(topDivider())
                    .width(getWidth())
                    .height(ScaleHelper.scale(8))
                    .padBottom(ScaleHelper.scale(12))
                    .row();
        } else {
            this.table.padTop(ScaleHelper.scale(10));
        }

        // The teleport row is added only while the element is visible; onTeleportVisibilityChanged
        // triggers a rebuild when that changes.
        if (teleportElement.isVisible()){
            this.table.add(teleportElement)
                    .width(teleportElement.getWidth())
                    .height(teleportElement.getHeight())
                    .padBottom(ScaleHelper.scale(20))
                    .row();

        }

        // Declared outside the loop so the mineral loop below can reuse it.
        int artCounter;
        for (artCounter = 0; artCounter < temporalArtifacts.size(); artCounter++){
            Artifact artifact = temporalArtifacts.get(artCounter);
            ArtifactElement element;

            // Reuses a pooled actor where one exists. For example, with 3 pooled actors and 5
            // timed artifacts, indices 0 to 2 are reused and 3 and 4 are created and appended.
            if (temporalElements.size() <= artCounter) {
                element = new TemporalArtifactElement(assetManager);
                element.parent = this;
                temporalElements.add(element);
            } else {
                element = temporalElements.get(artCounter);
            }

            element.setArtifact(artifact);

            // Runs only when the first timed row is also the table's first cell, that is, with no
            // details panel and no teleport row. It then replaces the earlier top padding of 10
            // with 12.
            if (this.table.getCells().size == 0){
                this.table.padTop(ScaleHelper.scale(12));
            }

            this.table.add(element)
                    .width(element.getWidth())
                    .height(element.getHeight())
                    .padBottom(ScaleHelper.scale(8))
                    .row();
        }

        // Trims the pool to the list's size. For example, 5 pooled actors and 3 artifacts removes
        // indices 3 and 4.
        if (temporalArtifacts.size() < temporalElements.size()){
            temporalElements.subList(temporalArtifacts.size(), temporalElements.size()).clear();
        }

        int permanentCounter;
        // Permanent rows are not put in the table; they go into the details panel, which the table
        // holds as one cell.
        for (permanentCounter = 0; permanentCounter < permanentArtifacts.size(); permanentCounter++){
            Artifact artifact = permanentArtifacts.get(permanentCounter);
            PermanentElement element;

            if (permanentElements.size() <= permanentCounter){
                element = new PermanentElement(assetManager);
                element.parent = this;
                permanentElements.add(element);
            } else {
                element = permanentElements.get(permanentCounter);
            }

            element.setArtifact(artifact);

            permanentDetails.addElement(element);
        }
        permanentDetails.setTouchable(Touchable.enabled);

        if (permanentArtifacts.size() < permanentElements.size()) {
            permanentElements.subList(permanentArtifacts.size(), permanentElements.size()).clear();
        }

        // The whole mineral section is built only when there is at least one mineral artifact. Its
        // pool is also trimmed only inside this branch.
        if (mineralArtifacts.size() > 0){
            this.table.add(new DividerElement(assetManager))
                    .width(ScaleHelper.scale(170))
                    .height(ScaleHelper.scale(10))
                    .padBottom(ScaleHelper.scale(13))
                    .padTop(ScaleHelper.scale(8))
                    .row();

            this.table.add(mineralHeader()).row();

            for (artCounter = 0; artCounter < mineralArtifacts.size(); artCounter++){
                Artifact artifact = mineralArtifacts.get(artCounter);
                ArtifactElement element;

                if (mineralElements.size() <= artCounter) {
                    element = new MineralArtifactElement(assetManager);
                    element.parent = this;
                    mineralElements.add(element);
                } else {
                    element = mineralElements.get(artCounter);
                }

                element.setArtifact(artifact);

                this.table.add(element)
                        .width(element.getWidth())
                        .height(element.height())
                        .row();
            }

            if (mineralArtifacts.size() < mineralElements.size()){
                mineralElements.subList(mineralArtifacts.size(), mineralElements.size()).clear();
            }

            this.table.add(mineralFooter()).row();


        }
    }

    /**
     * On success the row is animated out. On failure the message given to the callback is logged
     * as an error.
     */
    void onBuyForCoinsArtifactRequest(Artifact artifact){
        CoreManager.getInstance().getGameManager().buyArtifact(
                artifact,
                () -> animatePurchasing(artifact),
                s -> Gdx.app.error(TAG, s)
        );
    }

    /**
     * On success the row is animated out. On failure a negative notification reports that there
     * are not enough crystals.
     */
    void onBuyForCrystalArtifactRequest(Artifact artifact){
        CoreManager.getInstance()
                .getGameManager()
                .buyArtifactWithCrystals(
                        artifact,
                        () -> animatePurchasing(artifact),
                        () -> CoreManager.getInstance()
                                    .getIngameNotificationManager()
                                    .addNotification(
                                            new GameNotification(
                                                    GameNotification.NotificationType.Negative,
                                                    LocalizationManager.get("NOT_ENOUGH_CRYSTALS")
                                            )
                                        )
                );
    }

    private Image topDivider(){
        // A solid-colour strip across the full width, 8 scaled units tall, that separates the
        // details panel from the rows.
        Image image = new Image(TextureHelper.fromColor(new Color(30)));
        image.setSize(getWidth(), ScaleHelper.scale(8));
        return image;
    }

    /**
     * A 306 by 37 scaled group holding a tinted half-rounded patch, with the localized title
     * centred horizontally 11 units above its bottom edge.
     */
    private Group mineralHeader(){
        Group mineralHeader = new Group();
        mineralHeader.setSize(ScaleHelper.scale(306), ScaleHelper.scale(37));

        Image image = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "half_rectangle_r8"));
        image.setColor(new Color(0xeddfc3ff));
        image.setSize(mineralHeader.getWidth(), mineralHeader.getHeight());
        mineralHeader.addActor(image);

        Label label = new Label(LocalizationManager.get("ARTIFACT_MINERALS_HEADER"), new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0x4A4645ff)));
        label.setFontScale(ScaleHelper.scaleFont(14));
        label.setAlignment(Align.center);
        label.setPosition(mineralHeader.getWidth() / 2, ScaleHelper.scale(11), Align.bottom);
        mineralHeader.addActor(label);

        return mineralHeader;
    }

    /**
     * The same half-rounded patch in white, rotated 180 degrees about its centre so it closes the
     * mineral section from below.
     */
    private Group mineralFooter(){
        Group group = new Group();
        group.setSize(ScaleHelper.scale(306), ScaleHelper.scale(10));

        Image image = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "half_rectangle_r8"));
        image.setColor(Color.WHITE);
        image.setSize(ScaleHelper.scale(306), ScaleHelper.scale(10));
        image.setOrigin(Align.center);
        image.setRotation(180);
        group.addActor(image);

        return group;
    }

    /**
     * If the bought artifact has no row in its current list, the method only rebuilds. A timed
     * artifact shows its alert and then falls through to the row animation below. A mineral
     * artifact, or a type matched by none of the three branches, falls through without an alert. A
     * permanent artifact is animated inside the details panel instead, with input disabled until
     * the panel's callback shows the alert, rebuilds and enables input again.
     */
    private void animatePurchasing(Artifact artifact){
        if (artifact instanceof ArtifactTimedPartPower){
            if (temporalArtifacts.indexOf(artifact) < 0){
                refreshList();
                return;
            } else
                CoreManager.getInstance().getAlertManager().showTemporalArtifactAlert(artifact);
        } else if (artifact instanceof ArtifactMineralSellCost){
            if (mineralArtifacts.indexOf(artifact) < 0){
                refreshList();
                return;
            }
        } else if (artifact instanceof ArtifactSimplePartPower){
            if (permanentArtifacts.indexOf(artifact) < 0){
                refreshList();
                return;
            } else {
                setTouchable(Touchable.disabled);
                permanentDetails.animatePurchasing((Void v) -> {
                    CoreManager.getInstance().getAlertManager().showPermanentArtifactAlert(artifact);
                    refreshList();
                    setTouchable(Touchable.enabled);
                }, artifact);
                return;
            }
        }

        // Finds the first row whose artifact equals the bought one. That row slides up by half its
        // height and fades out; every cell after it moves up by the row's full height over 0.3 s,
        // closing the gap.
        Iterator<Cell> cellIterator = this.table.getCells().iterator();
        float elementHeight = 0f;
        boolean deleted = false;
        while (cellIterator.hasNext() ){
            Cell cell = cellIterator.next();

            if (!deleted){
                if (cell.getActor() instanceof  ArtifactElement )  {
                    ArtifactElement element = (ArtifactElement) cell.getActor();
                    if (element.getArtifact().equals(artifact)){
                        elementHeight = element.getHeight();

                        element.addAction(
                                Actions.sequence(
                                        Actions.parallel(
                                                Actions.moveBy(0, elementHeight / 2, 0.4f),
                                                Actions.alpha(0f, 0.3f)
                                        ),
                                        Actions.run(() -> {
                                            // The actor is put back in place and made opaque
                                            // before refreshList, because the rebuild reuses it
                                            // from the pool and it would otherwise stay offset or
                                            // transparent.
                                            element.setPosition(0,0);
                                            element.getColor().a = 1f;
                                            refreshList();
                                        })
                                )
                        );
                        deleted = true;
                    }
                }
            } else {
                MoveByAction moveUpBy = Actions.moveBy(0, elementHeight, 0.3f, Interpolation.exp10Out);
                cell.getActor().addAction(moveUpBy);
            }
        }

        // When no matching row is found, no animation runs and the list is rebuilt at once.
        if (!deleted){
            refreshList();
        }
    }
}
