/*
 * Builds and animates an engine drawing from optional layers: back, accordions, a rising bubble,
 * body, coolers and a sliding scale image. Subclasses pick each layer by an index into
 * getTexturesPaths(), where a negative index skips that layer, and they also supply amounts, sizes
 * and positions. Animations act only on images that createViews built; until then, the null checks
 * make startAnimations do nothing. Each loop checks isAnimated() at the end of a cycle, so it
 * stops at a rest pose rather than mid-move.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.torromex.common.ScaleHelper.scale;

abstract class Engine22Controller extends BaseEngineController {

    private Image backImage;
    private Image engineBody;

    private Image[] coolers;

    private Image[] accordions;

    private Image bubble;
    /**
     * Assigned only by the subclass's createBubbleContainer. The bubble moves in this group's
     * coordinates.
     */
    protected Group bubbleContainer;

    /**
     * Java keeps field and method names apart, so scale(...) calls in this class still reach
     * ScaleHelper.scale.
     */
    private Image scale;

    protected Engine22Controller(AssetManager assetManager) {
        super(assetManager);

    }

    @Override
    protected void createViews() {
        // scene2d draws later children over earlier ones. The order below is back, accordions,
        // bubble container, body, coolers, scale, so the body covers any part of the bubble
        // container it overlaps.
        if (isBackImageExists()) {
            backImage = new Image(getAssetManager().get(getTexturesPaths()[getBackTextureIndex()], Texture.class));
            backImage.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(backImage, 120, 103);
            backImage.setPosition(getWidth() / 2, 0, Align.bottom);
            addActor(backImage);
        }
        if (isAccordionImageExists()) {
            accordions = new Image[getAccordionAmount()];
            for (int i = 0; i < getAccordionAmount(); i++) {
                Image image = new Image(getAssetManager().get(getTexturesPaths()[getAccordionTextureIndex()], Texture.class));
                // The size is given in unscaled units, but the position is used as is, so
                // subclasses must return positions already passed through scale().
                ScaleHelper.setSize(image, getAccordionSize(i).x, getAccordionSize(i).y);
                image.setTouchable(Touchable.disabled);
                image.setPosition(getAccordionPosition(i).x, getAccordionPosition(i).y);
                addActor(image);
                accordions[i] = image;
            }
        }
        if (isBubbleImageExists()) {
            // This must assign bubbleContainer; otherwise the addActor call below throws a
            // NullPointerException.
            createBubbleContainer();

            bubble = new Image(getAssetManager().get(getTexturesPaths()[getBubbleTextureIndex()], Texture.class));
            ScaleHelper.setSize(bubble, 7, 7);
            bubble.setTouchable(Touchable.disabled);
            bubble.setPosition(scale(2), -bubble.getHeight());
            bubbleContainer.addActor(bubble);
        }
        if (isEngineBodyImageExists()) {
            Texture texture = getAssetManager().get(getTexturesPaths()[getEngineBodyTextureIndex()], Texture.class);
            // The filter is set on the Texture held by the AssetManager, so it applies wherever
            // that asset is drawn.
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            engineBody = new Image(texture);
            ScaleHelper.setSize(engineBody, 120, 103);
            engineBody.setTouchable(Touchable.disabled);
            engineBody.setPosition(getWidth() / 2, 0, Align.bottom);
            addActor(engineBody);
        }
        if (isCoolerImageExists()) {
            coolers = new Image[getCoolersAmount()];
            for (int i = 0; i < getCoolersAmount(); i++) {
                Texture texture = getAssetManager().get(getTexturesPaths()[getCoolerTextureIndex()], Texture.class);
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                Image cooler = new Image(texture);
                ScaleHelper.setSize(cooler, 11, 11);
                cooler.setTouchable(Touchable.disabled);
                cooler.setPosition(getCoolerCenterPosition(i).x, getCoolerCenterPosition(i).y, Align.center);
                // A center origin lets rotateBy spin the cooler in place around the point set just
                // above.
                cooler.setOrigin(Align.center);
                addActor(cooler);
                coolers[i] = cooler;
            }
        }
        if (isScaleImageExists()) {
            scale = new Image(getAssetManager().get(getTexturesPaths()[getScaleTextureIndex()], Texture.class));
            ScaleHelper.setSize(scale, 1, 5);
            scale.setTouchable(Touchable.disabled);
            scale.setPosition(getScalePosition().x, getScalePosition().y);
            addActor(scale);
        }
    }

    @Override
    protected void startAnimations() {
        // Each animate method returns early when its image is absent or already has actions, so
        // calling this again does not stack extra loops.
        animateCoolers();
        animateBubble();
        animateScale();
        animateAccordions();
    }

    private void animateAccordions() {
        if (accordions == null || accordions.length == 0) {
            return;
        }

        // One random duration is shared by all accordions and also sets their stagger. With 0.5 s,
        // accordion 0 starts at once, accordion 1 after 0.5 s and accordion 2 after 1 s.
        final float duration = MathUtils.random(0.2f, 0.8f);
        for (int i = 0; i < accordions.length; i++) {
            final Image image = accordions[i];

            if (image != null && !image.hasActions()) {
                image.addAction(delay(i * duration, forever(
                        sequence(
                                scaleTo(1, 0.5f, duration),
                                scaleTo(1, 1, duration),
                                run(() -> {
                                    // The loop continues while animation is on; otherwise it stops
                                    // after the restoring step, leaving the image at full height.
                                    if (isAnimated()) {
                                        return;
                                    }

                                    image.clearActions();
                                })
                        )
                )));
            }
        }
    }

    private void animateCoolers() {
        if (coolers == null || coolers.length == 0) {
            return;
        }

        for (final Image img : coolers) {
            if (img != null && !img.hasActions()) {
                // The direction and the 0.2-to-2 s duration are drawn once, when this action is
                // built, so each cooler keeps its own spin direction and speed for every turn.
                img.addAction(forever(
                        sequence(
                                Actions.rotateBy(MathUtils.randomSign() * 360, MathUtils.random(0.2f, 2f)),
                                run(() -> {
                                    if (isAnimated()) {
                                        return;
                                    }

                                    img.clearActions();
                                })
                        )
                ));
            }
        }
    }

    private void animateBubble() {
        if (bubble != null && !bubble.hasActions()) {

            // This keeps the bubble inside the container. With a width of 22 and a bubble width of
            // 7, x falls between 2.2 and 2.2 + 12 = 14.2, so the bubble's right edge reaches at
            // most 21.2.
            float x = bubbleContainer.getWidth() * 0.1f + MathUtils.random((bubbleContainer.getWidth() - bubble.getWidth()) * 0.8f);
            float duration = MathUtils.random(0.4f, 0.8f);

            bubble.setPosition(x, -bubble.getHeight());

            RepeatAction action = forever(sequence(
                    moveTo(x, bubbleContainer.getHeight(), duration, Interpolation.pow5In),
                    run(() -> {
                        // Clearing first lets the recursive call below pass its hasActions check,
                        // so each rise gets a fresh x and duration. When animation is off, the
                        // bubble stays at the top.
                        bubble.clearActions();

                        if (!isAnimated()) {
                            return;
                        }

                        animateBubble();
                    })
            ));
            bubble.addAction(action);
        }
    }

    private void animateScale() {
        if (scale != null && !scale.hasActions()) {
            float duration = MathUtils.random(0.8f, 1.6f);

            // The rest point is read once and captured, so the stop step below returns exactly
            // here.
            float x = getScalePosition().x;
            float y = getScalePosition().y;

            // The swing runs from 8 scaled units left of the rest point to 10 right of it.
            float from = x - scale(8);
            float to = x + scale(10);
            RepeatAction action = forever(sequence(
                    moveTo(from, y, duration, Interpolation.pow3InInverse),
                    moveTo(to, y, duration, Interpolation.bounceIn),
                    run(() -> {
                        if (isAnimated()) {
                            return;
                        }

                        scale.clearActions();
                        // When stopped, the image eases back to rest over 0.2 s instead of halting
                        // at the right end of its swing.
                        scale.addAction(moveTo(x, y, 0.2f));
                    })
            ));
            scale.addAction(action);
        }
    }

    private boolean isBackImageExists() {
        // Indexes have no upper-bound check, so any non-negative index must lie inside
        // getTexturesPaths().
        return getBackTextureIndex() >= 0;
    }

    private boolean isAccordionImageExists() {
        return getAccordionTextureIndex() >= 0;
    }

    private boolean isEngineBodyImageExists() {
        return getEngineBodyTextureIndex() >= 0;
    }

    private boolean isBubbleImageExists() {
        return getBubbleTextureIndex() >= 0;
    }

    private boolean isCoolerImageExists() {
        return getCoolerTextureIndex() >= 0;
    }

    private boolean isScaleImageExists() {
        return getScaleTextureIndex() >= 0;
    }

    public abstract void createBubbleContainer();

    public abstract int getBackTextureIndex();

    public abstract int getAccordionAmount();

    public abstract int getAccordionTextureIndex();

    /**
     * Width and height in unscaled units, passed to ScaleHelper.setSize.
     */
    public abstract Vector2 getAccordionSize(int index);

    public abstract Vector2 getAccordionPosition(int index);

    public abstract int getEngineBodyTextureIndex();

    public abstract int getBubbleTextureIndex();

    public abstract int getCoolersAmount();

    public abstract int getCoolerTextureIndex();

    public abstract Vector2 getCoolerCenterPosition(int index);

    public abstract int getScaleTextureIndex();

    /**
     * The lower-left corner of the scale image, already scaled; it is also the rest point of its
     * swing.
     */
    public abstract Vector2 getScalePosition();
}
