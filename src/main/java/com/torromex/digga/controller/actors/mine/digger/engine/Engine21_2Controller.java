/*
 * Supplies the layout for an Engine21Controller variant with six textures. It adds a scale layer
 * at index 3 and builds a clipping container for it in the bottom-right area. Each index from 0 to
 * 5 has exactly one role. Only the button index is -1, which falls outside TEXTURES_PATHS.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.views.ScissorGroup;

import static com.torromex.common.ScaleHelper.scale;

public class Engine21_2Controller extends Engine21Controller {

    private static final String[] TEXTURES_PATHS = new String[] {
            "sprites/digger/engine/engine_51/en51_el1.png",
            "sprites/digger/engine/engine_51/en51_el3.png",
            "sprites/digger/engine/engine_51/en51_el4.png",
            "sprites/digger/engine/engine_51/en51_el5.png",
            "sprites/digger/engine/engine_51/en51_el6.png",
            "sprites/digger/engine/engine_51/en51_el7.png"
    };

    public Engine21_2Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    public void createBubbleContainer() {
        bubbleContainer = new ScissorGroup();

        ScaleHelper.setSize(bubbleContainer, 20, 9.5f);
        bubbleContainer.setTouchable(Touchable.disabled);
        // The top-right corner lands one scaled unit right of center and 25.5 below the top, so
        // the 20-by-9.5 area extends leftward and downward from there.
        bubbleContainer.setPosition(getWidth() / 2 + scale(1), getHeight() - scale(25.5f), Align.topRight);
        addActor(bubbleContainer);
    }

    @Override
    public void createScaleContainer() {
        scaleContainer = new ScissorGroup();

        ScaleHelper.setSize(scaleContainer, 14.5f, 6);
        scaleContainer.setTouchable(Touchable.disabled);
        // Align.bottomRight anchors the container's bottom-right corner 12 scaled units in from
        // the right edge and 13.5 up from the bottom. The 14.5-by-6 area grows leftward and upward
        // from that corner.
        scaleContainer.setPosition(getWidth() - scale(12), scale(13.5f), Align.bottomRight);
        addActor(scaleContainer);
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
    public int getEngineBodyTextureIndex() {
        return 1;
    }

    @Override
    public int getScaleTextureIndex() {
        return 3;
    }

    @Override
    public int getBubbleTextureIndex() {
        return 2;
    }

    @Override
    public int getCoolerTextureIndex() {
        return 4;
    }

    @Override
    public int getCoolerCoverTextureIndex() {
        return 5;
    }

    @Override
    public Vector2 getCoolerCenterPosition() {
        // Unlike Engine21_1Controller, the cooler sits at a fixed x of 30 scaled units rather than
        // at the horizontal center.
        return new Vector2(scale(30), scale(30.5f));
    }

    @Override
    public Vector2 getCoolerCoverCenterPosition() {
        // The cover reuses the cooler's center, so the two layers stay concentric.
        return getCoolerCenterPosition();
    }

    @Override
    public int getButtonTextureIndex() {
        return -1;
    }
}
