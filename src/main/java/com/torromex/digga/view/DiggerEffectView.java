/*
 * Shows one effect as a colored strip, with its power as a percentage on the left and the
 * remaining time as a clock on the right. setEffect stores the effect and writes both labels,
 * while updateTime rewrites only the clock, so the clock changes only when updateTime runs again.
 * With a null effect, both labels keep whatever text they had.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.game.entities.effects.Effect;

import java.util.Locale;

public class DiggerEffectView extends Group {
    private static final String TAG = "DiggerEffectView";

    private Effect effect;
    private Label powerLabel;
    private Label timeLabel;


    public Effect getEffect() {return effect;}

    public void setEffect(Effect effect) {
        this.effect = effect;
        update();
    }

    public DiggerEffectView(Color color) {
        ScaleHelper.setSize(this, 100, 17);

        Image bg = new Image(TextureHelper.fromColor(color));
        bg.setFillParent(true);
        addActor(bg);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Digits);

        powerLabel = new Label(null, style);
        powerLabel.setFontScale(ScaleHelper.scaleFont(10));
        powerLabel.pack();
        powerLabel.setSize(ScaleHelper.scale(50), getHeight());
        // The power label is capped at 50 scaled units and cuts long text with an ellipsis. The
        // time label takes the width left after 36 units and is right-aligned 2 units from the
        // right edge.
        powerLabel.setEllipsis(true);
        powerLabel.setX(ScaleHelper.scale(2));
        powerLabel.setAlignment(Align.left);
        addActor(powerLabel);

        timeLabel = new Label(null, style);
        timeLabel.setFontScale(ScaleHelper.scaleFont(10));
        timeLabel.pack();
        timeLabel.setSize(getWidth() - ScaleHelper.scale(36), getHeight());
        timeLabel.setPosition(getWidth() - ScaleHelper.scale(2), getHeight() / 2, Align.right);
        timeLabel.setAlignment(Align.right);
        addActor(timeLabel);
    }

    private void update() {
        if (effect == null) return;

        // The power fraction is truncated to a whole percent, so 0.257 gives "+25%".
        powerLabel.setText(String.format(Locale.ENGLISH, "+%d%%",(int)(effect.getEffectData().getPower() * 100)));

        updateTime();
    }

    public void updateTime(){
        if (effect == null) return;

        long seconds = Math.round(effect.getTimeToRevoke());

        // 3725 seconds give "01:02:05". Hours are not wrapped, so 90000 seconds give "25:00:00".
        timeLabel.setText(String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, (seconds % 60)));
    }
}
