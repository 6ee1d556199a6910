/*
 * Tests how ObjectCollectingController routes collected objects to the collectors registered for
 * their type, using the Counter and Collectable fakes at the end of the file. collect adds flying
 * icon actors as the controller's children, act moves them along, and each landing calls the
 * matching collector's updateState, which Counter counts. By checking children and update counts,
 * the tests show how many icons fly, which counter they reach, and when the icons go away.
 */
package com.torromex.digga.controller.objectCollecting;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ObjectCollectingControllerTest {

    @BeforeClass
    public static void startGdx() {
        if (Gdx.app == null) {
            new HeadlessApplication(new ApplicationAdapter() {
            }, new HeadlessApplicationConfiguration());
        }
    }

    /**
     * A crystal tapped in the mine flies to the crystal counter (there is no mine-crystal counter),
     * and the counter refreshes as each icon lands; the coin counter is left alone.
     */
    @Test
    public void mineCrystalFliesToCrystalCounter() {
        ObjectCollectingController controller = new ObjectCollectingController();
        Counter coins = new Counter(CollectableObjectType.COIN);
        Counter crystals = new Counter(CollectableObjectType.CRYSTAL);
        controller.addCollector(coins);
        controller.addCollector(crystals);

        controller.collect(new Collectable(CollectableObjectType.MINE_CRYSTAL, CollectableObject.AnimationKind.DEFAULT, new BaseDrawable(), 3));
        // With DEFAULT and a quantity of 3, one icon flies for each unit, so there are three
        // children.
        assertEquals(3, controller.getChildren().size);
        // Nothing is counted before act runs, because the counter is only updated when an icon
        // lands.
        assertEquals(0, crystals.updates);

        // A hundred steps of 0.05 s give five seconds, which is enough for all three icons to land
        // and be removed.
        for (int i = 0; i < 100; i++) {
            controller.act(0.05f);
        }

        assertEquals(3, crystals.updates);
        assertEquals(0, coins.updates);
        assertEquals(0, controller.getChildren().size);
    }

    /**
     * SINGLE flies one icon whatever the quantity; without a picture nothing flies and the counter
     * is brought up to date at once.
     */
    @Test
    public void singleFliesOneIconAndNoPictureUpdatesAtOnce() {
        ObjectCollectingController controller = new ObjectCollectingController();
        Counter minerals = new Counter(CollectableObjectType.MINERAL);
        controller.addCollector(minerals);

        controller.collect(new Collectable(CollectableObjectType.MINERAL, CollectableObject.AnimationKind.SINGLE, new BaseDrawable(), 7));
        // With SINGLE and a quantity of 7, exactly one child is added.
        assertEquals(1, controller.getChildren().size);

        // With a null drawable, no child is added and updateState runs during collect itself; act
        // is never called here, so the SINGLE icon from before is still in flight.
        controller.collect(new Collectable(CollectableObjectType.MINERAL, CollectableObject.AnimationKind.DEFAULT, null, 5));
        assertEquals(1, minerals.updates);
        assertEquals(1, controller.getChildren().size);
    }

    /**
     * Fake collector at a fixed position that counts its updateState calls in updates.
     */
    private static class Counter implements ObjectCollector {
        private final CollectableObjectType type;
        int updates;

        Counter(CollectableObjectType type) {
            this.type = type;
        }

        @Override
        public Vector2 getAbsolutePos() {
            // The target only has to be away from the source at (50, 50) so that the icons have a
            // distance to fly.
            return new Vector2(100, 500);
        }

        @Override
        public CollectableObjectType getObjectType() {
            return type;
        }

        @Override
        public void updateState() {
            updates++;
        }
    }

    /**
     * Fake collectable that returns the values given at construction, plus a fixed position and
     * size.
     */
    private static class Collectable implements CollectableObject {
        private final CollectableObjectType type;
        private final AnimationKind kind;
        private final Drawable drawable;
        private final int quantity;

        Collectable(CollectableObjectType type, AnimationKind kind, Drawable drawable, int quantity) {
            this.type = type;
            this.kind = kind;
            this.drawable = drawable;
            this.quantity = quantity;
        }

        @Override
        public Vector2 getAbsolutePos() {
            return new Vector2(50, 50);
        }

        @Override
        public Vector2 getSize() {
            return new Vector2(20, 20);
        }

        @Override
        public Drawable getDrawable() {
            return drawable;
        }

        @Override
        public CollectableObjectType getObjectType() {
            return type;
        }

        @Override
        public AnimationKind getAnimationKind() {
            return kind;
        }

        @Override
        public int getQuantity() {
            return quantity;
        }
    }
}
