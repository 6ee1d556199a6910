/*
 * Builds a two-row feed entry for a member kick, laid out like the demotion entry but with one
 * batched profile lookup and two constructors. The no-argument constructor builds all child actors
 * with empty nickname labels. The feed-item constructor then, for a MemberKicked item only, stores
 * the item and requests the admin's and the kicked player's profiles together. setAdmin lays out
 * the top row as avatar, nickname, badge and localized text; setUser lays out the plate row as
 * avatar, nickname and badge. Each also requests an avatar whose callback re-lays its row, because
 * a shown avatar shifts everything after it.
 */
package com.torromex.clanplatform.ui.view.feedEntries;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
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

public class MemberKickedEntry extends Group {

    private static final float HEIGHT = 54f;

    private IScaleHelper scaleHelper;
    private TextureAtlas atlas;
    private FontManager fontManager;
    private GameConnector gameConnector;
    private IL10nHelper l10nHelper;

    private Label adminNickname;
    private Label userNickname;
    private Label text;
    private Image redPlate;
    private Image kickedIcon;
    private Image userAvatar;
    private Image userSubscription;
    private Image adminAvatar;
    private Image adminSubscription;

    /**
     * Null when built with the no-argument constructor or from an item of another type; only
     * initializeViews reads it.
     */
    private FeedItem feedItem;

    @SuppressWarnings("WeakerAccess")
    public MemberKickedEntry(FeedItem feedItem){
        this();
        if(feedItem.getType() != FeedItem.FeedItemType.MemberKicked) return;
        this.feedItem = feedItem;
        initializeViews();
    }

    @SuppressWarnings("WeakerAccess")
    public MemberKickedEntry(){
        super();
        ClansCore clansCore = ClansCore.getInstance();
        scaleHelper = clansCore.getScaleHelper();
        atlas = clansCore.getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();
        setSize(scaleHelper.getGameWidth(), scaleHelper.scale(HEIGHT));
        l10nHelper = clansCore.getL10nHelper();
        fontManager = clansCore.getResourceManager().getFontManager();
        gameConnector = clansCore.getGameConnector();
        createViews();
    }

    /**
     * Fills the top row from the admin profile; null leaves the label empty. Requesting the avatar
     * first does no harm, because its callback re-lays the same chain, so the result does not
     * depend on which runs last.
     */
    public void setAdmin(PlayerProfile admin) {
        if (admin == null) return;
        admin.getAvatar(this::updateAdminAvatar);

        adminNickname.setText(admin.nickname);
        adminNickname.pack();
        adminNickname.setPosition(
                adminAvatar.isVisible() ? adminAvatar.getRight() + scaleHelper.scale(4) : adminAvatar.getX(),
                adminAvatar.getY(Align.center),
                Align.left
        );

        Drawable subscription = admin.getSubscriberDrawable();
        if (subscription != null) {
            adminSubscription.setDrawable(subscription);
            adminSubscription.setPosition(
                    adminNickname.getRight() + scaleHelper.scale(2),
                    adminNickname.getY(Align.center),
                    Align.left
            );
            adminSubscription.setVisible(true);
        }


        // This is the first time the text is positioned: createViews only packs it, so it stays at
        // the group's origin until the admin profile arrives.
        text.setPosition(
                (adminSubscription.isVisible() ? adminSubscription.getRight() : adminNickname.getRight()) + scaleHelper.scale(4),
                adminNickname.getY(Align.center),
                Align.left
        );
    }

    /**
     * Admin avatar callback; a null texture leaves the avatar hidden and the layout unchanged.
     */
    private void updateAdminAvatar(Texture texture) {
        if (texture == null) return;
        adminAvatar.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
        adminAvatar.setVisible(true);

        adminNickname.setPosition(
                adminAvatar.isVisible() ? adminAvatar.getRight() + scaleHelper.scale(4) : adminAvatar.getX(),
                adminAvatar.getY(Align.center),
                Align.left
        );

        adminSubscription.setPosition(
                adminNickname.getRight() + scaleHelper.scale(2),
                adminNickname.getY(Align.center),
                Align.left
        );

        text.setPosition(
                (adminSubscription.isVisible() ? adminSubscription.getRight() : adminNickname.getRight()) + scaleHelper.scale(4),
                adminNickname.getY(Align.center),
                Align.left
        );
    }

    /**
     * Plate-row counterpart of setAdmin, with no trailing text to move; a null profile leaves the
     * label empty.
     */
    public void setUser(PlayerProfile user) {
        if (user == null) return;
        user.getAvatar(this::updateUserAvatar);

        userNickname.setText(user.nickname);
        userNickname.pack();
        userNickname.setPosition(
                userAvatar.isVisible() ? userAvatar.getRight() + scaleHelper.scale(4) : userAvatar.getX(),
                userAvatar.getY(Align.center),
                Align.left
        );

        Drawable subscription = user.getSubscriberDrawable();
        if (subscription != null) {
            userSubscription.setDrawable(subscription);
            userSubscription.setPosition(
                    userNickname.getRight() + scaleHelper.scale(2),
                    userNickname.getY(Align.center),
                    Align.left
            );
            userSubscription.setVisible(true);
        }
    }

    /**
     * Player avatar callback: shows the texture and moves the nickname and badge right of it; null
     * changes nothing.
     */
    private void updateUserAvatar(Texture texture) {
        if (texture == null) return;
        userAvatar.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
        userAvatar.setVisible(true);

        userNickname.setPosition(
                userAvatar.isVisible() ? userAvatar.getRight() + scaleHelper.scale(4) : userAvatar.getX(),
                userAvatar.getY(Align.center),
                Align.left
        );

        userSubscription.setPosition(
                userNickname.getRight() + scaleHelper.scale(2),
                userNickname.getY(Align.center),
                Align.left
        );
    }

    private void initializeViews() {
        // Both ids go in one request. Each returned profile is matched by id, so the order of
        // results does not matter, and a profile that is not returned simply leaves its row
        // unfilled.
        final long[] ids = {feedItem.getContent().getAdminId(), feedItem.getPlayerId()};
        gameConnector.getPlayerProfilesByIds(ids, profiles -> {
            for (PlayerProfile profile : profiles) {
                // These are two separate ifs, not else-if, so when the admin and the kicked player
                // share an id, one profile fills both rows.
                if (profile.id == feedItem.getContent().getAdminId()) {
                    this.setAdmin(profile);
                }
                if (profile.id == feedItem.getPlayerId()) {
                    this.setUser(profile);
                }
            }
        }, null);
    }

    private void createViews(){
        redPlate = new Image(atlas.createPatch("monochrome_chat_bg"));
        // The width is expressed in the same unscaled units as the 31 height: the group width is
        // taken back through downscale and 40 is subtracted.
        scaleHelper.setSize(redPlate, scaleHelper.downscale(getWidth()) - 40f,31f);
        redPlate.setColor(new Color(0xDB4336FF));
        // Anchored by its bottom-right corner, scale(8) in from the group's right edge.
        redPlate.setPosition(getWidth() - scaleHelper.scale(8), 0,Align.bottomRight);
        addActor(redPlate);

        kickedIcon = new Image(atlas.findRegion("kicked_icon"));
        scaleHelper.setSize(kickedIcon,12,24);
        // Placed by its bottom-left corner, scale(4) above the bottom of the group.
        kickedIcon.setPosition(scaleHelper.scale(10), scaleHelper.scale(4));
        addActor(kickedIcon);

        Label.LabelStyle labelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500), new Color(0xffffff7f));
        Label.LabelStyle nicknameStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);

        // Null text until setAdmin supplies the nickname; the label is neither packed nor
        // positioned before then.
        adminNickname = new Label(null, nicknameStyle);
        adminNickname.setFontScale(scaleHelper.scaleFont(12f));
        addActor(adminNickname);

        adminSubscription = new Image();
        scaleHelper.setSize(adminSubscription, 20,22);
        adminSubscription.setVisible(false);
        addActor(adminSubscription);

        userNickname = new Label(null, nicknameStyle);
        userNickname.setFontScale(scaleHelper.scaleFont(12f));
        addActor(userNickname);

        userSubscription = new Image();
        scaleHelper.setSize(userSubscription, 20,22);
        userSubscription.setVisible(false);
        addActor(userSubscription);

        // The text is packed here but positioned only once the admin row is laid out.
        text = new Label(l10nHelper.get("CLANS_FEED_MEMBERSHIP_KICK"), labelStyle);
        text.setFontScale(scaleHelper.scaleFont(12f));
        text.pack();
        addActor(text);

        // The avatars are added after the labels, so they draw above them wherever they overlap.
        userAvatar = new UserIcon();
        scaleHelper.setSize(userAvatar,16,16);
        // The user avatar sits scale(8) inside the plate's left edge, centred on the plate.
        userAvatar.setPosition(redPlate.getX() + scaleHelper.scale(8), redPlate.getY(Align.center), Align.left);
        userAvatar.setScaling(Scaling.fit);
        userAvatar.setVisible(false);
        addActor(userAvatar);

        adminAvatar = new UserIcon();
        scaleHelper.setSize(adminAvatar,16,16);
        // The admin avatar hangs from the top edge at x = scale(32), above the plate.
        adminAvatar.setPosition(scaleHelper.scale(32), getHeight(), Align.topLeft);
        adminAvatar.setScaling(Scaling.fit);
        adminAvatar.setVisible(false);
        addActor(adminAvatar);
    }

}
