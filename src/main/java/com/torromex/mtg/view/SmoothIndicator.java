/*
 * Draws a row of page pins with a selector image on top, sized from the selector texture and a
 * scaled gap. setPage places the selector on a given pin; setPercent slides it between the first
 * and last pin, which lets PagedHelpView track a scroll position smoothly.
 */
package com.torromex.mtg.view;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.mtg.model.MTGPlatform;

/**
 * Displays position of {@link com.torromex.mtg.view.widgets.PagedScrollPane}
 */
public class SmoothIndicator extends Group {

    private IScaleHelper scaleHelper;
    private ITextureHelper textureHelper;

    private Image selector;

    /**
     * Gap between pins in unscaled units, converted by scaleHelper wherever it is used.
     */
    private static final float PADDING = 4f;

    public SmoothIndicator(int count){
        ResourceManager resourceManager = MTGPlatform.getInstance().getResourceManager();
        this.scaleHelper = MTGPlatform.getInstance().getScaleHelper();
        this.textureHelper = resourceManager.getHelperProvider().getTextureHelper();

        createViews(count);
    }

    private void createViews(int count){
        selector = new Image(textureHelper.getMtgAtlas().findRegion("mtg_page_pin_selected"));
        selector.setPosition(0, getHeight()/2, Align.left);
        addActor(selector);

        // Width is count pin slots minus one trailing gap: with 4 pins of selector width w and gap
        // p, it is 4w + 3p.
        setSize((selector.getWidth() + scaleHelper.scale(PADDING))*count - scaleHelper.scale(PADDING), selector.getHeight());

        TextureRegionDrawable pinDrawable = new TextureRegionDrawable(textureHelper.getMtgAtlas().findRegion("mtg_page_pin"));

        for (int i = 0; i<count; i++){
            Image pin = new Image(pinDrawable);
            // Pin i starts at i times (w + p), so pin 0 is at 0 and pin 3 is at 3w + 3p.
            pin.setPosition(i*(selector.getWidth() + scaleHelper.scale(PADDING)), 0, Align.bottomLeft);
            addActor(pin);
        }

        // Brought to front so the selector draws over the pins added after it.
        selector.toFront();
    }

    public void setPage(int index){
        // Moves the selector to the x of pin index, using the same step as the pins.
        selector.setPosition(index*(selector.getWidth() + scaleHelper.scale(PADDING)), 0, Align.bottomLeft);
    }

    public void setPercent(float percent){
        // Percent 0 puts the selector on the first pin. Percent 1 gives width minus w, which for 4
        // pins is 3w + 3p, the last pin's x. Values in between land in proportion.
        selector.setPosition(percent * (getWidth() - selector.getWidth()), 0, Align.bottomLeft);
    }
}
