/*
 * Builds a one-row feed entry for a member leaving: a tinted plate with an icon, then the player's
 * avatar, nickname, subscriber badge and localized text in one left-to-right chain. The
 * constructor builds the children with a "#<playerId>" placeholder nickname, but the profile is
 * fetched only when the caller invokes loadData from IFeedEntryWithPlayer. loadData fills in the
 * nickname and badge and requests the avatar, whose callback shifts the rest of the chain right.
 * For an item of another type nothing is built, and the two getters fall back to an empty nickname
 * and id 0.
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

public class MemberLeftEntry extends Group implements IFeedEntryWithPlayer {

    /**
     * Unscaled height; the 31-unit plate nearly fills it.
     */
    private static final float HEIGHT = 32f;

    private GameConnector gameConnector;
    private Label nickname;
    private Label text;
    private Image redPlate;
    private Image leftIcon;
    private Image avatar;
    private Image subscriberIcon;

    private FeedItem feedItem;

    private IL10nHelper l10nHelper;
    private IScaleHelper scaleHelper;
    private TextureAtlas atlas;

    @SuppressWarnings("WeakerAccess")
    public MemberLeftEntry(FeedItem feedItem) {
        super();
        gameConnector = ClansCore.getInstance().getGameConnector();
        scaleHelper = ClansCore.getInstance().getScaleHelper();
        l10nHelper = ClansCore.getInstance().getL10nHelper();
        atlas = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();
        setSize(scaleHelper.getGameWidth(), scaleHelper.scale(HEIGHT));

        // A non-matching item leaves feedItem and every view null. loadData dereferences both
        // without a check, so it applies only to a MemberLeft entry.
        if(feedItem.getType() != FeedItem.FeedItemType.MemberLeft) return;

        this.feedItem = feedItem;
        createViews();
    }

    private void createViews(){
        redPlate = new Image(atlas.createPatch("monochrome_chat_bg"));
        // The width is in the same unscaled units as the 31 height: the group width is taken back
        // through downscale and 40 is subtracted.
        scaleHelper.setSize(redPlate, scaleHelper.downscale(getWidth()) - 40f,31f);
        redPlate.setColor(new Color(0xDB4336FF));
        redPlate.setPosition(getWidth() - scaleHelper.scale(8), 0,Align.bottomRight);
        addActor(redPlate);

        leftIcon = new Image(atlas.findRegion("kicked_icon"));
        scaleHelper.setSize(leftIcon,12,24);
        // Vertically centred in the group, scale(9) from the left.
        leftIcon.setPosition(scaleHelper.scale(9), getHeight() / 2,Align.left);
        addActor(leftIcon);

        avatar = new UserIcon();
        scaleHelper.setSize(avatar,16,16);
        avatar.setPosition(redPlate.getX() + scaleHelper.scale(8), redPlate.getY(Align.center), Align.left);
        avatar.setScaling(Scaling.fit);
        avatar.setVisible(false);
        addActor(avatar);

        Label.LabelStyle labelStyle = new Label.LabelStyle(
                ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_500),
                new Color(0xffffff7f)
        );

        Label.LabelStyle nicknameStyle = new Label.LabelStyle(
                ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900),
                Color.WHITE
        );

        // Placeholder nickname, for example "#42" for player 42, shown until loadData's lookup
        // answers; getPlayerNickname also returns it until then.
        nickname = new Label(String.format("#%s", feedItem.getPlayerId()), nicknameStyle);
        nickname.setFontScale(scaleHelper.scaleFont(12f));
        nickname.pack();
        nickname.setPosition(avatar.getX(), avatar.getY(Align.center), Align.left);
        addActor(nickname);

        subscriberIcon = new Image();
        scaleHelper.setSize(subscriberIcon, 20,22);
        subscriberIcon.setVisible(false);
        addActor(subscriberIcon);

        text = new Label(l10nHelper.get("CLANS_FEED_MEMBERSHIP_LEAVE"), labelStyle);
        text.setFontScale(scaleHelper.scaleFont(12f));
        text.pack();
        text.setPosition(nickname.getRight() + scaleHelper.scale(4),
                nickname.getY(Align.center),
                Align.left);
        addActor(text);
    }

    @Override
    public String getPlayerNickname() {
        // Reads the label, so it returns the placeholder before the profile arrives and the real
        // nickname after; it returns an empty string when no views were built.
        return nickname != null? nickname.getText().toString() : "";
    }

    @Override
    public long getPlayerId() {
        // Returns 0 when the entry was built from another item type.
        return feedItem != null? feedItem.getPlayerId() : 0;
    }

    @Override
    public void loadData() {
        // A null profile leaves the placeholder and layout untouched; no error callback is passed.
        gameConnector.getPlayerProfileById(feedItem.getPlayerId(), profile->{
            if (profile == null) return;
            // The avatar is requested before the nickname changes. Because updateAvatar re-lays
            // the whole chain, the final layout is the same whichever runs last.
            profile.getAvatar(this::updateAvatar);

            nickname.setText(profile.nickname);
            nickname.pack();
            nickname.setPosition(
                    avatar.isVisible() ? avatar.getRight() + scaleHelper.scale(4) : avatar.getX(),
                    avatar.getY(Align.center),
                    Align.left
            );

            Drawable subscription = profile.getSubscriberDrawable();
            if (subscription != null) {
                subscriberIcon.setDrawable(subscription);
                subscriberIcon.setPosition(
                        nickname.getRight() + scaleHelper.scale(2),
                        nickname.getY(Align.center),
                        Align.left
                );
                subscriberIcon.setVisible(true);
            }

            // The text follows the badge by scale(4) when it is shown, otherwise the nickname. For
            // example, with identity scaling, a nickname ending at x = 100 and no badge puts the
            // text at 104.
            text.setPosition(
                    (subscriberIcon.isVisible() ? subscriberIcon.getRight() : nickname.getRight()) + scaleHelper.scale(4),
                    nickname.getY(Align.center),
                    Align.left
            );

        },null);
    }

    /**
     * Avatar callback: a null texture keeps the avatar hidden; otherwise the nickname, badge and
     * text all move right of the avatar.
     */
    private void updateAvatar(Texture texture) {
        if (texture == null) return;
        avatar.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
        avatar.setVisible(true);

        nickname.setPosition(
                avatar.isVisible() ? avatar.getRight() + scaleHelper.scale(4) : avatar.getX(),
                avatar.getY(Align.center),
                Align.left
        );

        subscriberIcon.setPosition(
                nickname.getRight() + scaleHelper.scale(2),
                nickname.getY(Align.center),
                Align.left
        );

        text.setPosition(
                (subscriberIcon.isVisible() ? subscriberIcon.getRight() : nickname.getRight()) + scaleHelper.scale(4),
                nickname.getY(Align.center),
                Align.left
        );
    }
}
