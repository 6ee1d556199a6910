/*
 * Draws a horizontal fill bar: a dark rounded background and dark bottom line, over which setValue
 * reveals a coloured rounded foreground, a bright bottom line and a thin splitter marking the end
 * of the fill. The bar is the game width minus 108 scaled units wide. setValue turns a fraction
 * into a pixel width and picks one of three states: full, empty, or partial with the splitter
 * drawn at the fill's end.
 */
package com.torromex.clanplatform.ui.view.feedEntries;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.ui.ClansCore;

class ResourceProgressBar extends Group {

    private static final float HEIGHT = 24;

    private Image background;
    private Image foreground;

    private Image brightBottomLine;
    private Image darkBottomLine;
    private Image splitter;

    private float value;


    private IScaleHelper scaleHelper = ClansCore.getInstance().getScaleHelper();
    private TextureAtlas atlas = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();

    public ResourceProgressBar(){
        setSize(scaleHelper.getGameWidth() - scaleHelper.scale(108), scaleHelper.scale(HEIGHT));
        createViews();
    }

    private void createViews(){
        background = new Image(atlas.createPatch("half_rounded_rectangle"));
        background.setColor(new Color(0x413831FF));
        background.setSize(getWidth(), getHeight());
        addActor(background);

        foreground = new Image(atlas.createPatch("half_rounded_rectangle"));
        foreground.setColor(new Color(0x8D2109FF));
        foreground.setHeight(getHeight());
        // Foreground, bright line and splitter all start hidden, so a new bar looks empty until
        // setValue is called.
        foreground.setVisible(false);
        addActor(foreground);

        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();
        darkBottomLine = new Image(textureHelper.white());
        darkBottomLine.setColor(new Color(0x544C46FF));
        darkBottomLine.setSize(getWidth(), scaleHelper.scale(2));
        addActor(darkBottomLine);

        brightBottomLine = new Image(textureHelper.white());
        brightBottomLine.setColor(new Color(0xEADC72FF));
        brightBottomLine.setHeight(scaleHelper.scale(2));
        brightBottomLine.setVisible(false);
        addActor(brightBottomLine);

        splitter = new Image(textureHelper.white());
        splitter.setColor(new Color(0x413831FF));
        // The splitter is 2 scaled units shorter than the bar and is later placed at y = scale(2),
        // leaving the bottom line visible below it.
        splitter.setSize(scaleHelper.scale(6), getHeight() - scaleHelper.scale(2));
        splitter.setVisible(false);
        addActor(splitter);
    }

    /**
     * value is a fraction of the bar width; the splitter width sets margins at both ends for
     * choosing the state.
     */
    public void setValue(float value){
        this.value = value;

        float width = value * getWidth();

        // Full when fill plus splitter reaches within one splitter width of the right end; e.g.
        // bar 300, splitter 6, value 0.97 gives 291 + 6 = 297 ≥ 294.
        if(width + splitter.getWidth() >= getWidth() - splitter.getWidth()){
            foreground.setWidth(getWidth());
            brightBottomLine.setWidth(getWidth());
            brightBottomLine.setVisible(true);
            foreground.setVisible(true);
            splitter.setVisible(false);
        } else if(width < splitter.getWidth()){
            splitter.setVisible(false);
            brightBottomLine.setVisible(false);
            foreground.setVisible(false);
        } else {
            // Partial: e.g. value 0.5 on a 300-wide bar puts the splitter at x 150, the foreground
            // 156 wide so it ends under the splitter, and the bright line stopping at 150.
            splitter.setPosition(width, scaleHelper.scale(2));
            splitter.setVisible(true);
            foreground.setWidth(width + splitter.getWidth());
            brightBottomLine.setWidth(width);
            brightBottomLine.setVisible(true);
            foreground.setVisible(true);
        }
    }
}
