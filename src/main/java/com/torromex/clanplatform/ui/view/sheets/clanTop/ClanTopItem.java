/*
 * Builds one row of a clan ranking. The row holds the clan icon from the given
 * CrossPlatformIconFactory and the place number beside it. It also shows the title wrapped at 156
 * scaled units, with a lock for a clan that is not public, a score line with localised unit text,
 * and a members-over-capacity count. All layout happens once in the constructor, which reads
 * scale, font, texture and localisation helpers from the ClansCore singleton; no setter changes
 * the row later. When highlightPlace is set, places 1 to 3 also get a coloured mark on the row's
 * left side.
 */
package com.torromex.clanplatform.ui.view.sheets.clanTop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.utils.TextureUtils;
import com.torromex.clanplatform.ui.view.sheets.clanEditor.CrossPlatformIconFactory;

public class ClanTopItem extends Group {
    /**
     * Unscaled size in layout units; scaleHelper.setSize applies the scaling.
     */
    private static final float WIDTH = 280;
    private static final float HEIGHT = 102;

    private CrossPlatformIconFactory iconFactory;

    private Clan clan;
    private long place;

    private boolean highlightPlace = false;

    public ClanTopItem(Clan clan, long place, boolean highlightPlace, CrossPlatformIconFactory iconFactory) {
        this.iconFactory = iconFactory;

        // With a null clan nothing is built, so the group stays empty.
        if (clan == null) { return; }

        this.clan = clan;
        this.place = place;
        this.highlightPlace = highlightPlace;

        initializeViews();
    }

    public ClanTopItem(Clan clan, long place, CrossPlatformIconFactory iconFactory) {
        this(clan, place, false, iconFactory);
    }

    private void initializeViews() {
        IScaleHelper scaleHelper = ClansCore.getInstance().getScaleHelper();
        IL10nHelper L10n = ClansCore.getInstance().getL10nHelper();
        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();
        TextureAtlas atlas = textureHelper.getDefaultAtlas();

        // The size is set first because the child positions below are measured from getWidth and
        // getHeight.
        scaleHelper.setSize(this, WIDTH, HEIGHT);

        // The icon is left-anchored 32 scaled units in and vertically centred; the other views are
        // placed from its edges.
        Actor clanIcon = iconFactory.build(clan).getActor();
        clanIcon.setPosition(scaleHelper.scale(32), getHeight() / 2f, Align.left);
        addActor(clanIcon);

        Label.LabelStyle labelStyle = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900), new Color(0xacb6b4ff));
        Label position = new Label(String.valueOf(place), labelStyle);
        position.setFontScale(scaleHelper.scaleFont(12));
        position.pack();
        // The place number's top-right corner sits 4 units left of the icon and 20 below the row
        // top, so longer numbers grow leftwards.
        position.setPosition(clanIcon.getX() - scaleHelper.scale(4), getHeight() - scaleHelper.scale(20), Align.topRight);
        addActor(position);

        // Created with no drawable; it is sized and placed after the capacity label, at the right
        // end of the row.
        Image modeIcon = new Image();
        Label.LabelStyle labelStyle2 = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900), new Color(0x382e28ff));
        Label name = new Label(clan.getTitle(), labelStyle2);
        name.setFontScale(scaleHelper.scaleFont(12));
        // Packing while wrap is still off gives the full single-line width that the check below
        // compares against.
        name.invalidate();
        name.pack();
        name.setWrap(true);

        // Titles wider than 156 scaled units are held to that width with wrapping on. pack
        // recomputes the size from the preferred size, so the width is set again afterwards.
        if (name.getWidth() > scaleHelper.scale(156)) {
            name.setWidth(scaleHelper.scale(156));
            name.pack();
            name.setWidth(scaleHelper.scale(156));
        }

        // The title's top-left corner is 8 units right of the icon and 16 below the row top.
        name.setPosition(clanIcon.getRight() + scaleHelper.scale(8), getHeight() - scaleHelper.scale(16), Align.topLeft);
        addActor(name);

        Image lock = new Image(atlas.findRegion("lock_icon"));
        lock.setColor(new Color(0x8d2109ff));
        scaleHelper.setSize(lock, 8, 12);
        // The lock starts where the title starts and is centred on the title's vertical middle.
        lock.setPosition(clanIcon.getRight() + scaleHelper.scale(8), name.getY(Align.center), Align.left);

        // For a public clan the lock is hidden but still added; for a private clan the title
        // shifts right to leave 4 units after the lock.
        if (clan.isPublic()) {
            lock.setVisible(false);
        } else {
            name.setX(lock.getRight() + scaleHelper.scale(4));
        }

        addActor(lock);

        // The score texture is looked up in the AssetManager under a path for the current scale
        // folder, so it must already be loaded there, or get throws.
        Texture scoreTexture = ClansCore.getInstance()
                .getAssetManager()
                .get(TextureUtils.getSmallScoreSpritePath(scaleHelper.getFolderName()), Texture.class);

        Image scoreIcon = new Image(scoreTexture);
        scaleHelper.setSize(scoreIcon, 16, 16);
        // name.getY() is the title's bottom edge, so a wrapped multi-line title pushes the score
        // line further down.
        scoreIcon.setPosition(clanIcon.getRight() + scaleHelper.scale(8), name.getY() - scaleHelper.scale(4), Align.topLeft);
        addActor(scoreIcon);

        Label.LabelStyle labelStyle3 = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900), new Color(0xacb6b4ff));
        // The score and the localised unit are joined by a space; for example, a score of 1500
        // shows "1500" followed by that unit text.
        Label scoreLabel = new Label(String.format("%s %s", String.valueOf(clan.getScore()), L10n.get("CLANS_CLAN_KM")), labelStyle3);
        scoreLabel.setFontScale(scaleHelper.scaleFont(12));
        scoreLabel.pack();
        scoreLabel.setPosition(scoreIcon.getRight() + scaleHelper.scale(4), scoreIcon.getY(Align.center), Align.left);
        addActor(scoreLabel);

        Image capacity = new Image(atlas.findRegion("capacity_icon"));
        scaleHelper.setSize(capacity, 12, 14);
        // Each item on the score line chains off the right edge of the one before, with 8 units
        // between groups and 4 between an icon and its text.
        capacity.setPosition(scoreLabel.getRight() + scaleHelper.scale(8), scoreLabel.getY(Align.center), Align.left);
        addActor(capacity);

        // Member count over capacity; for example, 12 members in a clan of 30 shows "12/30".
        Label capacityLabel = new Label(String.format("%s/%s", clan.countMembers(), clan.getCapacity()), labelStyle3);
        capacityLabel.setFontScale(scaleHelper.scaleFont(12));
        capacityLabel.pack();
        capacityLabel.setPosition(capacity.getRight() + scaleHelper.scale(4), capacity.getY(Align.center), Align.left);
        addActor(capacityLabel);

        scaleHelper.setSize(modeIcon, 24, 16);
        // Right-anchored 33 units from the row's right edge, on the capacity line's vertical
        // centre.
        modeIcon.setPosition(getWidth() - scaleHelper.scale(33), capacityLabel.getY(Align.center), Align.right);
        addActor(modeIcon);

        // Without highlightPlace the row ends here; the rest only adds the place marks.
        if (!highlightPlace) {
            return;
        }

        // Each mark is 10 units wide and right-aligned at x = 0, so it lies just left of the row,
        // and it is untouchable so it does not take input meant for the row.
        if (place == 1) {
            Image bg = new Image(atlas.createPatch("clan_reward_place_mark"));
            bg.setColor(new Color(0xffd248ff));
            bg.setSize(scaleHelper.scale(10), getHeight());
            bg.setPosition(0, getHeight() / 2f, Align.right);
            bg.setTouchable(Touchable.disabled);
            addActor(bg);
        } else if (place == 2) {
            Image bg = new Image(textureHelper.white());
            bg.setColor(new Color(0xeaa23eff));
            bg.setSize(scaleHelper.scale(10), -getHeight());
            bg.setPosition(0, getHeight() / 2f, Align.right);
            bg.setTouchable(Touchable.disabled);
            addActor(bg);
        } else if (place == 3) {
            // Place 3 uses the same nine-patch as place 1 but flipped vertically; anchored by its
            // bottom at the row top, the flip makes it cover the row's height.
            Image bg = new Image(atlas.createPatch("clan_reward_place_mark"));
            bg.setColor(new Color(0xc54f2eff));
            bg.setSize(scaleHelper.scale(10), getHeight());
            bg.setScaleY(-1);
            bg.setPosition(0, getHeight(), Align.bottomRight);
            bg.setTouchable(Touchable.disabled);
            addActor(bg);
        }

        Image divider = new Image(textureHelper.white());
        divider.setColor(new Color(0x382e2833));
        divider.setSize(scaleHelper.scale(2), getHeight());
        divider.setPosition(0, getHeight() / 2f, Align.right);
        divider.setTouchable(Touchable.disabled);
    }
}
