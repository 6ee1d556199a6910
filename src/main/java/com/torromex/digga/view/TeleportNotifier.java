/*
 * Shows a bubble with a mole icon that keeps rocking back and forth until the tutorial's
 * teleport-finished event fires. When it fires, the notifier removes itself from its parent and
 * drops its subscription. animate schedules an action sequence that ends by calling animate again,
 * so the rocking repeats for as long as the actor acts. rotate swaps in a shadowed bubble texture
 * and moves the rotation pivot to the bubble's top. The actor ignores touch input.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;

import rx.Subscription;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class TeleportNotifier extends Group {
    private static final float WIDTH = 112f;
    private static final float HEIGHT = 124f;

    private boolean disposed;
    private Image bubble;
    private Image moleIcon;
    private AssetManager assetManager;

    private Subscription sub;

    public TeleportNotifier(AssetManager assetManager) {
        ScaleHelper.setSize(this, WIDTH, HEIGHT);

        this.assetManager = assetManager;

        TextureRegion bubbleRegion = TextureHelper.findRegion(assetManager,
                TextureHelper.SpritePack.DEFAULT, "teleport_notifier_bubble");

        bubble = new Image(bubbleRegion);
        ScaleHelper.setSize(bubble, 107f, 119f);

        addActor(bubble);

        TextureRegion moleIconRegion = TextureHelper.findRegion(assetManager,
                TextureHelper.SpritePack.DEFAULT, "teleport_mole_icon");
        moleIcon = new Image(moleIconRegion);
        // Align.bottomLeft anchors the corner directly, so placing the icon before sizing it does
        // not change where it lands.
        moleIcon.setPosition(ScaleHelper.scale(6), ScaleHelper.scale(28), Align.bottomLeft);
        ScaleHelper.setSize(moleIcon, 92f, 79f);

        addActor(moleIcon);
        setTouchable(Touchable.disabled);

        animate();

        // The subscription is made last, once the view is fully built, and dispose is where it is
        // released.
        sub = CoreManager.getInstance().getTutorialManager().getTutorialTeleportFinishedEvent().subscribe(v -> dispose());
    }

    /**
     * The disposed flag makes second and later calls do nothing, so repeated event emissions or
     * manual calls are harmless.
     */
    public void dispose(){
        if (disposed) {
            return;
        }

        this.remove();

        if (sub != null){
            sub.unsubscribe();
        }
        sub = null;

        disposed = true;
    }

    private void animate() {
        // Clearing first stops re-entry from stacking a second loop. The X origin at half the
        // bubble width makes the swing pivot on the bubble's horizontal middle, while the Y origin
        // keeps whatever rotate last set. One cycle runs about 1.6 s: a 0.1 s fade-in, 0.5 s to 10
        // degrees, 0.5 s to -10 degrees and a 0.5 s pause.
        clearActions();

        setOriginX(bubble.getWidth() / 2f);
        addAction(sequence(
                fadeIn(0.1f),
                parallel(rotateTo(10, 0.5f, Interpolation.bounceOut)),
                parallel(rotateTo(-10, 0.5f, Interpolation.bounceOut)),
                delay(0.5f),
                run(this::animate)));

    }

    /**
     * No angle is changed here. The bubble drawable is replaced with the shadowed region and the
     * pivot's Y is set to the bubble's height, so later swings from animate pivot around the top
     * edge.
     */
    public void rotate() {
        final TextureRegion bubbleRegionShadowed = TextureHelper.findRegion(assetManager,
                TextureHelper.SpritePack.DEFAULT, "teleport_notifier_bubble_full_shadowed");
        bubble.setDrawable(new TextureRegionDrawable(bubbleRegionShadowed));
        setOriginY(bubble.getHeight());
    }

}
