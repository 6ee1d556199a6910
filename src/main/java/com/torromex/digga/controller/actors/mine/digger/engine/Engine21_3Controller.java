/*
 * Supplies the layout for the seven-texture Engine21Controller variant. Of the three shown, it is
 * the only one that returns a non-negative button index. The roles map to TEXTURES_PATHS entries 0
 * to 6 once each; placing the button at 1 moves the body to 2. Its bubble container sits wholly
 * left of center, and its scale container starts just right of center.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.views.ScissorGroup;

import static com.torromex.common.ScaleHelper.scale;

public class Engine21_3Controller extends Engine21Controller {

    private static final String[] TEXTURES_PATHS = new String[] {
            "sprites/digger/engine/engine_52/en52_el1.png",
            "sprites/digger/engine/engine_52/en52_el2.png",
            "sprites/digger/engine/engine_52/en52_el3.png",
            "sprites/digger/engine/engine_52/en52_el4.png",
            "sprites/digger/engine/engine_52/en52_el5.png",
            "sprites/digger/engine/engine_52/en52_el6.png",
            "sprites/digger/engine/engine_52/en52_el7.png"
    };

    public Engine21_3Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    public void createBubbleContainer() {
        bubbleContainer = new ScissorGroup();

        ScaleHelper.setSize(bubbleContainer, 14, 9.5f);
        bubbleContainer.setTouchable(Touchable.disabled);
        // The top-right corner is 12 scaled units left of center, so the 14-wide area ends there
        // and lies entirely left of center.
        bubbleContainer.setPosition(getWidth() / 2 - scale(12), getHeight() - scale(25.5f), Align.topRight);
        addActor(bubbleContainer);
    }

    @Override
    public void createScaleContainer() {
        scaleContainer = new ScissorGroup();

        ScaleHelper.setSize(scaleContainer, 14.5f, 6);
        scaleContainer.setTouchable(Touchable.disabled);
        // Align.bottomLeft makes the 14.5-wide container start 2 scaled units right of center and
        // extend to the right, 13.5 scaled units above the bottom.
        scaleContainer.setPosition(getWidth() / 2 + scale(2), scale(13.5f), Align.bottomLeft);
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
        return 2;
    }

    @Override
    public int getScaleTextureIndex() {
        return 4;
    }

    @Override
    public int getBubbleTextureIndex() {
        return 3;
    }

    @Override
    public int getCoolerTextureIndex() {
        return 5;
    }

    @Override
    public int getCoolerCoverTextureIndex() {
        return 6;
    }

    @Override
    public Vector2 getCoolerCenterPosition() {
        return new Vector2(scale(30), scale(30.5f));
    }

    @Override
    public Vector2 getCoolerCoverCenterPosition() {
        // Same center as the cooler, so the cover is drawn concentric with it.
        return getCoolerCenterPosition();
    }

    @Override
    public int getButtonTextureIndex() {
        return 1;
    }
}
