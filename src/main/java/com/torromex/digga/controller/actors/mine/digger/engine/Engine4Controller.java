/*
 * Builds a six-texture engine sprite with a spinning wheel, a piston and eleven bubbles, and
 * drives them with two endless actions. The wheel and piston each keep their action in a field.
 * The null check blocks stacking, and the final step of each cycle drops the action once
 * isAnimated() is false. A piston stroke is the only thing that launches bubbles, so launches end
 * when the piston stops, while puffs already under way finish on their own. createViews must run
 * before startAnimations.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;

public class Engine4Controller extends BaseEngineController {

    /**
     * Must not exceed the length of BUBBLES_POSITIONS, which holds eleven entries. Bubble i starts
     * at position i and is reset to it.
     */
    private static final int BUBBLES_COUNT = 11;

    /**
     * Index roles: 0 body, 1 wheel, 2 piston, 3 middle layer, 4 bubble (shared by every bubble), 5
     * front layer.
     */
    private static final String[] TEXTURES_PATHS = {
            "sprites/digger/engine/engine_5/en4_3_el1.png",
            "sprites/digger/engine/engine_5/en4_3_el2.png",
            "sprites/digger/engine/engine_5/en4_3_el3.png",
            "sprites/digger/engine/engine_5/en4_3_el4.png",
            "sprites/digger/engine/engine_5/en4_3_el5.png",
            "sprites/digger/engine/engine_5/en4_3_el6.png",
    };

    private static final Vector2[] BUBBLES_POSITIONS = {
            new Vector2(35, 26),
            new Vector2(44, 27),
            new Vector2(20, 29),
            new Vector2(27, 26),
            new Vector2(38, 25),
            new Vector2(29, 25),
            new Vector2(43, 37),
            new Vector2(23, 25),
            new Vector2(41, 27),
            new Vector2(19, 28),
            new Vector2(32, 30),
    };

    private Image element1Image;
    private Image wheelImage;
    private Action wheelAction;
    private Image pistonImage;
    private Action pistonAction;
    private Image element4Image;
    private Image[] bubbleImages;
    private Image element6Image;

    public Engine4Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        element1Image = new Image(getAssetManager().get(TEXTURES_PATHS[0], Texture.class));
        element1Image.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(element1Image, 102, 61);
        element1Image.setPosition(getWidth() / 2, ScaleHelper.scale(6), Align.bottom);
        addActor(element1Image);

        wheelImage = new Image(getAssetManager().get(TEXTURES_PATHS[1], Texture.class));
        wheelImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(wheelImage, 45, 45);
        ScaleHelper.setPosition(wheelImage, 50, 15);
        wheelImage.setOrigin(Align.center);
        addActor(wheelImage);

        pistonImage = new Image(getAssetManager().get(TEXTURES_PATHS[2], Texture.class));
        pistonImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(pistonImage, 28, 25);
        ScaleHelper.setPosition(pistonImage, 6, 11);
        addActor(pistonImage);

        element4Image = new Image(getAssetManager().get(TEXTURES_PATHS[3], Texture.class));
        element4Image.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(element4Image, 79, 89);
        element4Image.setPosition(getWidth() / 2, 0, Align.bottom);
        addActor(element4Image);

        // Bubbles are added between layers 3 and 5, so the front layer draws over them.
        createBubbles();

        element6Image = new Image(getAssetManager().get(TEXTURES_PATHS[5], Texture.class));
        element6Image.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(element6Image, 79, 89);
        element6Image.setPosition(getWidth() / 2, 0, Align.bottom);
        addActor(element6Image);
    }

    private void createBubbles() {
        bubbleImages = new Image[BUBBLES_COUNT];
        Texture texture = getAssetManager().get(TEXTURES_PATHS[4], Texture.class);
        for (int i = 0; i < BUBBLES_COUNT; i++) {
            bubbleImages[i] = new Image(texture);
            // Each bubble starts fully transparent at zero scale and stays hidden until a piston
            // stroke launches it.
            bubbleImages[i].getColor().a = 0.0f;
            bubbleImages[i].setScale(0.0f, 0.0f);
            ScaleHelper.setSize(bubbleImages[i], 9, 9);
            ScaleHelper.setPosition(bubbleImages[i], BUBBLES_POSITIONS[i].x, BUBBLES_POSITIONS[i].y);
            bubbleImages[i].setOrigin(Align.center);
            addActor(bubbleImages[i]);
        }
    }

    @Override
    protected void startAnimations() {
        startWheelAnimation();
        startPistonAnimation();
    }

    private void startWheelAnimation() {
        if (wheelAction != null) return;
        // Turns once per second about the wheel's centre. Stopping at the end of a cycle leaves
        // the wheel at its starting angle.
        wheelAction = Actions.forever(Actions.sequence(
                Actions.rotateBy(360, 1.0f),
                Actions.run(() -> {
                    if (isAnimated()) return;

                    wheelImage.removeAction(wheelAction);
                    wheelAction = null;
                })
        ));
        wheelImage.addAction(wheelAction);
    }

    private void startPistonAnimation() {
        if (pistonAction != null) return;
        // A 1.6 s cycle: wait 0.4 s, push left 15 units in 0.2 s, launch the bubbles at full
        // extension, then return over 1.0 s, ending where it started.
        pistonAction = Actions.forever(Actions.sequence(
                Actions.delay(0.4f),
                Actions.moveBy(ScaleHelper.scale(-15), 0, 0.2f),
                Actions.run(this::startBubblesAnimations),
                Actions.moveBy(ScaleHelper.scale(15), 0, 1.0f),
                Actions.run(() -> {
                    if (isAnimated()) return;

                    pistonImage.removeAction(pistonAction);
                    pistonAction = null;
                })
        ));
        pistonImage.addAction(pistonAction);
    }

    private void startBubblesAnimations() {
        for (int i = 0; i < bubbleImages.length; i++) {
            startBubbleAnimation(bubbleImages[i], i);
        }
    }

    /**
     * If the bubble is still running its previous puff, it fades out over 0.04 s, then its actions
     * are cleared, its position and scale are reset, and the method calls itself again. With no
     * actions left, that call takes the launch path below. A puff can last up to 0.6 + 0.8 + 0.2 =
     * 1.6 s, the same as the piston cycle, so this branch can be hit.
     */
    private void startBubbleAnimation(Image bubble, int index) {
        if (bubble.hasActions()) {
            bubble.addAction(Actions.sequence(
                    Actions.alpha(0.0f, 0.04f),
                    Actions.run(() -> {
                        bubble.clearActions();
                        ScaleHelper.setPosition(bubble, BUBBLES_POSITIONS[index].x, BUBBLES_POSITIONS[index].y);
                        bubble.setScale(0.0f, 0.0f);
                        startBubbleAnimation(bubble, index);
                    })
            ));
            return;
        }
        
        // Values are drawn fresh for each launch so the bubbles drift apart: rise 0.6–0.8 s, pop
        // 0.1–0.2 s, start delay 0.3–0.6 s, and rise distances of 6–12 then 2–6 units, with
        // inclusive int bounds.
        float up = MathUtils.random(0.6f, 0.8f);
        float down = MathUtils.random(0.1f, 0.2f);
        // The alpha actions have no duration, so opacity jumps to 0.4 when the rise begins and to
        // 0 when the pop begins. The last step moves the bubble back to its start so the next
        // launch rises from the same spot.
        bubble.addAction(Actions.sequence(
                Actions.delay(MathUtils.random(0.3f, 0.6f)),
                Actions.parallel(
                        Actions.moveBy(0, ScaleHelper.scale(MathUtils.random(6, 12)), up),
                        Actions.alpha(0.4f),
                        Actions.scaleTo(0.6f, 0.6f, up, Interpolation.pow2Out)
                ),
                Actions.parallel(
                        Actions.alpha(0.0f),
                        Actions.moveBy(0, ScaleHelper.scale(MathUtils.random(2, 6)), down),
                        Actions.scaleTo(0.0f, 0.0f, down, Interpolation.pow2In)
                ),
                Actions.run(() -> ScaleHelper.setPosition(bubble, BUBBLES_POSITIONS[index].x, BUBBLES_POSITIONS[index].y))
        ));
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }
}
