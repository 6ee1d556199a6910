/*
 * Base for tutorial alerts that point a looping hand at an actor elsewhere on screen and let taps
 * over that actor reach it. updateView takes the target from the alert info. act then copies the
 * target's size and stage position onto an invisible button every frame and passes the resulting
 * bounds to updateOtherViews. Events on the button go to the subclass listener and are also
 * re-fired on the target. startWork begins the hand animation, which restarts itself from the
 * button's current place.
 */
package com.torromex.digga.controller.actors.tutorial;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.model.alerts.entities.AlertInfo;

abstract class AlertTutorialHelpButtonController extends AlertController {

    protected Image handImage;
    protected Image handShadow;
    protected Actor button;
    /**
     * act reads this every frame, so updateView must set it before the first act.
     */
    protected Actor outerActor;

    AlertTutorialHelpButtonController(AlertContainerController container, AssetManager assets) {
        super(container);

        setSize(container.getWidth(), container.getHeight());

        // This overridable call runs before any subclass constructor body, so overrides can only
        // rely on subclass fields that need no initializer.
        createViews(assets);
    }

    @Override
    public void act(float dt) {
        super.act(dt);

        button.setSize(outerActor.getWidth(), outerActor.getHeight());
        // Going through stage coordinates maps the target's bottom-left into this alert's space,
        // even though the target sits in another group.
        Vector2 buttonPoint = outerActor.localToStageCoordinates(new Vector2(0f, 0f));
        buttonPoint = stageToLocalCoordinates(buttonPoint);
        button.setPosition(buttonPoint.x, buttonPoint.y);

        updateOtherViews(button.getX(), button.getY(), button.getWidth(), button.getHeight());
    }

    @Override
    protected void startWork() {
        super.startWork();
        animate();
    }

    @Override
    protected void updateView() {
        outerActor = (Actor) getAlert().alertInfo.get(AlertInfo.tutorialActor.key);

        // This listener is added after the one from createViews, so the subclass reaction runs
        // first and the target then receives the same event.
        button.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                return outerActor.fire(event);
            }
        });

        // A missing target closes the alert straight away.
        if (outerActor == null)
            closeRequest();
    }

    private void animate() {
        // Clearing first stops each restart from stacking a second set of actions on the images.
        handImage.clearActions();
        handShadow.clearActions();

        // Ignoring scaling and offsets, a button centred at x 200 with its bottom at 100 gives p
        // (243, 130) and v (228, 110), so the hand lifts 20 units and then presses down.
        float px = button.getX(Align.center) + ScaleHelper.scale(43) + getHandOffsetX();
        float py = button.getY() + ScaleHelper.scale(30) + getHandOffsetY();

        float vx = button.getX(Align.center) + ScaleHelper.scale(28) + getHandOffsetX();
        float vy = button.getY() + ScaleHelper.scale(10) + getHandOffsetY();

        // One pass lasts 2.1 seconds; the final run calls animate again, so both points are
        // recomputed if the target has moved.
        handImage.addAction(Actions.sequence(
                Actions.fadeIn(0.1f),
                Actions.parallel(
                        Actions.moveToAligned(px, py, Align.top, 0.5f, Interpolation.smoother),
                        Actions.scaleTo(0.9f, 0.9f, 0.5f, Interpolation.fade),
                        Actions.rotateTo(10f, 0.5f, Interpolation.smooth)
                ),
                Actions.parallel(
                        Actions.moveToAligned(vx, vy, Align.top, 0.5f, Interpolation.smoother),
                        Actions.scaleTo(1f, 1f, 0.5f, Interpolation.fade),
                        Actions.rotateTo(0f, 0.5f, Interpolation.smooth)
                ),
                Actions.delay(1),
                Actions.run(this::animate)
        ));

        // The shadow has no restart of its own: it runs the same 2.1 seconds and is replaced when
        // the hand's run calls animate.
        handShadow.addAction(Actions.sequence(
                Actions.fadeIn(0.1f),
                Actions.parallel(
                        Actions.moveToAligned(px + ScaleHelper.scale(0), py + ScaleHelper.scale(80), Align.top, 0.5f, Interpolation.smoother),
                        Actions.scaleTo(0.5f, 0.5f, 0.5f, Interpolation.fade),
                        Actions.alpha(1f, 0.5f)
                ),
                Actions.parallel(
                        Actions.moveToAligned(vx + ScaleHelper.scale(5), vy + ScaleHelper.scale(6), Align.top, 0.5f, Interpolation.smoother),
                        Actions.scaleTo(1f, 1f, 0.5f, Interpolation.fade),
                        Actions.alpha(0.5f, 0.5f)
                ),
                Actions.delay(1)
        ));
    }

    protected void createViews(AssetManager assets) {
        createHand(assets);

        // The button is added after the hand, so it is hit-tested before the hand images.
        button = new Actor();
        button.addListener(generateButtonListener());

        addActor(button);
    }

    private void createHand(AssetManager assets) {
        TextureAtlas alertTextureAtlas = assets.get(TextureHelper.getAlertSpritePackPath());
        handImage = new Image(alertTextureAtlas.findRegion("big_help_hand"));
        ScaleHelper.setSize(handImage, 107, 120);
        handImage.setPosition(getWidth() / 2, getHeight() / 2, Align.top);
        addActor(handImage);

        handShadow = new Image(alertTextureAtlas.findRegion("help_hand_shadow"));
        ScaleHelper.setSize(handShadow, 163, 180);
        handShadow.setTouchable(Touchable.disabled);
        handShadow.setPosition(getWidth() / 2, getHeight() / 2, Align.top);
        addActor(handShadow);

        handImage.toFront();
    }

    protected void onButtonLocatedToPosition(Rectangle rect) {}

    protected abstract EventListener generateButtonListener();

    protected abstract void updateOtherViews(float x, float y, float width, float height);

    /**
     * Both offsets move the lifted and pressed points together, so the path keeps its shape.
     */
    protected float getHandOffsetX() {
        return 0f;
    }

    protected float getHandOffsetY() {
        return 0f;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
