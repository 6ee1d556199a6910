/*
 * Builds the warehouse tab: a flipped gradient, a white background, the header and a mineral list,
 * all inside the tab's container. When the list reports a bought-mineral actor, the controller
 * moves that actor into the container above a translucent overlay. Tapping the overlay, or the
 * next update call, removes that actor and hides the overlay. update refreshes the header and the
 * list before clearing this highlight state.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.warehouse;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.actors.BoxFillContainer;
import com.torromex.digga.controller.actors.shop.tabControllers.TabWithHeadController;
import com.torromex.digga.controller.objectCollecting.CollectableObject;
import com.torromex.utils.delegates.Action;

public final class WarehouseShopController extends TabWithHeadController {

    private static final String BOX_FILL_TEXT_KEY = "WAREHOUSE_FILLED_BY";
    private static final Color BOX_FILL_BG_COLOR = new Color(0x635E5AFF);
    private static final Color BOX_FILL_FG_COLOR = new Color(0x9FD77FFF);

    private BoxFillContainer fillContainer;
    private WarehouseHeader warehouseHeader;
    /**
     * At most one highlighted actor at a time; null when the overlay is closed.
     */
    private Actor highlightedActor;
    private Image highlight;
    private MineralListController mineralListController;


    public WarehouseShopController(float width, float height, AssetManager assetManager, Action<CollectableObject> scrollToItemAction) {
        super(width, height);

        Group container = getContainer();

        // gradient at the container's top edge
        Image gradient = new Image(
                TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "big_white_gradient"));
        // Twice the container width and rotated 180 degrees about its centre, so the gradient sits
        // at the container's top edge with its fade reversed.
        gradient.setSize(getContainer().getWidth() * 2, ScaleHelper.scale(36));
        gradient.setY(getContainer().getY(Align.top));
        gradient.setOrigin(Align.center);
        gradient.setRotation(180);
        gradient.setColor(Color.BLACK);
        gradient.toBack();
        addActor(gradient);

        // background
        Image background = new Image(TextureHelper.fromColor(Color.WHITE));
        // 8 scaled units shorter than the container, leaving a gap at the top.
        background.setSize(container.getWidth(), container.getHeight() - ScaleHelper.scale(8));
        container.addActor(background);

        // head
        createHeaderController(assetManager);
        // minerals list
        createMineralListController(assetManager, scrollToItemAction);
    }


    private void createHeaderController(AssetManager assetManager) {
        Group container = getContainer();

        warehouseHeader = new WarehouseHeader(this, DiggerGame.getGameWidth(), assetManager);
        warehouseHeader.setPosition(0, container.getHeight(), Align.topLeft);
        container.addActor(warehouseHeader);
    }

    private void createMineralListController(AssetManager assetManager, Action<CollectableObject> scrollToItemAction) {
        Group container = getContainer();

        // The list's height is the header's bottom y, so it fills exactly the space below the
        // header; this is why the header must be created first.
        mineralListController = new MineralListController(this, container.getWidth(), warehouseHeader.getY(), assetManager, scrollToItemAction);
        container.addActor(mineralListController);

        highlight = new Image(TextureHelper.singleWhiteTexture());
        highlight.setColor(new Color(0xEDDFC3B3));
        // Covers the whole container and is added after the list, so when visible it sits above
        // the list and catches taps meant for it.
        highlight.setSize(container.getWidth(), container.getHeight());
        container.addActor(highlight);
        highlight.setVisible(false);

        highlight.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Tapping the overlay detaches the highlighted actor and forgets it before hiding
                // the overlay.
                if(highlightedActor != null) {
                    container.removeActor(highlightedActor);
                    highlightedActor.remove();
                    highlightedActor = null;
                }

                highlight.setVisible(false);
            }
        });

        // Each buy event replaces any previous highlighted actor. The new actor is added to the
        // container after the overlay, so it is drawn above it.
        mineralListController.setBuyMineralListener(actor -> {
            highlight.setVisible(true);

            // remove last item
            if (highlightedActor != null) {
                highlightedActor.remove();
            }

            highlightedActor = actor;
            container.addActor(actor);
            // The actor's incoming position is treated as stage coordinates and converted to
            // container-local ones, so it stays in the same place on screen after being
            // re-parented.
            Vector2 pos = container.stageToLocalCoordinates(new Vector2(highlightedActor.getX(), highlightedActor.getY()));
            highlightedActor.setPosition(pos.x, pos.y);
        });
    }

    // update displayed information
    @Override
    public void update() {
        super.update();

        // Header and list are refreshed first; any open highlight is then dismissed so stale
        // purchase feedback does not persist.
        warehouseHeader.updateViews();
        mineralListController.updateViews();

        if(highlightedActor != null) {
            getContainer().removeActor(highlightedActor);
            highlightedActor.remove();
            highlightedActor = null;
        }
        highlight.setVisible(false);
    }

    @Override
    public void dispose() {
        // Only the mineral list is disposed here; the header and overlay images are not disposed
        // by this method.
        mineralListController.dispose();
    }
}
