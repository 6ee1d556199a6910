/*
 * Builds a fan-style engine from three copies of one blade texture, stacked on the same spot and
 * spun at slightly different speeds. A body is drawn over the blades, and a small digit display
 * flickers between two images. Blade and digit actions are kept in fields. Null checks prevent
 * duplicates, and each loop removes itself once isAnimated() is false. Subclasses supply four
 * texture paths.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;

abstract class Engine6Controller extends BaseEngineController {

    /**
     * Sets the size of both bladeImages and bladeActions. Index i in each array belongs to the
     * same blade.
     */
    private static final int BLADES_COUNT = 3;

    private Image bladeImages[];
    private Action bladeActions[] = new Action[BLADES_COUNT];
    private Image backImage;
    private Group digitsGroup;
    private Image firstDigitsImage;
    private Image secondDigitsImage;
    private Action digitsAction;

    protected Engine6Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    protected void createViews() {
        // Blades are added first, so the body and the digits draw over them.
        createBlades();

        // Texture roles by index: 0 blade, 1 body, 2 and 3 the two digit frames. Both frames fill
        // the digit group and start hidden.
        backImage = new Image(getAssetManager().get(getTexturesPaths()[1], Texture.class));
        backImage.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(backImage, 102, 66);
        backImage.setPosition(getWidth() / 2, ScaleHelper.scale(0), Align.bottom);
        addActor(backImage);

        digitsGroup = new Group();
        ScaleHelper.setSize(digitsGroup, 20, 7);
        ScaleHelper.setPosition(digitsGroup, 63, 6);
        addActor(digitsGroup);

        firstDigitsImage = new Image(getAssetManager().get(getTexturesPaths()[2], Texture.class));
        firstDigitsImage.setTouchable(Touchable.disabled);
        firstDigitsImage.setFillParent(true);
        firstDigitsImage.setVisible(false);
        digitsGroup.addActor(firstDigitsImage);

        secondDigitsImage = new Image(getAssetManager().get(getTexturesPaths()[3], Texture.class));
        secondDigitsImage.setTouchable(Touchable.disabled);
        secondDigitsImage.setFillParent(true);
        secondDigitsImage.setVisible(false);
        digitsGroup.addActor(secondDigitsImage);
    }

    private void createBlades() {
        bladeImages = new Image[BLADES_COUNT];
        Texture texture = getAssetManager().get(getTexturesPaths()[0], Texture.class);
        for (int i = 0; i < bladeImages.length; i++) {
            bladeImages[i] = new Image(texture);
            ScaleHelper.setSize(bladeImages[i], 52, 87);
            bladeImages[i].setPosition(getWidth() / 2, ScaleHelper.scale(16), Align.bottom);
            bladeImages[i].setOrigin(Align.center);
            addActor(bladeImages[i]);
        }
    }

    @Override
    protected void startAnimations() {
        startDigitsAnimation();
        startBladeAnimations();
    }

    private void startDigitsAnimation() {
        if (digitsAction != null) return;
        // Calls checkDigits every 1 s. checkDigits is also what ends this loop, so the display can
        // lag a stop by up to a second.
        digitsAction = Actions.forever(Actions.sequence(
                Actions.delay(1.0f),
                Actions.run(this::checkDigits)
        ));
        digitsGroup.addAction(digitsAction);
    }

    /**
     * While animated, a coin flip picks exactly one frame to show: the second is visible only when
     * the first is not. Once isAnimated() is false, both frames are hidden and the loop is removed
     * so a later start can recreate it.
     */
    private void checkDigits() {
        firstDigitsImage.setVisible(isAnimated() && MathUtils.randomBoolean());
        secondDigitsImage.setVisible(isAnimated() && !firstDigitsImage.isVisible());
        if (!isAnimated()) {
            digitsGroup.removeAction(digitsAction);
            digitsAction = null;
        }
    }

    private void startBladeAnimations() {
        for (int i = 0; i < bladeImages.length; i++) {
            startBladeAnimation(i);
        }
    }

    private void startBladeAnimation(int index) {
        if (bladeActions[index] != null) return;
        // Turn period is (4 + 0.16·index)·0.2 s, giving 0.8, 0.832 and 0.864 s for blades 0–2. The
        // copies drift out of phase, so their overlap keeps changing, and each blade stops only
        // after a full turn.
        bladeActions[index] = Actions.forever(Actions.sequence(
                Actions.rotateBy(360, (4 + index * 0.16f) * 0.2f),
                Actions.run(() -> {
                    if (isAnimated()) return;

                    bladeImages[index].removeAction(bladeActions[index]);
                    bladeActions[index] = null;
                })
        ));
        bladeImages[index].addAction(bladeActions[index]);
    }
}
