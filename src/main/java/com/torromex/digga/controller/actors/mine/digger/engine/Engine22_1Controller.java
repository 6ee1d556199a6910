/*
 * Configures an Engine22Controller with five textures: back 0, bubble 1, accordion 2, body 3 and
 * scale 4. The cooler index is -1, so no cooler image is built and no cooler loop runs. A single
 * accordion stands left of center.
 */
package com.torromex.digga.controller.actors.mine.digger.engine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.views.ScissorGroup;

import static com.torromex.common.ScaleHelper.scale;

public class Engine22_1Controller extends Engine22Controller {

    private static final String[] TEXTURES_PATHS = new String[] {
            "sprites/digger/engine/engine_53/en53_el2.png",
            "sprites/digger/engine/engine_53/en53_el4.png",
            "sprites/digger/engine/engine_53/en53_el5.png",
            "sprites/digger/engine/engine_53/en53_el6.png",
            "sprites/digger/engine/engine_53/en53_el7.png"
    };

    public Engine22_1Controller(AssetManager assetManager) {
        super(assetManager);
    }

    @Override
    public void createBubbleContainer() {
        bubbleContainer = new ScissorGroup();
        ScaleHelper.setSize(bubbleContainer, 22, 18);
        bubbleContainer.setTouchable(Touchable.disabled);
        // The 22-by-18 container's top-right corner sits 6 scaled units left of center and 17
        // below the top, so the bubble rises through an area left of center.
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
        return 2;
    }

    @Override
    public Vector2 getAccordionSize(int index) {
        // These are raw units, since createViews passes them through ScaleHelper.setSize, unlike
        // the position below, which is already scaled.
        return new Vector2(22, 36);
    }

    @Override
    public Vector2 getAccordionPosition(int index) {
        // The lower-left corner of the single accordion, 42.5 scaled units left of center and 11
        // up. The index is ignored because only one accordion exists.
        return new Vector2(getWidth() / 2 - scale(42.5f), scale(11));
    }

    @Override
    public int getEngineBodyTextureIndex() {
        return 3;
    }

    @Override
    public int getBubbleTextureIndex() {
        return 1;
    }

    @Override
    public int getCoolersAmount() {
        return 0;
    }

    @Override
    public int getCoolerTextureIndex() {
        return -1;
    }

    @Override
    public Vector2 getCoolerCenterPosition(int index) {
        return Vector2.Zero;
    }

    @Override
    public int getScaleTextureIndex() {
        return 4;
    }

    @Override
    public Vector2 getScalePosition() {
        // The rest point is 10 scaled units left of center. The swing runs from x - 8 to x + 10,
        // that is, from 18 scaled units left of center to the center itself.
        return new Vector2(getWidth() / 2 - scale(10), getHeight() / 2 - scale(9));
    }
}
