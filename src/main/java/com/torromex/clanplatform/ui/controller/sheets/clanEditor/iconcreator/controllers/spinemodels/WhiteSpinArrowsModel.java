/*
 * Shared base for the arrow view models. It scales fixed arrow dimensions and the gap through the
 * scale helper, and it loads the arrow region through a subclass hook. Flipping, placement and the
 * reported arrow size are left to subclasses.
 */
package com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.controllers.spinemodels;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.controllers.spin.arrow.IArrowsViewModel;

public abstract class WhiteSpinArrowsModel implements IArrowsViewModel{


    protected float arrowWidth = 1;
    protected float arrowHeight = 1;
    private float beetwenDistance = 1;
    private TextureRegion arrowTexture;

    public WhiteSpinArrowsModel(TextureAtlas atlas, IScaleHelper scaleHelper) {
        arrowHeight = scaleHelper.scale(28.28f);
        arrowWidth = scaleHelper.scale(24.01f);
        beetwenDistance = scaleHelper.scale(16);
        // This abstract call runs before any subclass field initializers, so an implementation may
        // rely only on the atlas argument.
        arrowTexture = loadTexture(atlas);
    }


    @Override
    public float getBeetwenArrowsDistance() {
        return beetwenDistance;
    }


    @Override
    public TextureRegion getArrowTexture() {
        return arrowTexture;
    }


    protected abstract TextureRegion loadTexture(TextureAtlas atlas);

}
