/*
 * Renders one chat message in the clan feed. A header row holds the avatar, nickname, an optional
 * subscriber icon and the send time; below it, the wrapped message text sets the entry's height.
 * The constructor builds and places every actor with an "#id" nickname. loadData, from
 * IFeedEntryWithPlayer, later fetches the author's profile and lays the header out again, and
 * updateAvatar does so once more when an avatar texture arrives. Every placement checks the
 * default locale and mirrors the header right-to-left when RtlUtils reports RTL. Messages sent by
 * the current player get a faint background and a side marker.
 */
package com.torromex.clanplatform.ui.view.feedEntries;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.model.feed.FeedItem;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.game.GameConnector;
import com.torromex.clanplatform.ui.model.entities.PlayerProfile;
import com.torromex.clanplatform.ui.view.UserIcon;
import com.torromex.common.rtl.RtlUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessageEntry extends Group implements IFeedEntryWithPlayer {

    private GameConnector gameConnector;
    private IScaleHelper scaleHelper;

    private FeedItem feedItem;

    private Image avatar;
    private Image subscriberIcon;

    private Label nickname;
    private Label time;
    private Label message;

    private Image rightSign;

    /**
     * Initial height in unscaled units. It lasts only until initializeViews replaces it with the
     * measured message height plus scale(28).
     */
    private static final float MIN_HEIGHT = 46f;

    public MessageEntry(FeedItem feedItem){
        ClansCore clansCore = ClansCore.getInstance();

        gameConnector = clansCore.getGameConnector();
        scaleHelper = clansCore.getScaleHelper();

        // The type check comes before setSize, so a non-Message item leaves a zero-size group with
        // no children and a null feedItem.
        if(feedItem.getType() != FeedItem.FeedItemType.Message) return;

        setSize(scaleHelper.getGameWidth(), scaleHelper.scale(MIN_HEIGHT));

        this.feedItem = feedItem;
        initializeViews();
    }

    @Override
    public String getPlayerNickname() {
        // nickname is null only when the constructor skipped view creation. Otherwise the text
        // reads "#id" until loadData's profile arrives.
        if (nickname == null) return "";
        return nickname.getText().toString();
    }

    @Override
    public long getPlayerId() {
        if (feedItem != null) {
            return feedItem.getPlayerId();
        }

        // 0 is returned when there is no item, which happens when the constructor rejected a
        // non-Message item.
        return 0;
    }

    @Override
    public void loadData() {
        // Relies on initializeViews having run: feedItem is read directly, and the callback writes
        // into nickname, avatar, subscriberIcon and time.
        gameConnector.getPlayerProfileById(
                feedItem.getPlayerId(),
                prof -> {
                    // A null profile keeps the placeholder header exactly as built.
                    if (prof == null) {
                        return;
                    }

                    prof.getAvatar(this::updateAvatar);
                    nickname.setText(prof.nickname);
                    nickname.pack();
                    Drawable subscriberDrawable = prof.getSubscriberDrawable();
                    if (subscriberDrawable != null) {
                        subscriberIcon.setDrawable(subscriberDrawable);
                        subscriberIcon.setVisible(true);
                    }

                    if (RtlUtils.isRTL(Locale.getDefault())) {
                        // The RTL chain runs leftward from the avatar. The nickname's right edge
                        // sits 4 scaled units left of a visible avatar, or at the avatar's x while
                        // it is hidden. The icon goes 2 units further left, and the time 4 units
                        // left of the icon if it is visible, otherwise of the nickname.
                        nickname.setPosition(avatar.isVisible() ? avatar.getX() - scaleHelper.scale(4) : avatar.getX(), avatar.getY(Align.center), Align.right);
                        subscriberIcon.setPosition(nickname.getX() - scaleHelper.scale(2), nickname.getY(Align.center), Align.right);
                        time.setPosition((subscriberIcon.isVisible() ? subscriberIcon.getX() : nickname.getX()) - scaleHelper.scale(4), nickname.getY(Align.center), Align.right);
                    } else {
                        // This is the left-to-right mirror of the same chain, with each piece
                        // starting after the previous one's right edge.
                        nickname.setPosition(avatar.isVisible() ? avatar.getRight() + scaleHelper.scale(4) : avatar.getX(), avatar.getY(Align.center), Align.left);
                        subscriberIcon.setPosition(nickname.getRight() + scaleHelper.scale(2), nickname.getY(Align.center), Align.left);
                        time.setPosition((subscriberIcon.isVisible() ? subscriberIcon.getRight() : nickname.getRight()) + scaleHelper.scale(4), nickname.getY(Align.center), Align.left);
                    }
                },
                null);
    }

    /**
     * Repeats the header layout because the nickname and icon positions depend on avatar
     * visibility, which only becomes true here. A null texture changes nothing.
     */
    private void updateAvatar(Texture texture) {
        if (texture == null) return;

        avatar.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
        avatar.setVisible(true);

        if (RtlUtils.isRTL(Locale.getDefault())) {
            nickname.setPosition(avatar.getX(), avatar.getY(Align.center), Align.right);
            subscriberIcon.setPosition(nickname.getX() - scaleHelper.scale(2), nickname.getY(Align.center), Align.right);
            time.setPosition((subscriberIcon.isVisible() ? subscriberIcon.getX() : nickname.getX()) - scaleHelper.scale(4), nickname.getY(Align.center), Align.right);
        } else {
            nickname.setPosition(avatar.getRight() + scaleHelper.scale(4), avatar.getY(Align.center), Align.left);
            subscriberIcon.setPosition(nickname.getRight() + scaleHelper.scale(2), nickname.getY(Align.center), Align.left);
            time.setPosition((subscriberIcon.isVisible() ? subscriberIcon.getRight() : nickname.getRight()) + scaleHelper.scale(4), nickname.getY(Align.center), Align.left);
        }
    }

    private void initializeViews() {
        FontManager fManager = ClansCore.getInstance().getResourceManager().getFontManager();

        avatar = new UserIcon();
        scaleHelper.setSize(avatar, 16f, 16f);
        avatar.setScaling(Scaling.fit);
        avatar.setVisible(false);
        addActor(avatar);

        nickname = new Label(String.format("#%s", feedItem.getPlayerId()), new Label.LabelStyle(
                fManager.get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0x9D9D97FF)
        ));
        nickname.setFontScale(scaleHelper.scaleFont(12));
        nickname.pack();
        addActor(nickname);

        subscriberIcon = new Image();
        scaleHelper.setSize(subscriberIcon, 20f, 22f);
        subscriberIcon.setVisible(false);
        addActor(subscriberIcon);

        // getDate is multiplied by 1000L so the millisecond value is computed as a long. For
        // example, 3,000,000 seconds gives 3,000,000,000 ms, which is beyond int range.
        // SimpleDateFormat formats in the JVM's default time zone.
        Date date = new Date(feedItem.getDate() * 1000L);
        String str = new SimpleDateFormat("HH:mm dd.MM", Locale.ENGLISH).format(date);
        time = new Label(str, new Label.LabelStyle(
                fManager.get(FontManager.Font.MuseoSansCyrl_500),
                new Color(0xFFFFFF33)
        ));

        time.setFontScale(scaleHelper.scaleFont(12));
        time.pack();
        addActor(time);

        message = new Label(
                feedItem.getContent().getMessage(),
                new Label.LabelStyle(
                        fManager.get(FontManager.Font.MuseoSansCyrl_500),
                        new Color(0xFFFFFFFF)
        ));

        if (RtlUtils.isRTL(Locale.getDefault())) {
            // This aligns the text lines inside the label's box. The box itself is still placed
            // from the left at scale(16).
            message.setAlignment(Align.right);
        }

        message.setFontScale(scaleHelper.scaleFont(12));
        message.setWrap(true);
        // The width is set before pack so pack measures the wrapped height at 91% of the row. pack
        // also replaces the width with the preferred width, so the width is set again afterwards.
        message.setWidth(getWidth() * 0.91f);
        message.pack();
        message.setWidth(getWidth() * 0.91f);
        addActor(message);

        // This reserves header space above the text. A message measuring scale(30) high makes the
        // entry scale(58).
        setHeight(message.getHeight() + scaleHelper.scale(28));

        if (RtlUtils.isRTL(Locale.getDefault())) {
            // The avatar is anchored 4 scaled units below the top: at the right edge in RTL,
            // otherwise 16 units in from the left. It is positioned even while hidden, so the
            // nickname can take its slot.
            avatar.setPosition(getWidth(), getHeight() - scaleHelper.scale(4), Align.topRight);
            nickname.setPosition(avatar.getX(), avatar.getY(Align.center), Align.right);
            time.setPosition(nickname.getX() - scaleHelper.scale(4), nickname.getY(Align.center), Align.right);
        } else {
            avatar.setPosition(scaleHelper.scale(16), getHeight() - scaleHelper.scale(4), Align.topLeft);
            nickname.setPosition(avatar.getX(), avatar.getY(Align.center), Align.left);
            time.setPosition(nickname.getRight() + scaleHelper.scale(4), nickname.getY(Align.center), Align.left);
        }
        // The message's top sits 4 units below the avatar's bottom. This runs after setHeight, so
        // all header positions use the final height.
        message.setPosition(scaleHelper.scale(16), avatar.getY() - scaleHelper.scale(4), Align.topLeft);

        // Highlights the viewer's own messages by comparing the author id with the current
        // player's id from the requests manager.
        if (feedItem.getPlayerId() == ClansCore.getInstance().getRequestsManager().getPlayer().getId()) {
            Image bg = new Image(ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().white());
            bg.setColor(new Color(255f, 255f, 255f, 0.05f));
            bg.setFillParent(true);
            addActor(bg);
            // The background is added last, so toBack moves it beneath the avatar and labels.
            // Fill-parent keeps it at the group's size.
            bg.toBack();

            Image markerSign = new Image(ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().white());
            markerSign.setColor(new Color(0x59CC76FF));
            // The marker keeps its default position of 0,0, forming a full-height strip 4 units
            // wide on the left edge, in RTL as well.
            markerSign.setSize(scaleHelper.scale(4), getHeight());
            addActor(markerSign);
        }
    }
}
