/*
 * Lays out one tower floor as a row of SlotViews along its bottom edge, under a beam image across
 * its top. setFloor can be called again at any time: it removes the previous slot views before
 * building one per slot. A null floor leaves only the beam. Neighbouring slots overlap by one
 * scaled unit.
 */
package com.torromex.mtg.view.tower;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.tower.Floor;
import com.torromex.mtg.model.tower.Slot;

import java.util.ArrayList;
import java.util.List;

public class FloorView extends Group {

    private static final float WIDTH = 312f;
    private static final float HEIGHT = 70f;

    private IScaleHelper scaleHelper;
    private ITextureHelper textureHelper;
    private TextureAtlas atlas;

    private Floor floor;
    /**
     * Holds the SlotViews currently added as children, in slot order. setFloor keeps this list and
     * the children in step.
     */
    private List<SlotView> blocks;

    public FloorView()
    {
        blocks = new ArrayList<SlotView>();

        ResourceManager resourceManager = MTGPlatform.getInstance()
                .getResourceManager();
        scaleHelper = MTGPlatform.getInstance().getScaleHelper();
        textureHelper = resourceManager.getHelperProvider().getTextureHelper();
        atlas = textureHelper.getMtgAtlas();
        scaleHelper.setSize(this, WIDTH, HEIGHT);
        createViews();
    }

    public FloorView(Floor floor)
    {
        this();
        setFloor(floor);
    }

    public void setFloor(Floor floor)
    {
        this.floor = floor;

        // The views are removed from the group before the list is cleared. Otherwise the old views
        // would stay on screen as children no longer referenced here.
        for(Actor actor : blocks)
        {
            actor.remove();
        }
        blocks.clear();

        if(floor == null)
        {
            return;
        }

        for(Slot slot : floor.getSlots())
        {
            SlotView blockView = new SlotView(slot);
            addActor(blockView);
            blocks.add(blockView);
        }
        updatePositions();
    }

    private void updatePositions()
    {
        int blocksCount = blocks.size();

        if(blocksCount < 1)
        {
            return;
        }

        float width = blocks.get(0).getWidth();
        // Centres the row using the first slot's width, then shifts right by scale(blocksCount)
        // against the overlaps. For example, width 312 with four slots of 60 at scale 1 gives 156
        // - 120 + 4 = 40, so the slots start at 40, 99, 158 and 217.
        float offsetX = getWidth() / 2f - width * blocksCount / 2f +
                scaleHelper.scale(blocksCount);

        for(int i = 0; i < blocksCount; i++)
        {
            blocks.get(i).setPosition(offsetX, 0f, Align.bottomLeft);

            // Each slot starts one scaled unit left of the previous slot's right edge.
            offsetX = blocks.get(i).getRight() - scaleHelper.scale(1);
        }
    }

    private void createViews()
    {
        Image balk = new Image(atlas.findRegion("mtg_tower_balk"));
        // This runs after this view is sized, so getWidth() is already scaled. The unscaled
        // floor width is passed to setSize instead, so it is scaled once like the floor.
        scaleHelper.setSize(balk, WIDTH, 10f);
        balk.setPosition(getWidth() / 2f, getHeight(), Align.top);
        // The origin is set after sizing so it is the beam's final centre. The 180° rotation then
        // flips the beam in place while its top stays aligned with the floor's top.
        balk.setOrigin(Align.center);
        balk.setRotation(180f);
        addActor(balk);
    }
}
