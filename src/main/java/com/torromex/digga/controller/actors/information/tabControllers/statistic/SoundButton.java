/*
 * Toggles the game's global mute setting when tapped and shows the state as an icon with a
 * right-aligned localized caption beside it. The mute flag lives in AudioHelper, not here.
 * updateView reads it each time, so the icon and text match what AudioHelper reports at
 * construction and after each click.
 */
package com.torromex.digga.controller.actors.information.tabControllers.statistic;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontManager;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.localization.LocalizationManager;

class SoundButton extends Group {

    private Drawable onDrawable;
    private Drawable offDrawable;

    private Image soundIcon;
    private Label label;

    SoundButton(float width, float height, AssetManager assets) {
        setSize(width, height);

        TextureAtlas spritePack = assets.get(TextureHelper.getDefaultSpritePackPath());
        onDrawable = new TextureRegionDrawable(spritePack.findRegion("sound_on"));
        offDrawable = new TextureRegionDrawable(spritePack.findRegion("sound_off"));

        soundIcon = new Image();
        // Hit testing skips the icon, so taps over it land on the group and reach its click
        // listener.
        soundIcon.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(soundIcon, 39, 21);
        soundIcon.setPosition(getWidth() - ScaleHelper.scale(29), getHeight() / 2, Align.right);
        addActor(soundIcon);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontManager.getBitmapFont(FontManager.FontName.UbuntuRegular, 13);
        style.fontColor = new Color(0xA8A8A8FF);

        label = new Label(null, style);
        // The label ends 10 units left of the icon. Right alignment keeps the caption right next
        // to the icon whatever its length.
        label.setSize(soundIcon.getX() - ScaleHelper.scale(10), getHeight());
        label.setAlignment(Align.right);
        addActor(label);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                click();
            }
        });

        // Both the image and the label start empty, so this call fills them before the first draw.
        updateView();
    }

    private void click() {
        // The flag is flipped first, so the tap sound and the refreshed view both run against the
        // new state.
        AudioHelper.setMuted(!AudioHelper.isMuted());
        AudioHelper.playSound(SoundType.tap);

        updateView();
    }

    private void updateView() {
        soundIcon.setDrawable(!AudioHelper.isMuted() ? onDrawable : offDrawable);
        label.setText(LocalizationManager.get(!AudioHelper.isMuted() ? "STATISTICS_SOUND_ON" : "STATISTICS_SOUND_OFF"));
    }

}
