/*
 * A two-state scroll arrow made of two stacked buttons that fill the group. One uses the
 * scroll-down region and the other the scroll-up region, with one of the two flipped according to
 * downWay. setActiveState shows exactly one of them and records the state that isActive reports.
 */
package com.torromex.mtg.view;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.torromex.base.interfaces.ITextureHelper;

/**
 * Used to scroll block field to down or up sides
 */
public class ScrollButton extends Group {
    private Button
            activeButton,
            inactiveButton;

    /**
     * False until setActiveState is called. Before that call both buttons are visible, and
     * inactiveButton, added last, draws on top.
     */
    private boolean isActive;

    public ScrollButton(ITextureHelper textureHelper, boolean downWay){
        super();

        TextureRegion activeTexture = new TextureRegion(textureHelper.getMtgAtlas().findRegion("mtg_button_tower_scroll_down"));
        TextureRegionDrawable activeTextureRegionDrawable = new TextureRegionDrawable(activeTexture);

        TextureRegion inactiveTexture = new TextureRegion(textureHelper.getMtgAtlas().findRegion("mtg_button_tower_scroll_up"));
        TextureRegionDrawable inactiveTextureRegionDrawable = new TextureRegionDrawable(inactiveTexture);

        //flip one of the textures vertically depending on direction
        if (downWay){
            activeTexture.flip(false, true);
        }else{
            inactiveTexture.flip(false, true);
        }

        activeButton = new Button(activeTextureRegionDrawable);
        // Filling the parent means both buttons take whatever size the caller gives this group.
        activeButton.setFillParent(true);
        addActor(activeButton);

        inactiveButton = new Button(inactiveTextureRegionDrawable);
        inactiveButton.setFillParent(true);
        addActor(inactiveButton);
    }

    /**
     * After this call exactly one of the two buttons is visible.
     */
    public void setActiveState(boolean active){
        this.isActive = active;
        activeButton.setVisible(active);
        inactiveButton.setVisible(!active);
    }

    public boolean isActive(){
        return isActive;
    }
}
