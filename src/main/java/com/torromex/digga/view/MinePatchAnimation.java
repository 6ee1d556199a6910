/*
 * Holds one looping, randomly ordered frame animation for each patch type and shows only the
 * selected one. The constructor builds every animated actor from the atlas regions named after its
 * type and centres it. None of them becomes a child until setType adds one. play and stop act on
 * the patch chosen last, which is the first type until setType is called.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.ImprovedAnimation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.torromex.common.ScaleHelper;

public class MinePatchAnimation extends Group {

    public enum Type {
        TYPE_1("patch_1", 1),
        TYPE_2("patch_2", 2),
        TYPE_3("patch_3", 3);

        private String name;
        /**
         * One-based number; the patch array stores each type at index - 1.
         */
        public int index;

        Type (String name, int index) {
            this.name = name;
            this.index = index;
        }

        public static Type getTypeByNumber(int index) {
            switch (index) {
                case 2:
                    return TYPE_2;
                case 3:
                    return TYPE_3;
                // Any number other than 2 or 3, including 0 or a negative value, falls back to
                // TYPE_1.
                default:
                    return TYPE_1;
            }
        }
    }

    private static final float WIDTH = 320.0f;
    private static final float HEIGHT = 120.0f;
    private static final float ANIMATION_FRAME_DURATION = 0.16f;

    private AnimatedActor[] patch;
    private int currentPatchIndex = -1;

    public MinePatchAnimation(TextureAtlas atlas) {
        super();
        ScaleHelper.setSize(this, WIDTH, HEIGHT);
        patch = new AnimatedActor[Type.values().length];
        for (int i = 0; i < patch.length; i++) {
            // Maps array slot i to type number i + 1, so slot 0 holds patch_1.
            Type type = Type.getTypeByNumber(i + 1);
            Array<TextureAtlas.AtlasRegion> animationFrames = atlas.findRegions(type.name);
            ImprovedAnimation<TextureRegion> animation =
                    new ImprovedAnimation<>(ANIMATION_FRAME_DURATION, animationFrames, Animation.PlayMode.LOOP_RANDOM);
            patch[i] = new AnimatedActor(animation);
            ScaleHelper.setSize(patch[i], WIDTH, HEIGHT);
            patch[i].setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        }
        if (patch.length > 0) {
            // Defaults to the first type so that play, stop and setType have a valid slot before
            // any type is chosen.
            currentPatchIndex = 0;
        }
    }

    public void setType(Type type) {
        // Pauses the outgoing patch before detaching it.
        stop();
        patch[currentPatchIndex].remove();
        // E.g. TYPE_3 has index 3 and selects slot 2.
        currentPatchIndex = type.index - 1;
        addActor(patch[currentPatchIndex]);
    }

    public void play() {
        patch[currentPatchIndex].play();
    }


    public void stop() {
        patch[currentPatchIndex].pause();
    }
}
