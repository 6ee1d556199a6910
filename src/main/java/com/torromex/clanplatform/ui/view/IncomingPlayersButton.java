/*
 * A 62 by 62 button image with a counter badge, a label drawn over a stretchable background. The
 * constructor gets the scale helper, atlas and fonts from the ClansCore singleton and builds the
 * children. setNotification sets the text and fits the badge to it. It shows the badge only for
 * non-empty text.
 */
package com.torromex.clanplatform.ui.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.ui.ClansCore;

public class IncomingPlayersButton extends Group {

    private static final float WIDTH = 62f;
    private static final float HEIGHT = 62f;

    private Image counterBg;
    private Label counter;

    private IScaleHelper scaleHelper;
    private TextureAtlas atlas;
    private FontManager fontManager;


    public IncomingPlayersButton() {
        ClansCore core = ClansCore.getInstance();
        scaleHelper = core.getScaleHelper();
        ITextureHelper textureHelper = core.getResourceManager().getHelperProvider().getTextureHelper();
        atlas = textureHelper.getDefaultAtlas();
        fontManager = core.getResourceManager().getFontManager();
        // The group is sized before createViews because the background is placed from getWidth and
        // getHeight.
        scaleHelper.setSize(this, WIDTH, HEIGHT);
        createViews();
    }

    public void setNotification(String notification) {
        // Unchanged text skips the relayout; null text always goes through.
        if (notification != null && counter.textEquals(notification)) return;
        counter.setText(notification);
        counter.pack();
        // The label's bottom centre goes at mid-width, 13 scaled units above the group's bottom.
        counter.setPosition(getWidth() / 2, scaleHelper.scale(13), Align.bottom);
        // The badge is the text width plus 10 scaled units, e.g. 20 + 10 = 30 px at scale 1; its
        // height stays the 18 units set in createViews.
        counterBg.setWidth(counter.getWidth() + scaleHelper.scale(10));
        // The badge is centred on the label's centre, so the text sits in the middle of it.
        counterBg.setPosition(counter.getX(Align.center), counter.getY(Align.center), Align.center);
        // Layout still runs for null or empty text, but both parts are then hidden.
        boolean shouldShow = notification != null && !notification.isEmpty();
        counter.setVisible(shouldShow);
        counterBg.setVisible(shouldShow);
    }

    private void createViews() {
        TextureRegionDrawable background = new TextureRegionDrawable(atlas.findRegion("incoming_players_button"));
        Image back = new Image(background);
        scaleHelper.setSize(back, WIDTH, HEIGHT);
        // The image is anchored by its top centre and has the group's size, so it covers the whole
        // group.
        back.setPosition(getWidth() / 2, getHeight(), Align.top);
        addActor(back);

        NinePatch patch = atlas.createPatch("counter_bg");

        counterBg = new Image(patch);
        scaleHelper.setSize(counterBg, 18, 18);
        // The badge stays hidden until setNotification receives non-empty text.
        counterBg.setVisible(false);
        // The badge is added before the label so that the label draws on top of it.
        addActor(counterBg);

        Label.LabelStyle lblStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);
        counter = new Label(null, lblStyle);
        // The font scale is set before pack so that the packed size matches the scaled text.
        counter.setFontScale(scaleHelper.scaleFont(12));
        counter.pack();
        counter.setVisible(false);
        addActor(counter);
    }
}
