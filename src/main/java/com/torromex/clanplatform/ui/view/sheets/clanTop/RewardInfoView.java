/*
 * Shows a reward title, a countdown to the next reward and a wrapping description on a
 * trapeze-shaped panel. The constructor takes the scale, localisation, font and clock helpers from
 * the shared resource manager and then builds the three labels, so the helpers must be set before
 * createViews runs. setNextRewardTime stores the deadline and decides whether the countdown is
 * shown. While the countdown is visible, act rebuilds its text on every frame from the anti-cheat
 * clock. The text is a day count when at least one full day remains and hours, minutes and seconds
 * otherwise.
 */
package com.torromex.clanplatform.ui.view.sheets.clanTop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITimeAntiCheat;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.common.DateUtils;
import com.torromex.clanplatform.ui.view.common.Trapeze;

import java.util.Locale;

public class RewardInfoView extends Trapeze {
    private IScaleHelper scaleHelper;
    private FontManager fontManager;
    private IL10nHelper l10nHelper;
    private ITimeAntiCheat timeAntiCheat;

    private Label title;
    private Label time;
    private Label description;

    /**
     * Deadline in milliseconds, on the same clock as timeAntiCheat.getActualTime(); it stays 0
     * until setNextRewardTime is called.
     */
    private long nextRewardTime;

    public RewardInfoView(com.badlogic.gdx.graphics.Color cutColor, float cutWidth) {
        super(cutColor, cutWidth);

        ResourceManager resourceManager = ClansCore.getInstance().getResourceManager();

        this.scaleHelper = resourceManager.getHelperProvider().getScaleHelper();
        this.l10nHelper = resourceManager.getHelperProvider().getL10nHelper();
        this.fontManager = resourceManager.getFontManager();
        this.timeAntiCheat = resourceManager.getTimeAntiCheat();

        createViews();
    }

    private void createViews() {
        Label.LabelStyle titleStyle =
                new Label.LabelStyle(
                        fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                        new Color(0x8D2109FF)
                );

        title = new Label(l10nHelper.get("CLANS_TOP_REWARDING_TITLE"), titleStyle);
        title.setFontScale(scaleHelper.scaleFont(18));
        title.pack();
        // The width is set after pack, so a long localised title is cut to 160 scaled units with
        // an ellipsis instead of widening the label.
        title.setWidth(scaleHelper.scale(160));
        title.setEllipsis(true);

        // Position is given in unscaled units, so the panel height is downscaled first and the
        // title sits 100 units below the top, under the list's "New clan" panel.
        scaleHelper.setPosition(title, 32, scaleHelper.downscale(getHeight()) - 100, Align.topLeft);

        addActor(title);

        Label.LabelStyle timeStyle =
                new Label.LabelStyle(
                        fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                        Color.WHITE
                );

        time = new Label(null, timeStyle);
        time.setFontScale(scaleHelper.scaleFont(18));
        time.pack();

        // The countdown's left edge sits 10 scaled units right of the title, and its vertical
        // centre lines up with the title's centre.
        time.setPosition(title.getRight() + scaleHelper.scale(10), title.getY(Align.center), Align.left);

        addActor(time);

        Label.LabelStyle descriptionStyle =
                new Label.LabelStyle(
                        fontManager.get(FontManager.Font.MuseoSansCyrl_500),
                        new Color(0x382E28FF)
                );

        description = new Label(l10nHelper.get("CLANS_TOP_REWARDING_DESCRIPTION"), descriptionStyle);
        description.setFontScale(scaleHelper.scaleFont(15));
        description.setWrap(true);
        // The width is set before pack so that wrapping lays the text out at 216 units and pack
        // gets the matching height. Pack can narrow the label to its preferred width, so the width
        // is set again afterwards.
        description.setWidth(scaleHelper.scale(216));
        description.pack();
        description.setWidth(scaleHelper.scale(216));
        description.setAlignment(Align.topLeft, Align.topLeft);

        // title.getY() is the title's bottom edge, so the description's top sits 8 scaled units
        // below the title.
        description.setPosition(title.getX(), title.getY() - scaleHelper.scale(8), Align.topLeft);

        addActor(description);

    }

    public void setNextRewardTime(long nextRewardTime) {
        // incoming value is in seconds, actual time is in milliseconds
        this.nextRewardTime = nextRewardTime * 1000;

        // Visibility is set only here. A deadline already in the past hides the countdown; a
        // deadline now or later shows it.
        if(this.nextRewardTime < timeAntiCheat.getActualTime()) {
            time.setVisible(false);
        } else {
            time.setVisible(true);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // A hidden countdown skips the diff and text work on every frame.
        if(!time.isVisible()) {
            return;
        }

        long currentTime = timeAntiCheat.getActualTime();

        DateUtils.DateDiff dateDiff = DateUtils.diffFromTo(currentTime, nextRewardTime);

        String text = dateDiff.toHMSString();
        // The day form replaces the H:M:S text completely. For example, 2 days and 3 hours left
        // gives "2 " followed by the localised day word formatted with 2.
        if(dateDiff.days > 0) {
            text = String.format(
                    Locale.ENGLISH,
                    "%d %s",
                    dateDiff.days,
                    l10nHelper.format("CLAN_CHAT_TIME_DAYS", dateDiff.days)
            );
        }

        time.setText(text);
        // Pack resizes the label to the new text while its bottom-left corner stays put, so a
        // longer string grows to the right.
        time.pack();



    }
}
