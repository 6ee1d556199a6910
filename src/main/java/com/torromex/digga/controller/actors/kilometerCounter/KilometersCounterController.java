/*
 * Displays the current level's depth as up to three gold kilometre digits followed by three base
 * meter digits, read from the game state through CoreManager. Each act updates the digits through
 * updateTotalDepth and, when a gold digit has appeared or disappeared, runs pack again. pack lays
 * the visible digits out left to right and resizes the group while keeping the point given by the
 * remembered alignment fixed. Hidden leading gold digits take no space.
 */
package com.torromex.digga.controller.actors.kilometerCounter;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.DiggerHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.level.Level;

public class KilometersCounterController extends Group {
    /**
     * Set when a gold digit's visibility changes so act repacks on the same frame; pack clears it.
     */
    private boolean needPack = false;
    private static final String GOLD_NUMERIC_NAME = "gold_counter_digit";
    private static final String BASE_NUMERIC_NAME = "normal_counter_digit";
    private static final int GOLD_NUMERIC_COUNT = 3;
    private static final int BASE_NUMERIC_COUNT = 3;
    /**
     * Anchor alignment that pack keeps fixed; setPosition with an alignment also updates it.
     */
    private int align;
    private CounterNumeric[] baseCounterNumeric = new CounterNumeric[BASE_NUMERIC_COUNT];
    private CounterNumeric[] goldCounterNumeric = new CounterNumeric[GOLD_NUMERIC_COUNT];

    public KilometersCounterController(AssetManager assetManager) {
        // With touch disabled the counter neither receives nor blocks input.
        setTouchable(Touchable.disabled);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        // This initial size is used only for the base digits' first positions; pack replaces the
        // width.
        ScaleHelper.setSize(this, 200, 35);

        createBaseNumerical(atlas);
        createGoldNumerical(atlas);

        pack();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        updateTotalDepth();

        if (needPack) {
            pack();
        }
    }

    public void setAlignment(int alignment) {
        align = alignment;
    }

    public void pack() {
        // The anchor point is read before any resize so the setPosition at the end restores it;
        // with a right alignment the right edge stays put while the width changes.
        float x = getX(align);
        float y = getY(align);

        int totalPositionX = 0;
        int lastPosition = 0;
        updateTotalDepth();

        // Visible gold digits are packed from x = 0; since all digits share one width w, two
        // visible gold digits put the meter digits at 2w + scale(1) and make the total width 5w +
        // scale(1). totalPositionX is an int, so each added width is truncated.
        for (int i = 0; i < goldCounterNumeric.length; i++) {
            if (goldCounterNumeric[i].isVisible()) {
                goldCounterNumeric[i].setX(totalPositionX);
                totalPositionX += goldCounterNumeric[i].getWidth();
                lastPosition = totalPositionX;
            }
        }

        // With no gold digit visible, the meter digits start at scale(1).
        totalPositionX = lastPosition + ScaleHelper.scale(1);
        for (int i = 0; i < baseCounterNumeric.length; i++) {
            baseCounterNumeric[i].setX(totalPositionX);
            totalPositionX += baseCounterNumeric[i].getWidth();
        }

        setWidth(totalPositionX);

        setPosition(x, y, align);

        needPack = false;
    }

    /**
     * Remembering the alignment lets later packs keep the same anchor.
     */
    @Override
    public void setPosition(float x, float y, int alignment) {
        super.setPosition(x, y, alignment);
        align = alignment;
    }

    /**
     * Zero when there is no current level, and the meters below do the same, which shows 000.
     */
    protected long getKilometers() {
        Level currentLevel = CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel();
        return currentLevel != null ? currentLevel.getLevelData().getKilometers() :  0;
    }

    protected int getMeters() {
        Level currentLevel = CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel();
        return currentLevel != null ? currentLevel.getDiggedMeters() :  0;
    }

    private void createBaseNumerical(TextureAtlas atlas) {
        TextureRegion[] numericRegions = generateNumericRegions(BASE_NUMERIC_NAME, atlas);
        for (int i = 0; i < BASE_NUMERIC_COUNT; i++) {
            CounterNumeric counterNumeric = new BaseCounterNumeric(numericRegions);
            // The initial x runs right to left from the group's right edge with a scale(2) gap;
            // pack later overwrites x, while the vertical centring stays.
            counterNumeric.setPosition(getWidth() - (counterNumeric.getWidth() + ScaleHelper.scale(2)) * i, getHeight() / 2, Align.right);
            addActor(counterNumeric);

            baseCounterNumeric[i] = counterNumeric;
        }
    }

    private void createGoldNumerical(TextureAtlas atlas) {
        TextureRegion[] numericRegions = generateNumericRegions(GOLD_NUMERIC_NAME, atlas);
        for (int i = 0; i < GOLD_NUMERIC_COUNT; i++) {
            CounterNumeric counterNumeric = new GoldCounterNumeric(numericRegions);
            // Gold digits get no position here; pack sets their x and their y stays 0.
            addActor(counterNumeric);

            goldCounterNumeric[i] = counterNumeric;
        }
    }

    private void updateTotalDepth() {
        long kilometers = getKilometers();

        if (kilometers < 0) {
            return;
        }

        // offset counts the leading gold slots not needed for the kilometres, using the digit
        // count from DiggerHelper; those slots are hidden, and a slot going from visible to hidden
        // requests a repack.
        int offset = goldCounterNumeric.length - DiggerHelper.getNumberOfNumericForCounter(kilometers);
        for (int i = 0; i < offset; i++) {
            if(goldCounterNumeric[i].isVisible()) {
                needPack = true;
            }
            goldCounterNumeric[i].setVisible(false);
        }

        int meters = getMeters();

        // Fills meter slots from the right with the ones digit first, and the compound *=
        // truncates back to int: 57 gives 7, then 5, then 0 and reads 057, and only the last three
        // digits of larger values appear.
        for (int i = baseCounterNumeric.length - 1; i  >= 0; i--) {
            int value = meters % 10;
            meters *= 0.1;
            baseCounterNumeric[i].showDigit(value);
        }

        // Kilometres fill gold slots from the right, and once the remaining value reaches 0 the
        // earlier slots are left untouched; for 12 the last slot shows 2, the middle one 1, and
        // the first is not changed here.
        for (int i = goldCounterNumeric.length - 1; i >= 0; i--) {
            if (kilometers > 0) {
                int value = (int) (kilometers % 10);
                kilometers *= 0.1;

                if(!goldCounterNumeric[i].isVisible()) {
                    needPack = true;
                }
                goldCounterNumeric[i].setVisible(true);
                goldCounterNumeric[i].showDigit(value);
            }
        }
    }

    /**
     * Regions are looked up by name with indexes 0 to 9, so each array position equals the digit
     * it draws.
     */
    private TextureRegion[] generateNumericRegions(String numericName, TextureAtlas atlas) {
        TextureRegion[] regions = new TextureRegion[10];
        for (int i = 0; i < 10; i++) {
            regions[i] = atlas.findRegion(numericName, i);
        }

        return regions;
    }
}
