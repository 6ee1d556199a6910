/*
 * Checks that both kinds of counter digit cell, base and gold, hide the old digit once a new digit
 * has finished dropping in. The cells run inside a headless libGDX application with ten empty
 * texture regions, and the test reads the result back from which digit images are visible.
 */
package com.torromex.digga.controller.actors.kilometerCounter;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CounterNumericTest {

    @BeforeClass
    public static void startGdx() {
        // Another test class in the same JVM may already have started an application, so one is
        // created only when Gdx.app is still null.
        if (Gdx.app == null) {
            new HeadlessApplication(new ApplicationAdapter() {
            }, new HeadlessApplicationConfiguration());
        }
    }

    /**
     * A meter cell and a kilometre cell going from 0 to 1 (10 becoming 11) show only the 1 once it
     * has dropped in; the 0 stayed drawn under it.
     */
    @Test
    public void cellGoingFromZeroShowsOnlyTheNewDigit() {
        TextureRegion[] regions = new TextureRegion[10];
        for (int i = 0; i < regions.length; i++) {
            regions[i] = new TextureRegion();
        }

        for (CounterNumeric cell : new CounterNumeric[]{new BaseCounterNumeric(regions), new GoldCounterNumeric(regions)}) {
            cell.showDigit(0);
            // One full second lets the 0 settle before the switch to 1.
            cell.act(1f);
            cell.showDigit(1);
            // Twenty steps of 0.05 s give one second of animation time for the 1 to drop in.
            for (int i = 0; i < 20; i++) {
                cell.act(0.05f);
            }

            assertEquals("1", visibleDigits(cell));
        }
    }

    /**
     * Builds a string from the indices of the visible images: "1" means only image 1 is shown,
     * while "01" would mean the 0 is still drawn.
     */
    private static String visibleDigits(CounterNumeric cell) {
        StringBuilder digits = new StringBuilder();
        Image[] images = cell.getNumericImages();
        for (int i = 0; i < images.length; i++) {
            if (images[i].isVisible()) {
                digits.append(i);
            }
        }
        return digits.toString();
    }
}
