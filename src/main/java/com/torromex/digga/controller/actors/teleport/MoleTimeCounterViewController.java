/*
 * Shows a distance in meters as three plain digits for units, tens and hundreds, one gold digit
 * for thousands behind a comma, and a localized, lowercased unit label. The constructor builds
 * every child once, and updateCount is the only place that changes what they display, clamping its
 * input first. The gold part stays hidden until a value of 1000 or more arrives. In the digit
 * arrays, index 0 is the rightmost digit and each higher index sits one step further left.
 */
package com.torromex.digga.controller.actors.teleport;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.DiggerHelper;
import com.torromex.digga.controller.actors.kilometerCounter.BaseCounterNumeric;
import com.torromex.digga.controller.actors.kilometerCounter.CounterNumeric;
import com.torromex.digga.controller.actors.kilometerCounter.GoldCounterNumeric;
import com.torromex.digga.model.localization.LocalizationManager;

class MoleTimeCounterViewController extends Group {
    private static final String LOG_TAG = MoleTimeCounterViewController.class.getSimpleName();

    static final int MIN_METERS = 0;
    static final int MAX_METERS = 9999;

    private static final String BASE_NUMERIC_NAME = "normal_counter_digit";
    private static final String GOLD_NUMERIC_NAME = "gold_counter_digit";
    private static final int BASE_NUMERIC_COUNT = 3;
    private static final int GOLD_NUMERIC_COUNT = 1;
    private static final Color CHARS_COLOR = new Color(0xA49795FF);

    private CounterNumeric[] baseCounterNumeric = new CounterNumeric[BASE_NUMERIC_COUNT];
    private CounterNumeric[] goldCounterNumeric = new CounterNumeric[GOLD_NUMERIC_COUNT];

    private Group goldPartGroup;
    private Label molesLabel;
    private int meters;

    /**
     * Upper clamp for updateCount; the constructor always replaces the -1 with a value in
     * 1..MAX_METERS.
     */
    private int maxMeters = -1;

    /**
     * A maxMeters that is zero, negative or above 9999 falls back to MAX_METERS, e.g. 0 or 12000
     * both give 9999. The gold part is created after the base digits because its width is taken
     * from the third base digit's position.
     */
    MoleTimeCounterViewController(final TextureAtlas atlas, int maxMeters) {
        if(maxMeters > 0 && maxMeters <= MAX_METERS)
            this.maxMeters = maxMeters;
        else
            this.maxMeters = MAX_METERS;

        ScaleHelper.setSize(this, 99, 46);

        createBaseNumerical(atlas);
        createGoldNumerical(atlas);
        createMolesLabel();
    }

    public int getMeters() {
        return meters;
    }

    /**
     * Example with maxMeters 9999: an input of 1234 is stored as 1234, shows the gold group,
     * writes 4, 3 and 2 to base digits 0, 1 and 2, and writes 1 to the gold digit. An input of -5
     * becomes 0 and hides the gold group. The label text comes from the localized unit template
     * and is lowercased only when the lookup returns a string.
     */
    public void updateCount(int meters) {
        meters = Math.min(Math.max(MIN_METERS, meters), maxMeters);
        Gdx.app.debug(LOG_TAG, "Teleporting meters: " + meters);
        this.meters = meters;

        String counted = LocalizationManager.format("TELEPORT_COUNTED_UNIT", meters);

        if (counted != null){
            counted = counted.toLowerCase();
        }

        molesLabel.setText(counted);

        long right = meters / 1000;
        goldPartGroup.setVisible(right > 0);
        // The two length terms cancel, so lastNumeric equals the helper's digit count for the
        // thousands value; gold digits from that index up to the last one are hidden.
        int lastNumeric = goldCounterNumeric.length - (goldCounterNumeric.length - DiggerHelper.getNumberOfNumericForCounter(right));
        for (int i = goldCounterNumeric.length - 1; i >= lastNumeric; i--) {
            goldCounterNumeric[i].setVisible(false);
        }

        for (int i = 0; i < BASE_NUMERIC_COUNT; i++) {
            int digit = meters % 10;
            // Drops the digit just shown, e.g. 1234 becomes 123 after truncation, so the next pass
            // reads the tens.
            meters = (int)(meters * 0.1);
            baseCounterNumeric[i].showDigit(digit);
        }

        // Only the last digit of the thousands value is drawn because there is a single gold
        // digit; MAX_METERS keeps that value to one digit.
        if (right > 0) {
            int digit = (int)(right % 10);
            goldCounterNumeric[0].showDigit(digit);
        }
    }

    private void createBaseNumerical(final TextureAtlas atlas) {
        TextureRegion[] numeric = generateNumericRegions(BASE_NUMERIC_NAME, atlas);

        for (int i = 0; i < BASE_NUMERIC_COUNT; i++) {
            CounterNumeric counterNumeric = new BaseCounterNumeric(numeric);
            // Each digit is anchored at its top right corner, 25 scaled units further left per
            // index, so index 0 sits at the group's right edge.
            counterNumeric.setPosition(getWidth() - ScaleHelper.scale(i * 25), getHeight(), Align.topRight);
            addActor(counterNumeric);
            baseCounterNumeric[i] = counterNumeric;
        }
    }

    private void createGoldNumerical(final TextureAtlas atlas) {
        goldPartGroup = new Group();
        // The width works out to the left x of the third base digit minus one scaled unit. The
        // gold part therefore fills the space left of the hundreds digit, and the comma and the
        // gold digit are placed from its right edge.
        goldPartGroup.setSize(getWidth() - (getWidth() - baseCounterNumeric[2].getX()) - ScaleHelper.scale(1), getHeight());

        Image commaImage = new Image(atlas.findRegion("counter_comma"));
        commaImage.setColor(CHARS_COLOR);
        ScaleHelper.setSize(commaImage, 7, 11);
        commaImage.setPosition(goldPartGroup.getWidth() - ScaleHelper.scale(2), ScaleHelper.scale(12), Align.bottomRight);
        goldPartGroup.addActor(commaImage);
        TextureRegion[] numeric = generateNumericRegions(GOLD_NUMERIC_NAME, atlas);
        CounterNumeric counterNumeric = new GoldCounterNumeric(numeric);
        counterNumeric.setPosition(goldPartGroup.getWidth() - commaImage.getWidth() - ScaleHelper.scale(4) - ScaleHelper.scale(1), goldPartGroup.getHeight(), Align.topRight);
        goldPartGroup.addActor(counterNumeric);
        goldCounterNumeric[0] = counterNumeric;

        addActor(goldPartGroup);
        // Starts hidden; updateCount shows it only for values of 1000 or more.
        goldPartGroup.setVisible(false);
    }

    private void createMolesLabel() {
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        style.fontColor = new Color(0xFFFFFF66);
        // Starts with no text; updateCount fills it in. The width is set to the whole counter
        // after pack, so right alignment lines the text up with the group's right edge.
        molesLabel = new Label(null, style);
        molesLabel.setFontScale(ScaleHelper.scaleFont(12f));
        molesLabel.pack();
        molesLabel.setWidth(getWidth());
        molesLabel.setAlignment(Align.right);
        addActor(molesLabel);
    }

    /**
     * Builds ten regions where index i is the atlas entry with the given name and index i, so a
     * digit value can serve directly as an index.
     */
    private TextureRegion[] generateNumericRegions(String key, final TextureAtlas atlas) {
        TextureRegion[] regions = new TextureRegion[10];
        for (int i = 0; i < regions.length; i++) {
            regions[i] = atlas.findRegion(key, i);
        }
        return regions;
    }
}
