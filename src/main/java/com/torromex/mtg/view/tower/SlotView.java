/*
 * Draws one tower slot as an image that fills and centres in the group. An empty slot shows a
 * blank region. Otherwise, the region name is built from the block's rarity, id and a left, centre
 * or right suffix. sizeChanged keeps the image matched to the group's size.
 */
package com.torromex.mtg.view.tower;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.tower.Block;
import com.torromex.mtg.model.tower.Slot;

public class SlotView extends Group {

    private static final float WIDTH = 60f;
    private static final float HEIGHT = 60f;

    /**
     * The first %s is the block id and the second is the Kind key, so a rare block with id 3 on
     * the right becomes "mtg_rare_3_r". Unusual blocks use one fixed name and ignore both.
     */
    private static final String RARE_KEY = "mtg_rare_%s_%s";
    private static final String COMMON_KEY = "mtg_com_%s_%s";
    private static final String UNUSUAL_KEY = "mtg_unusual_tower_block_c";

    private IScaleHelper scaleHelper;
    private ITextureHelper textureHelper;
    private TextureAtlas atlas;

    private Image view;

    public SlotView()
    {
        ResourceManager resourceManager = MTGPlatform.getInstance()
                .getResourceManager();
        scaleHelper = MTGPlatform.getInstance().getScaleHelper();
        textureHelper = resourceManager.getHelperProvider().getTextureHelper();
        atlas = textureHelper.getMtgAtlas();

        view = new Image();
        // At this point the group still has the Actor default size of zero. sizeChanged fits the
        // image again when the group's size changes.
        view.setSize(getWidth(), getHeight());
        view.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        addActor(view);
        // The group is sized only after the view exists, because sizeChanged dereferences view.
        scaleHelper.setSize(this, WIDTH, HEIGHT);
    }

    public SlotView(Slot slot)
    {
        this();
        setSlot(slot);
    }

    /**
     * The public overload always uses the centre variant.
     */
    public void setBlock(Block block)
    {
        setBlock(block, Kind.CENTER);
    }

    private void setSlot(Slot slot)
    {
        if(!slot.hasBlock())
        {
            view.setDrawable(new TextureRegionDrawable(
                    new TextureRegion(atlas.findRegion("mtg_tower_block_blank"))));
            return;
        }

        if(slot.isEdge())
        {
            // For edge slots, an index above 1 takes the right variant and anything else the left.
            // For example, index 0 gives LEFT and index 3 gives RIGHT.
            setBlock(slot.getBlock(), slot.getIndex() > 1 ? Kind.RIGHT : Kind.LEFT);
        }
        else
        {
            setBlock(slot.getBlock(), Kind.CENTER);
        }
    }

    private void setBlock(Block block, Kind kind)
    {
        // A null block leaves the current drawable unchanged.
        if(block == null)
        {
            return;
        }

        String regionName;

        // Unusual is checked before rare, so a block that reports both uses the unusual region.
        if(block.isUnusual())
        {
            regionName = UNUSUAL_KEY;
        }
        else if(block.isRare())
        {
            regionName = String.format(RARE_KEY, block.getId(), kind.key);
        }
        else
        {
            regionName = String.format(COMMON_KEY, block.getId(), kind.key);
        }

        view.setDrawable(new TextureRegionDrawable(
                new TextureRegion(atlas.findRegion(regionName))));
    }

    @Override
    protected void sizeChanged()
    {
        super.sizeChanged();

        view.setSize(getWidth(), getHeight());
        view.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
    }

    /**
     * Maps a slot's side to the suffix used in region names.
     */
    private enum Kind
    {
        LEFT("l"), CENTER("c"), RIGHT("r");

        String key;

        private Kind(String key)
        {
            this.key = key;
        }
    }
}
