/*
 * Builds one row of a clan member list as a scene2d Group. The row shows the member's place,
 * avatar, nickname, score, weekly activity, league, donations given and requested, last-online
 * time, and role with days in the clan. The constructor takes its scale, localization and atlas
 * helpers from ClansCore and sizes the row. createViews then builds every actor from the ClanUser,
 * and updateProfileViews fills in the text that depends on PlayerProfile. Many actors are
 * positioned relative to ones created earlier, so creation order matters. The avatar arrives
 * through a callback, and updateAvatar then lays out the nickname line again.
 */
package com.torromex.clanplatform.ui.view.sheets.clan;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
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
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.model.ClanUser;
import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.entities.PlayerProfile;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.clanplatform.ui.utils.TextureUtils;
import com.torromex.clanplatform.ui.view.UserIcon;
import com.torromex.common.DateUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClanUserListItem extends Group {

    public ClanUser getClanUser() {
        return clanUser;
    }

    /**
     * Design-unit size of the row, converted to screen units by scaleHelper.setSize.
     */
    private static final float WIDTH = 280;
    private static final float HEIGHT = 112;

    /**
     * One week in milliseconds (3600 * 24 * 7 * 1000 = 604,800,000), compared against the time
     * since the member was last online.
     */
    private static final float ACTIVITY_PERIOD = 3600 * 24 * 7 * 1000;

    /**
     * A member last seen fewer than this many minutes ago gets an empty last-online text.
     */
    private static final float MINUTES_FOR_ONLINE = 5;

    private Image background;
    private ClanUser clanUser;

    private Label place;
    private Image avatar;
    private Label nickname;

    /**
     * Only assigned for admins and moderators, and read in createPlayerStatusLabel only under that
     * same check.
     */
    private Image statusSign;
    private Image onlineSign;
    private Image scoreIcon;

    private Label score;
    private Label playerActivity;
    private Label activityPeriod;
    private Label league;

    private Image gaveResourcesIcon;
    private Label gaveResources;

    private Image gotResourcesIcon;
    private Label gotResources;

    private Label lastOnlineDate;

    private Label playerStatus;

    /**
     * Only created when isPlayer is true; every read of it is guarded by isPlayer.
     */
    private Group playerMark;

    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;
    private PlayerProfile profile;
    private TextureAtlas atlas;

    private int userPlace;
    private boolean isPlayer;
    private Image subscriberIcon;

    public ClanUserListItem(ClanUser clanUser, PlayerProfile profile, int userPlace, boolean isPlayer) {
        this.clanUser = clanUser;
        this.profile = profile;
        this.userPlace = userPlace;
        this.isPlayer = isPlayer;
        scaleHelper = ClansCore.getInstance().getScaleHelper();
        l10nHelper = ClansCore.getInstance().getL10nHelper();
        atlas = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();
        // The size must be set before createViews, because its layout anchors to getWidth() and
        // getHeight().
        scaleHelper.setSize(this, WIDTH, HEIGHT);
        createViews();
        // Runs after createViews because it rewrites labels that createViews creates.
        updateProfileViews();
    }

    private boolean isModerator() {
        // Compares access levels rather than enum identity, so any status with the moderator's
        // level counts; a null clanUser gives false.
        return clanUser != null && clanUser.getStatus().getAccessLevel() == UserStatus.moderator.getAccessLevel();
    }

    private boolean isAdmin() {
        return clanUser != null && clanUser.getStatus().getAccessLevel() == UserStatus.admin.getAccessLevel();
    }

    private void updateProfileViews() {
        // With no profile, the row keeps its placeholders: nickname "#id", hidden league and "?"
        // activity.
        if (profile == null) {
            return;
        }
        league.setText(l10nHelper.format("CLANS_CLAN_MEMBER_LEAGUE_TEXT", profile.league));
        league.pack();
        // The league is laid out first because the nickname's maximum width is measured up to the
        // league's left edge minus 8.
        league.setPosition(getWidth() - scaleHelper.scale(32), getHeight() - scaleHelper.scale(17), Align.topRight);
        league.setVisible(true);

        nickname.setText(profile.nickname);
        // The width is set to the free space, pack() resizes it to the text, and the minimum of
        // the two becomes the width. For example, with 150 free and text 90 wide the width is 90,
        // so the subscriber icon sits right after the text; with text 200 wide it is capped at 150
        // and the ellipsis applies.
        nickname.setWidth(league.getX() - scaleHelper.scale(8) - nickname.getX());
        nickname.pack();
        float nicknameMaxWidth = Math.min(league.getX() - scaleHelper.scale(8) - nickname.getX(), nickname.getWidth());
        nickname.setWidth(nicknameMaxWidth);
        // The avatar is hidden until its texture arrives, so the first pass normally uses x = 32;
        // updateAvatar repeats this placement.
        nickname.setPosition(avatar.isVisible() ? avatar.getRight() + scaleHelper.scale(4) : scaleHelper.scale(32),
                getHeight() - scaleHelper.scale(17),
                Align.topLeft);

        profile.getAvatar(this::updateAvatar);

        // Without a drawable the subscriber icon stays hidden from createViews.
        Drawable subscriberIconDrawable = profile.getSubscriberDrawable();
        if (subscriberIconDrawable != null) {
            subscriberIcon.setDrawable(subscriberIconDrawable);
            subscriberIcon.setPosition(nickname.getRight() + scaleHelper.scale(4),
                    nickname.getY(Align.center),
                    Align.left);
            subscriberIcon.setVisible(true);
        }

        String activityString = "0";

        // lastOnlineDate is in seconds and is converted to ms. Activity is shown only if the
        // member was online within the last week, otherwise "0". Example: activity 1.23456 rounds
        // HALF_UP to 1.235 and shows as "+1.235 <km>"; 2.500 becomes "+2.5". Zero gets no plus
        // sign.
        if (System.currentTimeMillis() - ((long)clanUser.getLastOnlineDate() * 1000L) < ACTIVITY_PERIOD) {
            activityString = String.format("%s%s %s",
                    profile.getActivity().compareTo(BigDecimal.ZERO) > 0 ? "+" : "",
                    profile.getActivity().setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(),
                    l10nHelper.get("CLANS_CLAN_KM"));
        }
        playerActivity.setText(activityString);
        playerActivity.pack();
        // The activity text changes width, so activityPeriod is re-anchored to its new right edge.
        playerActivity.setPosition(score.getX(), score.getY() - scaleHelper.scale(6), Align.topLeft);

        activityPeriod.setPosition(playerActivity.getRight() + scaleHelper.scale(4),
                playerActivity.getY(Align.center),
                Align.left);
    }

    private void updateAvatar(Texture avatarTexture) {
        // A null texture leaves the avatar hidden and the layout unchanged.
        if (avatarTexture == null) {
            return;
        }

        avatar.setDrawable(new TextureRegionDrawable(new TextureRegion(avatarTexture)));
        avatar.setVisible(true);

        // The nickname moves first because both the subscriber icon's x and the avatar's y are
        // read from it.
        nickname.setPosition(avatar.isVisible() ? avatar.getRight() + scaleHelper.scale(4) : scaleHelper.scale(32),
                getHeight() - scaleHelper.scale(17),
                Align.topLeft);

        subscriberIcon.setPosition(nickname.getRight() + scaleHelper.scale(4),
                nickname.getY(Align.center),
                Align.left);

        // Keeps the avatar's x and only centers it vertically on the nickname line.
        avatar.setPosition(avatar.getX(), nickname.getY(Align.center), Align.left);
    }

    /**
     * The order of construction matters: score hangs off scoreIcon, activity off score, donations
     * off the league, the date off onlineSign, and the status label off playerMark or statusSign.
     */
    private void createViews() {
        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();
        FontManager fontManager = ClansCore.getInstance().getResourceManager().getFontManager();

        background = new Image(textureHelper.white());
        // Tints the current player's row; highlightAdmin or highlightModerator later overrides
        // this color for staff.
        background.setColor(isPlayer ? new Color(0xACB6B433) : Color.WHITE);
        background.setFillParent(true);
        addActor(background);

        Label.LabelStyle placeLabelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0xACB6B4FF));
        place = new Label(String.valueOf(userPlace), placeLabelStyle);
        place.setFontScale(scaleHelper.scaleFont(12));
        place.pack();
        // Right-aligned at x 28, so place numbers of any width end just left of the
        // avatar/nickname column at 32.
        place.setPosition(scaleHelper.scale(28), getHeight() - scaleHelper.scale(17), Align.topRight);
        addActor(place);

        avatar = new UserIcon();
        // A 12x24 box; Scaling.fit keeps the avatar texture's aspect ratio inside it.
        scaleHelper.setSize(avatar, 12, 24);
        avatar.setPosition(scaleHelper.scale(32), getHeight() - scaleHelper.scale(16), Align.topLeft);
        avatar.setScaling(Scaling.fit);
        avatar.setVisible(false);
        addActor(avatar);

        Label.LabelStyle nicknameStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0x382E28FF));
        // The placeholder "#<id>" shows until a profile supplies the nickname. pack() would shrink
        // the width to the text, so the 140 width is set again afterwards for the ellipsis to take
        // effect.
        nickname = new Label(String.format("#%s", clanUser.getId()), nicknameStyle);
        nickname.setFontScale(scaleHelper.scaleFont(12));
        nickname.setEllipsis(true);
        nickname.setWidth(scaleHelper.scale(140));
        nickname.pack();
        nickname.setWidth(scaleHelper.scale(140));
        nickname.setPosition(scaleHelper.scale(32), getHeight() - scaleHelper.scale(17), Align.topLeft);
        addActor(nickname);

        subscriberIcon = new Image();
        scaleHelper.setSize(subscriberIcon, 20, 22);
        subscriberIcon.setVisible(false);
        addActor(subscriberIcon);

        // The texture must already be loaded in the asset manager. The icon is hidden but still
        // serves as the layout anchor for the score and for a non-player's status sign.
        scoreIcon = new Image(ClansCore.getInstance().getAssetManager().get(TextureUtils.getSmallScoreSpritePath(scaleHelper.getFolderName()), Texture.class));
        scaleHelper.setSize(scoreIcon, 16, 16);
        scoreIcon.setPosition(scaleHelper.scale(32), getHeight() - scaleHelper.scale(36), Align.topLeft);
        addActor(scoreIcon);
        scoreIcon.setVisible(false);

        // A null score shows as 0; other scores are rounded to three decimals.
        BigDecimal score = BigDecimal.ZERO;
        if (clanUser.getScore() != null) {
            score = clanUser.getScore().setScale(3, RoundingMode.HALF_UP);
        }
        this.score = new Label(null, nicknameStyle);
        this.score.setFontScale(scaleHelper.scaleFont(12));
        this.score.pack();
        // Left-aligned to the icon's center, so the text set later grows rightward without moving
        // the anchor.
        this.score.setPosition(scoreIcon.getX(), scoreIcon.getY(Align.center), Align.left);
        addActor(this.score);
        String scoreText = String.format("%s %s", score.stripTrailingZeros().toPlainString(), l10nHelper.get("KM"));
        // A positive tower score splits the total into base+tower. Example: score 12.5 with tower
        // 2.25 shows "10.25+2.25 <KM>".
        if (clanUser.getTowerScore() != null && clanUser.getTowerScore().compareTo(BigDecimal.ZERO) > 0) {
            scoreText = String.format(Locale.ENGLISH, "%s+%s %s",
                    clanUser.getScore().subtract(clanUser.getTowerScore())
                            .setScale(3, RoundingMode.HALF_UP)
                            .stripTrailingZeros()
                            .toPlainString(),
                    clanUser.getTowerScore().setScale(3, RoundingMode.HALF_UP)
                            .stripTrailingZeros()
                            .stripTrailingZeros()
                            .toPlainString(), l10nHelper.get("KM"));
        }
        this.score.setText(scoreText);
        this.score.pack();

        Label.LabelStyle activityStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0x8D2109FF));
        // The placeholder "?" shows until updateProfileViews computes the activity.
        playerActivity = new Label(String.format("? %s", l10nHelper.get("CLANS_CLAN_KM")), activityStyle);
        playerActivity.setFontScale(scaleHelper.scaleFont(12));
        playerActivity.pack();
        playerActivity.setPosition(this.score.getX(), this.score.getY() - scaleHelper.scale(6), Align.topLeft);
        addActor(playerActivity);

        Label.LabelStyle activityPeriodStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500),
                new Color(0xACB6B4FF));
        activityPeriod = new Label(l10nHelper.get("CLANS_CLAN_MEMBER_ACTIVITY_PERIOD"), activityPeriodStyle);
        activityPeriod.setFontScale(scaleHelper.scaleFont(12));
        activityPeriod.pack();
        activityPeriod.setPosition(playerActivity.getRight() + scaleHelper.scale(4), playerActivity.getY(Align.center), Align.left);

        addActor(activityPeriod);

        Label.LabelStyle leagueStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0x8D2109FF));
        // Empty and hidden until a profile supplies the league.
        league = new Label("", leagueStyle);
        league.setFontScale(scaleHelper.scaleFont(12));
        league.pack();
        league.setPosition(getWidth() - scaleHelper.scale(32), getHeight() - scaleHelper.scale(17), Align.topRight);
        league.setVisible(false);
        addActor(league);

        // The same arrow region serves both donation icons. The origin is centered before the
        // 180-degree rotation so that this icon turns in place and points opposite the other.
        gaveResourcesIcon = new Image(atlas.findRegion("grey_squared_arrow"));
        scaleHelper.setSize(gaveResourcesIcon, 16, 16);
        gaveResourcesIcon.setOrigin(Align.center);
        gaveResourcesIcon.setPosition(getWidth() - scaleHelper.scale(32), league.getY() - scaleHelper.scale(4), Align.topRight);
        gaveResourcesIcon.rotateBy(180f);
        addActor(gaveResourcesIcon);

        // toBigInteger drops the fractional part before letter formatting. The amount is
        // right-aligned 4 units left of its icon.
        String formattedText = CurrencyHelper.getLetterFormattedAmount(clanUser.getDonationsGiven().toBigInteger());
        gaveResources = new Label(formattedText, placeLabelStyle);
        gaveResources.setFontScale(scaleHelper.scaleFont(12));
        gaveResources.pack();
        gaveResources.setPosition(gaveResourcesIcon.getX() - scaleHelper.scale(4), gaveResourcesIcon.getY(Align.center), Align.right);
        addActor(gaveResources);

        gotResourcesIcon = new Image(atlas.findRegion("grey_squared_arrow"));
        scaleHelper.setSize(gotResourcesIcon, 16, 16);
        // Stacked 4 units below the gave icon with matching right edges.
        gotResourcesIcon.setPosition(gaveResourcesIcon.getX(Align.right), gaveResourcesIcon.getY() - scaleHelper.scale(4), Align.topRight);
        addActor(gotResourcesIcon);

        formattedText = CurrencyHelper.getLetterFormattedAmount(clanUser.getDonationsRequested().toBigInteger());
        gotResources = new Label(formattedText, placeLabelStyle);
        gotResources.setFontScale(scaleHelper.scaleFont(12));
        gotResources.pack();
        gotResources.setPosition(gotResourcesIcon.getX() - scaleHelper.scale(4), gotResourcesIcon.getY(Align.center), Align.right);
        addActor(gotResources);

        onlineSign = new Image(atlas.findRegion("online_icon"));
        scaleHelper.setSize(onlineSign, 10, 14);
        // Bottom-anchored at y 18 and centered on the donation icon column.
        onlineSign.setPosition(gotResourcesIcon.getX(Align.center), scaleHelper.scale(18), Align.bottom);
        addActor(onlineSign);

        // The branches pick one text. Under 5 minutes gives empty text; under an hour gives
        // minutes; under a day gives hours; exactly one day gives the "day ago" string; otherwise
        // the calendar date is shown.
        DateUtils.DateDiff lastOnlineDateDiff = DateUtils.diffFromToCurrent(clanUser.getLastOnlineDate() * 1000L);
        String dateString = "";

        if (lastOnlineDateDiff.totalMinutes < MINUTES_FOR_ONLINE) {
            // the user is online
        }
        else if (lastOnlineDateDiff.totalHours < 1) {
            dateString = String.format("%s %s", lastOnlineDateDiff.totalMinutes,
                    l10nHelper.format("CLAN_CHAT_TIME_MINUTES", lastOnlineDateDiff.totalMinutes));
        }
        else if (lastOnlineDateDiff.totalDays < 1) {
            dateString = String.format("%s %s", lastOnlineDateDiff.totalHours,
                    l10nHelper.format("CLAN_CHAT_TIME_HOURS", lastOnlineDateDiff.totalHours));
        } else if (lastOnlineDateDiff.totalDays == 1) {
            dateString = l10nHelper.get("CLANS_DAY_AGO");
        }
        else {
            long lastOnlineDateMillis = (long) clanUser.getLastOnlineDate() * 1000L;

            // A non-positive timestamp leaves the text empty instead of formatting the epoch.
            if (lastOnlineDateMillis > 0) {
                Date lastOnlineDate = new Date(lastOnlineDateMillis);
                // The fixed pattern with an English locale makes the output independent of the
                // device locale.
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
                dateString = sdf.format(lastOnlineDate);
            }
        }

        Label.LabelStyle onlineTimeStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500),
                new Color(0xACB6B4FF));
        lastOnlineDate = new Label(dateString, onlineTimeStyle);
        lastOnlineDate.setFontScale(scaleHelper.scaleFont(12));
        lastOnlineDate.setAlignment(Align.right);
        lastOnlineDate.pack();
        // Right-aligned so the text ends 4 units left of the online sign.
        lastOnlineDate.setPosition(onlineSign.getX() - scaleHelper.scale(4), onlineSign.getY(Align.center), Align.right);
        addActor(lastOnlineDate);

        // playerMark must exist before the highlights, which place statusSign after it. Both must
        // exist before createPlayerStatusLabel, which anchors to them.
        if (isPlayer) {
            createPlayerMark();
        }
        if (isAdmin()) {
            highlightAdmin();
        }
        else if (isModerator()) {
            highlightModerator();
        }
        createPlayerStatusLabel();
    }

    /**
     * A "you" badge whose nine-patch background fills a group sized to the label width plus 8 and
     * 16 high, placed at the row's lower-left (32, 16).
     */
    private void createPlayerMark() {
        Label.LabelStyle placeLabelStyle = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900),
                Color.WHITE);
        Label youLabel = new Label(l10nHelper.get("CLANS_YOU"), placeLabelStyle);
        youLabel.setFontScale(scaleHelper.scaleFont(12));
        youLabel.pack();

        playerMark = new Group();
        playerMark.setSize(youLabel.getWidth() + scaleHelper.scale(8), scaleHelper.scale(16));

        Image youMarkBackground = new Image(atlas.createPatch("you_mark_bg"));
        youMarkBackground.setFillParent(true);
        playerMark.addActor(youMarkBackground);

        youLabel.setPosition(playerMark.getWidth() / 2f, playerMark.getHeight() / 2f, Align.center);
        playerMark.addActor(youLabel);

        playerMark.setPosition(scaleHelper.scale(32), scaleHelper.scale(16));
        addActor(playerMark);
    }

    private void highlightAdmin() {
        background.setColor(new Color(0xFBF7E3FF));
        statusSign = new Image(atlas.findRegion("crown_icon"));
        scaleHelper.setSize(statusSign, 16, 16);
        // With Align.bottom the x is the sign's center. Adding half the width after playerMark's
        // right edge plus 4 leaves a 4-unit gap; for non-players the sign is centered on the score
        // icon column.
        float xPosition = isPlayer ? playerMark.getX(Align.right) + scaleHelper.scale(4) + statusSign.getWidth() / 2f : scoreIcon.getX(Align.center);
        statusSign.setPosition(xPosition, scaleHelper.scale(18), Align.bottom);
        addActor(statusSign);
    }

    private void highlightModerator() {
        // Same layout as highlightAdmin, with a star sized 12x11 and a different background tint.
        background.setColor(new Color(0xFBECD9FF));
        statusSign = new Image(atlas.findRegion("star_icon"));
        scaleHelper.setSize(statusSign, 12, 11);
        float xPosition = isPlayer ? playerMark.getX(Align.right) + scaleHelper.scale(4) + statusSign.getWidth() / 2f : scoreIcon.getX(Align.center);
        statusSign.setPosition(xPosition, scaleHelper.scale(18), Align.bottom);
        addActor(statusSign);
    }

    private void createPlayerStatusLabel() {
        BitmapFont font = ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_500);
        Color color = new Color(0xACB6B4FF);
        Label.LabelStyle statusLabelStyle = new Label.LabelStyle(font, color);
        // Seconds since joining divided by 86400 and rounded up. Example: 90,000 s gives 1.04,
        // shown as 2 days; a join at this very second gives 0.
        int joinedDaysAgo = (int)Math.ceil(((System.currentTimeMillis() / 1000L) - clanUser.getClanJoinDate()) / 86400f);
        String playerStatusString = String.format(Locale.ENGLISH,
                "%s, %d %s",
                l10nHelper.get(clanUser.getStatus().localizationKey),
                joinedDaysAgo,
                l10nHelper.format("CLAN_CHAT_TIME_DAYS", joinedDaysAgo));
        playerStatus = new Label(playerStatusString, statusLabelStyle);
        playerStatus.setFontScale(scaleHelper.scaleFont(12));
        playerStatus.pack();
        float xPos;
        // The label follows the rightmost badge: the status sign if any, else the player mark,
        // else x 32.
        if (isModerator() || isAdmin()) {
            xPos = statusSign.getRight() + scaleHelper.scale(6);
        }
        else {
            xPos = !isPlayer ? scaleHelper.scale(32) : playerMark.getX(Align.right) + scaleHelper.scale(4);
        }
        playerStatus.setPosition(xPos, scaleHelper.scale(17), Align.bottomLeft);
        addActor(playerStatus);
    }
}
