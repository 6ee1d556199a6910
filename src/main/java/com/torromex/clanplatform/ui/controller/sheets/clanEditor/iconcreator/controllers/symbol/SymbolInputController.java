/*
 * Shows a fixed-size tappable symbol: a group sized through the scale helper to 26 by 32, filled
 * by one background image from the atlas. Taps on that image are forwarded to an optional click
 * handler, which can be given at construction or replaced later.
 */
package com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.controllers.symbol;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.torromex.base.interfaces.IScaleHelper;

public class SymbolInputController extends Group {

    public interface ClickHandler {
        void clicked();
    }

    /**
     * May be null, in which case taps are ignored.
     */
    private ClickHandler handler;

    private Image background;

    public SymbolInputController(TextureAtlas atlas, IScaleHelper scaleHelper) {
        this(atlas, scaleHelper, null);
    }

    public SymbolInputController(TextureAtlas atlas, IScaleHelper scaleHelper, ClickHandler clicked) {
        setClickHandler(clicked);

        // Must run before the background is built, because the image copies this group's width and
        // height.
        scaleHelper.setSize(this, 26.f, 32.f);

        TextureAtlas.AtlasRegion region = atlas.findRegion("pic_controller_input_symbol");
        background = new Image(region);
        background.setSize(getWidth(), getHeight());

        background.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Read at click time, so a handler set after construction still receives clicks.
                if(handler != null) {
                    handler.clicked();
                }
            }
        });

        addActor(background);
    }

    public void setClickHandler(ClickHandler handler) {
        this.handler = handler;
    }
}
