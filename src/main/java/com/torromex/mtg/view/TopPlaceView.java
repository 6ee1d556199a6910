/*
 * Shows a tower's place as a number centered on a plate sprite of fixed design size, scaled to the
 * screen. The constructor builds the plate and an empty label, and setPlace fills the label and
 * recenters it. Nothing shows on the plate until setPlace has been called.
 */
package com.torromex.mtg.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.mtg.model.MTGPlatform;

/**
 * A tower's place in the tower top, on a plate.
 */
public class TopPlaceView extends Group {
    private final IScaleHelper scaleHelper;
    private final Label placeLabel;

    public TopPlaceView() {
        ResourceManager resourceManager = MTGPlatform.getInstance().getResourceManager();
        scaleHelper = MTGPlatform.getInstance().getScaleHelper();
        // Size is given in design units and scaled by the helper; the background fills this size,
        // and setPlace centers on it.
        scaleHelper.setSize(this, 54, 38);

        Image background = new Image(resourceManager.getHelperProvider().getTextureHelper().getMtgAtlas().findRegion("info_bg"));
        background.setFillParent(true);
        addActor(background);

        placeLabel = new Label(null, new Label.LabelStyle(
                resourceManager.getFontManager().get(FontManager.Font.MuseoSansCyrl_700), new Color(0x4A4646FF)));
        placeLabel.setFontScale(scaleHelper.scaleFont(16));
        addActor(placeLabel);
    }

    /**
     * The label is packed to its new text before centering, so a wider number such as 100 stays
     * centered on the plate.
     */
    public void setPlace(int place) {
        placeLabel.setText(String.valueOf(place));
        placeLabel.pack();
        placeLabel.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
    }
}
