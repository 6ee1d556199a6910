/*
 * Shows the remaining energy time as HH:MM:SS on a nine-patch pill whose width follows the label.
 * Both the label and the background are centred on the group's origin, so the parent positions
 * this group by that point rather than by its bounds. The text refreshes about once per second
 * from the shared digger's current energy and loss rate.
 */
package com.torromex.digga.controller.actors.energyPipe;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.DateUtils;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.digger.Digger;

import java.util.Locale;

public class EnergyPipeTimer extends Group {
    /**
     * Unscaled widths; updateTime multiplies both by the ScaleHelper scale.
     */
    private float minBackgroundWidth = 21;
    private float addWidth = 15;

    private Image background;
    private Label label;
    private float timer = 0;

    private Digger digger;

    public EnergyPipeTimer(AssetManager assetManager) {
        TextureAtlas defaultAtlas =
                assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        TextureRegion textureRegion = defaultAtlas.findRegion("energy_timer_bg");

        NinePatch patch = new NinePatch(textureRegion, 20, 20, 0, 0);
        float ninepatchScale =
                TextureHelper.calculateNinepatchScale(ScaleHelper.scale(21.0f), textureRegion.getRegionHeight());
        patch.scale(ninepatchScale, ninepatchScale);
        NinePatchDrawable sliderBackgroundDrawable = new NinePatchDrawable(patch);
        background = new Image(sliderBackgroundDrawable);
        background.setHeight(ScaleHelper.scale(21));

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        labelStyle.fontColor = Color.WHITE;

        label = new Label("", labelStyle);
        label.setFontScale(ScaleHelper.scaleFont(10.0f));
        label.pack();
        label.pack();
        // Centred on the group's origin; updateTime re-centres after each text change resizes the
        // label.
        label.setPosition(0, 0, Align.center);

        addActor(background);
        addActor(label);

        digger = CoreManager.getInstance().getGameManager().getState().getDigger();
    }

    @Override
    public void act(float delta) {
        // The timer starts at 0, so the first frame updates at once; adding 1 instead of setting
        // it keeps the overshoot, e.g. −0.05 becomes 0.95, holding a steady one-second cadence.
        if(timer <= 0){
            updateTime();
            timer += 1;
        }

        timer -= delta;
    }

    private void updateTime(){
        // Remaining seconds are floor(energy / loss per second), passed on as milliseconds; e.g.
        // 7265 s shows as 02:01:05.
        DateUtils.DateDiff diff = DateUtils.diffFromZero(
                (long)Math.floor(digger.getCurrentEnergy() / digger.getLoseEnergyPerSec()) * 1000
        );

        label.setText(String.format(Locale.ENGLISH,"%02d:%02d:%02d", diff.totalHours, diff.minutes, diff.seconds));
        label.pack();

        float scale = ScaleHelper.getScale();
        // Pill width is the label plus 15 scaled units, but never less than 21 scaled units.
        background.setWidth(Math.max(label.getWidth() + addWidth * scale, minBackgroundWidth * scale));
        label.setPosition(0, 0, Align.center );

        background.setPosition(0, 0, Align.center );
    }

}
