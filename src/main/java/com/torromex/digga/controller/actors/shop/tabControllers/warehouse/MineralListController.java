/*
 * Shows the digger's appeared minerals in a vertically scrolling table, sorted by identifier:
 * unlicensed rows under a section header come first, then licensed rows, then an optional
 * parted-sell tip and a hint naming the next mineral. refreshMinerals rebuilds the table from
 * scratch but reuses the element actors by row position. It runs once in the constructor and again
 * whenever the mineral box reports a new mineral or a license purchase is signalled. act refreshes
 * every element once per UPDATE_RATE second, and the package-private methods wrap game-manager
 * calls for selling, buying licenses, throwing minerals away and opening the parts shop. dispose
 * must be called to end the three event subscriptions.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.warehouse;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.rtl.RtlUtils;
import com.torromex.digga.controller.actors.actionSheet.ActionSheet;
import com.torromex.digga.controller.objectCollecting.CollectableObject;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.minerals.Mineral;
import com.torromex.digga.model.game.entities.minerals.MineralFactory;
import com.torromex.digga.model.game.entities.minerals.MineralLicense;
import com.torromex.digga.model.game.entities.recipe.Recipe;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.shop.entities.SubscriberFeature;
import com.torromex.digga.model.tutorial.ITutorialState;
import com.torromex.digga.view.PartedMineralsTipView;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Subscription;

class MineralListController extends ScrollPane implements Disposable {
    /**
     * Counted down by act. Starting at UPDATE_RATE means the first periodic element refresh
     * happens about one second after creation.
     */
    private float updateTick = UPDATE_RATE;

    private Subscription newMineralSubscription;
    private Subscription mineralPurchasingSubscription;
    private Subscription tutorialSellSubscription;
    private WarehouseShopController shopController;
    private Digger digger;
    private AssetManager assetManager;
    private Action<CollectableObject> incomeListener;
    private Action<Actor> highlightListener;
    private Table table;
    private Group nextMineralGroup;
    /**
     * Caches indexed by row position: after a refresh, element i shows mineral i of the matching
     * list, and any surplus elements are dropped.
     */
    private List<LicensedMineralElement> licensedMineralElements = new ArrayList<>();
    private List<UnlicensedMineralElement> unlicensedMineralElements = new ArrayList<>();
    private Label nextMineralLabel;
    private Label unlicensedMineralHint;
    /**
     * Latest split produced by refreshMinerals; each is replaced by a fresh list on every refresh,
     * never edited in place.
     */
    private List<Mineral> licensedMinerals;
    private List<Mineral> unlicensedMinerals;

    private static final float UPDATE_RATE = 1;

    /**
     * Order matters here: the table and both hints must exist, and digger must be set, before
     * refreshMinerals adds them. The subscriptions start only after that first refresh.
     */
    public MineralListController(WarehouseShopController shopController, float width, float height, AssetManager assetManager, Action<CollectableObject> incomeListener) {
        // No style is passed; the scrolled widget is the table set just below.
        super(null);

        this.assetManager = assetManager;
        this.incomeListener = incomeListener;
        this.shopController = shopController;
        setSize(width, height);

        table = new Table();
        table.setSize(width, height);
        table.top();

        setActor(table);

        // Horizontal scrolling is off and vertical scrolling stays on, so rows keep the pane's
        // width.
        setScrollingDisabled(true, false);

        // Both hints are built once and re-added on each refresh; they read getWidth, so setSize
        // must already have run.
        createUnlicensedMineralsHint();
        createNextMineralHint(assetManager);

        IGameState gameState = CoreManager.getInstance().getGameManager().getState();
        digger = gameState.getDigger();
        refreshMinerals();

        // Each event triggers a full rebuild through refreshMinerals.
        newMineralSubscription = digger.getMineralBox().getNewMineralEventObservable().subscribe(this::onNewMineral);
        mineralPurchasingSubscription = gameState.getLicensePurchasedEvent().subscribe(this::onMineralLicensePurchased);
        tutorialSellSubscription = CoreManager.getInstance().getTutorialManager().getWarehouseSellEvent().subscribe(this::onTutorialSell);
    }

    /**
     * The stored listener receives a stage-positioned copy of a licensed element whenever that
     * element fires a change event.
     */
    public void setBuyMineralListener(Action<Actor> listener) {
        highlightListener = listener;
    }

    /**
     * While the warehouse-open step is done but the sell step is not, points the sell alert at the
     * first licensed row; with no licensed minerals nothing is shown. The element list matches
     * licensedMinerals in size after a refresh, so index 0 exists here.
     */
    private void checkTutorial() {
        ITutorialState state = CoreManager.getInstance().getTutorialManager().getState();
        if (state.isWarehouseOpenCompleted() && !state.isWarehouseSellCompleted()) {
            if (licensedMinerals == null || licensedMinerals.size() == 0) { return; }

            Actor actor = licensedMineralElements.get(0).getTutorialActor();
            CoreManager.getInstance().getAlertManager().showWarehouseSellTutorialAlert(actor);
        }
    }

    private void refreshMinerals() {
        // Until the warehouse-sell tutorial step is complete, minerals without a license are left
        // out entirely rather than listed as unlicensed.
        boolean unlicensedEnabled = CoreManager.getInstance().getTutorialManager().getState().isWarehouseSellCompleted();

        // Sorting by identifier fixes the row order and makes the last entry of each list its
        // highest identifier.
        List<Mineral> mineralsList = Stream.of(digger.getMineralBox().getAppearedMinerals())
                                            .sortBy(Mineral::getIdentifier)
                                            .collect(Collectors.toList());

        List<Mineral> licensedList = new ArrayList<>();
        List<Mineral> unlicensedList = new ArrayList<>();

        IGameState state = CoreManager.getInstance().getGameManager().getState();

        for (Mineral mineral : mineralsList) {
            // A mineral counts as licensed when the state returns a license for its data's license
            // identifier.
            if (state.getLicenseById(mineral.getData().getLicenseIdentifier()) != null)
                licensedList.add(mineral);
            else if (unlicensedEnabled)
                unlicensedList.add(mineral);
        }

        licensedMinerals = licensedList;
        unlicensedMinerals = unlicensedList;

        // Removes every cell, so the cached elements, hints and tip can be re-added in the new
        // order.
        table.clear();

        // The section header appears only when at least one unlicensed row follows it.
        if (unlicensedList.size() > 0) {
            table.add(unlicensedMineralHint).fillX().height(unlicensedMineralHint.getHeight()).row();
        }

        // Unlicensed rows go in before licensed rows so they sit directly under the header.
        refreshUnlicensedMinerals();
        refreshLicensedMinerals();

        // Picks the base for the next-mineral hint, preferring the unlicensed list. For example,
        // with licensed [1, 2] and no unlicensed minerals, lastMineral is 2 and the factory is
        // asked for identifier 3.
        Mineral lastMineral = null;
        if (unlicensedList.size() > 0)
            lastMineral = unlicensedList.get(unlicensedList.size() - 1);
        else if (licensedList.size() > 0)
            lastMineral = licensedList.get(licensedList.size() - 1);

        // The tip is shown only to players without the PARTED_SELL feature who are at or past the
        // configured kilometer; a new tip view is built on each refresh.
        if (!CoreManager.getInstance().getShopManager().getState().getSubscription().isAvailable(SubscriberFeature.PARTED_SELL)) {
            if (CoreManager.getInstance().getGameManager().getCurrentKilometer() >= GameConfiguration.getInstance().getPartedMineralsTipSellKm()) {
                PartedMineralsTipView tipView = new PartedMineralsTipView(assetManager);
                table.add(tipView).fillX().row();
            }
        }

        if (lastMineral != null) {
            // When the factory has no mineral for identifier + 1, the next-mineral hint is left
            // out.
            Mineral nextMineral = MineralFactory.getInstance().getMineralById(lastMineral.getIdentifier() + 1);
            if (nextMineral != null) {
                nextMineralLabel.setText(LocalizationManager.get(nextMineral.getDescription()));
                table.add(nextMineralGroup)
                        .fillX()
                        .row();
            }
        }

        // Lays out the pane and table immediately rather than at the next draw, so positions are
        // current when checkTutorial hands an element to the alert.
        validate();
        table.validate();

        checkTutorial();
    }

    /**
     * Reuses element i for mineral i and creates elements only as the list grows. For example,
     * with 3 cached elements and 1 mineral, element 0 is reused and elements 1 and 2 are dropped.
     */
    private void refreshUnlicensedMinerals() {
        for (int i = 0; i < unlicensedMinerals.size(); i++) {
            Mineral mineral = unlicensedMinerals.get(i);

            UnlicensedMineralElement actor;
            if (unlicensedMineralElements.size() <= i) {
                actor = new UnlicensedMineralElement(assetManager);
                // Gives the element a reference to this controller.
                actor.parent = this;
                unlicensedMineralElements.add(actor);
            } else {
                actor = unlicensedMineralElements.get(i);
            }

            actor.setMineral(mineral);

            table.add(actor).width(actor.getWidth()).height(actor.getHeight()).row();
        }

        if (unlicensedMinerals.size() < unlicensedMineralElements.size()) {
            // The dropped elements are already out of the table because it was cleared before this
            // ran.
            unlicensedMineralElements.subList(unlicensedMinerals.size(), unlicensedMineralElements.size()).clear();
        }
    }

    /**
     * Follows the same reuse scheme as the unlicensed rows. The change listener is attached only
     * when an element is created, so a reused element keeps the listener it already has.
     */
    private void refreshLicensedMinerals() {
        for (int i = 0; i < licensedMinerals.size(); i++) {
            Mineral mineral = licensedMinerals.get(i);

            LicensedMineralElement actor;
            if (licensedMineralElements.size() <= i) {
                actor = new LicensedMineralElement(assetManager, incomeListener);
                actor.parent = this;

                final LicensedMineralElement finalActor = actor;
                actor.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor act) {
                        // Converts the copy's position from table space to stage space so the
                        // listener can place it on the stage.
                        LicensedMineralElement copy = finalActor.copy();
                        Vector2 position = table.localToStageCoordinates(new Vector2(copy.getX(), copy.getY()));
                        copy.setPosition(position.x, position.y);

                        // ChangeListener passes the event target, so change events that bubble up
                        // from widgets inside the element stop here.
                        if (!(act instanceof LicensedMineralElement)) { return; }

                        // An element in the buy state is switched out of it before the copy is
                        // handed on.
                        if (finalActor.isOnBuyState())
                            finalActor.switchState();

                        DelegateHelper.invoke(highlightListener, copy);
                    }
                });
                licensedMineralElements.add(actor);
            } else {
                actor = licensedMineralElements.get(i);
            }

            actor.setMineral(mineral);

            table.add(actor).width(actor.getWidth()).height(actor.getHeight()).row();
        }

        if (licensedMinerals.size() < licensedMineralElements.size()) {
            licensedMineralElements.subList(licensedMinerals.size(), licensedMineralElements.size()).clear();
        }
    }

    @Override
    public void act(float deltaTime) {
        super.act(deltaTime);

        updateTick -= deltaTime;
        // At 60 frames per second each delta is about 0.0167, so roughly 60 frames pass between
        // refreshes. The timer is reset to UPDATE_RATE rather than added to, so any overshoot is
        // discarded.
        if (updateTick > 0) { return; }

        updateTick = UPDATE_RATE;

        for (LicensedMineralElement mineralElement : licensedMineralElements) {
            mineralElement.update();
        }

        for (UnlicensedMineralElement mineralElement : unlicensedMineralElements) {
            mineralElement.update();
        }
    }

    /**
     * The mineral itself is unused; both events simply rebuild the whole list.
     */
    private void onNewMineral(Mineral mineral) {
        refreshMinerals();
    }

    private void onMineralLicensePurchased(MineralLicense license) {
        refreshMinerals();
    }

    /**
     * A tutorial sell sells the first licensed mineral, which has the lowest identifier among
     * licensed ones; it does nothing if there are none.
     */
    private void onTutorialSell(Void unused) {
        if (licensedMinerals == null || licensedMinerals.size() == 0) { return; }

        sellMineralRequest(licensedMinerals.get(0));
    }

    void sellMineralRequest(Mineral mineral) {
        CoreManager.getInstance().getGameManager().sellMineral(mineral.getIdentifier());
    }

    void buyMineralRequest(MineralLicense license) {
        CoreManager.getInstance().getGameManager().buyMineralLicence(license, null, null);
    }

    void buyMineralForCrystalRequest(MineralLicense license) {
        CoreManager.getInstance().getGameManager().buyMineralLicenceWithCrystals(license, null, null);
    }

    @Override
    public void dispose() {
        if (newMineralSubscription != null) {
            if (!newMineralSubscription.isUnsubscribed()) {
                newMineralSubscription.unsubscribe();
            }
            newMineralSubscription = null;
        }
        if (mineralPurchasingSubscription != null) {
            if (!mineralPurchasingSubscription.isUnsubscribed()) {
                mineralPurchasingSubscription.unsubscribe();
            }
            mineralPurchasingSubscription = null;
        }
        if (tutorialSellSubscription != null) {
            if (!tutorialSellSubscription.isUnsubscribed()) {
                tutorialSellSubscription.unsubscribe();
            }
            tutorialSellSubscription = null;
        }
    }

    /**
     * Does the same refresh as act's periodic pass, but immediately and without touching the
     * timer.
     */
    void updateViews() {
        for (LicensedMineralElement mineralElement : licensedMineralElements) {
            mineralElement.update();
        }

        for (UnlicensedMineralElement mineralElement : unlicensedMineralElements) {
            mineralElement.update();
        }
    }

    /**
     * Shows a sheet with a single throw-away option; choosing it removes the mineral and then runs
     * the callback.
     */
    void showMoveMineralIntoTrashActionSheet(Mineral mineral, Runnable callback) {
        ActionSheet.showActionSheet(LocalizationManager.get(mineral.getDescription()),
                true,
                (index) -> moveIntoTrash(mineral, callback),
                null,
                new String[]{LocalizationManager.get("WAREHOUSE_THROW_AWAY_TITLE")});
    }

    void showRecipesForMineralActionSheet(Mineral mineral, List<Recipe> availableRecipes) {
        // Each title reads "recipe caption: part caption" and keeps the order of availableRecipes,
        // so the chosen index maps straight back to its recipe.
        List<String> titles = Stream.of(availableRecipes)
                                    .map(recipe -> String.format("%s: %s",
                                        LocalizationManager.get(recipe.getRecipeData().getCaption()),
                                        LocalizationManager.get(recipe.getPart().getPartData().getCaption())))
                                    .collect(Collectors.toList());

        ActionSheet.showActionSheet(LocalizationManager.get(mineral.getDescription()),
                true,
                (index) -> {
                    Recipe recipe = availableRecipes.get(index);
                    // Opens the parts shop on the chosen recipe's part kind.
                    shopController.openPartsShopRequest(recipe.getPartKind());
                },
                null,
                titles);
    }

    private void moveIntoTrash(Mineral mineral, Runnable callback) {
        CoreManager.getInstance().getGameManager().throwAwayMineral(mineral.getIdentifier());
        // The callback is optional; null skips it.
        if (callback != null) {
            callback.run();
        }
    }

    private void createUnlicensedMineralsHint() {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        labelStyle.fontColor = new Color(0x4A4646FF);
        labelStyle.background = new TextureRegionDrawable(new TextureRegion(TextureHelper.fromColor(new Color(0xEEE0C3FF))));

        unlicensedMineralHint = new Label(LocalizationManager.get("WAREHOUSE_UNLICENSED_SECTION_TITLE"), labelStyle);
        unlicensedMineralHint.setFontScale(ScaleHelper.scaleFont(9));
        unlicensedMineralHint.pack();
        // Fits the label to the text's height plus 15 scaled units, across the full pane width.
        unlicensedMineralHint.setSize(getWidth(), unlicensedMineralHint.getHeight() + ScaleHelper.scale(15));
        unlicensedMineralHint.setAlignment(Align.center);
    }

    /**
     * Builds a group 80 scaled units tall with the hidden-mineral icon at top left and a wrapped
     * description label beside it.
     */
    private void createNextMineralHint(AssetManager assetManager) {
        nextMineralGroup = new Group();
        nextMineralGroup.setSize(getWidth(), ScaleHelper.scale(80));

        TextureRegion nextMineralIconTextureRegion = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion("mineral_hidden");
        Image nextMineralIcon = new Image(nextMineralIconTextureRegion);
        ScaleHelper.setSize(nextMineralIcon, 30, 30);
        nextMineralIcon.setPosition(ScaleHelper.scale(10), nextMineralGroup.getHeight() - ScaleHelper.scale(15), Align.topLeft);
        nextMineralGroup.addActor(nextMineralIcon);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        labelStyle.fontColor = new Color(0x9A958CFF);

        // Starts with no text; refreshMinerals fills it in before adding the group to the table.
        nextMineralLabel = new Label(null, labelStyle);
        // Right-to-left locales drop the left flag and keep only top alignment.
        if (RtlUtils.isRTL(Locale.getDefault())) {
            nextMineralLabel.setAlignment(Align.top);
        } else {
            nextMineralLabel.setAlignment(Align.left | Align.top);
        }
        nextMineralLabel.setFontScale(ScaleHelper.scaleFont(10));
        // After packing, the wrap flag and explicit size give the text a fixed 264-wide box that
        // is 30 scaled units shorter than the group.
        nextMineralLabel.pack();
        nextMineralLabel.setWrap(true);
        nextMineralLabel.setSize(ScaleHelper.scale(264), nextMineralGroup.getHeight() - ScaleHelper.scale(30));
        nextMineralLabel.setPosition(ScaleHelper.scale(48), nextMineralGroup.getHeight() - ScaleHelper.scale(15), Align.topLeft);
        nextMineralGroup.addActor(nextMineralLabel);
    }
}
