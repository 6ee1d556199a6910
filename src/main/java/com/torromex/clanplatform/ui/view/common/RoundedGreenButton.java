/*
 * Builds a rounded green button: a nine-patch face 62 scaled units tall with a centred label, and
 * a darker inactive plate that replaces the face when disabled. setDisabled stores the flag, swaps
 * the backgrounds and text colour in update, and turns input off or on for the whole group.
 * Subclasses place extra content with getButtonYCenter.
 */
package com.torromex.clanplatform.ui.view.common;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Disableable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.ClansCore;

public class RoundedGreenButton extends Group implements Disableable {
    private static final Color ACTIVE_TEXT_COLOR = new Color(0x404951FF);
    private static final Color INACTIVE_TEXT_COLOR = new Color(0x282A2C9F);
    private Image activeButton;
    private Image inactiveButton;
    private Label label;

    private boolean disabled;

    private IScaleHelper scaleHelper = ClansCore.getInstance().getScaleHelper();

    public RoundedGreenButton(String text, float width) {
        createViews(text, width);
    }

    private void createViews(String text, float width) {
        TextureAtlas atlas = ClansCore.getInstance()
                .getResourceManager()
                .getHelperProvider()
                .getTextureHelper()
                .getDefaultAtlas();

        NinePatch ninePatch = atlas.createPatch("rounded_button_bg");
        // Dividing scale(1) by getScale() gives the factor applied to the patch's border sizes, so
        // the corners follow the scale helper rather than the atlas size.
        ninePatch.scale(scaleHelper.scale(1) / scaleHelper.getScale(),
                scaleHelper.scale(1) / scaleHelper.getScale());

        activeButton = new Image(ninePatch);
        activeButton.setSize(width, scaleHelper.scale(62));

        addActor(activeButton);

        Label.LabelStyle labelStyle = new Label.LabelStyle(
                ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900),
                Color.WHITE);

        label = new Label(text, labelStyle);
        label.setFontScale(scaleHelper.scaleFont(12f));
        label.setAlignment(Align.center);
        label.layout();
        label.setColor(ACTIVE_TEXT_COLOR);

        label.pack();
        // The group takes the face's size, so later positions use the given width by the scaled
        // 62.
        setSize(activeButton.getWidth(), activeButton.getHeight());

        NinePatch inactiveNinePatch = atlas.createPatch("inactive_btn");
        inactiveNinePatch.scale(scaleHelper.scale(1) / scaleHelper.getScale(),
                scaleHelper.scale(1) / scaleHelper.getScale());


        NinePatchDrawable inactiveNinePatchDrawable = new NinePatchDrawable(inactiveNinePatch).tint(Color.BLACK);
        inactiveButton = new Image(inactiveNinePatchDrawable);
        // The plate is 16 units narrower than the face and 38 tall, with its top 2 units below the
        // group's top. In unscaled units it spans 60 down to 22.
        inactiveButton.setSize(width - scaleHelper.scale(16), scaleHelper.scale(38));
        inactiveButton.setPosition(getWidth() / 2, getHeight() - scaleHelper.scale(2), Align.top);
        inactiveButton.setVisible(false);

        label.setPosition(getWidth() / 2, activeButton.getTop() - scaleHelper.scale(14), Align.top);

        addActor(inactiveButton);
        addActor(activeButton);
        // The label is added last so it draws over either background.
        addActor(label);
    }

    protected float getButtonYCenter() {
        // The plate's centre is 60 - 19 = 41 unscaled units up, which equals 62 / 2 + 10, so
        // content centred here sits at the plate's centre.
        return getHeight() / 2 + scaleHelper.scale(10);
    }

    @Override
    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        update();

        if (disabled) {
            // Touchable.disabled stops the group and its children from receiving touch events.
            setTouchable(Touchable.disabled);
        }else {
            setTouchable(Touchable.enabled);
        }
    }

    private void update() {
        inactiveButton.setVisible(disabled);
        activeButton.setVisible(!disabled);

        label.setColor(disabled ? INACTIVE_TEXT_COLOR : ACTIVE_TEXT_COLOR);
    }
}
