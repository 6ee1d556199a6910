/*
 * Hosts the parts shop tab for one part kind. For most kinds it shows a container holding the
 * current-part header above a recipe list; for Artifact it shows a separate artifacts shop
 * instead. setPartKind switches between the two and reports whether the artifacts shop is open or
 * closed to UIStack. Crafting and digger-change events are re-posted with Gdx.app.postRunnable, so
 * the header and list are refreshed on the application thread. Tutorial events act on the first
 * recipe in the list or show alerts aimed at actors in the list.
 */
package com.torromex.digga.controller.actors.shop.parts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.shop.tabControllers.artifacts.ArtifactsShopController;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.GameManager;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.game.entities.recipe.Recipe;
import com.torromex.digga.model.tutorial.ITutorialState;
import com.torromex.digga.model.tutorial.TutorialManager;

import java.util.List;

import rx.Observable;

public class PartsShopController extends Group implements ISafeAreaSlave, Disposable {
    /**
     * The space, in unscaled units, left free at the top; the container fills the height below it.
     */
    private static final float BASE_OFFSET = 72f;

    private Group container;
    private CurrentPartHeadViewController headController;
    private PartKind partKind;
    private PartsShopListController listController;
    private ArtifactsShopController artifacts;

    /**
     * Re-selecting the same kind only resyncs UIStack and updates the list without rebuilding the
     * header; a new kind runs a full refresh. Both paths re-check the tutorial.
     */
    public void setPartKind(PartKind partKind) {
        if (this.partKind == partKind) {
            update();
            checkTutorial();
            return;
        }

        this.partKind = partKind;
        refresh();
        checkTutorial();
    }

    public PartsShopController(float width, float height,
                               AssetManager assets) {
        setSize(width, height);
        // The group itself ignores touches, so only its child actors receive them.
        setTouchable(Touchable.childrenOnly);

        // The views are built before any subscription, so the handlers always find the header and
        // list controllers set.
        createViews(assets);

        GameManager gameManager = CoreManager.getInstance().getGameManager();
        // The handlers run later through postRunnable, on the application thread where scene2d
        // actors are changed.
        gameManager.getRecipeCraftedEvent().subscribe((r) -> Gdx.app.postRunnable(() -> recipeCrafted(r)));
        gameManager.getState().getDigger().getChangedEvent().subscribe((v) -> Gdx.app.postRunnable(() -> diggerChanged(v)));

        TutorialManager tutorialManager = CoreManager.getInstance().getTutorialManager();
        tutorialManager.getTutorialStepFinishedEvent().subscribe(this::onTutorialStepCompleted);
        tutorialManager.getEngineBuyEvent().subscribe(this::onTutorialEngineBuyRequest);
        tutorialManager.getEngineCraftEvent().subscribe(this::onTutorialEngineCraftRequest);
        // A teleport purchase is handled like any finished tutorial step: the alerts are
        // re-checked.
        tutorialManager.getTeleportBuyEvent().subscribe(this::onTutorialStepCompleted);
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        listController.applySafeArea(safeArea);
    }

    /**
     * While the shop is hidden, no tutorial alert is raised for it.
     */
    private void onTutorialStepCompleted(Void aVoid) {
        if (!isVisible()) {
            return;
        }

        checkTutorial();
    }

    private void onTutorialTeleportArtifactsRequest(Void aVoid) {
    }

    /**
     * The tutorial buy acts only on the first current recipe; an empty or null list or a null
     * first entry does nothing.
     */
    private void onTutorialEngineBuyRequest(Void aVoid) {
        java.util.List<Recipe> currentRecipe = listController.getCurrentRecipes();

        if (currentRecipe != null && currentRecipe.size() != 0) {
            Recipe recipe = currentRecipe.get(0);
            if (recipe == null) {
                return;
            }

            listController.buyRecipeForCoinsRequest(recipe);
        }
    }

    /**
     * Same first-recipe rule as the buy request, but this starts crafting.
     */
    private void onTutorialEngineCraftRequest(Void aVoid) {
        java.util.List<Recipe> currentRecipe = listController.getCurrentRecipes();

        if (currentRecipe != null && currentRecipe.size() != 0) {
            Recipe recipe = currentRecipe.get(0);
            if (recipe == null) {
                return;
            }

            listController.craftRequest(recipe);
        }
    }

    /**
     * Runs only for the Engine kind and not while the list is refreshing. It shows at most one
     * alert, checked in order: buy, then craft (only if not shown yet), then install (only once
     * the first recipe is crafted).
     */
    void checkTutorial() {
        ITutorialState tutorial = CoreManager.getInstance().getTutorialManager().getState();
        if (partKind != PartKind.Engine) {
            return;
        }

        if (listController.isOnRefresh()) {
            return;
        }

        java.util.List<Recipe> currentRecipe = listController.getCurrentRecipes();
        if (tutorial.isEnginesOpenCompleted() && !tutorial.isEnginesBuyCompleted()) {
            CoreManager.getInstance().getAlertManager().showEnginesBuyTutorialAlert(listController.getTutorialBuyActor());
        } else if (tutorial.isEnginesBuyCompleted() && !tutorial.isEnginesCraftCompleted() && !tutorial.isEnginesCraftShowed()) {
            CoreManager.getInstance().getAlertManager().showEnginesCraftTutorialAlert(listController.getTutorialCraftActor());
        } else if (tutorial.isEnginesCraftCompleted() && !tutorial.isEnginesInstallCompleted()) {
            if (currentRecipe != null && currentRecipe.size() != 0 && currentRecipe.get(0).isCrafted()) {
                CoreManager.getInstance().getAlertManager().showEnginesInstallTutorialAlert(listController.getTutorialInstallActor());
            }
        }
    }

    /**
     * Re-reports the artifacts shop's current visibility to UIStack before updating the list.
     */
    private void update() {
        if (artifacts.isVisible()) {
            UIStack.onOpen(UIStack.Controller.ArtifactsShop);
        } else {
            UIStack.closed(UIStack.Controller.ArtifactsShop);
        }

        listController.update();
    }

    private void refresh() {
        // The artifacts shop replaces the container for the Artifact kind and is hidden for every
        // other kind.
        artifacts.setVisible(partKind == PartKind.Artifact);

        if (artifacts.isVisible()) {
            UIStack.onOpen(UIStack.Controller.ArtifactsShop);
        } else {
            UIStack.closed(UIStack.Controller.ArtifactsShop);
        }

        container.setVisible(!artifacts.isVisible());
        // The header and list receive the new kind even when the artifacts shop hides them.
        headController.setPartKind(partKind);
        listController.setPartKind(partKind);
    }

    /**
     * Crafts for other part kinds are ignored.
     */
    private void recipeCrafted(Recipe recipe) {
        if (recipe.getPartKind() == partKind) {
            headController.updateViews();
            listController.refreshList();

            checkTutorial();
        }
    }

    /**
     * For any kind other than None, the installed part is re-read, because a digger change may
     * have replaced it.
     */
    private void diggerChanged(Void v) {
        if (partKind == PartKind.None) {
            return;
        }

        headController.setPartKind(partKind);
        listController.refreshList();
    }

    /**
     * The order matters: the container is sized first, the list height depends on the header, the
     * shadow is placed at the header's bottom, and the artifacts shop is added last so it draws
     * above everything.
     */
    private void createViews(AssetManager assets) {
        createContainer();
        createBackground();
        createCurrentPartHead(assets);
        createList(assets);
        createShadow(assets);

        artifacts = new ArtifactsShopController(getWidth(), getHeight(), assets);
        artifacts.setVisible(false);
        artifacts.setTouchable(Touchable.childrenOnly);
        // When a teleport opens, the artifacts shop is reported to UIStack as closed, even though
        // its visibility is not changed here.
        artifacts.getTeleportOpenedEvent().subscribe((v) -> UIStack.closed(UIStack.Controller.ArtifactsShop));
        addActor(artifacts);
    }

    private void createContainer() {
        container = new Group();
        container.setSize(getWidth(), getHeight() - ScaleHelper.scale(BASE_OFFSET));
        container.setPosition(0, 0);
        addActor(container);
    }

    public Observable<Void> getTeleportOpenedEvent() {
        return artifacts.getTeleportOpenedEvent();
    }

    private void createBackground() {
        Image background = new Image(TextureHelper.fromColor(Color.WHITE));
        background.setSize(container.getWidth(), container.getHeight());
        container.addActor(background);
    }

    private void createCurrentPartHead(AssetManager assetManager) {
        headController = new CurrentPartHeadViewController(assetManager);
        // The header's top-left corner sits at the container's top, below the free BASE_OFFSET
        // band.
        headController.setPosition(0, container.getHeight(), Align.topLeft);
        container.addActor(headController);
    }

    private void createList(AssetManager assets) {
        // The list gets the container height minus the header height, and its top-left corner sits
        // at the header's bottom edge.
        listController = new PartsShopListController(this, container.getWidth(), container.getHeight() - headController.getHeight(), assets);
        listController.setPosition(0, headController.getY(), Align.topLeft);
        container.addActor(listController);
    }

    private void createShadow(AssetManager assets) {
        TextureAtlas atlas = assets.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        // Only the 1px left/right edges are fixed, so the shadow stretches across the full width.
        NinePatch ninePatch = new NinePatch(atlas.findRegion("head_shadow"), 1, 1, 0, 0);
        float scaleY = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(20), ninePatch.getTotalHeight());
        ninePatch.scale(scaleY, scaleY);
        NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(ninePatch);
        Image shadow = new Image(ninePatchDrawable);
        shadow.setSize(headController.getWidth(), ScaleHelper.scale(20));
        // Top-aligned to the header's bottom edge, the shadow falls over the top of the list.
        shadow.setPosition(headController.getX(), headController.getY(), Align.topLeft);
        container.addActor(shadow);
    }

    @Override
    public void dispose() {
        // Disposal only clears the artifacts shop's UIStack entry, and only if it was showing.
        if (artifacts != null && artifacts.isVisible()) {
            UIStack.closed(UIStack.Controller.ArtifactsShop);
        }
    }
}
