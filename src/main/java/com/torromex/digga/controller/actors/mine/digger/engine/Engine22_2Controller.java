/*
 * Configures an Engine22Controller with six textures: back 0, cooler 1, bubble 2, accordion 3,
 * body 4 and scale 5. Compared with Engine22_1Controller, it adds one cooler near the top right
 * and moves the scale image. It keeps the same bubble container and accordion placement.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.views.ScissorGroup;

import static com.torromex.common.ScaleHelper.scale;

public class Engine22_2Controller extends Engine22Controller {

    private static final String[] TEXTURES_PATHS = new String[] {
            "sprites/digger/engine/engine_54/en54_el2.png",
            "sprites/digger/engine/engine_54/en54_el3.png",
            "sprites/digger/engine/engine_54/en54_el4.png",
            "sprites/digger/engine/engine_54/en54_el5.png",
            "sprites/digger/engine/engine_54/en54_el6.png",
            "sprites/digger/engine/engine_54/en54_el7.png"
    };

    public Engine22_2Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    public void createBubbleContainer() {
        bubbleContainer = new ScissorGroup();
        ScaleHelper.setSize(bubbleContainer, 22, 18);
        bubbleContainer.setTouchable(Touchable.disabled);
        bubbleContainer.setPosition(getWidth() / 2 - scale(6), getHeight() - scale(17), Align.topRight);
        addActor(bubbleContainer);
    }

    @Override
    protected String[] getTexturesPaths() {
        return TEXTURES_PATHS;
    }

    @Override
    public int getBackTextureIndex() {
        return 0;
    }

    @Override
    public int getAccordionAmount() {
        return 1;
    }

    @Override
    public int getAccordionTextureIndex() {
        return 3;
    }

    @Override
    public Vector2 getAccordionSize(int index) {
        return new Vector2(22, 36);
    }

    @Override
    public Vector2 getAccordionPosition(int index) {
        return new Vector2(getWidth() / 2 - scale(42.5f), scale(11));
    }

    @Override
    public int getEngineBodyTextureIndex() {
        return 4;
    }

    @Override
    public int getBubbleTextureIndex() {
        return 2;
    }

    @Override
    public int getCoolersAmount() {
        // With one cooler, createViews builds a one-element array and calls
        // getCoolerCenterPosition only with index 0.
        return 1;
    }

    @Override
    public int getCoolerTextureIndex() {
        return 1;
    }

    @Override
    public Vector2 getCoolerCenterPosition(int index) {
        // The cooler is centered 21 scaled units right of center and 10.5 below the top;
        // createViews aligns it with Align.center and spins it about that point.
        return new Vector2(getWidth() / 2 + scale(21), getHeight() - scale(10.5f));
    }

    @Override
    public int getScaleTextureIndex() {
        return 5;
    }

    @Override
    public Vector2 getScalePosition() {
        // The rest point is 4 scaled units left of center. The swing runs from x - 8 to x + 10,
        // that is, from 12 scaled units left of center to 6 right of it.
        return new Vector2(getWidth() / 2 - scale(4), getHeight() / 2 - scale(10));
    }
}
