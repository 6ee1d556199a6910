/*
 * Shows one leaderboard line with a place number, a name and a prize. The constructor builds and
 * places three empty labels, and setValues fills them in and re-places the prize so that it stays
 * right-aligned.
 */
package com.torromex.clanplatform.ui.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.ClansCore;

public class TopThreeListItem extends Group {

    private static final float WIDTH = 320f;
    private static final float HEIGHT = 30f;

    private IScaleHelper IScaleHelper;

    private Label name, place, prize;

    /**
     * The scale helper comes from the caller here, while the font still comes from the ClansCore
     * singleton.
     */
    public TopThreeListItem(IScaleHelper scaleHelper) {
        IScaleHelper = scaleHelper;
        IScaleHelper.setSize(this, WIDTH, HEIGHT);
        Label.LabelStyle style = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_500), Color.WHITE);
        name = new Label(null, style);
        name.setFontScale(IScaleHelper.scaleFont(12));
        name.pack();
        name.setPosition(IScaleHelper.scale(26), getHeight()/2, Align.left);
        addActor(name);

        place = new Label(null, style);
        place.setFontScale(IScaleHelper.scaleFont(12));
        place.pack();
        place.setPosition(IScaleHelper.scale(4), getHeight()/2, Align.left);
        addActor(place);

        prize = new Label(null, style);
        prize.setFontScale(IScaleHelper.scaleFont(12));
        prize.pack();
        prize.setPosition(getWidth() - IScaleHelper.scale(18), getHeight()/2, Align.right);
        addActor(prize);
    }

    /**
     * The prize is cast to int, which truncates it: (1, "Team", 250.7f) shows "#1.", "Team" and
     * "+250". Only the prize is re-packed, because its right-aligned position depends on its new
     * width, while the left-anchored labels keep their left edges.
     */
    public void setValues(int place, String title, float prize) {
        this.place.setText(String.format("#%s.", String.valueOf(place)));
        this.name.setText(title);
        this.prize.setText(String.format("+%s", String.valueOf((int)prize)));
        this.prize.pack();
        this.prize.setPosition(getWidth() - IScaleHelper.scale(18), getHeight()/2, Align.right);

    }
}
