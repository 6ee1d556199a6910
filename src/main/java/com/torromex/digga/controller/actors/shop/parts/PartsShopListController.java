/*
 * Shows a scrolling, single-column list of the shop recipes for one part kind, with a header row
 * on top. refreshList filters the game state's shop recipes to the current kind, drops duplicates
 * and parts already installed, sorts what remains and hands it to reloadItems. reloadItems
 * rebuilds the table, choosing one of four row controller types per recipe and reusing row
 * instances from the previous build. Buy, craft and install requests from rows go to the game
 * manager, and its callbacks animate the bought row away, redraw rows in place or rebuild the
 * list. buyMinerals puts a separate overlay group on this list's parent, and refreshList, update
 * and a tap on the overlay's backdrop remove it.
 */
package com.torromex.digga.controller.actors.shop.parts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.controller.actors.shop.tabControllers.warehouse.LicensedMineralElement;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.game.entities.recipe.Recipe;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Visual presenter see {@link PartsShopController} for more info.
 */
class PartsShopListController extends ScrollPane
        implements ISafeAreaSlave {

    /**
     * Log tag passed to Gdx.app.error in showErrorToast.
     */
    private static final String TAG = PartsShopListController.class.getSimpleName();

    /**
     * Owner whose checkTutorial is called once a purchase animation has finished.
     */
    private PartsShopController root;
    private AssetManager assetManager;
    private Table table;
    private PartKind partKind;
    /**
     * Overlay built by buyMinerals on the parent actor; it is null until buyMinerals runs.
     */
    private Group mineralBuyer;

    /**
     * Filtered and sorted recipes; after reloadItems, their order matches the table rows below the
     * header.
     */
    private List<Recipe> currentRecipes = new ArrayList<>();
    /**
     * Every row controller currently in the table; updateItems walks this list.
     */
    private List<RecipeController> allItems = new ArrayList<>();
    /**
     * Typed row lists, rebuilt by reloadItems; their old contents are reused as pools on the next
     * rebuild, and their first entries are used by the tutorial getters.
     */
    private LinkedList<SellDefaultRecipeController> sellDefaultItems = new LinkedList<>();
    private LinkedList<SellRareRecipeController> sellRareItems = new LinkedList<>();
    private LinkedList<CraftRecipeController> craftItems = new LinkedList<>();
    private LinkedList<ReadyRecipeController> readyItems = new LinkedList<>();
    private Label headerLabel;
    /**
     * True while a purchase animation runs, set when the bought row is found and cleared in the
     * animation's end callback.
     */
    private boolean onRefresh;

    void setPartKind(PartKind partKind) {
        // Setting the same kind again returns early and does not rebuild the list.
        if (this.partKind == partKind) return;
        this.partKind = partKind;
        refreshList();
    }

    PartsShopListController(final PartsShopController root,
                            float width,
                            float height,
                            AssetManager assetManager) {
        // The scroll pane starts with no widget; the table is attached by setActor below.
        super(null);
        this.root = root;
        this.assetManager = assetManager;
        setSize(width, height);

        table = new Table();
        table.setSize(width, height);
        table.align(Align.top);
        setActor(table);

        // Turns off horizontal scrolling and keeps vertical scrolling.
        setScrollingDisabled(true, false);
        // The header label is created once, and reloadItems adds it back to the table after each
        // clear.
        createHeader();

        table.top();
    }

    List<Recipe> getCurrentRecipes() {
        return currentRecipes;
    }

    boolean isOnRefresh() {
        return onRefresh;
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Pads the bottom of the table by the safe-area inset so the last row can be scrolled
        // clear of it.
        table.padBottom(safeArea.bottom);
    }

    private void createHeader() {
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        style.fontColor = new Color(0x5c5858ff);

        Color backgroundColor = new Color(0xf2e6ceff);
        style.background = new TextureRegionDrawable(new TextureRegion(TextureHelper.fromColor(backgroundColor)));

        headerLabel = new Label(null, style);
        headerLabel.setFontScale(ScaleHelper.scaleFont(9));
        headerLabel.pack();
        // The header takes the list's width at construction time and a fixed scaled height of 30.
        headerLabel.setSize(getWidth(), ScaleHelper.scale(30));

        headerLabel.setAlignment(Align.center);
    }

    /**
     * Rebuilds the row set from the current game state; call it after anything that changes which
     * recipes are owned, crafted or installed.
     */
    void refreshList() {

        if (mineralBuyer != null)
            mineralBuyer.remove();

        currentRecipes.clear();

        IGameState state = CoreManager.getInstance().getGameManager().getState();

        for (Recipe recipe : state.getAvailableRecipesInShop()) {
            if (recipe.getPart().getPartKind() != partKind) {
                continue;
            }

            // Duplicate check uses equals on a list, so a recipe that appears twice in the shop
            // gets only one row.
            if (currentRecipes.contains(recipe)) {
                continue;
            }

            // Parts already installed on the digger get no row.
            if (state.getDigger().isPartInstalled(recipe.getRecipeData().getPartIdentifier())) {
                continue;
            }

            currentRecipes.add(recipe);
        }


        // Sorts in ascending order of sorting index: indexes 7 and 3 give 3 - 7 = -4 for (3,7), so
        // 3 comes first. Collections.sort is stable, so equal indexes keep their shop order.
        Collections.sort(currentRecipes, (o1, o2) -> {
            int rank1 = o1.getPart().getPartData().getSortingIndex();
            int rank2 = o2.getPart().getPartData().getSortingIndex();

            return rank1 - rank2;
        });

        reloadItems();
    }

    private void reloadItems() {
        // clear removes every cell, including the header, so the header is added again below.
        table.clear();

        table.top();

        String headerText = null;

        switch (partKind) {
            case Engine:
                headerText = LocalizationManager.get("PARTS_SHOP_ENGINE_DESC");
                break;
            case Drill:
                headerText = LocalizationManager.get("PARTS_SHOP_DRILL_DESC");
                break;
            case Battery:
                headerText = LocalizationManager.get("PARTS_SHOP_BATTERY_DESC");
                break;
            case Scoop:
                headerText = LocalizationManager.get("PARTS_SHOP_SCOOP_DESC");
                break;
            case Container:
                headerText = LocalizationManager.get("PARTS_SHOP_CONTAINER_DESC");
                break;
        }

        // Kinds that have no case above leave the header text null.
        headerLabel.setText(headerText);
        table.add(headerLabel).width(headerLabel.getWidth()).height(headerLabel.getHeight()).align(Align.top).row();

        // Takes snapshots of the old rows before the typed lists are cleared. Each get*Cell then
        // polls from its snapshot, so old rows are reused in order. For example, 3 old craft rows
        // and 2 craft recipes now reuse the first two rows and drop the third.
        LinkedList<SellDefaultRecipeController> oldSellDefaultItems = new LinkedList<>(sellDefaultItems);
        LinkedList<SellRareRecipeController> oldSellRareItems = new LinkedList<>(sellRareItems);
        LinkedList<CraftRecipeController> oldCraftItems = new LinkedList<>(craftItems);
        LinkedList<ReadyRecipeController> oldReadyItems = new LinkedList<>(readyItems);

        sellDefaultItems.clear();
        sellRareItems.clear();
        craftItems.clear();
        readyItems.clear();
        allItems.clear();

        IGameState state = CoreManager.getInstance().getGameManager().getState();

        for (Recipe recipe : currentRecipes) {
            RecipeController recipeController;

            // Recipes the player does not own become sell rows, rare when the price is below one
            // and default otherwise. Owned and crafted recipes become ready rows, and owned
            // recipes that are not yet crafted become craft rows.
            if (!state.getRecipes().contains(recipe)) {
                if (recipe.getRecipeData().getPrice().compareTo(NumberFactory.ONE) < 0) {
                    recipeController = getSellRareCell(oldSellRareItems);

                    sellRareItems.add((SellRareRecipeController) recipeController);
                } else {
                    recipeController = getSellDefaultCell(oldSellDefaultItems);

                    sellDefaultItems.add((SellDefaultRecipeController) recipeController);
                }
            } else if (recipe.isCrafted()) {
                recipeController = getReadyCell(oldReadyItems);

                readyItems.add((ReadyRecipeController) recipeController);
            } else {
                recipeController = getCraftCell(oldCraftItems);

                craftItems.add((CraftRecipeController) recipeController);
            }

            recipeController.setRecipe(recipe);
            // Gives the row a back reference so its buttons can call the request methods of this
            // list.
            recipeController.parent = this;

            allItems.add(recipeController);
            table
                    .add(recipeController)
                    .width(recipeController.getWidth())
                    .height(recipeController.getHeight())
                    .align(Align.top)
                    .row();
        }
    }

    /**
     * Takes the head of the pool, or creates a new row when the pool is empty; the three helpers
     * below follow the same rule.
     */
    private SellDefaultRecipeController getSellDefaultCell(Queue<SellDefaultRecipeController> queue) {
        return queue.isEmpty()
                ? new SellDefaultRecipeController(assetManager)
                : queue.poll();
    }

    private SellRareRecipeController getSellRareCell(Queue<SellRareRecipeController> queue) {
        return queue.isEmpty()
                ? new SellRareRecipeController(assetManager)
                : queue.poll();
    }

    private CraftRecipeController getCraftCell(Queue<CraftRecipeController> queue) {
        return queue.isEmpty()
                ? new CraftRecipeController(assetManager)
                : queue.poll();
    }

    private ReadyRecipeController getReadyCell(Queue<ReadyRecipeController> queue) {
        return queue.isEmpty()
                ? new ReadyRecipeController(assetManager)
                : queue.poll();
    }

    /**
     * Closes the mineral overlay and redraws the existing rows without rebuilding them.
     */
    public void update() {

        if (mineralBuyer != null)
            mineralBuyer.remove();

        updateItems();
    }

    private void updateItems() {

        for (RecipeController item : allItems)
            item.updateAllViews();
    }

    /**
     * When the recipe is not in the list, a plain rebuild replaces the animation. Otherwise the
     * bought row slides up by half its height and fades out, and every cell after it slides up by
     * that row's full height. With a 100-high row, the bought row moves up 50 while the rows below
     * move up 100 to close the gap.
     */
    private void animatePurchase(Recipe recipe) {
        int recipeIndex = currentRecipes.indexOf(recipe);

        if (recipeIndex < 0) {
            refreshList();
            return;
        }

        boolean firstFound = false;
        float actionHeight = 0;

        MoveByAction moveAction;

        for (Cell item : table.getCells()) {

            if (!firstFound) {

                // Skips the header and any cell that is not a row.
                if (!(item.getActor() instanceof RecipeController)) continue;

                RecipeController recipeController = (RecipeController) item.getActor();

                if (!recipeController.getRecipe().equals(recipe)) continue;

                firstFound = true;
                onRefresh = true;
                actionHeight = recipeController.getHeight();

                recipeController.addAction(
                        Actions.sequence(
                                Actions.parallel(
                                        Actions.moveBy(0, actionHeight / 2, .4f),
                                        Actions.alpha(0, .3f)
                                ),
                                Actions.run((() -> {
                                    // Resets the position and alpha before refreshList, because
                                    // reloadItems may reuse this same instance from a pool.
                                    recipeController.setPosition(0, 0);
                                    recipeController.getColor().a = 1f;
                                    refreshList();
                                    onRefresh = false;
                                    root.checkTutorial();
                                }))));
            } else {
                moveAction = Actions.moveBy(0, actionHeight, .3f, Interpolation.exp10Out);
                item.getActor().addAction(moveAction);
            }

        }

        // Rebuilds the list when the recipe is in the list but no cell in the table shows it.
        if (!firstFound) {
            refreshList();
        }
    }

    /**
     * On success the bought row is animated away; on failure the message is only logged.
     */
    void buyRecipeForCoinsRequest(Recipe recipe) {
        CoreManager.getInstance().getGameManager().buyRecipe(
                recipe,
                () -> animatePurchase(recipe),
                this::showErrorToast
        );
    }

    void buyRecipeForCrystalRequest(Recipe recipe) {
        // Passes no failure callback, unlike the coin purchase.
        CoreManager.getInstance().getGameManager().buyRecipeWithCrystal(
                recipe,
                () -> animatePurchase(recipe),
                null
        );
    }

    void craftRequest(Recipe recipe) {
        // A successful craft only redraws the existing rows; it does not rebuild the list.
        CoreManager.getInstance().getGameManager().craftRecipe(recipe, this::updateItems, this::showErrorToast);
    }

    void craftForCrystalRequest(Recipe recipe) {
        // postRunnable runs refreshList later on the render thread, not inside the callback.
        CoreManager.getInstance().getGameManager().craftRecipeWithCrystals(recipe, () -> Gdx.app.postRunnable(this::refreshList), null);
    }

    void buyMineralsAndCraftRequest(Recipe recipe) {
        CoreManager.getInstance().getGameManager().craftRecipeWithMineralsAndCrystals(recipe, () -> Gdx.app.postRunnable(this::refreshList), null);
    }

    void installRecipeRequest(Recipe recipe) {
        // No callback is given, and this list does not refresh itself here.
        CoreManager.getInstance().getGameManager().installPartFromRecipe(recipe);
    }

    void buyMinerals(CraftRecipeController controller, RecipeResourceCheckController mineral) {
        // Scrolls the row into view with a scaled margin of 10. updateVisualScroll then jumps
        // there at once so the row's screen position is final before it is read below.
        scrollTo(
                0,
                controller.getY() - ScaleHelper.scale(10),
                controller.getWidth(),
                controller.getHeight(),
                false,
                true
        );

        updateVisualScroll();

        if (mineralBuyer != null) mineralBuyer.remove();
        // Removing the group calls setParent(null), so every way of closing the overlay also
        // clears the mineral's highlight.
        mineralBuyer = new Group() {
            @Override
            protected void setParent(Group parent) {
                if (parent == null && mineral != null)
                    mineral.setHighlighted(false);

                super.setParent(parent);
            }
        };
        // The overlay covers the whole parent, and the backdrop fills it.
        mineralBuyer.setSize(getParent().getWidth(), getParent().getHeight());
        getParent().addActor(mineralBuyer);

        Image backShadow = new Image(TextureHelper.singleWhiteTexture());
        backShadow.setColor(new Color(0xf9f2e4e5));
        backShadow.setFillParent(true);
        mineralBuyer.addActor(backShadow);

        // Posted to run later on the render thread, after the scroll above has been applied.
        Gdx.app.postRunnable(() -> {

            CraftRecipeController controllerCopy = controller.copy();
            // The copy ignores touches, so taps on it reach the backdrop underneath.
            controllerCopy.setTouchable(Touchable.disabled);

            LicensedMineralElement licensedMineral = new LicensedMineralElement(assetManager, null);
            licensedMineral.setMineral(mineral.getMineral());
            licensedMineral.setInfoButtonVisible(false);

            // Forces the mineral element into its buy state.
            if (!licensedMineral.isOnBuyState())
                licensedMineral.switchState();

            BBNumber currentAmount = CoreManager.getInstance().getGameManager().getState().getDigger().getMineralBox().getAmountOfMineral(mineral.getMineral().getIdentifier());
            // Amount shown is the absolute difference between what the recipe needs and what the
            // mineral box holds: needing 50 with 20 held gives 30.
            BBNumber neededAmount = mineral.getMineral().getAmount().subtract(currentAmount).abs();
            licensedMineral.setNeededValue(neededAmount);

            Vector2 controllerCoords = new Vector2(0, 0);
            // Converts the row's origin to stage coordinates and then into the parent's space, so
            // the copy sits exactly over the original row.
            controller.localToStageCoordinates(controllerCoords);
            getParent().stageToLocalCoordinates(controllerCoords);
            controllerCopy.setPosition(controllerCoords.x, controllerCoords.y);

            mineralBuyer.addActor(controllerCopy);
            if (mineralBuyer != null)
                mineralBuyer.addActor(licensedMineral);
            // Places the mineral element a scaled 38 below the copy's position.
            licensedMineral.setPosition(controllerCoords.x, controllerCoords.y - ScaleHelper.scale(38));

            NinePatch shadowPatch = new NinePatch(
                    assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion("head_shadow"),
                    1, 1, 0, 0);

            // Scales the shadow patch so its total height matches a scaled 20.
            float shadowScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(20), shadowPatch.getTotalHeight());
            shadowPatch.scale(shadowScale, shadowScale);

            NinePatchDrawable shadowPatchDrawable = new NinePatchDrawable(shadowPatch);

            Image bottomShadow = new Image(shadowPatchDrawable);
            bottomShadow.setSize(licensedMineral.getWidth(), ScaleHelper.scale(18));
            // The bottom shadow hangs below the element. The top shadow sits above it, turned 180
            // degrees about its centre and drawn at half alpha.
            bottomShadow.setY(licensedMineral.getY(), Align.top);
            mineralBuyer.addActor(bottomShadow);

            Image topShadow = new Image(shadowPatchDrawable);
            topShadow.setSize(licensedMineral.getWidth(), ScaleHelper.scale(18));
            topShadow.setY(licensedMineral.getTop(), Align.bottom);
            topShadow.setOrigin(Align.center);
            topShadow.setRotation(180);
            topShadow.getColor().a = .5f;
            mineralBuyer.addActor(topShadow);

            // Tapping the backdrop closes the overlay and clears the highlight.
            backShadow.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (mineralBuyer != null) mineralBuyer.remove();
                    mineral.setHighlighted(false);
                    return super.touchDown(event, x, y, pointer, button);
                }
            });
        });

    }

    /**
     * The first sell-default row is the first such row in sort order; the method returns null when
     * there is none. The craft and install getters below follow the same rule.
     */
    Actor getTutorialBuyActor() {
        if (sellDefaultItems != null && sellDefaultItems.size() > 0) {
            return sellDefaultItems.get(0).getTutorialActor();
        } else {
            return null;
        }
    }

    Actor getTutorialCraftActor() {
        if (craftItems != null && craftItems.size() > 0) {
            return craftItems.get(0).getTutorialActor();
        } else {
            return null;
        }
    }

    public Actor getTutorialInstallActor() {
        if (readyItems != null && readyItems.size() > 0) {
            return readyItems.get(0).getTutorialActor();
        } else {
            return null;
        }
    }

    /**
     * Only logs the message through Gdx.app.error; nothing is shown on screen.
     */
    private void showErrorToast(String message) {
        Gdx.app.error(TAG, message);
    }
}
