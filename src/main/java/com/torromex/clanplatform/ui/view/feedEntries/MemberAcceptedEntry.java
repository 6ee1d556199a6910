/*
 * Builds a two-plate feed card for a MemberAccepted item. The admin's avatar, nickname and action
 * text run across the top. The accepted player's avatar and nickname sit on the top plate, and a
 * score ribbon and league place sit on the bottom plate. The constructor lays everything out from
 * the FeedItem, using "#id" placeholders and the item's own score and league. loadData must follow
 * construction: it fetches both profiles through GameConnector and routes each by id to setAdmin
 * or setUser. Those methods swap in nicknames, subscription badges and fresh stats, and the avatar
 * callbacks later re-run the positioning that depends on avatar width.
 */
package com.torromex.clanplatform.ui.view.feedEntries;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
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
import com.torromex.clanplatform.ui.utils.TextureUtils;
import com.torromex.clanplatform.ui.view.UserIcon;

/**
 * this entry used when admin accepts user to clan
 */
public class MemberAcceptedEntry extends Group implements IFeedEntryWithPlayer {

    /**
     * Height in unscaled design units; it is scaled in the constructor.
     */
    private static final float HEIGHT = 102.f;

    private GameConnector gameConnector;

    private IL10nHelper l10nHelper;

    private IScaleHelper scaleHelper;

    private TextureAtlas atlas;

    private Image topHalf, bottomHalf,
            adminAvatar, adminSubscription, acceptedIcon, userAvatar, userSubscription,
            ribbon, scoreIcon;

    private Label adminNickname, acceptedLabel, userNickname, scoreLabel, ageValue, ageText, leagueText, leaguePlace;

    /**
     * Source of the admin and player ids, the placeholder score and league, and the value returned
     * by getPlayerId.
     */
    private FeedItem feedItem;

    public MemberAcceptedEntry(FeedItem feedItem) {
        this.feedItem = feedItem;

        // Helpers, size and views are set up only for MemberAccepted items. For any other type the
        // group stays unsized and every view, helper and gameConnector remains null, so
        // getPlayerNickname returns "" while getPlayerId still reads the item.
        if (feedItem.getType() != FeedItem.FeedItemType.MemberAccepted) {
            return;
        }

        ClansCore clansCore = ClansCore.getInstance();
        gameConnector = clansCore.getGameConnector();

        scaleHelper = clansCore.getScaleHelper();
        l10nHelper = clansCore.getL10nHelper();
        atlas = clansCore.getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();

        setSize(scaleHelper.getGameWidth(), scaleHelper.scale(HEIGHT));

        initializeViews();
    }

    private void initializeViews() {
        // top half

        topHalf = new Image(atlas.createPatch("half_rounded_rectangle"));
        topHalf.setSize(scaleHelper.getGameWidth() - scaleHelper.scale(40), scaleHelper.scale(32));
        topHalf.setColor(new Color(0x20B37FFF));
        // The top plate is anchored 8 units from the right edge and 22 units below the top, which
        // leaves a strip above it for the admin row. With width gameWidth − 40, its left edge
        // falls at 32 scaled units.
        topHalf.setPosition(getWidth() - scaleHelper.scale(8), getHeight() - scaleHelper.scale(22), Align.topRight);
        addActor(topHalf);

        // bottom half

        bottomHalf = new Image(atlas.createPatch("half_rounded_rectangle"));
        bottomHalf.setSize(scaleHelper.getGameWidth() - scaleHelper.scale(40), scaleHelper.scale(48));
        bottomHalf.setColor(new Color(0x1CA072FF));
        bottomHalf.setOrigin(Align.center);
        bottomHalf.setRotation(180);
        // The plate is rotated 180° about its center, so its footprint is unchanged. Align.top at
        // topHalf's bottom edge therefore stacks it directly under the top plate, with the flipped
        // shape facing down.
        bottomHalf.setPosition(topHalf.getX(Align.center), topHalf.getY(), Align.top);
        addActor(bottomHalf);

        // admin avatar

        adminAvatar = new UserIcon();
        scaleHelper.setSize(adminAvatar, 16, 16);
        adminAvatar.setScaling(Scaling.fit);
        adminAvatar.setVisible(false);
        // The admin row sits in the strip above the top plate, 8 units to the right of that
        // plate's 32-unit left edge.
        adminAvatar.setPosition(scaleHelper.scale(40), getHeight(), Align.topLeft);
        addActor(adminAvatar);

        // admin nickname

        Label.LabelStyle labelStyle1 = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900), new Color(0xFFFFFFFF));
        // Placeholder "#<adminId>" until setAdmin replaces it with the profile nickname.
        adminNickname = new Label(String.format("#%s", feedItem.getContent().getAdminId()), labelStyle1);
        adminNickname.pack();
        adminNickname.setFontScale(scaleHelper.scaleFont(12.f));
        adminNickname.setPosition(scaleHelper.scale(40), adminAvatar.getY(Align.center), Align.left);
        addActor(adminNickname);

        // admin subscription

        adminSubscription = new Image();
        scaleHelper.setSize(adminSubscription, 20, 22);
        adminSubscription.setVisible(false);
        addActor(adminSubscription);

        // accepted label

        Label.LabelStyle labelStyle2 = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_500), new Color(0xFFFFFF33));
        acceptedLabel = new Label(l10nHelper.get("CLANS_FEED_MEMBERSHIP_ADMINISTRATION_PROMOTE"), labelStyle2);
        acceptedLabel.setFontScale(scaleHelper.scaleFont(12.f));
        acceptedLabel.pack();
        acceptedLabel.setPosition(adminNickname.getRight() + scaleHelper.scale(4), adminNickname.getY(Align.center), Align.left);
        addActor(acceptedLabel);

        // user avatar

        userAvatar = new UserIcon();
        scaleHelper.setSize(userAvatar, 16, 16);
        // The top plate spans 22 to 54 units below the top, so its center is at 38. This avatar
        // spans 30 to 46, so it is centered vertically on the plate, and it sits 8 units inside
        // the plate's left edge.
        userAvatar.setPosition(topHalf.getX() + scaleHelper.scale(8), getHeight() - scaleHelper.scale(30), Align.topLeft);
        userAvatar.setScaling(Scaling.fit);
        userAvatar.setVisible(false);
        addActor(userAvatar);

        // user nickname

        userNickname = new Label(String.format("#%s", feedItem.getPlayerId()), labelStyle1);
        userNickname.setFontScale(scaleHelper.scaleFont(12.f));
        userNickname.pack();
        userNickname.setPosition(userAvatar.getX(), userAvatar.getY(Align.center), Align.left);
        addActor(userNickname);

        // user subscription

        userSubscription = new Image();
        scaleHelper.setSize(userSubscription, 20, 22);
        userSubscription.setVisible(false);
        addActor(userSubscription);

        // accepted icon

        acceptedIcon = new Image(atlas.findRegion("accepted_icon"));
        scaleHelper.setSize(acceptedIcon, 12, 25);
        // The plate's left edge is at 32 units, so this 12-wide icon, right-aligned 10 units left
        // of it, occupies roughly 10 to 22 units, inside the left gutter.
        acceptedIcon.setPosition(topHalf.getX() - scaleHelper.scale(10), topHalf.getY(Align.center), Align.right);
        addActor(acceptedIcon);

        // ribbon

        NinePatch ribbonPatch = atlas.createPatch("ribbon");
        float scale = scaleHelper.scale(1.0f) / scaleHelper.getScale();
        // NinePatch.scale multiplies the patch's fixed edge sizes by this ratio, so only the
        // stretchable middle follows the widths set below.
        ribbonPatch.scale(scale, scale);
        ribbon = new Image(ribbonPatch);
        ribbon.setColor(new Color(0x8D2109FF));
        // This width is provisional; it is recomputed at the end of this method once the score
        // label's width is known.
        ribbon.setWidth(scaleHelper.scale(93));
        ribbon.setOrigin(Align.center);
        ribbon.setRotation(180);
        ribbon.setPosition(bottomHalf.getX(), bottomHalf.getY() + scaleHelper.scale(12));
        addActor(ribbon);

        // score image

        ClansCore core = ClansCore.getInstance();
        // AssetManager.get throws if the texture for this scale folder has not already been
        // loaded.
        scoreIcon = new Image(core.getAssetManager().get(TextureUtils.getBigScoreSpritePath(scaleHelper.getFolderName()), Texture.class));
        scaleHelper.setSize(scoreIcon, 32, 32);
        scoreIcon.setPosition(ribbon.getX() + scaleHelper.scale(8), ribbon.getY(Align.center), Align.left);
        addActor(scoreIcon);

        // score label

        scoreLabel = new Label(String.format("%s %s", feedItem.getContent().getScore().toString(), l10nHelper.get("CLANS_CLAN_KM")), new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900), new Color(0xEBD677FF)));
        scoreLabel.setFontScale(scaleHelper.scaleFont(12.f));
        scoreLabel.pack();
        scoreLabel.setPosition(scoreIcon.getRight() + scaleHelper.scale(4), scoreIcon.getY(Align.center), Align.left);
        addActor(scoreLabel);

        // league label

        Label.LabelStyle labelStyle3 = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900), new Color(0x382E2866));
        leagueText = new Label(l10nHelper.get("CLANS_FEED_MEMBER_LEAGUE"), labelStyle3);
        leagueText.setFontScale(scaleHelper.scaleFont(12.f));
        leagueText.pack();
        // The league caption is anchored 16 units in from the bottom plate's right edge and 8
        // units above its bottom. The place value is stacked 4 units above the caption with right
        // edges aligned.
        leagueText.setPosition(bottomHalf.getRight() - scaleHelper.scale(16), bottomHalf.getY() + scaleHelper.scale(8), Align.bottomRight);
        addActor(leagueText);

        // league place label

        leaguePlace = new Label(String.valueOf(feedItem.getContent().getLeague()), labelStyle1);
        leaguePlace.setFontScale(scaleHelper.scaleFont(12.f));
        leaguePlace.pack();
        leaguePlace.setPosition(leagueText.getRight(), leagueText.getTop() + scaleHelper.scale(4), Align.bottomRight);
        addActor(leaguePlace);

        // update ribbon

        ribbon.setWidth(scoreLabel.getRight() - bottomHalf.getX() + scaleHelper.scale(12));
        ribbon.setOrigin(Align.center);
        ribbon.setRotation(180);
        ribbon.setPosition(bottomHalf.getX(), bottomHalf.getY() + scaleHelper.scale(12));
    }

    public void setAdmin(PlayerProfile user) {
        if (user == null) {
            return;
        }

        // avatar
        user.getAvatar(this::updateAdminAvatar);

        // nickname
        adminNickname.setText(user.nickname);
        adminNickname.pack();
        // While no avatar texture has arrived, the nickname falls back to 32 scaled units, the top
        // plate's left edge.
        adminNickname.setPosition(adminAvatar.isVisible() ? (adminAvatar.getRight() + scaleHelper.scale(4)) : scaleHelper.scale(32), adminAvatar.getY(Align.center), Align.left);

        // subscription
        Drawable subscriberDrawable = user.getSubscriberDrawable();
        // The badge is only ever shown here, never hidden again, so a profile without a drawable
        // leaves any earlier badge visible.
        if (subscriberDrawable != null) {
            adminSubscription.setDrawable(subscriberDrawable);
            adminSubscription.setPosition(adminNickname.getRight() + scaleHelper.scale(2), adminNickname.getY(Align.center), Align.left);
            adminSubscription.setVisible(true);
        }

        // The action text follows whichever is rightmost: the badge if it is visible, otherwise
        // the nickname.
        acceptedLabel.setPosition((adminSubscription.isVisible() ? adminSubscription.getRight() : adminNickname.getRight()) + scaleHelper.scale(4), adminNickname.getY(Align.center), Align.left);
    }

    private void updateAdminAvatar(Texture avatarTexture) {
        if (avatarTexture == null) {
            return;
        }

        adminAvatar.setDrawable(new TextureRegionDrawable(new TextureRegion(avatarTexture)));
        adminAvatar.setVisible(true);

        // The avatar was just made visible, so the nickname always moves to 4 units past the
        // avatar's right edge.
        adminNickname.setPosition(adminAvatar.isVisible() ? (adminAvatar.getRight() + scaleHelper.scale(4)) : scaleHelper.scale(32), adminAvatar.getY(Align.center), Align.left);

        // The badge is moved even when it is hidden; hidden actors are not drawn, so this only
        // matters once it is shown.
        adminSubscription.setPosition(adminNickname.getRight() + scaleHelper.scale(2), adminNickname.getY(Align.center), Align.left);

        acceptedLabel.setPosition((adminSubscription.isVisible() ? adminSubscription.getRight() : adminNickname.getRight()) + scaleHelper.scale(4), adminNickname.getY(Align.center), Align.left);
    }

    public void setUser(PlayerProfile user) {
        if (user == null) {
            return;
        }

        // avatar
        user.getAvatar(this::updateUserAvatar);

        // nickname
        userNickname.setText(user.nickname);
        userNickname.pack();
        // Same rule as the admin row, except that a hidden avatar leaves the nickname at the
        // avatar's own x position.
        userNickname.setPosition(userAvatar.isVisible() ? (userAvatar.getRight() + scaleHelper.scale(4)) : userAvatar.getX(), userAvatar.getY(Align.center), Align.left);

        // subscription
        Drawable subscriberDrawable = user.getSubscriberDrawable();
        if (subscriberDrawable != null) {
            userSubscription.setDrawable(subscriberDrawable);
            userSubscription.setPosition(userNickname.getRight() + scaleHelper.scale(2), userNickname.getY(Align.center), Align.left);
            userSubscription.setVisible(true);
        }

        // The profile's current league and score replace the values that came with the feed item;
        // user.score must be non-null.
        leaguePlace.setText(String.valueOf(user.league));
        leaguePlace.pack();
        leaguePlace.setPosition(leagueText.getRight(), leagueText.getTop() + scaleHelper.scale(4), Align.bottomRight);

        scoreLabel.setText(String.format("%s %s", user.score.toString(), l10nHelper.get("CLANS_CLAN_KM")));
        scoreLabel.pack();
        scoreLabel.setPosition(scoreIcon.getRight() + scaleHelper.scale(4), scoreIcon.getY(Align.center), Align.left);

        // update ribbon

        ribbon.setWidth(scoreLabel.getRight() - bottomHalf.getX() + scaleHelper.scale(12));
        ribbon.setOrigin(Align.center);
        ribbon.setRotation(180);
        ribbon.setPosition(bottomHalf.getX(), bottomHalf.getY() + scaleHelper.scale(12));
    }

    private void updateUserAvatar(Texture avatarTexture) {
        if (avatarTexture == null) {
            return;
        }

        userAvatar.setDrawable(new TextureRegionDrawable(new TextureRegion(avatarTexture)));
        userAvatar.setVisible(true);

        // The avatar is visible here, so the nickname always sits 4 units right of it, and the
        // badge follows the nickname.
        userNickname.setPosition(userAvatar.isVisible() ? (userAvatar.getRight() + scaleHelper.scale(4)) : userAvatar.getX(), userAvatar.getY(Align.center), Align.left);

        userSubscription.setPosition(userNickname.getRight() + scaleHelper.scale(2), userNickname.getY(Align.center), Align.left);

        leaguePlace.setPosition(leagueText.getRight(), leagueText.getTop() + scaleHelper.scale(4), Align.bottomRight);

        scoreLabel.setPosition(scoreIcon.getRight() + scaleHelper.scale(4), scoreIcon.getY(Align.center), Align.left);

        ribbon.setPosition(bottomHalf.getX(), bottomHalf.getY() + scaleHelper.scale(12));
    }

    @Override
    public String getPlayerNickname() {
        // Returns the label's current text: "#<playerId>" until setUser runs, then the nickname.
        return userNickname != null ? userNickname.getText().toString() : "";
    }

    @Override
    public long getPlayerId() {
        // Returns 0 when there is no feed item.
        return feedItem != null ? feedItem.getPlayerId() : 0;
    }

    @Override
    public void loadData() {
        // Both ids are requested in one call.
        long[] ids = new long[] { feedItem.getContent().getAdminId(), feedItem.getPlayerId() };

        gameConnector.getPlayerProfilesByIds(ids, playerProfiles -> {
            // Each returned profile is checked against both ids, so a profile matching both feeds
            // both setters. A profile absent from the response leaves its placeholders in place.
            for (PlayerProfile player : playerProfiles) {
                if (player.id == feedItem.getContent().getAdminId()) {
                    setAdmin(player);
                }
                if (player.id == feedItem.getPlayerId()) {
                    setUser(player);
                }
            }
        }, null);
    }
}
