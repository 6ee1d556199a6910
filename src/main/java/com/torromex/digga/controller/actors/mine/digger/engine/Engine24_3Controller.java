/*
 * Configures one digger engine variant on top of Engine24Controller by supplying texture paths,
 * image indices, sizes and positions through overrides. It also adds two pieces of its own: a
 * swinging arrow held inside a small ScissorGroup, and an extra foreground image. createViews must
 * run before startAnimations, because startAnimations reads the arrow field that createViews sets.
 * Each looping animation ends its cycle by checking isAnimated() and clears its own actions when
 * that returns false, so motion stops at a cycle boundary rather than mid-swing.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.views.ScissorGroup;

public class Engine24_3Controller extends Engine24Controller {

    /**
     * Seven sprite paths, indices 0 to 6. Every index returned by the image-index overrides below,
     * and the literal 4 used for the arrow, must stay inside that range.
     */
    private static final String[] TEXTURES_PATHS = new String[] {
            "sprites/digger/engine/engine_61/en61_el1.png",
            "sprites/digger/engine/engine_61/en61_el2.png",
            "sprites/digger/engine/engine_61/en61_el3.png",
            "sprites/digger/engine/engine_61/en61_el4.png",
            "sprites/digger/engine/engine_61/en61_el5.png",
            "sprites/digger/engine/engine_61/en61_el6.png",
            "sprites/digger/engine/engine_61/en61_el7.png"
    };
    /**
     * Assigned only in createViews; startAnimations dereferences it without a null check.
     */
    private Actor arrow;

    public Engine24_3Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        // The parent's layers are added first, and scene2d draws children in the order they were
        // added, so the scissor group and arrow render above them.
        super.createViews();

        final AssetManager am = getAssetManager();
        final String[] texturesPaths = getTexturesPaths();

        final ScissorGroup scissorGroup = new ScissorGroup();
        ScaleHelper.setSize(scissorGroup, 16, 8);
        // With Align.top the point is the group's top-centre: 2 units left of the controller's
        // centre, and 10 units below its top.
        scissorGroup.setPosition(
                getWidth() / 2 - ScaleHelper.scale(2),
                getHeight() - ScaleHelper.scale(10),
                Align.top);
        addActor(scissorGroup);

        // The arrow texture is taken by the fixed index 4 rather than through an index method.
        arrow = new Image(am.get(texturesPaths[4], Texture.class));
        ScaleHelper.setSize(arrow, 5, 7);
        // The pivot sits 4 units across and 2.5 units up inside the 5x7 image, so rotation swings
        // the arrow about a point near its right side.
        arrow.setOrigin(ScaleHelper.scale(4), ScaleHelper.scale(2.5f));
        // The bottom-centre is placed 2.5 units below the group's bottom, which puts the pivot
        // (2.5 up from the image's bottom) exactly on the group's bottom edge.
        arrow.setPosition(
                scissorGroup.getWidth() / 2,
                -ScaleHelper.scale(2.5f),
                Align.bottom);
        scissorGroup.addActor(arrow);
    }

    @Override
    protected void startAnimations() {
        super.startAnimations();

        // Prevents a second forever action from stacking on the arrow when startAnimations is
        // called again while it is still swinging.
        if (arrow.hasActions()) return;

        // One cycle lasts 1 second: a 0.5 s bounce to -95 degrees, then a 0.5 s bounce back to 0,
        // then the stop check, so a stopped arrow always rests at 0.
        arrow.addAction(Actions.forever(
                Actions.sequence(
                        Actions.rotateTo(-95, 0.5f, Interpolation.bounceOut),
                        Actions.rotateTo(0, 0.5f, Interpolation.bounceOut),
                        Actions.run(() -> {
                            if (isAnimated()) return;
                            arrow.clearActions();
                        })
                )
        ));
    }

    @Override
    protected void createBaseFgImage() {
        super.createBaseFgImage();

        final AssetManager am = getAssetManager();
        final String[] texturesPaths = getTexturesPaths();

        final Image image = new Image(am.get(texturesPaths[getBaseFgImageIndex()], Texture.class));
        image.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(image, 63, 57);
        image.setPosition(getWidth() / 2 - ScaleHelper.scale(4), 0, Align.bottom);
        addActor(image);
    }

    @Override
    protected void animatePump(Actor pump) {
        // A null pump is ignored, and a pump that is already moving keeps its current loop instead
        // of getting a duplicate.
        if (pump == null || pump.hasActions()) return;

        // Picked once per call, so every cycle of this pump has the same pace; pumps started
        // separately can differ. For example, 0.7 gives a 1.4 s up-and-back cycle.
        float animationDuration = MathUtils.random(0.2f, 1.2f);
        final Vector2 pumpPosition = getPumpPosition();

        // Each cycle moves the pump 8 units left and 15 units up from getPumpPosition(), easing
        // out, then returns to the rest position, easing in, then checks whether to stop.
        pump.addAction(Actions.forever(
                Actions.sequence(
                        Actions.moveTo(
                                pumpPosition.x - ScaleHelper.scale(8f),
                                pumpPosition.y + ScaleHelper.scale(15),
                                animationDuration, Interpolation.exp5Out
                        ),
                        Actions.moveTo(
                                pumpPosition.x,
                                pumpPosition.y,
                                animationDuration, Interpolation.exp5In
                        ),
                        Actions.run(() -> {
                            if (isAnimated()) return;
                            pump.clearActions();
                        })
                )
        ));
    }

    @Override
    protected Vector2 getPumpSize() {
        // Returned in unscaled units, whereas the position methods below already pass their values
        // through ScaleHelper.scale.
        return new Vector2(47, 63);
    }

    @Override
    protected Vector2 getPumpPosition() {
        return new Vector2(
                ScaleHelper.scale(4),
                ScaleHelper.scale(20)
        );
    }

    @Override
    protected Vector2 getAirGrateSize() {
        return new Vector2(17, 29);
    }

    @Override
    protected Vector2 getRotorSize() {
        return new Vector2(14.5f, 14.5f);
    }

    @Override
    protected Vector2[] getRotorsPositions() {
        // Two rotors that share an x coordinate, 18 units apart vertically.
        return new Vector2[] {
                new Vector2(ScaleHelper.scale(38.5f), ScaleHelper.scale(13)),
                new Vector2(ScaleHelper.scale(38.5f), ScaleHelper.scale(31))
        };
    }

    @Override
    protected Vector2[] getAirGratePositions() {
        return new Vector2[] {
                new Vector2(ScaleHelper.scale(38), ScaleHelper.scale(15.5f))
        };
    }

    @Override
    protected Vector2 getScalePosition() {
        // Measured from the controller's right edge, so it follows the current width.
        return new Vector2(
                getWidth() - ScaleHelper.scale(14.5f),
                ScaleHelper.scale(18.5f)
        );
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }

    /**
     * The indices returned by the methods from here down point into TEXTURES_PATHS and must stay
     * within 0 to 6.
     */
    @Override
    protected int getAirGrateImageIndex() {
        return 6;
    }

    @Override
    public int getBaseBgImageIndex() {
        return 0;
    }

    @Override
    public int getBaseFgImageIndex() {
        return 2;
    }

    @Override
    protected int getPumpImageIndex() {
        return 1;
    }

    @Override
    protected int getRotorImageIndex() {
        return 5;
    }

    @Override
    protected int getScaleImageIndex() {
        return 3;
    }


}
