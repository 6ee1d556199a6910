/*
 * Shows one pending join request in the clan feed as a fixed-height group: a background, nickname,
 * score ribbon, league and activity captions, and accept and refuse buttons. A constructor takes
 * the player id and initial score from a ClanUser or a FeedItem and builds every child at once.
 * loadData later fetches the player profile through GameConnector and re-lays out the children
 * whose text or size changed. The two buttons send promoteMember or refuseMember for the same
 * playerId. While a request is pending, the loader shows this entry as a requester. On success the
 * caller's refresh action runs; on failure a negative notification is shown.
 */
package com.torromex.clanplatform.ui.view.feedEntries;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.ILoaderHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.model.ClanUser;
import com.torromex.clanplatform.model.feed.FeedItem;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.game.GameConnector;
import com.torromex.clanplatform.ui.model.RequestsManager;
import com.torromex.clanplatform.ui.utils.TextureUtils;
import com.torromex.clanplatform.ui.view.UserIcon;

import java.math.BigDecimal;

public class IncomingMemberEntry extends Group implements IFeedEntryWithPlayer {
    /**
     * Unscaled row height; the constructors convert it with scaleHelper.scale.
     */
    private final static float HEIGHT = 142;

    private IScaleHelper scaleHelper;
    private TextureAtlas atlas;
    private IL10nHelper l10nHelper;
    private GameConnector gameConnector;
    private FontManager fontManager;
    private RequestsManager requestsManager;

    private Image background;

    private Image userAvatar;
    private Label userNickname;
    private Image userSubscription;

    private Image joinedIcon;
    private Label joinedLabel;

    private Image ribbon;
    private Image scoreIcon;
    private Label scoreLabel;
    private Image midLine;

    private Label leagueText, leaguePlace;
    private Label activityText, activityValue;

    private Image acceptImage;
    private Label acceptLabel;

    private Image refuseImage;
    private Label refuseLabel;

    /**
     * Stays ZERO when the source has no content, so the label then reads "0" followed by the unit
     * text.
     */
    private BigDecimal score = BigDecimal.ZERO;

    private long playerId;
    private Runnable refreshFeedAction;

    /**
     * Defaults to 0 when the feed item has no content.
     */
    private long league;

    private FeedItem feedItem;

    /**
     * Pulls every helper from the ClansCore singleton. Both public constructors call it first, so
     * the helpers are set before initializeViews uses them.
     */
    private IncomingMemberEntry() {
        ClansCore core = ClansCore.getInstance();

        scaleHelper = core.getScaleHelper();
        atlas = core.getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();
        l10nHelper = core.getL10nHelper();
        gameConnector = core.getGameConnector();
        fontManager = core.getResourceManager().getFontManager();

        requestsManager = core.getRequestsManager();
    }

    public IncomingMemberEntry(ClanUser user, Runnable refreshFeedAction) {
        this();
        this.refreshFeedAction = refreshFeedAction;

        setSize(scaleHelper.getGameWidth(), scaleHelper.scale(HEIGHT));

        playerId = user.getId();

        score = user.getScore();

        initializeViews();
    }

    public IncomingMemberEntry(FeedItem feedItem, Runnable refreshFeedAction) {
        this();

        // Any other feed type returns early. The entry then has zero size and no children, and
        // getPlayerNickname returns an empty string.
        if (feedItem.getType() != FeedItem.FeedItemType.IncomingMember)
            return;

        this.refreshFeedAction = refreshFeedAction;

        setSize(scaleHelper.getGameWidth(), scaleHelper.scale(HEIGHT));

        this.feedItem = feedItem;

        playerId = feedItem.getPlayerId();

        // Without content, league and score keep their defaults of 0 and ZERO.
        if (feedItem.getContent() != null) {
            league = feedItem.getContent().getLeague();
            score = feedItem.getContent().getScore();
        }

        initializeViews();
    }

    private void onAcceptClick() {
        // The entry is registered with the loader before the request is sent. The callback removes
        // it on both success and failure, so the loader is released either way.
        ILoaderHelper loader = ClansCore.getInstance().getResourceManager().getHelperProvider().getLoaderHelper();

        loader.addRequester(this);

        requestsManager.promoteMember(playerId, (success) -> {
            if (success)
                refreshFeedAction.run();
            else
                ClansCore.getInstance().getGameConnector().showNegativeNotification(l10nHelper.get("CLANS_CLAN_UPGRADE_ERROR_NOTIFICATION"));

            loader.removeRequester(this);
        });
    }

    private void onDenyClick() {
        ILoaderHelper loader = ClansCore.getInstance().getResourceManager().getHelperProvider().getLoaderHelper();

        loader.addRequester(this);

        // Mirrors onAcceptClick but refuses the member. On failure it shows a different localized
        // notification.
        requestsManager.refuseMember(playerId, (success) -> {
            if (success)
                refreshFeedAction.run();
            else
                ClansCore.getInstance().getGameConnector().showNegativeNotification(l10nHelper.get("CLANS_CLAN_KICK_ERROR_NOTIFICATION"));

            loader.removeRequester(this);
        });
    }

    /**
     * Children are placed relative to ones already added, so the order of these steps matters. The
     * background must exist before midLine, the avatar and the buttons, and leagueText before
     * leaguePlace and activityText.
     */
    private void initializeViews() {
        background = new Image(atlas.createPatch("monochrome_chat_bg"));
        // The width is the entry width converted with downscale, minus 40, the same expression
        // midLine uses so both match. The background's right edge sits 8 scaled units in from the
        // entry's right edge, and it is centred vertically.
        scaleHelper.setSize(background, scaleHelper.downscale(getWidth()) - 40, 128);
        background.setPosition(getWidth() - scaleHelper.scale(8), getHeight() / 2, Align.right);
        background.setColor(new Color(0x20B37FFF));
        addActor(background);

        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();

        midLine = new Image(textureHelper.white());
        midLine.setColor(new Color(0x1CA072FF));
        scaleHelper.setSize(midLine, scaleHelper.downscale(getWidth()) - 40, 48);
        // midLine is centred horizontally on the background, with its top 32 scaled units below
        // the background's top.
        midLine.setPosition(background.getX(Align.center), background.getTop() - scaleHelper.scale(32), Align.top);
        addActor(midLine);

        userAvatar = new UserIcon();
        scaleHelper.setSize(userAvatar, 16, 16);
        userAvatar.setPosition(background.getX() + scaleHelper.scale(8), background.getTop() - scaleHelper.scale(8), Align.topLeft);
        userAvatar.setScaling(Scaling.fit);
        // The avatar stays hidden until updateAvatar receives a texture. Until then the nickname
        // starts at the avatar's x instead of to its right.
        userAvatar.setVisible(false);
        addActor(userAvatar);

        Label.LabelStyle labelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), new Color(Color.WHITE));

        // The nickname is a placeholder built from the id (for example, id 42 gives "#42").
        // loadData replaces it with the profile nickname.
        userNickname = new Label(String.format("#%s", playerId), labelStyle);
        userNickname.setFontScale(scaleHelper.scaleFont(12));
        userNickname.pack();
        userNickname.setPosition(userAvatar.getX(), userAvatar.getY(Align.center), Align.left);
        addActor(userNickname);

        userSubscription = new Image();
        scaleHelper.setSize(userSubscription, 20, 22);
        userSubscription.setVisible(false);
        addActor(userSubscription);

        joinedLabel = new Label(
                l10nHelper.get("CLANS_FEED_JOIN_REQUEST_TEXT"),
                new Label.LabelStyle(
                        fontManager.get(FontManager.Font.MuseoSansCyrl_500),
                        new Color(0xFFFFFF33)));
        joinedLabel.setFontScale(scaleHelper.scaleFont(12));
        joinedLabel.pack();
        joinedLabel.setPosition(userNickname.getRight() + scaleHelper.scale(4), userNickname.getY(Align.center), Align.left);
        addActor(joinedLabel);

        joinedIcon = new Image(atlas.findRegion("joined_icon"));
        scaleHelper.setSize(joinedIcon, 12, 24);
        // The icon's top-right corner is anchored just left of the background, so it hangs outside
        // the card.
        joinedIcon.setPosition(background.getX() - scaleHelper.scale(10), background.getTop() - scaleHelper.scale(4), Align.topRight);
        addActor(joinedIcon);

        NinePatch ribbonNP = atlas.createPatch("ribbon");
        // The patch is scaled by the ratio of scale(1f) to getScale before being wrapped in an
        // Image.
        float ribbonAtlasScale = scaleHelper.scale(1f) / scaleHelper.getScale();
        ribbonNP.scale(ribbonAtlasScale, ribbonAtlasScale);

        ribbon = new Image(ribbonNP);
        ribbon.setColor(new Color(0x8D2109FF));
        ribbon.setWidth(scaleHelper.scale(93));
        // The origin must be centred before rotating, so the 180-degree turn flips the ribbon in
        // place instead of swinging it around its corner.
        ribbon.setOrigin(Align.center);
        ribbon.setRotation(180);
        // The ribbon's left edge is aligned with midLine and its centre with midLine's vertical
        // centre. The initial width of 93 is replaced in loadData.
        ribbon.setPosition(midLine.getX(), midLine.getY(Align.center), Align.left);
        addActor(ribbon);

        // The texture is read from the AssetManager by path, so it must already be loaded there
        // before an entry is built.
        scoreIcon = new Image(ClansCore.getInstance().getAssetManager().get(TextureUtils.getBigScoreSpritePath(scaleHelper.getFolderName()), Texture.class));
        scaleHelper.setSize(scoreIcon, 32, 32);
        scoreIcon.setPosition(ribbon.getX() + scaleHelper.scale(8), ribbon.getY(Align.center), Align.left);
        addActor(scoreIcon);

        scoreLabel = new Label(
                String.format("%s %s", score.toString(), l10nHelper.get("CLANS_CLAN_KM")),
                new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), new Color(0xEBD677FF)));
        scoreLabel.setFontScale(scaleHelper.scaleFont(12));
        scoreLabel.pack();
        scoreLabel.setPosition(scoreIcon.getRight() + scaleHelper.scale(4), scoreIcon.getY(Align.center), Align.left);
        addActor(scoreLabel);

        Label.LabelStyle captionStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), new Color(0x382E2866));

        leagueText = new Label(l10nHelper.get("CLANS_FEED_MEMBER_LEAGUE"), captionStyle);
        leagueText.setFontScale(scaleHelper.scaleFont(12));
        leagueText.pack();
        // Anchored by its bottom-right corner, 16 units in from midLine's right edge and 8 above
        // its bottom.
        leagueText.setPosition(midLine.getRight() - scaleHelper.scale(16), midLine.getY() + scaleHelper.scale(8), Align.bottom | Align.right);
        addActor(leagueText);

        leaguePlace = new Label(String.valueOf(league), labelStyle);
        leaguePlace.setFontScale(scaleHelper.scaleFont(12));
        leaguePlace.pack();
        // At first the value is right-aligned above the caption. loadData later re-centres it over
        // the caption.
        leaguePlace.setPosition(leagueText.getRight(), leagueText.getTop() + scaleHelper.scale(4), Align.bottom | Align.right);
        addActor(leaguePlace);

        activityText = new Label(l10nHelper.get("CLANS_CLAN_MEMBER_ACTIVITY_PERIOD").toUpperCase(), captionStyle);
        activityText.setFontScale(scaleHelper.scaleFont(12));
        activityText.pack();
        // The activity caption sits 12 units left of the league caption and is centred on the same
        // line.
        activityText.setPosition(leagueText.getX() - scaleHelper.scale(12), leagueText.getY(Align.center), Align.right);
        addActor(activityText);

        activityValue = new Label(null, labelStyle);
        activityValue.setFontScale(scaleHelper.scaleFont(12));
        // "?" is a placeholder until loadData writes the profile activity.
        activityValue.setText("?");
        activityValue.setAlignment(Align.center);
        activityValue.pack();
        activityValue.setPosition(activityText.getX(Align.center), activityText.getTop() + scaleHelper.scale(4), Align.bottom);
        addActor(activityValue);

        acceptImage = new Image(atlas.createPatch("square_button_bg"));
        scaleHelper.setSize(acceptImage, 124, 56);
        // The button is placed by its bottom-left corner, 4 units left of and 14 units below the
        // background's bottom-left, so it overhangs the card.
        acceptImage.setPosition(background.getX() + scaleHelper.scale(-4), background.getY() + scaleHelper.scale(-14));
        addActor(acceptImage);
        acceptImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onAcceptClick();
            }
        });

        acceptLabel = new Label(
                l10nHelper.get("CLANS_FEED_JOIN_REQUEST_ACCEPT_BUTTON"),
                new Label.LabelStyle(
                        fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                        new Color(0x382E28FF))
        );
        acceptLabel.setFontScale(scaleHelper.scaleFont(12));
        acceptLabel.pack();
        acceptLabel.setPosition(acceptImage.getX(Align.center), acceptImage.getTop() - scaleHelper.scale(11), Align.top);
        // With touch disabled, hits on the text fall through to acceptImage underneath, so
        // clicking the caption still triggers the button.
        acceptLabel.setTouchable(Touchable.disabled);
        addActor(acceptLabel);

        refuseImage = new Image(atlas.createPatch("inactive_button_bg"));
        scaleHelper.setSize(refuseImage, 100, 32);
        // The refuse button sits 8 units right of the accept button, with its bottom 8 units above
        // the background's bottom.
        refuseImage.setPosition(acceptImage.getRight() + scaleHelper.scale(8), background.getY() + scaleHelper.scale(8), Align.bottomLeft);
        addActor(refuseImage);
        refuseImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onDenyClick();
            }
        });

        refuseLabel = new Label(
                l10nHelper.get("CLANS_FEED_JOIN_REQUEST_DECLINE_BUTTON"),
                new Label.LabelStyle(
                        fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                        new Color(0x282A2B9F))
        );
        refuseLabel.setFontScale(scaleHelper.scaleFont(12));
        refuseLabel.pack();
        refuseLabel.setPosition(refuseImage.getX(Align.center), refuseImage.getY(Align.center), Align.center);
        // As with the accept caption, disabling touch routes clicks on the text to refuseImage.
        refuseLabel.setTouchable(Touchable.disabled);
        addActor(refuseLabel);

    }

    @Override
    public String getPlayerNickname() {
        // Returns the "#id" placeholder until loadData sets the real nickname.
        return userNickname != null ? userNickname.getText().toString() : "";
    }

    @Override
    public long getPlayerId() {
        return playerId;
    }

    @Override
    public void loadData() {
        // The second argument is passed as null. A null profile leaves every placeholder in place.
        gameConnector.getPlayerProfileById(playerId, (playerProfile) -> {
            if (playerProfile == null)
                return;

            // The avatar is requested separately. updateAvatar repeats the nickname, subscription
            // and joined-label layout, so positions stay consistent whichever callback runs last.
            playerProfile.getAvatar(this::updateAvatar);

            userNickname.setText(playerProfile.nickname);
            userNickname.pack();
            // If the avatar is already visible, the nickname goes 4 units to its right; otherwise
            // it starts at the avatar's x.
            userNickname.setPosition(userAvatar.isVisible() ? userAvatar.getRight() + scaleHelper.scale(4) : userAvatar.getX(), userAvatar.getY(Align.center), Align.left);
            Drawable subscriberIcon = playerProfile.getSubscriberDrawable();
            // The subscription icon is shown only when the profile has a drawable for it.
            if (subscriberIcon != null) {
                userSubscription.setDrawable(subscriberIcon);
                userSubscription.setPosition(userNickname.getRight() + scaleHelper.scale(2), userNickname.getY(Align.center), Align.left);
                userSubscription.setVisible(true);
            }

            // The profile score replaces the score text, keeping the unit suffix added at creation.
            scoreLabel.setText(String.format("%s %s", playerProfile.score.toString(), l10nHelper.get("CLANS_CLAN_KM")));
            scoreLabel.pack();
            scoreLabel.setPosition(scoreIcon.getRight() + scaleHelper.scale(4), scoreIcon.getY(Align.center), Align.left);

            // stripTrailingZeros then toPlainString gives, for example, "+12.5" for 12.500, and
            // "+100" for 100 rather than the exponent form "1E+2".
            activityValue.setText(String.format("+%s", playerProfile.getActivity().stripTrailingZeros().toPlainString()));

            // The ribbon is widened to end 12 units past the score text. For example, with
            // scoreLabel's right edge at 150 and midLine at x 20, the width is 130 plus scale(12).
            ribbon.setWidth(scoreLabel.getRight() - midLine.getX() + scaleHelper.scale(12));
            // Origin and rotation are reapplied because the width changed, which moves the centre
            // the flip turns around.
            ribbon.setOrigin(Align.center);
            ribbon.setRotation(180);
            ribbon.setPosition(midLine.getX(), midLine.getY(Align.center), Align.left);

            leaguePlace.setText(String.valueOf(playerProfile.league));
            leaguePlace.pack();
            leaguePlace.setPosition(leagueText.getX(Align.center), leagueText.getTop() + scaleHelper.scale(4), Align.bottom);

            // The joined text follows the subscription icon when it is visible, otherwise the
            // nickname.
            joinedLabel.setPosition((userSubscription.isVisible() ? userSubscription.getRight() : userNickname.getRight()) + scaleHelper.scale(4), userNickname.getY(Align.center), Align.left);
        }, null);
    }

    private void updateAvatar(Texture avatar) {
        // A null texture is ignored, and the avatar stays hidden.
        if (avatar == null)
            return;

        // The avatar is shown first, so the nickname layout that follows shifts the name to the
        // avatar's right.
        userAvatar.setDrawable(new TextureRegionDrawable(new TextureRegion(avatar)));
        userAvatar.setVisible(true);
        userNickname.setPosition(userAvatar.isVisible() ? userAvatar.getRight() + scaleHelper.scale(4) : userAvatar.getX(), userAvatar.getY(Align.center), Align.left);
        // The subscription icon is moved even while hidden, so it is already in place if loadData
        // later shows it.
        userSubscription.setPosition(userNickname.getRight() + scaleHelper.scale(2), userNickname.getY(Align.center), Align.left);
        joinedLabel.setPosition((userSubscription.isVisible() ? userSubscription.getRight() : userNickname.getRight()) + scaleHelper.scale(4), userNickname.getY(Align.center), Align.left);
    }
}
