/*
 * Builds a card with a localized title, an icon and a timer label that updateTimer fills in. A
 * reused Date and a SimpleDateFormat pinned to UTC turn a millisecond value into HH:mm:ss text, so
 * 3,725,000 ms is shown as 01:02:05. The timer label has no text until the first updateTimer call.
 */
package com.torromex.digga.controller.actors.quest.tabControllers.Quests;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.localization.LocalizationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AdsTimerElement extends Group {

    private Label timer;

    /**
     * The same Date and formatter are reused on every updateTimer call instead of being created
     * for each tick.
     */
    private Date tickDate = new Date();
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

    AdsTimerElement(AssetManager assetManager) {

        // UTC keeps the millisecond value from being shifted by the device's local offset. In a
        // zone two hours ahead of UTC, 0 ms would otherwise read 02:00:00.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        setSize(ScaleHelper.scale(288), ScaleHelper.scale(56));

        Image background = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r8"));
        background.setColor(new Color(0x6b5e56ff));
        background.setSize(getWidth(), getHeight());
        background.setPosition(0, getHeight(), Align.topLeft);
        addActor(background);

        Label.LabelStyle titleStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), new Color(0xbdb4acff));

        Label title = new Label(LocalizationManager.get("TAB_QUESTS_NEXT_TITLE"), titleStyle);
        title.setFontScale(ScaleHelper.scaleFont(10f));
        title.setPosition(ScaleHelper.scale(52), ScaleHelper.scale(30));
        addActor(title);

        Label.LabelStyle timerStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), Color.WHITE);
        timer = new Label(null, timerStyle);
        timer.setFontScale(ScaleHelper.scaleFont(13f));
        timer.setPosition(ScaleHelper.scale(52), ScaleHelper.scale(13));
        addActor(timer);

        Image icon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "next_quest_question"));
        icon.setSize(ScaleHelper.scale(32), ScaleHelper.scale(32));
        icon.setPosition(ScaleHelper.scale(12), getHeight() / 2, Align.left);
        addActor(icon);
    }

    /**
     * The value is formatted as a time of day, so HH wraps at 24 hours: 90,000,000 ms (25 hours)
     * is shown as 01:00:00.
     */
    public void updateTimer(long timeMs) {
        tickDate.setTime(timeMs);
        timer.setText(sdf.format(tickDate));
    }
}
