/*
 * Builds and animates a layered engine sprite: a back image, eight chains inside a ScissorGroup, a
 * foreground image and three stacked light-bulb images, added in that order so each later layer
 * draws over the earlier ones. Texture slots come from the subclass's getTexturesPaths(): slot 0
 * is the back, 1 the chain, 2 the foreground and 3 to 5 the bulbs, so the array must hold at least
 * six paths. startAnimations() starts a one-second bulb flicker and a bounce on every chain. Each
 * loop checks isAnimated() at the end of a cycle, then removes itself and clears its field, so a
 * later startAnimations() can start it afresh.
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
import com.torromex.common.views.ScissorGroup;

abstract class Engine11Controller extends BaseEngineController {
    /**
     * Unscaled chain offsets. x is each chain's horizontal centre inside chainGroup, and y is how
     * far its top sits above the group's top edge. The chains come in pairs seven units apart, and
     * each pair starts seventeen units after the one before.
     */
    private static final Vector2[] CHAIN_POSITIONS = {
      new Vector2(5, 15),
      new Vector2(12, 15),
      new Vector2(22, 15),
      new Vector2(29, 15),
      new Vector2(39, 15),
      new Vector2(46, 15),
      new Vector2(56, 15),
      new Vector2(63, 15),
    };
    
    /**
     * Slots in getTexturesPaths() that hold the three bulb frames; the length of this array sets
     * how many bulb images are made.
     */
    private static final int[] LIGHT_BULB_TEXTURE_INDEXES = new int[] {3, 4, 5};
    
    private Image backImage;
    private Image[] chainImages;
    private Image foregroundImage;
    private Group lightBulbsGroup;
    private Image[] lightBulbsImages;
    private Action bulbsAction;
    /**
     * One slot per chain, non-null while that chain's loop is live; it is sized from
     * CHAIN_POSITIONS so it lines up with chainImages.
     */
    private Action[] chainActions = new Action[CHAIN_POSITIONS.length];
    private Group chainGroup;

    public Engine11Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        backImage = new Image(getAssetManager().get(getTexturesPaths()[0], Texture.class));
        backImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(backImage, 102, 73);
        backImage.setPosition(getWidth() / 2f, ScaleHelper.scale(0), Align.bottom);
        addActor(backImage);
        
        // Chains are created between the back and the foreground, so the foreground draws over
        // them.
        createChainViews();
        
        foregroundImage = new Image(getAssetManager().get(getTexturesPaths()[2], Texture.class));
        foregroundImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(foregroundImage, 80, 67);
        foregroundImage.setPosition(getWidth() / 2f, ScaleHelper.scale(6), Align.bottom);
        addActor(foregroundImage);
        
        createLightBulbsViews();
    }

    private void createChainViews() {
        chainGroup = new ScissorGroup();
        ScaleHelper.setSize(chainGroup, 74, 50);
        chainGroup.setPosition(getWidth() / 2f, ScaleHelper.scale(11), Align.bottom);
        addActor(chainGroup);

        chainImages = new Image[CHAIN_POSITIONS.length];
        Texture texture = getAssetManager().get(getTexturesPaths()[1]);

        for (int i = 0; i < chainImages.length; i++) {
            chainImages[i] = new Image(texture);
            ScaleHelper.setSize(chainImages[i], 5, 81);
            // With Align.top, x is the image's centre and y is its top. Example for chain 0:
            // centre at scaled 5, top at the group height of 50 plus 15, so the 81-unit chain
            // reaches from 65 down to -16 in unscaled units, below the bottom of the group.
            chainImages[i].setPosition(
                    ScaleHelper.scale(CHAIN_POSITIONS[i].x),
                    chainGroup.getHeight() + ScaleHelper.scale(CHAIN_POSITIONS[i].y),
                    Align.top);
            chainGroup.addActor(chainImages[i]);
        }
    }

    private void createLightBulbsViews() {
        lightBulbsGroup = new Group();
        ScaleHelper.setSize(lightBulbsGroup, 43, 60);
        // Placed through ScaleHelper.setPosition with raw offsets, not centred on the width with
        // Align.bottom like the other layers.
        ScaleHelper.setPosition(lightBulbsGroup, 18, 11);
        addActor(lightBulbsGroup);
        
        lightBulbsImages = new Image[LIGHT_BULB_TEXTURE_INDEXES.length];
        for (int i = 0; i < lightBulbsImages.length; i++) {
            lightBulbsImages[i] = new Image(getAssetManager().get(
                    getTexturesPaths()[LIGHT_BULB_TEXTURE_INDEXES[i]], Texture.class));
            // The group's size is already scaled, so the bulbs take it directly and all three
            // overlap exactly; none is hidden until the first flicker tick, one second after
            // start.
            lightBulbsImages[i].setSize(lightBulbsGroup.getWidth(), lightBulbsGroup.getHeight());
            lightBulbsGroup.addActor(lightBulbsImages[i]);
        }
    }

    @Override
    protected void startAnimations() {
        startLightBulbsAnimations();
        startChainsAnimations();
    }
    
    private void startLightBulbsAnimations() {
        // Non-null means a flicker loop is live; returning here keeps a second loop from stacking
        // when startAnimations() runs again.
        if (bulbsAction != null) return;
        
        Action action = Actions.sequence(
                Actions.delay(1),
                Actions.run(this::animateLightBulbs));
        bulbsAction = Actions.forever(action);
        lightBulbsGroup.addAction(bulbsAction);
    }

    private void animateLightBulbs() {
        // MathUtils.random(int) is inclusive, so with three bulbs the index is 0, 1 or 2 and
        // exactly one bulb stays visible.
        int visibleLightBulbImageIndex = (int) MathUtils.random(lightBulbsImages.length - 1);
        for (int i = 0; i < lightBulbsImages.length; i++) {
            lightBulbsImages[i].setVisible(visibleLightBulbImageIndex == i);
        }
        
        // Stop the loop once the engine is no longer animated
        if (isAnimated()) return;
        // The bulb picked on this last tick stays shown after the loop ends. Clearing the field
        // lets startLightBulbsAnimations() build a new loop.
        lightBulbsGroup.removeAction(bulbsAction);
        bulbsAction = null;
    }
    
    private void startChainsAnimations() {
        for (int i = 0; i < chainImages.length; i++) {
            startChainAnimation(i);
        }
    }

    private void startChainAnimation(int i) {
        // Skip a chain whose loop is still live, so repeated startAnimations() calls don't stack
        // moves on it.
        if (chainActions[i] != null) return;
        
        // Neighbouring chains move in opposite directions
        int direction = i % 2;
        // Each cycle moves 15 scaled units out and back over 0.8 seconds, so the net travel is
        // zero and a chain stopped after the run step rests where createChainViews() put it.
        // Example: chain 3 is odd, so it goes down first and then up.
        chainActions[i] = Actions.forever(Actions.sequence(
                Actions.moveBy(0, ScaleHelper.scale(direction == 0 ? 15 : -15), 0.4f, Interpolation.pow2),
                Actions.moveBy(0, ScaleHelper.scale(direction == 0 ? -15 : 15), 0.4f, Interpolation.pow2),
                Actions.run(() -> {
                    // Runs once per cycle; the lambda captures the chain index i.
                    if (isAnimated()) return;
                    chainImages[i].removeAction(chainActions[i]);
                    chainActions[i] = null;
                }))
        );
        chainImages[i].addAction(chainActions[i]);
    }
}
