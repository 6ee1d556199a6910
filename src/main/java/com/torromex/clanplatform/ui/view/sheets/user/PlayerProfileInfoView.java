/*
 * Profile header for a player sheet, built from two stacked groups. The top group holds the
 * avatar, nickname and subscriber badge; the bottom group holds a ribbon-backed score, the league
 * and an optional in-game time. setProfile fills the texts through updateView.
 * updateViewPositionAndVisibility then sizes the top group from the nickname's wrapped height,
 * places the bottom group at y 0 with the top group on it, and sets this view's height to their
 * sum. The avatar texture arrives through a callback and is placed by updateAvatar. Only the width
 * is fixed at construction; the height changes with each layout pass.
 */
package com.torromex.clanplatform.ui.view.sheets.user;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.helpers.HelperProvider;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.entities.PlayerProfile;
import com.torromex.common.DateUtils;
import com.torromex.clanplatform.ui.utils.TextureUtils;
import com.torromex.clanplatform.ui.view.UserIcon;

import java.math.BigDecimal;
import java.util.Locale;

public class PlayerProfileInfoView extends Group {
    //Base info
    private Group baseInfoGroup;
    private Image userImage;
    private Image subscriberIcon;
    private Label nameLabel;

    //Detail info
    private Group detailInfoGroup;

    private Image scoreIcon;
    private Image scoreBg;
    private Label scoreLabel;
    private Label inGameLabel;
    private Label inGameDescLabel;
    private Label leagueLabel;
    private Label leagueDescLabel;

    /**
     * Unscaled avatar side; updateBaseInfoMeasures also uses it as the minimum the nickname block
     * is measured against.
     */
    private static final float AVATAR_SIZE = 38;

    private static final Color COLOR_USER_NAME = new Color(0x382E28FF);
    private static final Color COLOR_SCORE = new Color(0xEBD677FF);

    /**
     * All detail labels share one style whose font color is white, so each label's own actor color
     * decides what is drawn.
     */
    private static final Color COLOR_INFO = Color.WHITE.cpy();
    private static final Color COLOR_DESK = new Color(0x382E2864);

    private PlayerProfile profile;

    //Helpers
    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;

    public PlayerProfileInfoView(AssetManager manager, float width) {
        ClansCore core = ClansCore.getInstance();

        scaleHelper = core.getScaleHelper();
        l10nHelper = core.getL10nHelper();

        setWidth(width);

        // The width is set first because both child groups copy it when they are created.
        createViews(manager);
    }

    public void setProfile(PlayerProfile profile) {
        this.profile = profile;
        updateView();
    }

    private void updateView() {
        if (profile != null) {
            nameLabel.setText(this.profile.nickname);
            // Caps the nickname at 170 scaled units so long names wrap within that width.
            nameLabel.setWidth(Math.min(nameLabel.getWidth(), scaleHelper.scale(170)));

            // With a positive tower score, the text splits the total into the rest and the tower
            // part: a score of 1500 with 300 from the tower reads "1200+300" plus the unit text. A
            // null or zero tower score shows just "1500" and the unit.
            if (profile.getTowerScore() != null && profile.getTowerScore().compareTo(BigDecimal.ZERO) > 0) {
                scoreLabel.setText(String.format(Locale.ENGLISH, "%s+%s %s",
                        profile.score.subtract(profile.getTowerScore()).toString(),
                        profile.getTowerScore().toString(), l10nHelper.get("CLANS_CLAN_KM")));
                scoreLabel.pack();
            } else {
                scoreLabel.setText(String.format(Locale.ENGLISH, "%s %s",
                        profile.score.toString(), l10nHelper.get("CLANS_CLAN_KM")));
                scoreLabel.pack();
            }
            leagueLabel.setText(Integer.toString(this.profile.league));

            // The avatar arrives through a callback, possibly after this method returns, so
            // visibility is set again in updateAvatar; one for an earlier profile is ignored.
            PlayerProfile shown = this.profile;
            this.profile.getAvatar(texture -> {
                if (this.profile == shown) updateAvatar(texture);
            });

            // isNeedToShowInGameTime returns false, so this branch always hides the in-game
            // labels.
            if (isNeedToShowInGameTime()) {
                DateUtils.DateDiff inGameDiff = DateUtils.diffFromToCurrent(this.profile.inGame);
                inGameLabel.setText(diffToTextString(inGameDiff));
                inGameLabel.setVisible(true);
                inGameDescLabel.setVisible(true);
            } else {
                inGameLabel.setText(null);
                inGameLabel.setVisible(false);
                inGameDescLabel.setVisible(false);
            }
        } else {
            // Without a profile, the texts and the avatar are cleared, and the nickname's height
            // then shrinks to the empty label's preferred height below.
            userImage.setDrawable(null);
            nameLabel.setText(null);
            scoreLabel.setText(null);
            leagueLabel.setText(null);
            inGameLabel.setText(null);

        }

        // The avatar is hidden only when there is no drawable; a new profile keeps the previous
        // avatar visible until its own texture arrives.
        userImage.setVisible(userImage.getDrawable() != null);
        nameLabel.setHeight(nameLabel.getPrefHeight());

        // The badge is made visible only here; a profile without a badge drawable leaves the badge
        // as it was.
        Drawable subsDrawable = profile != null ? profile.getSubscriberDrawable() : null;
        if(subsDrawable != null) {
            subscriberIcon.setDrawable(subsDrawable);
            subscriberIcon.setVisible(true);
        }

        // pack sets each label to its text's preferred size, which the layout below reads for its
        // right-aligned and chained positions.
        scoreLabel.pack();
        leagueLabel.pack();
        inGameLabel.pack();

        // Layout runs last, after every text and size has been updated.
        updateViewPositionAndVisibility();
    }

    private void updateAvatar(Texture tex) {
        // A null texture leaves the current avatar unchanged.
        if (tex == null) {
            return;
        }

        userImage.setDrawable(new TextureRegionDrawable(new TextureRegion(tex)));
        userImage.setVisible(true);

        if(userImage.isVisible()) {
            // Moves the badge so it ends 2 scaled units left of the avatar. This replaces the spot
            // beside the nickname set by updateBaseInfoMeasures, until the next layout pass puts
            // the badge back beside the name.
            subscriberIcon.setX(userImage.getX() - scaleHelper.scale(2), Align.right);
        }
    }

    /**
     * Picks only the largest nonzero unit: a diff of 0 years, 3 days and 5 hours gives the days
     * text with 3. Anything under a minute gives the less-than-a-minute text, and a null diff
     * gives null.
     */
    private String diffToTextString(DateUtils.DateDiff diff) {
        if (diff == null) {
            return null;
        }

        if (diff.years > 0) {
            return l10nHelper.format("CLAN_CHAT_TIME_YEARS", diff.years);
        } else if (diff.days > 0) {
            return l10nHelper.format("CLAN_CHAT_TIME_DAYS", diff.days);
        } else if (diff.hours > 0) {
            return l10nHelper.format("CLAN_CHAT_TIME_HOURS", diff.hours);
        } else if (diff.minutes > 0) {
            return l10nHelper.format("CLAN_CHAT_TIME_MINUTES", diff.minutes);
        } else {
            return l10nHelper.get("CLAN_CHAT_TIME_LESS_MINUTE");
        }
    }

    private void updateViewPositionAndVisibility() {
        updateBaseInfoMeasures();
        updateDetailInfoMeasures();

        // The base height comes from updateBaseInfoMeasures and the detail height is a fixed 48
        // scaled units, so at scale 1 the whole view is at least 54 plus 48 tall.
        setHeight(baseInfoGroup.getHeight() + detailInfoGroup.getHeight());

        detailInfoGroup.setPosition(0, 0, Align.bottomLeft);
        // The top group sits directly on the detail group's top edge.
        baseInfoGroup.setPosition(0, detailInfoGroup.getY(Align.top), Align.bottomLeft);
    }

    private void updateBaseInfoMeasures() {
        // The taller of the nickname and the avatar decides the row height. At scale 1, a one-line
        // name 22 high gives 30, which is not over 38, so the height is 54; a two-line name 44
        // high gives 52, which is over 38, so the height is 76.
        if ((nameLabel.getHeight() + scaleHelper.scale(8)) > scaleHelper.scale(AVATAR_SIZE)) {
            baseInfoGroup.setHeight(nameLabel.getHeight() + scaleHelper.scale(32));
        } else {
            baseInfoGroup.setHeight(scaleHelper.scale(AVATAR_SIZE) + scaleHelper.scale(16));
        }

        // The avatar's top-right corner sits 32 scaled units from the right and 8 below the top;
        // the nickname's top-left corner sits 32 in and 16 below the top.
        userImage.setPosition(baseInfoGroup.getWidth() - scaleHelper.scale(32), baseInfoGroup.getHeight() - scaleHelper.scale(8), Align.topRight);
        nameLabel.setPosition(scaleHelper.scale(32), baseInfoGroup.getHeight() - scaleHelper.scale(16), Align.topLeft);

        // The badge starts 2 scaled units right of the nickname label's bounds, which are up to
        // 170 units wide, and is vertically centred on the label.
        subscriberIcon.setPosition(nameLabel.getRight() + scaleHelper.scale(2),
                nameLabel.getY(Align.center), Align.left);
    }

    private void updateDetailInfoMeasures() {
        inGameLabel.setPosition(
                detailInfoGroup.getWidth() - scaleHelper.scale(28),
                detailInfoGroup.getHeight() - scaleHelper.scale(10),
                Align.topRight);

        // The description label hangs under its value, right-aligned with it and 2 scaled units
        // lower.
        inGameDescLabel.setPosition(
                inGameLabel.getX(Align.right),
                inGameLabel.getY(Align.bottom) - scaleHelper.scale(2),
                Align.topRight);


        // When in-game time is shown, the league pair moves to 99 scaled units from the right to
        // leave room; otherwise it takes the in-game pair's slot, 28 from the right.
        if (isNeedToShowInGameTime()) {
            leagueLabel.setPosition(
                    detailInfoGroup.getWidth() - scaleHelper.scale(99),
                    detailInfoGroup.getHeight() - scaleHelper.scale(10),
                    Align.topRight);

            leagueDescLabel.setPosition(
                    leagueLabel.getX(Align.right),
                    leagueLabel.getY(Align.bottom) - scaleHelper.scale(2),
                    Align.topRight);
        } else {
            leagueLabel.setPosition(
                    inGameLabel.getX(Align.right),
                    inGameLabel.getY(Align.top),
                    Align.topRight);

            leagueDescLabel.setPosition(
                    inGameDescLabel.getX(Align.right),
                    inGameDescLabel.getY(Align.top),
                    Align.topRight);
        }

        scoreIcon.setPosition(scaleHelper.scale(32), detailInfoGroup.getHeight() / 2, Align.left);
        scoreLabel.setPosition(scoreIcon.getX(Align.right) + scaleHelper.scale(4),
                scoreIcon.getY(Align.center), Align.left);


        // The ribbon runs from x 0 to 12 scaled units past the score text's right edge.
        scoreBg.setWidth(scoreLabel.getRight() + scaleHelper.scale(12));

        scoreBg.setOrigin(Align.left);
        // Rotated 180 degrees about its left-centre origin, the ribbon draws leftward from its x,
        // so setting x to its width makes it cover 0 to that width. For example, a score label
        // ending at 120 gives a width of 132, an x of 132, and a ribbon spanning 0 to 132.
        scoreBg.setPosition(scoreBg.getWidth(), detailInfoGroup.getHeight() / 2, Align.left);
    }

    private void createViews(AssetManager manager) {
        HelperProvider helperProvider = ClansCore.getInstance().getResourceManager().getHelperProvider();
        TextureAtlas atlas = helperProvider.getTextureHelper().getDefaultAtlas();

        createBaseInfo();
        createDetailInfo(atlas);
    }

    private void createBaseInfo() {
        ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();

        baseInfoGroup = new Group();

        baseInfoGroup.setWidth(getWidth());
        addActor(baseInfoGroup);

        userImage = new UserIcon();
        scaleHelper.setSize(userImage, AVATAR_SIZE, AVATAR_SIZE);
        baseInfoGroup.addActor(userImage);

        BitmapFont boldFont = ClansCore.getInstance()
                .getResourceManager()
                .getFontManager()
                .get(FontManager.Font.MuseoSansCyrl_900);
        Label.LabelStyle style = new Label.LabelStyle(boldFont, COLOR_USER_NAME);

        nameLabel = new Label(null, style);
        nameLabel.setFontScale(scaleHelper.scaleFont(18));
        nameLabel.pack();
        nameLabel.setWrap(true);
        nameLabel.pack();
        nameLabel.setWidth(scaleHelper.scale(170));
        nameLabel.setAlignment(Align.topLeft);
        nameLabel.setHeight(nameLabel.getPrefHeight());

        subscriberIcon = new Image();
        scaleHelper.setSize(subscriberIcon, 27.5f, 31f);
        subscriberIcon.setVisible(false);

        addActor(subscriberIcon);

        baseInfoGroup.addActor(nameLabel);
        baseInfoGroup.addActor(subscriberIcon);
    }

    private void onNicknameClick() {
        ClansCore.getInstance().getSheetManager().showChangeNick();
    }

    private void createDetailInfo(TextureAtlas atlas) {
        detailInfoGroup = new Group();

        // The detail row height is fixed at 48 scaled units and layout never changes it.
        detailInfoGroup.setSize(getWidth(), scaleHelper.scale(48));
        addActor(detailInfoGroup);

        Image bg = new Image(atlas.findRegion("chat_panel_bg"));
        // Placed at the group's right edge with a negative width, the panel background extends 200
        // scaled units leftward from that edge.
        bg.setSize(scaleHelper.scale(-200), scaleHelper.scale(48));
        bg.setPosition(detailInfoGroup.getWidth(), 0);
        detailInfoGroup.addActor(bg);

        scoreIcon = new Image(ClansCore.getInstance().getAssetManager()
                .get(TextureUtils.getBigScoreSpritePath(scaleHelper.getFolderName()), Texture.class));
        scaleHelper.setSize(scoreIcon, 32, 32);

        BitmapFont boldFont = ClansCore.getInstance()
                .getResourceManager()
                .getFontManager()
                .get(FontManager.Font.MuseoSansCyrl_900);

        Label.LabelStyle style = new Label.LabelStyle(boldFont, Color.WHITE);
        scoreLabel = new Label(null, style);
        scoreLabel.setColor(COLOR_SCORE);
        scoreLabel.setFontScale(scaleHelper.scaleFont(12));
        scoreLabel.pack();

        NinePatch patchRibbon = atlas.createPatch("ribbon");
        float v = scaleHelper.scale(1) / scaleHelper.getScale();
        patchRibbon.scale(v, v);

        scoreBg = new Image(patchRibbon);
        scoreBg.setWidth(scaleHelper.scale(117));
        scoreBg.setColor(new Color(0x8D2109FF));
        scoreBg.setOrigin(Align.left);
        scoreBg.rotateBy(180);

        detailInfoGroup.addActor(scoreBg);
        detailInfoGroup.addActor(scoreIcon);
        detailInfoGroup.addActor(scoreLabel);

        //InGame
        inGameLabel = new Label(null, style);
        inGameLabel.setColor(COLOR_INFO);
        inGameLabel.setFontScale(scaleHelper.scaleFont(12));
        inGameLabel.pack();

        detailInfoGroup.addActor(inGameLabel);

        // The description labels get fixed localized text here; only the value labels change per
        // profile.
        inGameDescLabel = new Label(l10nHelper.get("CLANS_FEED_IN_GAME"), style);
        inGameDescLabel.setColor(COLOR_DESK);
        inGameDescLabel.setFontScale(scaleHelper.scaleFont(12));
        inGameDescLabel.pack();

        detailInfoGroup.addActor(inGameDescLabel);

        //League
        leagueLabel = new Label(null, style);
        leagueLabel.setColor(COLOR_INFO);
        leagueLabel.setFontScale(scaleHelper.scaleFont(12));
        leagueLabel.pack();

        detailInfoGroup.addActor(leagueLabel);

        leagueDescLabel = new Label(l10nHelper.get("CLANS_FEED_MEMBER_LEAGUE"), style);
        leagueDescLabel.setColor(COLOR_DESK);
        leagueDescLabel.setFontScale(scaleHelper.scaleFont(12));
        leagueDescLabel.pack();

        detailInfoGroup.addActor(leagueDescLabel);
    }

    /**
     * Always false, so updateView hides the in-game pair and updateDetailInfoMeasures gives its
     * slot to the league.
     */
    private boolean isNeedToShowInGameTime() {
        return false;
    }
}
