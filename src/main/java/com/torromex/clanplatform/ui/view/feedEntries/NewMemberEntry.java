/*
 * Builds a feed row announcing that a player joined: a two-part card whose upper half shows
 * avatar, nickname, an optional subscription badge and a "joined" caption, and whose lower half
 * shows a score ribbon and the league place. The constructor gathers helpers from ClansCore and
 * lays out every actor from the FeedItem, using "#" plus the player id as the nickname until real
 * data arrives. loadData then fetches the player profile through the GameConnector and, in its
 * callback, swaps in nickname, badge, league and score before calling updatePositions to re-chain
 * the layout. The avatar comes through a second callback, updateAvatar, which reveals the icon and
 * repositions again. loadData relies on the actors that initializeViews creates, so it only works
 * after the constructor has built them.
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
import com.torromex.clanplatform.ui.utils.TextureUtils;
import com.torromex.clanplatform.ui.view.UserIcon;

public class NewMemberEntry extends Group implements IFeedEntryWithPlayer {

    /**
     * Unscaled height of the whole row; the two card halves (32 and 48 unscaled units) add up to
     * exactly this.
     */
    private static final float HEIGHT = 80;

    private Image topHalf;
    private Image bottomHalf;

    private Image userAvatar;
    private Label userNickname;
    private Image userSubscription;
    private Label joinedLabel;
    private Image joinedIcon;

    private Image ribbon;
    private Image scoreIcon;
    private Label scoreLabel;
    private Label leagueText;
    private Label leaguePlace;
    private Label ageText;
    private Label ageValue;

    private GameConnector gameConnector;
    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;
    private TextureAtlas atlas;
    private FontManager fontManager;

    private FeedItem feedItem;

    public NewMemberEntry(FeedItem feedItem) {
        // For any other feed type the constructor stops here, so the group stays zero-sized with
        // no children and with null helpers and feedItem.
        if (feedItem.getType() != FeedItem.FeedItemType.NewMember) {
            return;
        }

        ClansCore clansCore = ClansCore.getInstance();
        this.gameConnector = clansCore.getGameConnector();
        this.scaleHelper = clansCore.getScaleHelper();
        this.l10nHelper = clansCore.getL10nHelper();
        this.atlas = clansCore.getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();
        this.fontManager = clansCore.getResourceManager().getFontManager();

        setSize(scaleHelper.getGameWidth(), scaleHelper.scale(HEIGHT));
        this.feedItem = feedItem;
        initializeViews();
    }

    /**
     * Each actor is positioned relative to actors placed before it (halves, then avatar, nickname,
     * caption, score, league), so the order of these blocks matters.
     */
    private void initializeViews(){

        topHalf = new Image(atlas.createPatch("half_rounded_rectangle"));
        // The width is worked out in unscaled units (downscaled row width minus 40), matching the
        // unscaled sizes passed to scaleHelper.setSize everywhere else.
        scaleHelper.setSize(topHalf, scaleHelper.downscale(getWidth()) - 40, 32);
        topHalf.setColor(new Color(0x20B37FFF));
        // The top-right corner is pinned 8 scaled units in from the row's right edge, at the top
        // of the row.
        topHalf.setPosition(
                getWidth() - scaleHelper.scale(8),
                getHeight(), Align.topRight);
        addActor(topHalf);

        bottomHalf = new Image(atlas.createPatch("half_rounded_rectangle"));
        scaleHelper.setSize(bottomHalf, scaleHelper.downscale(getWidth()) - 40, 48);
        bottomHalf.setColor(new Color(0x1CA072FF));
        bottomHalf.setOrigin(Align.center);
        // Rotating 180 degrees about its centre flips the half-rounded patch in place; with
        // Align.top its top is placed at topHalf's bottom, centred on topHalf's bottom midpoint.
        bottomHalf.setRotation(180);
        bottomHalf.setPosition(topHalf.getX(Align.bottom), topHalf.getY(), Align.top);
        addActor(bottomHalf);

        userAvatar = new UserIcon();
        scaleHelper.setSize(userAvatar, 16, 16);
        // The avatar's top-left corner sits 8 scaled units inside topHalf's top-left corner.
        userAvatar.setPosition(topHalf.getX() + scaleHelper.scale(8),
                topHalf.getTop() - scaleHelper.scale(8),
                Align.topLeft);
        userAvatar.setScaling(Scaling.fit);
        // Hidden until updateAvatar gets a texture; while hidden, updatePositions puts the
        // nickname at the avatar's x instead of after it.
        userAvatar.setVisible(false);
        addActor(userAvatar);

        Label.LabelStyle style = new Label.LabelStyle(
                fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0xFFFFFFFF));
        // Placeholder text "#<playerId>", replaced by the profile nickname in loadData.
        userNickname = new Label(String.format("#%s", feedItem.getPlayerId()), style);
        userNickname.setFontScale(scaleHelper.scaleFont(12));
        userNickname.pack();
        userNickname.setPosition(userAvatar.getX(), userAvatar.getY(Align.center), Align.left);
        addActor(userNickname);

        userSubscription = new Image();
        scaleHelper.setSize(userSubscription, 20, 22);
        // The badge is shown only when the profile supplies a drawable, and it is positioned only
        // in updatePositions.
        userSubscription.setVisible(false);
        addActor(userSubscription);

        style = new Label.LabelStyle(
                fontManager.get(FontManager.Font.MuseoSansCyrl_500),
                new Color(0xFFFFFF33));
        joinedLabel = new Label(l10nHelper.get("CLANS_FEED_MEMBERSHIP_JOIN"), style);
        joinedLabel.setFontScale(scaleHelper.scaleFont(12));
        joinedLabel.pack();
        // This placement is provisional; updatePositions moves the caption once the nickname or
        // badge changes width.
        joinedLabel.setPosition(userNickname.getRight() + scaleHelper.scale(4), userNickname.getY(Align.center), Align.left);
        addActor(joinedLabel);


        joinedIcon = new Image(atlas.findRegion("joined_icon"));
        // The icon's right edge lies 10 scaled units left of the card, vertically centred on
        // topHalf, and it keeps the atlas region's own size.
        joinedIcon.setPosition(topHalf.getX() - scaleHelper.scale(10), topHalf.getY(Align.center), Align.right);
        addActor(joinedIcon);


        NinePatch patch = atlas.createPatch("ribbon");
        // Scales the nine-patch borders by scale(1) divided by getScale(); when those two are
        // equal the factor is 1 and the patch keeps its atlas size.
        float scale = scaleHelper.scale(1) / scaleHelper.getScale();
        patch.scale(scale, scale);
        ribbon = new Image(patch);
        ribbon.setColor(new Color(0x8D2109FF));
        // Added before the score icon and label so it draws beneath them; its width is set only
        // after scoreLabel has been packed.
        addActor(ribbon);

        scoreIcon = new Image(ClansCore.getInstance().getAssetManager().get(TextureUtils.getBigScoreSpritePath(scaleHelper.getFolderName()), Texture.class));
        scaleHelper.setSize(scoreIcon, 32, 32);
        // With Align.left the icon's left-middle point is 8 scaled units right of bottomHalf's
        // left edge and 24 above its bottom.
        scoreIcon.setPosition(bottomHalf.getX() + scaleHelper.scale(8), bottomHalf.getY() + scaleHelper.scale(24), Align.left);
        addActor(scoreIcon);

        style = new Label.LabelStyle(
                fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0xEBD677FF));
        // Initial score from the feed content plus the localized suffix; loadData rewrites it from
        // the profile.
        scoreLabel = new Label(String.format("%s %s", feedItem.getContent().getScore().toString(), l10nHelper.get("CLANS_CLAN_KM")), style);
        scoreLabel.setFontScale(scaleHelper.scaleFont(12));
        scoreLabel.pack();
        scoreLabel.setPosition(scoreIcon.getRight() + scaleHelper.scale(4), scoreIcon.getY(Align.center), Align.left);
        addActor(scoreLabel);

        // The ribbon runs from bottomHalf's left edge to 12 scaled units past the score label,
        // e.g. left 20 and label right 150 at scale 1 give 150 - 20 + 12 = 142; the centre
        // rotation then flips it in place.
        ribbon.setWidth(scoreLabel.getRight() - bottomHalf.getX() + scaleHelper.scale(12));
        ribbon.setOrigin(Align.center);
        ribbon.setRotation(180);
        ribbon.setPosition(bottomHalf.getX(), bottomHalf.getY() + scaleHelper.scale(12));

        style = new Label.LabelStyle(
                fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0x382E2866));
        leagueText = new Label(l10nHelper.get("CLANS_FEED_MEMBER_LEAGUE"), style);
        leagueText.setFontScale(scaleHelper.scaleFont(12));
        leagueText.pack();
        // leagueText's bottom-right corner sits 16 scaled units in from bottomHalf's right edge
        // and 8 above its bottom.
        leagueText.setPosition(bottomHalf.getRight() - scaleHelper.scale(16), bottomHalf.getY() + scaleHelper.scale(8), Align.bottomRight);
        addActor(leagueText);

        style = new Label.LabelStyle(
                fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0xFFFFFFFF));
        leaguePlace = new Label(String.valueOf(feedItem.getContent().getLeague()), style);
        leaguePlace.setFontScale(scaleHelper.scaleFont(12));
        leaguePlace.pack();
        // Right-aligned with leagueText and 4 scaled units above its top, so longer place numbers
        // grow to the left.
        leaguePlace.setPosition(leagueText.getRight(), leagueText.getTop() + scaleHelper.scale(4), Align.bottomRight);
        addActor(leaguePlace);
    }

    @Override
    public void loadData(){
        // Asynchronous: a null profile leaves every placeholder from initializeViews untouched.
        gameConnector.getPlayerProfileById(feedItem.getPlayerId(), profile -> {
            if(profile == null){
                return;
            }
            // The avatar is handed to updateAvatar, which does its own repositioning whenever its
            // texture arrives.
            profile.getAvatar(this::updateAvatar);

            userNickname.setText(profile.nickname);
            // Packing after setText updates the label width, which updatePositions uses to chain
            // the badge and caption.
            userNickname.pack();

            Drawable drawable = profile.getSubscriberDrawable();
            if(drawable != null) {
                userSubscription.setDrawable(drawable);
                userSubscription.setVisible(true);
            }

            leaguePlace.setText(String.valueOf(profile.league));
            leaguePlace.pack();

            scoreLabel.setText(String.format("%s %s", profile.score.toString(), l10nHelper.get("CLANS_CLAN_KM")));
            scoreLabel.pack();

            // The score text length may change, so the ribbon width is recomputed and its origin
            // re-centred on the new width before the flip.
            ribbon.setWidth(scoreLabel.getRight() - bottomHalf.getX() + scaleHelper.scale(12));
            ribbon.setOrigin(Align.center);
            ribbon.setRotation(180);

            updatePositions();
        }, null);
    }

    /**
     * Re-chains the top row left to right (avatar, nickname, badge, caption) and re-anchors the
     * bottom row after widths change; e.g. at scale 1 a visible avatar with right edge 36 puts the
     * nickname at x 40.
     */
    private void updatePositions(){
        userNickname.setPosition(
                userAvatar.isVisible() ? userAvatar.getRight() + scaleHelper.scale(4) : userAvatar.getX(),
                userAvatar.getY(Align.center), Align.left);
        userSubscription.setPosition(userNickname.getRight() + scaleHelper.scale(2), userNickname.getY(Align.center), Align.left);
        // The caption follows the badge when it is visible, otherwise the nickname, always with a
        // 4-scaled-unit gap.
        joinedLabel.setPosition((userSubscription.isVisible() ?
                        userSubscription.getRight() : userNickname.getRight()) + scaleHelper.scale(4),
                userNickname.getY(Align.center), Align.left);


        // leaguePlace was re-packed, so its bottom-right anchor is reapplied to keep it aligned
        // with leagueText.
        leaguePlace.setPosition(leagueText.getRight(), leagueText.getTop() + scaleHelper.scale(4), Align.bottomRight);
        scoreLabel.setPosition(scoreIcon.getRight() + scaleHelper.scale(4), scoreIcon.getY(Align.center), Align.left);
        ribbon.setPosition(bottomHalf.getX(), bottomHalf.getY() + scaleHelper.scale(12));
    }

    private void updateAvatar(Texture texture){
        // A null texture leaves the avatar hidden and the layout unchanged.
        if(texture == null){
            return;
        }
        // The whole texture is used as one region, fitted into the 16x16 icon by Scaling.fit.
        userAvatar.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
        userAvatar.setVisible(true);
        updatePositions();
    }

    @Override
    public String getPlayerNickname() {
        // Returns the label's current text, so it is "#<playerId>" until the profile loads, and an
        // empty string when the constructor returned early.
        return userNickname != null ? userNickname.getText().toString() : "";
    }

    @Override
    public long getPlayerId() {
        // Returns 0 when the constructor returned early and feedItem was never set.
        return feedItem != null ? feedItem.getPlayerId() : 0;
    }
}
