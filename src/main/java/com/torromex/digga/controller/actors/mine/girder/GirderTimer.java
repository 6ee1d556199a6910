/*
 * Shows a time string and a whole-number percentage, stacked and centred. Nothing appears until
 * the first update call, which re-packs and re-centres both labels because their text width
 * changes.
 */
package com.torromex.digga.controller.actors.mine.girder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.DiggerHelper;

class GirderTimer extends Group {


    private Label percentageLabel;
    private Label timeLabel;

    GirderTimer() {
        // The size is set first because update centres the labels from getWidth.
        ScaleHelper.setSize(this, 90, 46);
        createPercentageLabel();
        createTimeLabel();
    }

    private void createPercentageLabel() {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        labelStyle.fontColor = Color.WHITE;
        percentageLabel = new Label(null, labelStyle);
        percentageLabel.setFontScale(ScaleHelper.scaleFont(32));
        percentageLabel.pack();
        addActor(percentageLabel);
    }

    private void createTimeLabel() {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        labelStyle.fontColor = Color.WHITE;
        timeLabel = new Label(null, labelStyle);
        timeLabel.setFontScale(ScaleHelper.scaleFont(12));
        timeLabel.pack();
        addActor(timeLabel);
    }

    void update(long time, float percentage){
        timeLabel.setText(DiggerHelper.generateHMSTimeFromMilliseconds(time));
        timeLabel.pack();
        // The time sits 2 scaled units above the bottom, and the percentage sits above it at 15.
        timeLabel.setPosition(getWidth()/2, ScaleHelper.scale(2), Align.bottom);

        // The fraction is inverted and truncated; e.g. 0.256 becomes 25, which shows as 75%.
        int percentageInt = 100 - ((int)(percentage*100));
        percentageLabel.setText(String.format("%s%%", percentageInt));
        percentageLabel.pack();
        percentageLabel.setPosition(getWidth()/2, ScaleHelper.scale(15), Align.bottom);
    }
}
