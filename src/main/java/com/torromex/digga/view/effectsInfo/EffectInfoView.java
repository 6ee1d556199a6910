/*
 * Shows one effect as a fixed-size row: an icon, a title, a "+N%" power value on a coloured plate,
 * and for timed effects a countdown as hh:mm:ss. setEffect stores the effect and refreshes the
 * power and time from it. setIcon, setTitle and setValue set parts directly, and setValue
 * overwrites any power text that came from the effect. updateTime is public so the countdown can
 * be refreshed alone without touching the rest.
 */
package com.torromex.digga.view.effectsInfo;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.game.entities.effects.Effect;

import java.util.Locale;

public class EffectInfoView extends Group {

    private static final String TAG = EffectInfoView.class.getSimpleName();

    private AssetManager assetManager;

    private Effect effect;

    public Effect getEffect() {
        return effect;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;

        update();
    }

    private Image icon;
    private Label power;
    private Label time;
    private Label title;

    public EffectInfoView(AssetManager assetManager) {
        this.assetManager = assetManager;

        // Every position below is derived from this 280 by 42 row size, so the row has to be sized
        // first.
        ScaleHelper.setSize(this, 280, 42);

        icon = new Image();
        ScaleHelper.setSize(icon, 30, 30);
        icon.setPosition(ScaleHelper.scale(8), getHeight() / 2, Align.left);
        addActor(icon);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);

        title = new Label(null, labelStyle);
        title.setFontScale(ScaleHelper.scaleFont(12));
        title.pack();
        title.setSize(ScaleHelper.scale(50), getHeight());
        title.setEllipsis(true);
        title.setX(ScaleHelper.scale(46));
        title.setAlignment(Align.left);
        addActor(title);

        Label.LabelStyle labelStyle2 = new Label.LabelStyle();
        labelStyle2.font = FontUtils.getInstance().get(FontUtils.Font.Digits);

        Image powerPlate = new Image(TextureHelper.fromColor(new Color(0xF26F59FF)));
        ScaleHelper.setSize(powerPlate, 56, 16);
        addActor(powerPlate);

        power = new Label(null, labelStyle2);
        power.setFontScale(ScaleHelper.scaleFont(10));
        power.pack();
        power.setSize(ScaleHelper.scale(50), getHeight());
        power.setEllipsis(true);
        power.setX(ScaleHelper.scale(140));
        power.setAlignment(Align.center);
        addActor(power);

        // The plate is centred on the power label's centre, which is known only after the label
        // has been sized and placed above.
        powerPlate.setPosition(power.getX(Align.center), power.getY(Align.center), Align.center);

        Label.LabelStyle labelStyle3 = new Label.LabelStyle();
        labelStyle3.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        labelStyle3.fontColor = new Color(0xFFC300FF);

        time = new Label(null, labelStyle3);
        time.setFontScale(ScaleHelper.scaleFont(12));
        time.pack();
        time.setSize(this.getWidth() - ScaleHelper.scale(36), this.getHeight());
        // The time label spans most of the row but is right-aligned, with its right edge 16 scaled
        // units in from the row's right edge.
        time.setPosition(this.getWidth() - ScaleHelper.scale(16), this.getHeight() / 2, Align.right);
        time.setAlignment(Align.right);
        addActor(time);
    }

    private void update() {
        if(effect == null) return;

        // Power is a fraction turned into a whole percentage by truncation: 0.255 becomes 25 and
        // prints "+25%". Locale.ENGLISH keeps the digit format the same whatever the device
        // locale.
        power.setText(String.format(Locale.ENGLISH, "+%d%%", (int)(effect.getEffectData().getPower() * 100)));

        if(!effect.getEffectData().isPermanent()) {
            updateTime();
        } else {
            time.setVisible(false);
        }
    }

    public void updateTime() {
        if(effect == null) return;

        // The seconds are split into hours, minutes and seconds. For example, 3725 gives 1, 2 and
        // 5 and prints "01:02:05". Hours of 100 or more print with more than two digits.
        long seconds = Math.round(effect.getTimeToRevoke());

        long hoursCount = seconds / 3600;
        long otherMinuteCount = seconds % 3600;
        long minutesCount = otherMinuteCount / 60;
        long remainSeconds = otherMinuteCount % 60;

        time.setText(String.format(Locale.ENGLISH,"%02d:%02d:%02d", hoursCount, minutesCount, remainSeconds));
    }

    public void setIcon(String path) {
        icon.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, path)));
    }

    public void setTitle(String title) {
        this.title.setText(title);
        this.title.pack();
        // After pack, the title's left edge is anchored at 46 scaled units, just past the icon,
        // and the title is centred vertically in the row.
        this.title.setPosition(ScaleHelper.scale(46), getHeight() / 2, Align.left);
    }

    public void setValue(int value) {
        power.setText(String.format(Locale.ENGLISH, "+%d%%", value));
    }
}
