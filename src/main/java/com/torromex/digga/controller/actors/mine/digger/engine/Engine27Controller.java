/*
 * Builds and animates an engine made of optional parts: a back plate, thin switches, thick
 * switches and a spinning disc. Each part is drawn only when its texture index from the subclass
 * is zero or more. createViews creates the images and adds them in a fixed order, and subclasses
 * add their own thick switches to the two shared switch lists. startAnimations may be called many
 * times. It starts a loop only on images that have none, and each loop stops itself at the end of
 * a cycle once isAnimated() is false.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.torromex.common.ScaleHelper;

abstract class Engine27Controller extends BaseEngineController {

    private Image backImage;
    private Image discImage;

    /**
     * Holds the running disc loop. A non-null value means a loop is active, and the loop sets it
     * back to null when it stops so a later startAnimations call can build a new one.
     */
    private Action discAction;

    /**
     * Which list an image sits in decides how it moves, whatever its texture or name: images in
     * horizontalSwitches slide sideways and images in verticalSwitches slide up and down.
     */
    protected Array<Image> horizontalSwitches;
    protected Array<Image> verticalSwitches;

    protected Engine27Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        // The lists must exist before createThickSwitches runs below, because subclasses add their
        // images to them there.
        horizontalSwitches = new Array<>();
        verticalSwitches = new Array<>();

        // Parts with a negative index are skipped. Children are drawn in the order they are added,
        // so the back plate sits behind the switches and the disc is drawn on top.
        if (backImageExists()) {
            backImage = new Image(getAssetManager().get(getTexturesPaths()[getBackTextureIndex()], Texture.class));
            backImage.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(backImage, 120, 103);
            backImage.setPosition(getWidth() / 2, 0, Align.bottom);
            addActor(backImage);
        }

        if (thinSwitchImageExists()) {
            for (int i = 0; i < getThinSwitchesQuantity(); i++) {
                Image thinSwitch = new Image(getAssetManager()
                        .get(getTexturesPaths()[getThinSwitchTextureIndex()], Texture.class));
                thinSwitch.setTouchable(Touchable.disabled);
                ScaleHelper.setSize(thinSwitch, 5, 3);
                // X offsets are measured from the horizontal centre and y offsets from the bottom,
                // both in unscaled units. For example, Engine27_2's switch 1 goes to x = centre +
                // 7.7 and y = 3.6·1 + 32.3 = 35.9.
                thinSwitch.setPosition(getWidth() / 2 + ScaleHelper.scale(getThinSwitchPosition(i).x),
                        ScaleHelper.scale(getThinSwitchPosition(i).y), Align.left);
                horizontalSwitches.add(thinSwitch);
                addActor(thinSwitch);
            }
        }

        if (thickSwitchImageExists()) {
            createThickSwitches();
        }

        if (discTextureImageExists()) {
            discImage = new Image(getAssetManager().get(getTexturesPaths()[getDiscTextureIndex()], Texture.class));
            discImage.setTouchable(Touchable.disabled);
            ScaleHelper.setSize(discImage, getDiscDiameter(), getDiscDiameter());
            discImage.setPosition(getWidth() / 2 + ScaleHelper.scale(getDiscCenterPosition().x),
                    ScaleHelper.scale(getDiscCenterPosition().y), Align.center);
            // A centre origin makes the rotation below spin the disc in place rather than around
            // its corner.
            discImage.setOrigin(Align.center);
            addActor(discImage);
        }
    }

    @Override
    protected void startAnimations() {
        animateHorizontalSwitches();
        animateVerticalSwitches();
        animateDisc();
    }

    private void animateDisc() {
        if (!discTextureImageExists()) {
            return;
        }

        // Keeps repeated startAnimations calls from stacking a second rotation on the disc.
        if (discImage.hasActions() || discAction != null) {
            return;
        }

        // Turns the disc -360° every 0.5 s. The stop check runs only after a whole turn, so the
        // disc always halts at its starting angle.
        discAction = Actions.forever(
                Actions.sequence(
                        Actions.rotateBy(-360, 0.5f),
                        Actions.run(() -> {
                            if (isAnimated()) {
                                return;
                            }

                            discImage.removeAction(discAction);
                            discAction = null;
                        })
                )
        );

        discImage.addAction(discAction);
    }

    private void animateHorizontalSwitches() {
        for (Image horizontalSwitch : horizontalSwitches) {
            if (horizontalSwitch.hasActions()) {
                continue;
            }
            // Half-cycle time, drawn once per switch. A full out-and-back takes twice this, so 0.3
            // s gives 0.6 s.
            float delay = MathUtils.random(0.2f, 0.5f);

            Image point = horizontalSwitch;

            // A random start delay of 0.2 to 1 s keeps the switches out of step. Moving +7 and
            // then -7 returns the switch to its base before the stop check. clearActions removes
            // the whole delay wrapper, so hasActions turns false and the next startAnimations
            // restarts the switch.
            Action a = Actions.delay(MathUtils.random(0.2f, 1),
                    Actions.forever(
                            Actions.sequence(
                                    Actions.moveBy(ScaleHelper.scale(7), 0, delay),
                                    Actions.moveBy(ScaleHelper.scale(-7), 0, delay),
                                    Actions.run(() -> {
                                        if (isAnimated()) {
                                            return;
                                        }

                                        point.clearActions();
                                    })
                            )
                    ));
            horizontalSwitch.addAction(a);
        }
    }

    private void animateVerticalSwitches() {
        for (Image verticalSwitch : verticalSwitches) {
            if (verticalSwitch.hasActions()) {
                continue;
            }

            // Works the same way as the horizontal switches, but along y with a travel of 6 units.
            float delay = MathUtils.random(0.2f, 0.5f);

            Image point = verticalSwitch;

            Action a = Actions.delay(MathUtils.random(0.2f, 1f), Actions.forever(
                            Actions.sequence(
                                    Actions.moveBy(0, ScaleHelper.scale(6), delay),
                                    Actions.moveBy(0, ScaleHelper.scale(-6), delay),
                                    Actions.run(() -> {
                                        if (isAnimated()) {
                                            return;
                                        }

                                        point.clearActions();
                                    })
                            )
                    )
            );
            verticalSwitch.addAction(a);
        }
    }

    /**
     * Any index of zero or more counts as present.
     */
    private boolean backImageExists() {
        return getBackTextureIndex() >= 0;
    }

    private boolean thinSwitchImageExists() {
        return getThinSwitchTextureIndex() >= 0;
    }

    private boolean thickSwitchImageExists() {
        return getThickSwitchTextureIndex() >= 0;
    }

    private boolean discTextureImageExists() {
        return getDiscTextureIndex() >= 0;
    }

    /**
     * Indexes into getTexturesPaths(). A value of -1, or any other negative value, leaves that
     * part out.
     */
    protected abstract int getBackTextureIndex();
    protected abstract int getThinSwitchTextureIndex();
    protected abstract int getThickSwitchTextureIndex();
    protected abstract int getDiscTextureIndex();
    protected abstract float getDiscDiameter();
    protected abstract Vector2 getDiscCenterPosition();

    /**
     * Called only when the thick-switch index is zero or more. Images built here are animated only
     * if they are added to horizontalSwitches or verticalSwitches.
     */
    protected abstract void createThickSwitches();
    protected abstract int getThinSwitchesQuantity();
    protected abstract float getThinSwitchesSpacing();
    /**
     * Gives the offset of thin switch index (0 to getThinSwitchesQuantity() - 1) from the bottom
     * centre, in unscaled units. The subclasses shown compute it from getThinSwitchesSpacing().
     */
    protected abstract Vector2 getThinSwitchPosition(int index);
}
