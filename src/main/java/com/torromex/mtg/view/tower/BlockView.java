/*
 * Shows one tower block as a single image that fills the group, picking a random atlas region for
 * the current alignment. setSize and setAlign each store their input and then call pack, which
 * draws a fresh random region. As a result the texture can change on every call to either method.
 * The constructor reads the scale helper and atlas from the platform singleton, so that singleton
 * must be ready before a BlockView is built.
 */
package com.torromex.mtg.view.tower;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.config.MTGConfiguration;

public class BlockView extends Group {

    /**
     * LEFT_VIEWS, RIGHT_VIEWS and CENTER_VIEWS each list 20 region names. pack draws its index
     * separately for each call and uses only the array that matches the alignment, so the arrays
     * are never read in pairs.
     */
    private static final String[] LEFT_VIEWS = new String[]
            {
                    "mtg_com_0_l",
                    "mtg_com_1_l",
                    "mtg_com_2_l",
                    "mtg_rare_0_l",
                    "mtg_rare_1_l",
                    "mtg_rare_2_l",
                    "mtg_rare_3_l",
                    "mtg_rare_4_l",
                    "mtg_rare_5_l",
                    "mtg_rare_6_l",
                    "mtg_rare_7_l",
                    "mtg_rare_8_l",
                    "mtg_rare_9_l",
                    "mtg_rare_10_l",
                    "mtg_rare_11_l",
                    "mtg_rare_12_l",
                    "mtg_rare_13_l",
                    "mtg_rare_14_l",
                    "mtg_rare_15_l",
                    "mtg_rare_16_l",
            };

    private static final String[] RIGHT_VIEWS = new String[]
            {
                    "mtg_com_0_r",
                    "mtg_com_1_r",
                    "mtg_com_2_r",
                    "mtg_rare_0_r",
                    "mtg_rare_1_r",
                    "mtg_rare_2_r",
                    "mtg_rare_3_r",
                    "mtg_rare_4_r",
                    "mtg_rare_5_r",
                    "mtg_rare_6_r",
                    "mtg_rare_7_r",
                    "mtg_rare_8_r",
                    "mtg_rare_9_r",
                    "mtg_rare_10_r",
                    "mtg_rare_11_r",
                    "mtg_rare_12_r",
                    "mtg_rare_13_r",
                    "mtg_rare_14_r",
                    "mtg_rare_15_r",
                    "mtg_rare_16_r",
            };

    private static final String[] CENTER_VIEWS = new String[]
            {
                    "mtg_com_0_c",
                    "mtg_com_1_c",
                    "mtg_com_2_c",
                    "mtg_rare_0_c",
                    "mtg_rare_1_c",
                    "mtg_rare_2_c",
                    "mtg_rare_3_c",
                    "mtg_rare_4_c",
                    "mtg_rare_5_c",
                    "mtg_rare_6_c",
                    "mtg_rare_7_c",
                    "mtg_rare_8_c",
                    "mtg_rare_9_c",
                    "mtg_rare_10_c",
                    "mtg_rare_11_c",
                    "mtg_rare_12_c",
                    "mtg_rare_13_c",
                    "mtg_rare_14_c",
                    "mtg_rare_15_c",
                    "mtg_rare_16_c",
            };

    /**
     * Computed once when the class loads, from the configured tower base width. For example, a
     * base width of 4 gives 60, so setSize(2) requests 120 by 120 before the scale helper applies.
     */
    static final float BASE_SIZE = 240 /
            MTGConfiguration.getInstance().getTowerBaseWidth();

    private IScaleHelper scaleHelper;
    private ITextureHelper textureHelper;
    private TextureAtlas atlas;

    private Image blockImage;

    /**
     * Defaults to 0, which has neither the left nor the right bit set, so pack uses CENTER_VIEWS
     * until setAlign is called.
     */
    private int align;

    public BlockView()
    {
        ResourceManager resourceManager = MTGPlatform.getInstance()
                .getResourceManager();
        scaleHelper = MTGPlatform.getInstance().getScaleHelper();
        textureHelper = resourceManager.getHelperProvider().getTextureHelper();
        atlas = textureHelper.getMtgAtlas();

        blockImage = new Image();
        // Fill-parent lets the image track the group's size, so setSize never has to resize the
        // image itself.
        blockImage.setFillParent(true);

        addActor(blockImage);
    }

    public void setSize(int size)
    {
        // The size argument is a multiplier of BASE_SIZE, and the scale helper receives the
        // unscaled product.
        scaleHelper.setSize(this, BASE_SIZE * size, BASE_SIZE * size);
        pack();
    }

    public void setAlign(int align)
    {
        this.align = align;
        pack();
    }

    private void pack()
    {
        String image;

        String[] views;

        // This is a bitmask test, and left is checked first. An align such as Align.topLeft picks
        // LEFT_VIEWS, and a value with both left and right bits also picks LEFT_VIEWS.
        if((align & Align.left) == Align.left)
        {
            views = LEFT_VIEWS;
        }
        else if((align & Align.right) == Align.right)
        {
            views = RIGHT_VIEWS;
        }
        else
        {
            views = CENTER_VIEWS;
        }

        // Math.random() is in [0, 1), so the index is always in range. For example, 0.999 * 20 =
        // 19.98 truncates to 19, the last entry.
        image = views[(int) (Math.random() * views.length)];
        blockImage.setDrawable(new TextureRegionDrawable(atlas.findRegion(image)));

    }
}
