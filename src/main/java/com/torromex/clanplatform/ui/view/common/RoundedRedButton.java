/*
 * Builds a fixed red rounded button: a nine-patch background 44 scaled units tall and as wide as
 * requested. A bold centred label sits with its top 14 scaled units below the background's top. It
 * has no disabled state.
 */
package com.torromex.clanplatform.ui.view.common;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.ui.ClansCore;

public class RoundedRedButton extends Group {
    private Label label;
    private Image background;

    /**
     * Create a rounded button view with text and size.
     * @param text - title of the button
     * @param width - the button width in dp (will be scaled as any other value)
     */
    public RoundedRedButton(String text, float width) {
        IScaleHelper scaleHelper = ClansCore.getInstance().getScaleHelper();

        ITextureHelper textureHelper = ClansCore.getInstance()
                .getResourceManager()
                .getHelperProvider()
                .getTextureHelper();

        NinePatch ninePatch = textureHelper.getDefaultAtlas().createPatch("rounded_red_button");
        // The ratio scale(1) / getScale() resizes the patch borders so the corners match the
        // scaled height.
        ninePatch.scale(scaleHelper.scale(1) / scaleHelper.getScale(),
                scaleHelper.scale(1) / scaleHelper.getScale());

        background = new Image(ninePatch);
        background.setSize(width, scaleHelper.scale(44));

        addActor(background);

        Label.LabelStyle labelStyle = new Label.LabelStyle(
                ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900),
                Color.WHITE);

        label = new Label(text, labelStyle);
        label.setFontScale(scaleHelper.scaleFont(12f));
        label.setAlignment(Align.center);
        label.layout();

        // pack sizes the label to its text, so the Align.top placement below centres it on the
        // group's width.
        label.pack();
        // The group size copies the background, so getWidth() / 2 is the horizontal centre.
        setSize(background.getWidth(), background.getHeight());

        label.setPosition(getWidth() / 2, background.getTop() - scaleHelper.scale(14), Align.top);

        addActor(background);
        addActor(label);
    }
}
