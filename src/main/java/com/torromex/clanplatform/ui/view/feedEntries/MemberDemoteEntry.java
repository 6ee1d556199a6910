/*
 * Builds a two-row feed entry for a member demotion: an admin row along the top edge (avatar,
 * nickname, subscriber badge, then localized text) and a user row vertically centred on a tinted
 * plate along the bottom. The constructor builds every child actor with placeholder "#<id>"
 * nicknames and then asks the game connector for both profiles. When those answers arrive,
 * setAdmin and setUser fill in names and badges, and each requests an avatar whose callback
 * re-lays its row. Each row is a left-to-right chain, so any change to an element repositions
 * everything after it. For a feed item of another type, no children are built and nothing is
 * requested.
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

public class MemberDemoteEntry extends Group {

    /**
     * Unscaled height of the whole entry; the plate takes the bottom 31 units and the admin row
     * hangs from the top edge.
     */
    private static final float HEIGHT = 54f;

    private GameConnector gameConnector;
    private Label text;
    private Image redPlate;
    private Image demotedIcon;
    private Image userAvatar;
    private Image userSubscription;
    private Image adminAvatar;
    private Image adminSubscription;
    private Label userNickname;
    private Label adminNickname;

    /**
     * Kept only when the item type matches; stays null otherwise.
     */
    private FeedItem feedItem;

    private IL10nHelper l10nHelper;
    private IScaleHelper scaleHelper;
    private TextureAtlas atlas;

    @SuppressWarnings("WeakerAccess")
    public MemberDemoteEntry(FeedItem feedItem) {
        super();
        gameConnector = ClansCore.getInstance().getGameConnector();
        scaleHelper = ClansCore.getInstance().getScaleHelper();
        l10nHelper = ClansCore.getInstance().getL10nHelper();
        atlas = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();
        // The size is set before the type check, so even a mismatched item occupies a full-width,
        // HEIGHT-tall slot.
        setSize(scaleHelper.getGameWidth(), scaleHelper.scale(HEIGHT));

        // Any other item type leaves the group empty: feedItem and every view field stay null, so
        // setAdmin and setUser are only usable on a MemberDemote entry.
        if(feedItem.getType() != FeedItem.FeedItemType.MemberDemote)
            return;

        this.feedItem = feedItem;
        // createViews must run before initializeViews, because the profile callbacks write into
        // the labels and images it creates.
        createViews();
        initializeViews();
    }

    /**
     * Fills the top row from the admin's profile; a null profile leaves the "#<adminId>"
     * placeholder. The avatar is requested first, and its callback also re-lays this row, so the
     * final layout is the same whichever of the two runs last.
     */
    public void setAdmin(PlayerProfile admin) {
        if (admin == null) return;
        admin.getAvatar(this::updateAdminAvatar);

        adminNickname.setText(admin.nickname);
        adminNickname.pack();
        // Until a texture arrives the avatar is hidden, so the nickname starts at the avatar's own
        // x; once it is shown, the nickname sits scale(4) to its right.
        adminNickname.setPosition(
                adminAvatar.isVisible() ? adminAvatar.getRight() + scaleHelper.scale(4) : adminAvatar.getX(),
                adminAvatar.getY(Align.center),
                Align.left
        );

        // Without a subscriber drawable the badge stays hidden, and the text below is placed
        // straight after the nickname.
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

        // The text goes scale(4) after the badge when it is shown, otherwise after the nickname.
        // For example, with identity scaling, a nickname ending at x = 120 puts the 20-wide badge
        // at 122..142 and the text at 146.
        text.setPosition(
                (adminSubscription.isVisible() ? adminSubscription.getRight() : adminNickname.getRight()) + scaleHelper.scale(4),
                adminNickname.getY(Align.center),
                Align.left
        );
    }

    /**
     * Avatar callback for the admin: a null texture keeps the avatar hidden and the layout
     * unchanged; otherwise the avatar is shown and the whole chain after it shifts right.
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

        // The badge moves even while hidden; only its visibility decides below whether the text
        // follows it or the nickname.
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
     * Fills the plate row from the player's profile in the same way as setAdmin, but this row has
     * no trailing text, so nothing moves after the badge. A null profile keeps the "#<playerId>"
     * placeholder.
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
     * Avatar callback for the player: shows the texture and shifts the nickname and badge right of
     * it; a null texture changes nothing.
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
        // These are two independent lookups with no error callback; each answer fills only its own
        // row, so the order in which they return does not matter.
        gameConnector.getPlayerProfileById(feedItem.getContent().getAdminId(), this::setAdmin, null);
        gameConnector.getPlayerProfileById(feedItem.getPlayerId(), this::setUser, null);
    }

    private void createViews() {
        // The plate is a nine-patch from the shared atlas, scale(31) tall and scale(40) narrower
        // than the game width. It is anchored by its bottom-right corner, scale(8) in from the
        // group's right edge.
        redPlate = new Image(atlas.createPatch("monochrome_chat_bg"));
        redPlate.setSize(scaleHelper.getGameWidth() - scaleHelper.scale(40), scaleHelper.scale(31));
        redPlate.setColor(new Color(0xF2AB93FF));
        redPlate.setPosition(getWidth() - scaleHelper.scale(8), 0,Align.bottomRight);
        addActor(redPlate);

        demotedIcon = new Image(atlas.findRegion("demote_icon"));
        scaleHelper.setSize(demotedIcon,12,19);
        // Vertically centred on the plate, scale(10) from the left.
        demotedIcon.setPosition(scaleHelper.scale(10),redPlate.getY(Align.center),Align.left);
        addActor(demotedIcon);

        Label.LabelStyle labelStyle = new Label.LabelStyle(
                ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_500),
                new Color(0xFFFFFF7F)
        );

        Label.LabelStyle nicknameStyle = new Label.LabelStyle(
                ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900),
                Color.WHITE
        );

        userAvatar = new UserIcon();
        scaleHelper.setSize(userAvatar,16,16);
        // The user avatar sits scale(8) inside the plate's left edge, centred on the plate, and
        // stays hidden until a texture arrives.
        userAvatar.setPosition(redPlate.getX() + scaleHelper.scale(8), redPlate.getY(Align.center), Align.left);
        userAvatar.setScaling(Scaling.fit);
        userAvatar.setVisible(false);
        addActor(userAvatar);

        // Placeholder shown until the profile lookup answers, for example "#42" for player 42.
        userNickname = new Label(String.format("#%s", feedItem.getPlayerId()), nicknameStyle);
        userNickname.setFontScale(scaleHelper.scaleFont(12f));
        userNickname.setPosition(userAvatar.getX(), userAvatar.getY(Align.center), Align.left);
        addActor(userNickname);

        userSubscription = new Image();
        scaleHelper.setSize(userSubscription, 20,22);
        userSubscription.setVisible(false);
        addActor(userSubscription);

        adminAvatar = new UserIcon();
        scaleHelper.setSize(adminAvatar,16,16);
        // The admin avatar hangs from the top edge of the group at x = scale(40), above the plate.
        adminAvatar.setPosition(scaleHelper.scale(40), getHeight(), Align.topLeft);
        adminAvatar.setScaling(Scaling.fit);
        adminAvatar.setVisible(false);
        addActor(adminAvatar);

        adminNickname = new Label(String.format("#%s", feedItem.getContent().getAdminId()), nicknameStyle);
        adminNickname.setFontScale(scaleHelper.scaleFont(12f));
        adminNickname.pack();
        adminNickname.setPosition(adminAvatar.getX(), adminAvatar.getY(Align.center), Align.left);
        addActor(adminNickname);

        adminSubscription = new Image();
        scaleHelper.setSize(adminSubscription, 20,22);
        adminSubscription.setVisible(false);
        addActor(adminSubscription);

        // The text is packed once here; its position follows the admin row and is recomputed by
        // setAdmin and updateAdminAvatar.
        text = new Label(l10nHelper.get("CLANS_FEED_MEMBERSHIP_DOWNGRADE"), labelStyle);
        text.setFontScale(scaleHelper.scaleFont(12f));
        text.pack();
        text.setPosition(adminNickname.getRight() + scaleHelper.scale(4),
                adminNickname.getY(Align.center),
                Align.left);
        addActor(text);
    }
}
