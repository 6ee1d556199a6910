/*
 * Draws one ranked country slot as a column centred in the group: a place label such as "3.", a
 * flag under it and a country label under the flag. setCountryTopEntry only stores the entry and
 * the place. The text and layout are applied later by update, which is posted to the application
 * thread.
 */
package com.torromex.clanplatform.ui.view.sheets.clanTop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.model.CountryTopEntry;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.view.common.CountryFlag;

public class TopCountriesPlateEntry extends Group {
    private static final float WIDTH = 66;
    private static final float HEIGHT = 56;

    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;


    private Label placeLabel;
    private Label label;
    private CountryFlag flag;

    /**
     * Both fields are read by the deferred update, so it uses the most recent values stored before
     * it runs.
     */
    private CountryTopEntry countryTopEntry;
    private int place;

    public TopCountriesPlateEntry() {
        scaleHelper = ClansCore.getInstance().getScaleHelper();

        scaleHelper.setSize(this, WIDTH, HEIGHT);

        l10nHelper = ClansCore.getInstance().getL10nHelper();

        createViews();
    }

    private void createViews() {
        FontManager fontManager = ClansCore.getInstance().getResourceManager().getFontManager();

        Label.LabelStyle style =
                new Label.LabelStyle(
                        fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                        new Color(0x8D2109FF)
                );

        placeLabel = new Label(null, style);
        placeLabel.setFontScale(scaleHelper.scaleFont(12));

        addActor(placeLabel);

        flag = new CountryFlag();
        // This is the flag's starting position only; update moves it below the place label.
        flag.setPosition(getWidth() / 2, getHeight(), Align.top);

        addActor(flag);

        style =
                new Label.LabelStyle(
                        fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                        new Color(0x382E28FF)
                );

        label = new Label(null, style);
        label.setFontScale(scaleHelper.scaleFont(12));

        addActor(label);
    }

    public void setCountryTopEntry(CountryTopEntry countryTopEntry, int position) {
        this.countryTopEntry = countryTopEntry;
        this.place = position;

        // The labels keep their previous text until the posted update runs on the application
        // thread.
        Gdx.app.postRunnable(this::update);
    }

    private void update() {

        // The place number gets a trailing dot, so place 3 shows as "3.".
        placeLabel.setText(String.format("%s.", place));
        placeLabel.pack();
        // Pack runs first so the top-centre alignment uses the new size; the label's top sits 4
        // scaled units below the group's top.
        placeLabel.setPosition(getWidth() / 2, getHeight() - scaleHelper.scale(4), Align.top);

        flag.setCountry(countryTopEntry.getCountry());
        // placeLabel.getY() is the label's bottom edge, so the flag's top sits 4 scaled units
        // below the place label.
        flag.setPosition(getWidth() / 2, placeLabel.getY() - scaleHelper.scale(4), Align.top);

        // The label shows the string form of the entry's country value, centred under the flag
        // with a 4-unit gap.
        label.setText(String.format("%s", countryTopEntry.getCountry()));
        label.pack();
        label.setPosition(flag.getX(Align.center), flag.getY() - scaleHelper.scale(4), Align.top);
    }
}
