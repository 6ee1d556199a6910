/*
 * Lays out a fixed row of four country slots spaced evenly across the plate and fills them from a
 * ranked list. The slots are created hidden once in the constructor. setTop hides every slot, then
 * fills and shows them in order with places counting from 1.
 */
package com.torromex.clanplatform.ui.view.sheets.clanTop;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.model.CountryTopEntry;
import com.torromex.clanplatform.ui.ClansCore;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TopCountriesPlate extends Group {
    private static final float WIDTH = 280;
    private static final float HEIGHT = 56;
    private static final int AMOUNT_COUNTRIES = 4;

    private IScaleHelper scaleHelper;

    private List<TopCountriesPlateEntry> countries;

    public TopCountriesPlate() {
        scaleHelper = ClansCore.getInstance().getScaleHelper();

        scaleHelper.setSize(this, WIDTH, HEIGHT);

        createViews();
    }

    private void createViews() {
        countries = new LinkedList<>();

        float x;

        for(int i = 0; i < AMOUNT_COUNTRIES; i++) {
            TopCountriesPlateEntry country = new TopCountriesPlateEntry();

            // The free width is split into five equal gaps, one before each slot and one after the
            // last. With sizes of 280 and 66 the gap is (280 - 264) / 5 = 3.2, so slot 0 starts at
            // 3.2 and slot 1 at 66 + 6.4 = 72.4.
            x = i * country.getWidth() + ((getWidth() - AMOUNT_COUNTRIES * country.getWidth()) / (AMOUNT_COUNTRIES + 1) * (i + 1));

            country.setPosition(x, getHeight() / 2, Align.left);

            countries.add(country);

            country.setVisible(false);

            addActor(country);
        }
    }

    public void setTop(List<CountryTopEntry> topList) {
        // Every slot is hidden first, so slots left over by a shorter list stay hidden.
        for(TopCountriesPlateEntry country : countries) {
            country.setVisible(false);
        }

        Iterator<CountryTopEntry> topIterator = topList.iterator();
        Iterator<TopCountriesPlateEntry> countriesIterator = countries.iterator();

        int position = 1;

        // The loop stops at the shorter of the two lists. Entries after the fourth are ignored,
        // and places are 1-based in list order.
        while(topIterator.hasNext() && countriesIterator.hasNext()) {
            TopCountriesPlateEntry countriesPlateEntry = countriesIterator.next();
            countriesPlateEntry.setCountryTopEntry(topIterator.next(), position);

            countriesPlateEntry.setVisible(true);

            position++;
        }
    }
}
