/*
 * Draws a two-part engine, a body and a wheel, inside one inner group and animates it with two
 * endless actions: the wheel spins and the whole group bobs. Both actions are kept in fields. The
 * null checks stop duplicates, and the last step of each cycle drops the action once isAnimated()
 * is false. createViews must run before startAnimations.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;

public class Engine5Controller extends BaseEngineController {

    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_6/en5_3_el1.png",
            "sprites/digger/engine/engine_6/en5_3_el2.png",
    };

    /**
     * Holds both images, so the jump moves the body and the wheel together while the wheel spins
     * on its own. It is sized to the controller when created.
     */
    private Group root;
    private Image element1Image;
    private Image wheelImage;
    private Action wheelAction;
    private Action jumpAction;

    public Engine5Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        root = new Group();
        root.setSize(getWidth(), getHeight());
        addActor(root);

        element1Image = new Image(getAssetManager().get(TEXTURES_PATHS[0], Texture.class));
        element1Image.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(element1Image, 102, 67);
        element1Image.setPosition(getWidth() / 2, ScaleHelper.scale(0), Align.bottom);
        root.addActor(element1Image);

        wheelImage = new Image(getAssetManager().get(TEXTURES_PATHS[1], Texture.class));
        wheelImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(wheelImage, 42, 42);
        ScaleHelper.setPosition(wheelImage, 48, 4);
        wheelImage.setOrigin(Align.center);
        root.addActor(wheelImage);
    }

    @Override
    protected void startAnimations() {
        startWheelAnimation();
        startJumpAnimation();
    }

    private void startWheelAnimation() {
        if (wheelAction != null) return;
        // Turns once every 2 s about the wheel's centre, ending each cycle at the starting angle.
        wheelAction = Actions.forever(Actions.sequence(
                Actions.rotateBy(360, 2.0f),
                Actions.run(() -> {
                    if (isAnimated()) return;

                    wheelImage.removeAction(wheelAction);
                    wheelAction = null;
                })
        ));
        wheelImage.addAction(wheelAction);
    }

    private void startJumpAnimation() {
        if (jumpAction != null) return;
        // Acts on the group, not on a single image: down 5 units and back up, 0.6 s each way, 1.2
        // s per cycle, with no net drift.
        jumpAction = Actions.forever(Actions.sequence(
                Actions.moveBy(0, ScaleHelper.scale(-5), 0.6f, Interpolation.pow2),
                Actions.moveBy(0, ScaleHelper.scale(5), 0.6f, Interpolation.pow2),
                Actions.run(() -> {
                    if (isAnimated()) return;

                    root.removeAction(jumpAction);
                    jumpAction = null;
                })
        ));
        root.addAction(jumpAction);
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }
}
