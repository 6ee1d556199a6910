/*
 * Builds a fixed-size row for one clan member: a grey background, a black square in the avatar
 * slot, a label with the member's id and status, and a label with how many whole days the member
 * has been in the clan. The layout runs once in the constructor, so the row does not follow later
 * changes to the ClanUser.
 */
package com.torromex.clanplatform.ui.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.model.ClanUser;
import com.torromex.clanplatform.ui.ClansCore;

import java.util.concurrent.TimeUnit;

public class ClanMembersListItem extends Group {

    private static final float WIDTH = 320f;
    private static final float HEIGHT = 60f;

    private Image avatar;
    private Image background;
    private Label nickname, clanTime, score;
    /**
     * Fetched from the ClansCore singleton when the row is created, so ClansCore must be set up
     * before any row is built.
     */
    private IScaleHelper IScaleHelper = ClansCore.getInstance().getScaleHelper();
    private ClanUser user;

    public ClanMembersListItem(ClanUser user) {
        this.user = user;
        IScaleHelper.setSize(this, WIDTH, HEIGHT);

        initializeViews();
    }

    private void initializeViews() {
        // A null user leaves an empty, sized group with no children.
        if (user != null) {
            ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();
            background = new Image(textureHelper.white());
            background.setColor(Color.LIGHT_GRAY);
            background.setSize(getWidth(), getHeight());
            addActor(background);

            avatar = new Image(textureHelper.white());
            avatar.setColor(Color.BLACK);
            IScaleHelper.setSize(avatar, 40f, 40f);
            avatar.setPosition(IScaleHelper.scale(10), getHeight()/2, Align.left);
            addActor(avatar);

            Label.LabelStyle labelStyle = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_500), Color.BLACK);
            nickname = new Label(String.format("#%s, %s", user.getId(), user.getStatus()), labelStyle);
            nickname.setFontScale(IScaleHelper.scaleFont(10));
            nickname.pack();
            // The label's top-left corner goes 6 scaled units right of the avatar and 6 below the
            // row's top.
            nickname.setPosition(avatar.getRight() + IScaleHelper.scale(6), getHeight() - IScaleHelper.scale(6), Align.topLeft);
            addActor(nickname);

            // Treats the join date as epoch seconds, and toDays truncates: a join 172800 seconds
            // ago gives 2, and one 172799 seconds ago gives 1.
            long day = TimeUnit.SECONDS.toDays(System.currentTimeMillis() / 1000 - user.getClanJoinDate());

            clanTime = new Label(String.format("Clanmember %s days", day), labelStyle);
            clanTime.setFontScale(IScaleHelper.scaleFont(12));
            clanTime.pack();
            // After a topLeft placement, getY is the nickname's bottom edge, so this label's top
            // sits 6 scaled units under it.
            clanTime.setPosition(nickname.getX(), nickname.getY() - IScaleHelper.scale(6), Align.topLeft);
            addActor(clanTime);
        }
    }
}
