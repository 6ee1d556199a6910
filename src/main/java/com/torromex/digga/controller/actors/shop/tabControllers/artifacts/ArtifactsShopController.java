/*
 * The artifact tab of the shop. It draws a shadow and a background, places the artifact list
 * inside its container, and publishes an event whenever the teleport is to be opened. Both the
 * list's teleport click (through openTeleport) and the tutorial tap (through onOpenTeleport) push
 * onto the same subject. The constructor builds the list before checking the tutorial state,
 * because the teleport element that the check uses is reached through the list.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.artifacts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.actors.shop.tabControllers.TabWithHeadController;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.tutorial.ITutorialState;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ArtifactsShopController extends TabWithHeadController {
    private ArtifactListController listController;
    /**
     * A PublishSubject emits null because its type is Void, and only observers subscribed at the
     * moment of emission receive the event.
     */
    private PublishSubject<Void> teleportOpenedEvent;
    private AssetManager assetManager;

    public ArtifactsShopController(float width, float height, AssetManager manager){
        super(width, height);

        teleportOpenedEvent = PublishSubject.create();
        this.assetManager = manager;

        Group container = getContainer();

        // A gradient flipped by 180 degrees and tinted black, placed at the container's top edge
        // and added to the tab rather than the container.
        Image bottomShadow = new Image(TextureHelper.findRegion(manager, TextureHelper.SpritePack.DEFAULT, "big_white_gradient"));
        bottomShadow.setSize(getContainer().getWidth(), ScaleHelper.scale(36));
        bottomShadow.setY(getContainer().getY(Align.top));
        bottomShadow.setOrigin(Align.center);
        bottomShadow.setRotation(180);
        bottomShadow.setColor(Color.BLACK);
        bottomShadow.toBack();
        addActor(bottomShadow);

        // Added to the container before the list so the list is drawn over it.
        Image background = new Image(TextureHelper.fromColor(new Color(0x47403Aff)));
        background.setSize(container.getWidth(), container.getHeight());
        container.addActor(background);

        createArtifactListController();

        //Tutorial
        ITutorialState tutorialState = CoreManager.getInstance().getTutorialManager().getState();
        // The overlay runs only after the teleport welcome is done, before the teleport tutorial
        // is done, and while the teleport row is visible.
        if (tutorialState.isTeleportWelcomeCompleted() &&
                !tutorialState.isTeleportTutorialCompleted() &&
                getTeleportController().isVisible()){
            processTelportTutorial();
        }
    }

    public Observable<Void> getTeleportOpenedEvent() {
        return teleportOpenedEvent;
    }

    public Group getTeleportController(){
        return listController.getTeleportElement();
    }

    /**
     * Tutorial overlay. Scrolling is locked, a full-screen actor with no listener sits above the
     * list, and only touchActor above it reacts. The hard-coded offsets of 328 and 360 must match
     * where the teleport element is laid out. A tap opens the teleport, removes the blockers and
     * the hand, and unlocks vertical scrolling.
     */
    private void processTelportTutorial() {
        // Locks scrolling on both axes so the teleport row stays under the fixed-position hand and
        // tap area.
        listController.setScrollingDisabled(true, true);

        TextureAtlas atlas = assetManager.get(TextureHelper.getAlertSpritePackPath());
        Image helpHand = new Image(atlas.findRegion("big_help_hand"));
        ScaleHelper.setSize(helpHand, 140, 157);
        // The hand sits 20 scaled units left of the teleport row's centre, with its top 360 units
        // below the tab's top.
        helpHand.setPosition(getTeleportController().getWidth() / 2 - ScaleHelper.scale(20), getHeight() - ScaleHelper.scale(360), Align.topLeft);
        addActor(helpHand);
        helpHand.toFront();

        Actor touchBlocker = new Actor();
        touchBlocker.setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());
        addActor(touchBlocker);

        Actor touchActor = new Actor();
        touchActor.setSize(getTeleportController().getWidth(), ScaleHelper.scale(104));
        touchActor.setPosition(0, getHeight() - ScaleHelper.scale(328), Align.topLeft);
        addActor(touchActor);

        // Makes the teleport row touchable, since the tap area is the only part of the overlay
        // that reacts to input.
        getTeleportController().setTouchable(Touchable.enabled);

        touchActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);

                // Removing the tap area and the blocker first hands input back to the list before
                // the teleport event fires.
                removeActor(touchActor);
                removeActor(touchBlocker);
                onOpenTeleport();

                listController.setScrollingDisabled(true, false);
                removeActor(helpHand);
            }
        });
    }

    /**
     * Used by the tutorial tap to push the same event that openTeleport pushes.
     */
    public void onOpenTeleport(){
        this.teleportOpenedEvent.onNext(null);
    }

    private void createArtifactListController(){
        Group container = getContainer();
        listController = new ArtifactListController(container.getWidth(), container.getHeight(), this, assetManager);

        container.addActor(listController);
    }

    @Override
    public void dispose() {
        // Releases the list's license subscription and its teleport element.
        listController.dispose();
    }

    /**
     * Called by the list's teleport row when it is clicked.
     */
    void openTeleport(){
        teleportOpenedEvent.onNext(null);
    }
}
