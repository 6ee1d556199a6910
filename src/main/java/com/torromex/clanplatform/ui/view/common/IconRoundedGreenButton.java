/*
 * Builds a green rounded button whose face shows an icon instead of text.
 */
package com.torromex.clanplatform.ui.view.common;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.ClansCore;

public class IconRoundedGreenButton extends RoundedGreenButton {
    public IconRoundedGreenButton(Drawable drawable, float width) {
        super(null, width);
        IScaleHelper scaleHelper =
                ClansCore.getInstance().getResourceManager().getHelperProvider().getScaleHelper();

        Image icon = new Image(drawable);
        // The icon is centred horizontally and placed at getButtonYCenter, 10 scaled units above
        // the middle, where the button face sits.
        icon.setPosition(getWidth() / 2, getButtonYCenter(), Align.center);

        addActor(icon);
    }
}
