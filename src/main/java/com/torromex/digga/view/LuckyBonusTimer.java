/*
 * Shows the remaining lucky-bonus time as an HH:mm:ss label centred in the group. act counts a
 * timer down by the frame delta and refreshes the label once per second. forceTick refreshes the
 * label at once and restarts the countdown. Each tick reads the seconds left from the game state.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.model.core.CoreManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LuckyBonusTimer extends Group
{
    /**
     * Seconds left until the next tick; it may go slightly negative before act catches it.
     */
    private float timer = 1f;
    private float UPDATE_PERIOD = 1f;

    private Date tickDate = new Date();
    private Label label;

    private SimpleDateFormat dateFormat;

    public LuckyBonusTimer()
    {
        super();
        this.dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        // Formatting in UTC makes the date behave as a plain duration since the epoch; e.g. 3725
        // seconds shows 01:02:05.
        this.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        createViews();
        forceTick();
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);
        if (timer <= 0) {
            // Adds the period instead of resetting to it, so the overshoot of a long frame carries
            // into the next second.
            timer += UPDATE_PERIOD;
            tick();
        }
        timer -= delta;
    }

    public void forceTick()
    {
        timer = UPDATE_PERIOD;
        tick();
    }

    private void tick()
    {
        // Converts seconds to milliseconds and clamps them at 0, so an expired bonus shows
        // 00:00:00 and not a negative time.
        tickDate.setTime(Math.max((long)(CoreManager.getInstance().getGameManager().getState().getLuckyBonusTimeLeft() * 1000), 0));
        label.setText(dateFormat.format(tickDate));
        // Packing sizes the label to its new text, so that the centre alignment below uses the
        // right width.
        label.pack();
        label.setPosition(getWidth()/2, getHeight()/2, Align.center);
    }

    @Override
    protected void sizeChanged()
    {
        super.sizeChanged();
        label.setPosition(getWidth()/2, getHeight()/2, Align.center);
    }

    private void createViews()
    {
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        label = new Label(null, style);
        label.setFontScale(ScaleHelper.scaleFont(8));
        label.pack();
        addActor(label);
    }
}
