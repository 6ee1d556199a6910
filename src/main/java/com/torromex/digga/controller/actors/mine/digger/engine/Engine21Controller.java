/*
 * Abstract base for engine variants built from an optional set of images: back, button, body,
 * bubble, cooler, cooler cover and scale. createViews asks the subclass for each part's texture
 * index and skips any part whose index is negative. It adds the remaining parts in a fixed order,
 * which sets their drawing order, and puts the bubble and scale into containers the subclass
 * creates first. startAnimations starts loops for the button, cooler, bubble and scale, and each
 * loop checks isAnimated at the end of a cycle and stops when it is false.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;

abstract class Engine21Controller extends BaseEngineController {

    /**
     * Each of these stays null when its part is absent, and the animate methods check for null
     * before use.
     */
    private Image backImage;
    private Image button;
    private Image engineBody;
    private Image cooler;
    private Image coolerCover;
    private Image scale;
    private Image bubble;

    /**
     * Subclasses must assign these in createBubbleContainer and createScaleContainer. createViews
     * adds the bubble and scale images into them, and the bubble and scale animations read their
     * sizes.
     */
    protected Group scaleContainer;
    protected Group bubbleContainer;

    protected Engine21Controller(AssetManager assetManager) {
        super(assetManager);
    }

    /**
     * The path for each part is getTexturesPaths at that part's index, so every non-negative index
     * a subclass returns must lie within that array.
     */
    @Override
    protected void createViews() {
        if (isBackImageExists()) {
            int index = getBackTextureIndex();
            String path = getTexturesPaths()[index];
            Texture backTexture = getAssetManager().get(path, Texture.class);
            backImage = new Image(backTexture);
            backImage.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(backImage, 120, 103);
            backImage.setPosition(getWidth() / 2.0f, 0, Align.bottom);
            addActor(backImage);
        }

        if (isButtonImageExists()) {
            int index = getButtonTextureIndex();
            String path = getTexturesPaths()[index];
            Texture buttonTexture = getAssetManager().get(path, Texture.class);
            // The filter is set on the Texture instance the AssetManager holds, so Linear
            // filtering applies wherever that texture is drawn, smoothing it at scaled sizes.
            buttonTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            button = new Image(buttonTexture);
            button.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(button, 18, 18);
            // The button's top-right corner sits 10 units in from the right edge and 24 down from
            // the top; animateButton returns it to this same point on every cycle.
            button.setPosition(getWidth() - ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(24), Align.topRight);
            addActor(button);
        }

        if (isEngineBodyImageExists()) {
            int index = getEngineBodyTextureIndex();
            String path = getTexturesPaths()[index];
            Texture engineBodyTexture = getAssetManager().get(path, Texture.class);
            engineBodyTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            engineBody = new Image(engineBodyTexture);
            engineBody.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(engineBody, 120, 103);
            engineBody.setPosition(getWidth() / 2.0f, 0, Align.bottom);
            addActor(engineBody);
        }

        if (isBubbleImageExists()) {
            // The container must exist before the bubble is added to it. The bubble then starts
            // just below the container's bottom edge, at y = -height.
            createBubbleContainer();

            int index = getBubbleTextureIndex();
            String path = getTexturesPaths()[index];
            Texture bubbleTexture = getAssetManager().get(path, Texture.class);
            bubble = new Image(bubbleTexture);
            ScaleHelper.setSize(bubble, 2.5f, 2.5f);
            bubble.setTouchable(Touchable.disabled);
            bubble.setPosition(ScaleHelper.scale(2), -bubble.getHeight());
            bubbleContainer.addActor(bubble);
        }

        if (isCoolerImageExists()) {
            int index = getCoolerTextureIndex();
            String path = getTexturesPaths()[index];
            Texture coolerTexture = getAssetManager().get(path, Texture.class);
            coolerTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            cooler = new Image(coolerTexture);
            cooler.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(cooler, 33, 33);
            // The centre vectors are passed to setPosition without ScaleHelper.scale, so
            // subclasses must return positions already in scaled units.
            cooler.setPosition(getCoolerCenterPosition().x, getCoolerCenterPosition().y, Align.center);
            // A centred origin lets animateCooler spin the cooler in place.
            cooler.setOrigin(Align.center);
            addActor(cooler);
        }

        if (isCoolerCoverImageExists()) {
            int index = getCoolerCoverTextureIndex();
            String path = getTexturesPaths()[index];
            Texture coolerCoverTexture = getAssetManager().get(path, Texture.class);
            coolerCoverTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            coolerCover = new Image(coolerCoverTexture);
            ScaleHelper.setSize(coolerCover, 48, 48);
            coolerCover.setTouchable(Touchable.disabled);
            coolerCover.setPosition(getCoolerCoverCenterPosition().x, getCoolerCoverCenterPosition().y, Align.center);
            addActor(coolerCover);
        }

        if (isScaleImageExists()) {
            createScaleContainer();

            int index = getScaleTextureIndex();
            String path = getTexturesPaths()[index];
            Texture scaleTexture = getAssetManager().get(path, Texture.class);
            scale = new Image(scaleTexture);
            ScaleHelper.setSize(scale, 51, 8);
            scale.setTouchable(Touchable.disabled);
            // The scale starts right-aligned at the top of its container, and animateScale moves
            // it between this edge and the left one.
            scale.setPosition(scaleContainer.getWidth(), scaleContainer.getHeight(), Align.topRight);
            scaleContainer.addActor(scale);
        }
    }

    @Override
    protected void startAnimations() {

        // Each animate method returns at once when its image is null or already has actions, so
        // repeated calls do not stack loops.
        animateButton();
        animateCooler();
        animateBubble();
        animateScale();
    }

    /**
     * One cycle pulls the button 4 units left and 6 down over twice the random duration, starting
     * slowly and ending fast. It then springs back over one duration with an overshoot, so with
     * duration 0.6 that is 1.2 s out and 0.6 s back.
     */
    private void animateButton() {
        if (button != null && !button.hasActions()) {

            float duration = MathUtils.random(0.4f, 0.9f);

            Action action = Actions.forever(
                    Actions.sequence(
                            Actions.moveToAligned(
                                    getWidth() - ScaleHelper.scale(14),
                                    getHeight() - ScaleHelper.scale(30),
                                    Align.topRight,
                                    duration * 2,
                                    Interpolation.exp10In
                            ),
                            Actions.moveToAligned(
                                    getWidth() - ScaleHelper.scale(10),
                                    getHeight() - ScaleHelper.scale(24),
                                    Align.topRight,
                                    duration,
                                    Interpolation.swingOut
                            ),
                            Actions.run(() -> {
                                if (isAnimated()) {
                                    return;
                                }
                                button.clearActions();
                            })
                    )

            );

            button.addAction(action);
        }
    }

    private void animateCooler() {
        if (cooler != null && !cooler.hasActions()) {

            Action action = Actions.forever(
                    Actions.sequence(
                            Actions.rotateBy(
                                    360 * MathUtils.randomSign(),
                                    MathUtils.random(0.2f, 2f)
                            ),
                            Actions.run(() -> {
                                if (isAnimated()) {
                                    return;
                                }
                                cooler.clearActions();
                            })
                    )
            );

            cooler.addAction(action);
        }
    }

    /**
     * Unlike the other loops, this one runs a single rise and then rebuilds itself, so each bubble
     * gets a fresh x position and speed.
     */
    private void animateBubble() {
        if (bubble != null && !bubble.hasActions()) {

            // x is random within 80% of the free width, then shifted by 10% of the container
            // width. With a container 20 wide and a bubble 2.5 wide, (20 - 2.5) * 0.8 = 14 and the
            // shift is 2, so x ends between 2 and 16.
            float bubbleNewX = MathUtils.random((bubbleContainer.getWidth() - bubble.getWidth()) * 0.8f);
            bubbleNewX += bubbleContainer.getWidth() * 0.1f;
            float duration = MathUtils.random(0.4f, 0.8f);
            bubble.setPosition(bubbleNewX, -bubble.getHeight());
            // The bubble rises straight up to the container's top over 0.4 to 0.8 s, easing in so
            // it speeds up as it goes.
            Action action = Actions.forever(
                    Actions.sequence(
                            Actions.moveTo(
                                    bubbleNewX,
                                    bubbleContainer.getHeight(),
                                    duration,
                                    Interpolation.pow5In
                            ),
                            Actions.run(() -> {
                                // Clearing first ends this loop and empties the bubble's actions.
                                // That lets the hasActions guard in the recursive animateBubble
                                // call pass, so a new rise is set only while the controller is
                                // animated.
                                bubble.clearActions();
                                if (!isAnimated()) {
                                    return;
                                }
                                animateBubble();
                            })
                    )
            );
            bubble.addAction(action);
        }
    }

    /**
     * The direction and the 0.6 to 1.3 s slide time are chosen once per call, and the moves given
     * no duration happen instantly. In the first branch the scale is already right-aligned, so it
     * waits one duration, snaps to the left edge, and from then on slides left to right and snaps
     * back. The second branch slides right to left and snaps back to the right.
     */
    private void animateScale() {
        if (scale != null && !scale.hasActions()) {

            float duration = MathUtils.random(0.6f, 1.3f);

            Action action;

            if (MathUtils.randomBoolean()) {
                action = Actions.sequence(
                        Actions.moveToAligned(scaleContainer.getWidth(), scaleContainer.getHeight(), Align.topRight, duration),
                        Actions.moveToAligned(0, scaleContainer.getHeight(), Align.topLeft)
                );
            } else {
                action = Actions.sequence(
                        Actions.moveToAligned(0, scaleContainer.getHeight(), Align.topLeft, duration),
                        Actions.moveToAligned(scaleContainer.getWidth(), scaleContainer.getHeight(), Align.topRight)
                );
            }

            action = Actions.forever(
                    Actions.sequence(
                            action,
                            Actions.run(() -> {
                                if (isAnimated()) {
                                    return;
                                }
                                scale.clearActions();
                            })
                    )

            );

            scale.addAction(action);
        }
    }

    /**
     * A negative texture index marks a part this variant does not have; the other exists checks
     * below follow the same rule.
     */
    private boolean isBackImageExists() {
        return getBackTextureIndex() >= 0;
    }

    private boolean isButtonImageExists() {
        return getButtonTextureIndex() >= 0;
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

    private boolean isCoolerCoverImageExists() {
        return getCoolerCoverTextureIndex() >= 0;
    }

    private boolean isScaleImageExists() {
        return getScaleTextureIndex() >= 0;
    }

    /**
     * These getters give each part's position in getTexturesPaths; returning a negative value
     * leaves that part out.
     */
    public abstract int getBackTextureIndex();

    public abstract int getButtonTextureIndex();

    public abstract int getEngineBodyTextureIndex();

    public abstract int getBubbleTextureIndex();

    public abstract int getCoolerTextureIndex();

    public abstract int getCoolerCoverTextureIndex();

    public abstract int getScaleTextureIndex();

    /**
     * The returned centres are used as-is, in the group's scaled coordinates.
     */
    public abstract Vector2 getCoolerCenterPosition();

    public abstract Vector2 getCoolerCoverCenterPosition();

    /**
     * createViews calls this only when the bubble part exists, and it must set bubbleContainer
     * before returning.
     */
    public abstract void createBubbleContainer();

    /**
     * createViews calls this only when the scale part exists, and it must set scaleContainer
     * before returning.
     */
    public abstract void createScaleContainer();
}
