/*
 * Draws a fidget spinner from three atlas images and turns it in response to touch gestures. A pan
 * rotates the spinner directly by an angle derived from the drag, while a fling sets a velocity
 * that act decays every frame until it drops to 1 or below. The spinner image reports each
 * rotation change back to the view, which counts whole 360-degree turns per direction and bounces
 * the small centre figure on each counted turn. A touch held outside the cap for TIME_TO_STOP
 * seconds stops the spin, and touches inside the cap are cancelled.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class SpinnerView extends Group {

    public enum Direction {CLOCKWISE, COUNTERCLOCKWISE}

    /**
     * Pivot point in unscaled design units inside the 294 by 270 view; it is passed through
     * ScaleHelper wherever it is used.
     */
    private static final float CENTER_X = 147;
    private static final float CENTER_Y = 110;

    /**
     * Factor fed to lerp in act, so a larger value makes a fling die out faster.
     */
    private static final float SLOW_PER_SECOND = 0.15f;
    /**
     * Seconds a touch must stay down before act stops the spin.
     */
    private static final float TIME_TO_STOP = 0.3f;

    private static final String LOG_TAG = "SpinnerView";

    private Image spinner;
    private Image drilla;
    private Image cap;

    private Direction direction;
    private float velocity = 0;
    /**
     * Decaying copy of velocity that sets the rotation step in act; velocity itself only supplies
     * the sign.
     */
    private float recalculatingVelocity = 0;
    private boolean spinning;

    /**
     * Turns counted in the current direction; reset when the direction flips or a new spin starts.
     */
    private int rounds = 0;
    private int lastRound = 0;

    /**
     * Countdown armed on touch down; touch up sets it to -1 to disarm it.
     */
    private float stopTimer;

    public SpinnerView(AssetManager assetManager) {
        ScaleHelper.setSize(this, 294f, 270f);
        createViews(
                assetManager.get(
                        TextureHelper.getDefaultSpritePackPath()));
    }

    private void createViews(TextureAtlas atlas) {
        spinner = new Image(atlas.findRegion("fidget_spinner")) {
            @Override
            protected void rotationChanged() {
                super.rotationChanged();
                SpinnerView.this.onSpinnerRotationChanged();
            }
        };
        spinner.setSize(getWidth(), getHeight());
        spinner.setOrigin(ScaleHelper.scale(CENTER_X), ScaleHelper.scale(CENTER_Y));
        addActor(spinner);

        cap = new Image(atlas.findRegion("fidget_spinner_cap"));
        ScaleHelper.setSize(cap, 110f, 110f);
        ScaleHelper.setPosition(cap, CENTER_X, CENTER_Y, Align.center);
        addActor(cap);

        drilla = new Image(atlas.findRegion("fidget_spinner_drilla"));
        ScaleHelper.setSize(drilla, 62f, 69f);
        ScaleHelper.setPosition(drilla, CENTER_X, CENTER_Y - 4, Align.center);
        addActor(drilla);

        this.addListener(new SpinnerListener(new Vector2(ScaleHelper.scale(CENTER_X), ScaleHelper.scale(CENTER_Y))));
    }

    private void onSpinnerRotationChanged() {
        // The int cast and integer division truncate toward zero, e.g. rotation 725 gives 2 and
        // -400 gives -1, so everything from -359 to 359 falls in band 0.
        int round = (int) spinner.getRotation() / 360;
        if (round != lastRound) {
            Direction prevDirection = direction;
            // A lower band means the rotation decreased, which is treated here as
            // counter-clockwise.
            if (round < lastRound) {
                setDirection(Direction.COUNTERCLOCKWISE);
            } else {
                setDirection(Direction.CLOCKWISE);
            }

            // A turn counts only if the direction did not just change, which includes the first
            // crossing while direction was still null; a flip resets rounds through
            // onDirectionChange instead.
            if (prevDirection == direction) {
                rounds++;
                onRoundChange();
            }

            lastRound = round;
        }
    }

    private void setDirection(Direction direction) {
        if (direction == this.direction) {
            return;
        }
        this.direction = direction;

        onDirectionChange();
    }

    private void setSpinning(boolean spinning) {
        // onStartSpin fires only on the false-to-true change, so repeated pan calls during one
        // drag do not reset rounds each time.
        if (!this.spinning && spinning) {
            onStartSpin();
        }
        this.spinning = spinning;
    }

    private void stopSpin() {
        velocity = 0;
        recalculatingVelocity = 0;
        setSpinning(false);
        onSpinnerStop();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The timer counts down only while it is positive.
        if (stopTimer > 0) {
            stopTimer -= delta;
            if (stopTimer <= 0) {
                stopSpin();
            }
        }

        if (Math.abs(recalculatingVelocity) > 1) {
            // sector angle from the law of cosines
            double d = ((Math.pow(spinner.getWidth() / 2, 2)) * 2);
            double sector = Math.acos((d - spinner.getWidth()) / d);
            // The step is |recalculatingVelocity| times sector with the sign of velocity, e.g. 100
            // and 0.1166 rotate about 11.7 degrees this frame.
            spinner.rotateBy((float) ((Math.abs(recalculatingVelocity) * sector) * Math.signum(velocity)));

            // At 60 fps each frame keeps about 99.75% of the value, so 100 takes roughly 30
            // seconds to reach 1.
            recalculatingVelocity = MathUtils.lerp(recalculatingVelocity, 0, delta * SLOW_PER_SECOND);
            if (Math.abs(recalculatingVelocity) <= 1) {
                stopSpin();
            }
        }
    }

    public int getRounds() {
        return rounds;
    }

    public void onDirectionChange() {
        resetRounds();
    }

    /**
     * Each call adds another 0.3-second bounce that runs alongside any bounce still active.
     */
    public void onRoundChange() {
        drilla.addAction(sequence(moveToAligned(ScaleHelper.scale(CENTER_X), ScaleHelper.scale(CENTER_Y + 4), Align.center, 0.1f, Interpolation.pow2Out),//up
                moveToAligned(ScaleHelper.scale(CENTER_X), ScaleHelper.scale(CENTER_Y - 2), Align.center, 0.1f, Interpolation.pow2Out),//down
                moveToAligned(ScaleHelper.scale(CENTER_X), ScaleHelper.scale(CENTER_Y), Align.center, 0.1f, Interpolation.pow2Out)));//to center
    }

    public void resetRounds() {
        rounds = 0;
        onRoundChange();
    }

    public void onStartSpin() {
        resetRounds();
    }

    /**
     * Does nothing here; a subclass can override it to react when spinning ends.
     */
    public void onSpinnerStop() {
    }

    /**
     * center is in the view's local, already scaled coordinates.
     */
    private class SpinnerListener extends ActorGestureListener {

        private Vector2 touchDown;
        private Vector2 touchUp;
        private Vector2 center;

        SpinnerListener(Vector2 center) {
            this.center = center;
        }

        @Override
        public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
            super.pan(event, x, y, deltaX, deltaY);
            // The distance from the pivot to the touch serves as the radius of the drag arc.
            float radius = center.dst(new Vector2(x, y));
            int direction;

            // The dominant axis picks the sign: a mostly horizontal drag below the centre gives
            // +1, and a mostly vertical drag left of centre gives -1. Half of the dominant delta
            // is used in either case.
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                direction = y < center.y ? 1 : -1;
                deltaX = deltaX / 2;
            } else {
                direction = x < center.x ? -1 : 1;
                deltaX = deltaY / 2;
            }

            // The angle is the drag length as a fraction of a circle of radius d, in degrees, e.g.
            // deltaX 20 at radius 100 gives a half of 10, d of about 100.5 and an angle of about
            // 11.4.
            double d = (Math.sqrt((Math.pow(deltaX, 2) + Math.pow(radius, 2))));
            double angle = direction * ((deltaX * 2) * 360) / (d * (2 * Math.PI));
            // Zeroing both velocities halts any fling, so the finger alone controls the rotation.
            velocity = 0;
            recalculatingVelocity = 0;

            spinner.rotateBy((float) angle);
            setSpinning(true);
        }

        @Override
        public void fling(InputEvent event, float velocityX, float velocityY, int button) {
            super.fling(event, velocityX, velocityY, button);

            // The touch-down and lift points are each measured as an angle against a downward
            // reference vector to find the turning sense.
            touchUp = stageToLocalCoordinates(new Vector2(event.getStageX(), event.getStageY()));
            Vector2 v1 = new Vector2(center.x - touchDown.x, center.y - touchDown.y);
            Vector2 v2 = new Vector2(touchUp.x - center.x, touchUp.y - center.y);
            Vector2 v3 = new Vector2(0, -center.y);
            float angle1 = v3.angle(v1);
            float angle2 = v3.angle(v2);
            // If the direct angle between v1 and v2 disagrees with the difference of their
            // reference angles, the pair straddles the wrap, so 360 is added to the smaller angle
            // before comparing.
            if (Math.abs(Math.abs(angle2 - angle1) - Math.abs(v2.angle(v1))) > 0.005) {
                if (angle1 > angle2) {
                    angle2 += 360f;
                } else {
                    angle1 += 360f;
                }
            }
            if (angle2 - angle1 > 0) {
                // The magnitude is the larger fling component, cut to a tenth below, e.g. 1500
                // becomes 150.
                velocity = -Math.max(Math.abs(velocityX), Math.abs(velocityY));
            } else {
                velocity = Math.max(Math.abs(velocityX), Math.abs(velocityY));
            }
            velocity *= 0.1f;
            recalculatingVelocity = velocity;
            setSpinning(true);
        }

        @Override
        public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Stored first because fling reads it later to find the start of the gesture.
            touchDown = new Vector2(x, y);
            // Touches within the cap's radius cancel the detector, so they neither pan nor fling.
            if (center.dst(touchDown) < cap.getWidth() / 2) {
                getGestureDetector().cancel();
            } else {
                super.touchDown(event, x, y, pointer, button);
                stopTimer = TIME_TO_STOP;
            }
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            super.touchUp(event, x, y, pointer, button);
            touchUp = new Vector2(x, y);

            // Disarming here keeps a quick release from stopping the fling that follows.
            stopTimer = -1;
        }
    }
}
