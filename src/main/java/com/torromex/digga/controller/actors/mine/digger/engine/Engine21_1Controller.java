/*
 * Supplies the layout for one Engine21Controller variant: a five-entry texture list, the index of
 * each visual role in that list, and where the bubble container and the cooler layers sit. It has
 * no scale layer, so createScaleContainer does nothing and getScaleTextureIndex and
 * getButtonTextureIndex both return -1.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.views.ScissorGroup;

import static com.torromex.common.ScaleHelper.scale;

public class Engine21_1Controller extends Engine21Controller {

    private static final String[] TEXTURES_PATHS = new String[] {
            "sprites/digger/engine/engine_50/en50_el1.png",
            "sprites/digger/engine/engine_50/en50_el3.png",
            "sprites/digger/engine/engine_50/en50_el4.png",
            "sprites/digger/engine/engine_50/en50_el6.png",
            "sprites/digger/engine/engine_50/en50_el7.png"
    };

    public Engine21_1Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    public void createBubbleContainer() {
        // The size is given to ScaleHelper.setSize in unscaled units, but the position uses
        // scale() values. Align.topRight puts the container's top-right corner at the horizontal
        // center, 25 scaled units below the top, so the 12.5-wide area lies left of center.
        bubbleContainer = new ScissorGroup();

        ScaleHelper.setSize(bubbleContainer, 12.5f, 11);
        bubbleContainer.setTouchable(Touchable.disabled);
        bubbleContainer.setPosition(getWidth() / 2, getHeight() - scale(25), Align.topRight);
        addActor(bubbleContainer);
    }

    @Override
    public void createScaleContainer() {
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
        // -1 falls outside TEXTURES_PATHS, while the other role indexes here use entries 0 to 4
        // once each.
        return -1;
    }

    @Override
    public int getBubbleTextureIndex() {
        return 2;
    }

    @Override
    public int getCoolerTextureIndex() {
        return 3;
    }

    @Override
    public int getCoolerCoverTextureIndex() {
        return 4;
    }

    @Override
    public Vector2 getCoolerCenterPosition() {
        return new Vector2(getWidth() / 2, scale(30.5f));
    }

    @Override
    public Vector2 getCoolerCoverCenterPosition() {
        // The cover is centered half a scaled unit below the cooler, which sits at 30.5.
        return new Vector2(getWidth() / 2, scale(30));
    }

    @Override
    public int getButtonTextureIndex() {
        return -1;
    }

}
