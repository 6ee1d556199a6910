/*
 * Builds a fixed-height feed row showing that one clan member was promoted by another. The admin's
 * row sits along the top. Below it, inside a tinted plate, sit the promoted member's row and a
 * rank label. The constructor creates every child actor with "#id" placeholder nicknames, then
 * asks the game connector for both player profiles. setAdmin and setUser swap in the real
 * nicknames and request avatars. The avatar callbacks then repeat the same layout, so each row
 * ends in the same place whichever of its two methods runs last.
 */
package com.torromex.clanplatform.ui.view.feedEntries;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.model.feed.FeedItem;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.game.GameConnector;
import com.torromex.clanplatform.ui.model.entities.PlayerProfile;
import com.torromex.clanplatform.ui.view.UserIcon;

public class MemberPromoteEntry extends Group {
    /**
     * Row height in unscaled units. The constructor scales it, and createViews anchors the admin
     * row to this top edge.
     */
    private static final float HEIGHT = 54f;

    private IL10nHelper l10nHelper;
    private IScaleHelper scaleHelper;
    private GameConnector gameConnector;

    private TextureAtlas atlas;

    private FeedItem feedItem;

    private Image yellowPlate;
    private Image promoteIcon;
    private Image userAvatar;
    private Image adminAvatar;

    private Label rightLevel;
    private Label text;
    private Label userNickname;
    private Label adminNickname;

    public MemberPromoteEntry(FeedItem feedItem) {
        ClansCore clansCore = ClansCore.getInstance();

        gameConnector = clansCore.getGameConnector();
        scaleHelper = clansCore.getScaleHelper();
        l10nHelper = clansCore.getL10nHelper();
        atlas = clansCore.getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();

        // The size is set before the type check. An item of another type therefore still gives an
        // empty, full-width, scaled-height row, with a null feedItem and no child actors.
        setSize(scaleHelper.getGameWidth(), scaleHelper.scale(HEIGHT));

        if (feedItem.getType() != FeedItem.FeedItemType.MemberPromote) return;

        this.feedItem = feedItem;

        // createViews must run first, because the profile callbacks started by initializeViews
        // write into the labels and images it creates.
        createViews();
        initializeViews();
    }

    public void setAdmin(PlayerProfile profile) {
        if (profile == null) return;

        // The avatar is requested before the text changes. updateAdminAvatar repeats the layout
        // below, so the final positions agree either way.
        profile.getAvatar(this::updateAdminAvatar);
        adminNickname.setText(profile.nickname);
        adminNickname.pack();
        // While no avatar is shown, the nickname starts at the avatar's own x and takes its slot.
        // Once the avatar is visible, the nickname sits 4 scaled units to its right. The promotion
        // text is chained after the nickname's new right edge, so it must be placed after pack.
        adminNickname.setPosition(adminAvatar.isVisible() ? adminAvatar.getRight() + scaleHelper.scale(4) : adminAvatar.getX(), adminAvatar.getY(Align.center), Align.left);
        text.setPosition(adminNickname.getRight() + scaleHelper.scale(4), adminNickname.getY(Align.center), Align.left);
    }

    private void updateAdminAvatar(Texture texture) {
        // A null texture leaves the avatar hidden and the layout unchanged.
        if (texture == null) return;

        adminAvatar.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
        adminAvatar.setVisible(true);
        // The nickname is not re-packed here. Its current width, placeholder or real, decides
        // where the promotion text lands.
        adminNickname.setPosition(adminAvatar.isVisible() ? adminAvatar.getRight() + scaleHelper.scale(4) : adminAvatar.getX(), adminAvatar.getY(Align.center), Align.left);
        text.setPosition(adminNickname.getRight() + scaleHelper.scale(4), adminNickname.getY(Align.center), Align.left);
    }

    public void setUser(PlayerProfile profile) {
        if (profile == null) return;

        profile.getAvatar(this::updateUserAvatar);
        userNickname.setText(profile.nickname);
        userNickname.pack();
        // Same chain as the admin row: nickname after the avatar slot, then the rank label after
        // the nickname's packed right edge.
        userNickname.setPosition(userAvatar.isVisible() ? userAvatar.getRight() + scaleHelper.scale(4) : userAvatar.getX(), userAvatar.getY(Align.center), Align.left);
        rightLevel.setPosition(userNickname.getRight() + scaleHelper.scale(4), userNickname.getY(Align.center), Align.left);
    }

    private void updateUserAvatar(Texture texture) {
        if (texture == null) return;

        userAvatar.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
        userAvatar.setVisible(true);
        userNickname.setPosition(userAvatar.isVisible() ? userAvatar.getRight() + scaleHelper.scale(4) : userAvatar.getX(), userAvatar.getY(Align.center), Align.left);
        // Mirrors updateAdminAvatar for the promoted member's row, moving rightLevel along with
        // the nickname.
        rightLevel.setPosition(userNickname.getRight() + scaleHelper.scale(4), userNickname.getY(Align.center), Align.left);
    }

    private void initializeViews() {
        // There are two independent lookups: the admin id comes from the item's content, and the
        // promoted player's id from the item itself. Each callback lays out only its own row, so
        // neither waits for the other.
        gameConnector.getPlayerProfileById(
                feedItem.getContent().getAdminId(),
                this::setAdmin,
                null
        );

        gameConnector.getPlayerProfileById(
                feedItem.getPlayerId(),
                this::setUser,
                null
        );
    }

    private void createViews() {
        // The plate is scale(40) narrower than the game width, and its bottom-right corner sits
        // scale(8) in from the right. At a scale factor of 1 with width 360, it is 320 wide and
        // spans x 32 to 352, which leaves room on its left for the promote icon.
        yellowPlate = new Image(atlas.createPatch("monochrome_chat_bg"));
        yellowPlate.setSize(scaleHelper.getGameWidth() - scaleHelper.scale(40), scaleHelper.scale(31));
        yellowPlate.setColor(new Color(0xECC261FF));
        yellowPlate.setPosition(getWidth() - scaleHelper.scale(8), 0, Align.bottomRight);
        addActor(yellowPlate);

        promoteIcon = new Image(atlas.findRegion("promote_icon"));
        scaleHelper.setSize(promoteIcon, 12f, 24f);
        promoteIcon.setPosition(scaleHelper.scale(10), scaleHelper.scale(4));
        addActor(promoteIcon);

        // The user avatar starts hidden, 8 scaled units inside the plate's left edge and
        // vertically centered on the plate, so the promoted member's row lies within the plate.
        userAvatar = new UserIcon();
        scaleHelper.setSize(userAvatar, 16f, 16f);
        userAvatar.setPosition(yellowPlate.getX() + scaleHelper.scale(8), yellowPlate.getY(Align.center), Align.left);
        userAvatar.setScaling(Scaling.fit);
        userAvatar.setVisible(false);
        addActor(userAvatar);

        adminAvatar = new UserIcon();
        scaleHelper.setSize(adminAvatar, 16f, 16f);
        // The admin avatar's top-left corner is pinned to the row's top edge at x = scale(40).
        // Because the plate is only scale(31) of the row's scale(54), the admin row sits above it.
        adminAvatar.setPosition(scaleHelper.scale(40), getHeight(), Align.topLeft);
        adminAvatar.setScaling(Scaling.fit);
        adminAvatar.setVisible(false);
        addActor(adminAvatar);

        Label.LabelStyle style = new Label.LabelStyle(
                ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_500),
                new Color(0xFFFFFF7F)
        );

        Label.LabelStyle nicknameLabelStyle = new Label.LabelStyle(
                ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900),
                Color.WHITE
        );

        // Until a profile arrives, each nickname shows "#" plus the raw id, for example "#42".
        // That width decides the first placement of the label that follows it.
        adminNickname = new Label(String.format("#%s", feedItem.getContent().getAdminId()), nicknameLabelStyle);
        adminNickname.setFontScale(scaleHelper.scaleFont(12));
        adminNickname.pack();
        adminNickname.setPosition(adminAvatar.getX(), adminAvatar.getY(Align.center), Align.left);
        addActor(adminNickname);

        userNickname = new Label(String.format("#%s", feedItem.getPlayerId()), nicknameLabelStyle);
        userNickname.setFontScale(scaleHelper.scaleFont(12));
        userNickname.pack();
        userNickname.setPosition(userAvatar.getX(), userAvatar.getY(Align.center), Align.left);
        addActor(userNickname);

        text = new Label(l10nHelper.get("CLANS_FEED_MEMBERSHIP_UPGRADE"), style);
        text.setFontScale(scaleHelper.scaleFont(12));
        text.pack();
        text.setPosition(adminNickname.getRight() + scaleHelper.scale(4), adminNickname.getY(Align.center), Align.left);

        addActor(text);

        // rightLevel always shows the moderator rank string. It trails the promoted user's
        // nickname the same way the promotion text trails the admin's.
        rightLevel = new Label(l10nHelper.get("CLAN_MEMBER_RANK_MODERATOR"), nicknameLabelStyle);
        rightLevel.setFontScale(scaleHelper.scaleFont(12));
        rightLevel.pack();
        rightLevel.setPosition(userNickname.getRight() + scaleHelper.scale(4), userNickname.getY(Align.center), Align.left);
        addActor(rightLevel);
    }
}
