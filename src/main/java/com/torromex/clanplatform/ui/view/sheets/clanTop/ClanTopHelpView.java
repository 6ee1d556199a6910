/*
 * Draws a fixed-height bar that shows a clan's place and title in a top list. It has a white
 * background that fills the view, a place label on the left with the clan title just to its right,
 * and nine-patch shadows above and below. setClan and setPlace each update their label and lay the
 * view out again, while setClanData sets both and lays out once. The name's position depends on
 * the packed width of the place label, so each text change packs its label before
 * updateViewPositions runs.
 */
package com.torromex.clanplatform.ui.view.sheets.clanTop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.view.HelpView;

public class ClanTopHelpView extends HelpView {
    private IScaleHelper scaleHelper;

    /**
     * Unscaled height; the constructor passes it through scaleHelper.scale.
     */
    private static final float HEIGHT = 54;

    private Label placeLabel;
    private Label nameLabel;

    private Clan clan;
    private long place;

    public Clan getClan() {
        return clan;
    }

    public void setClan(Clan clan) {
        setClan(clan, true);
    }

    /**
     * A null clan clears the name label. The label is repacked so its size matches the new text
     * before positions are recomputed.
     */
    private void setClan(Clan clan, boolean updatePositions) {
        this.clan = clan;

        if (clan != null) {
            nameLabel.setText(clan.getTitle());
        } else {
            nameLabel.setText(null);
        }

        nameLabel.pack();
        if (updatePositions) {
            updateViewPositions();
        }
    }

    public void setPlace(long place) {
        setPlace(place, true);
    }

    /**
     * A place of zero or below shows "?" so an unknown rank can be passed as 0; for example 7
     * shows "7".
     */
    private void setPlace(long place, boolean updatePositions) {
        this.place = place;

        if (place > 0) {
            placeLabel.setText(Long.toString(place));
        } else {
            placeLabel.setText("?");
        }

        placeLabel.pack();
        if (updatePositions) {
            updateViewPositions();
        }
    }

    /**
     * Both setters skip layout here and one updateViewPositions call follows, because the name's x
     * depends on the place label's final width.
     */
    public void setClanData(Clan clan, long place) {
        setClan(clan, false);
        setPlace(place, false);
        updateViewPositions();
    }

    /**
     * The width is used as given, while the height is scaled. Subviews are created after setSize
     * because the shadows read getWidth and getHeight.
     */
    public ClanTopHelpView(float width, IScaleHelper scaleHelper, TextureAtlas atlas) {
        this.scaleHelper = scaleHelper;

        setSize(width, scaleHelper.scale(HEIGHT));

        createSubviews(atlas);
    }

    private void updateViewPositions() {
        // The place label is vertically centred 20 scaled units from the left, and the name starts
        // 4 scaled units past its right edge on the same centre line, so a three-digit place
        // pushes the name further right than a one-digit place.
        placeLabel.setPosition(scaleHelper.scale(20), getHeight() / 2f, Align.left);
        nameLabel.setPosition(placeLabel.getX(Align.right) + scaleHelper.scale(4), placeLabel.getY(Align.center), Align.left);
    }

    private void createSubviews(TextureAtlas atlas) {
        ClansCore core = ClansCore.getInstance();
        ITextureHelper textureHelper = core.getResourceManager().getHelperProvider().getTextureHelper();

        Image background = new Image(textureHelper.white());
        background.setFillParent(true);
        addActor(background);

        // Labels and shadows are added after the background so they draw above it.
        createLabels();
        createShadows(atlas);
    }

    private void createLabels() {
        ClansCore core = ClansCore.getInstance();
        Label.LabelStyle labelStyle = new Label.LabelStyle(core.getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);

        // Both labels start empty and get their text from setClan, setPlace or setClanData; they
        // are not positioned until one of those runs.
        placeLabel = new Label(null, labelStyle);
        placeLabel.setFontScale(scaleHelper.scaleFont(12));
        placeLabel.setColor(new Color(0xacb6b4ff));
        placeLabel.pack();
        addActor(placeLabel);

        nameLabel = new Label(null, labelStyle);
        nameLabel.setFontScale(scaleHelper.scaleFont(12));
        nameLabel.setColor(new Color(0x382e28ff));
        nameLabel.pack();
        addActor(nameLabel);
    }

    private void createShadows(TextureAtlas atlas) {
        // One nine-patch drawable is shared by both shadow images.
        NinePatchDrawable shadow = new NinePatchDrawable(atlas.createPatch("shadow_small"));

        Image shadowUp = new Image(shadow);
        shadowUp.setWidth(getWidth());
        // The upper shadow starts at the bar's top edge, outside its bounds.
        shadowUp.setPosition(0, getHeight());
        addActor(shadowUp);

        Image shadowDown = new Image(shadow);
        shadowDown.setWidth(getWidth());
        // Flipping around the default origin at y = 0 makes the lower shadow hang down from the
        // bar's bottom edge.
        shadowDown.setScaleY(-1);
        addActor(shadowDown);
    }
}
