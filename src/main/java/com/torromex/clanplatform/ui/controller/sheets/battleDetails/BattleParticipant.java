/*
 * Draws one list row for a clan member: place, avatar, nickname, and, for members of the current
 * battle, a highlighted box with the distance gained and the contribution percent. The constructor
 * sizes the row, builds its children once, then fills them through updateView, which can be called
 * again to refill the row. The avatar stays hidden until the profile's avatar callback supplies a
 * texture, then the nickname moves to its right.
 */
package com.torromex.clanplatform.ui.controller.sheets.battleDetails;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.model.ClanUser;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.entities.PlayerProfile;
import com.torromex.clanplatform.ui.model.events.EventManager;
import com.torromex.clanplatform.ui.view.UserIcon;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BattleParticipant extends Group {
    /**
     * Unscaled row size; scaleHelper.setSize converts it.
     */
    public static final float HEIGHT = 32;
    public static final float WIDTH = 280;

    private IScaleHelper scaleHelper;
    private FontManager fontManager;
    private ITextureHelper textureHelper;

    private Label placeLabel;
    private Label nickname;
    private UserIcon avatar;
    private Image highlight;
    private Label score;
    private Label impact;

    private PlayerProfile profile;

    public BattleParticipant(ClanUser user, PlayerProfile profile, int position) {
        scaleHelper = ClansCore.getInstance().getScaleHelper();
        fontManager = ClansCore.getInstance().getResourceManager().getFontManager();
        textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();

        scaleHelper.setSize(this, WIDTH, HEIGHT);

        createViews();
        updateView(user, profile, position);
    }

    /**
     * A null user returns early and leaves the row's previous content unchanged.
     */
    public void updateView(ClanUser user, PlayerProfile profile, int position) {
        if (user == null) {
            return;
        }

        this.profile = profile;

        placeLabel.setText(String.valueOf(position));
        placeLabel.pack();

        IL10nHelper l10nHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getL10nHelper();
        // Without a profile, the nickname is a localized placeholder formatted with the absolute
        // user id.
        nickname.setText(profile != null ? profile.nickname : l10nHelper.format("INITIAL_NICK", Math.abs(user.getId())));
        nickname.pack();
        nickname.setPosition(avatar.isVisible() ? avatar.getRight() + scaleHelper.scale(4) : placeLabel.getRight() + scaleHelper.scale(4), avatar.getY(Align.center), Align.left);

        EventManager eventManager = ClansCore.getInstance().getEventManager();

        // Only members whose battle id matches the current battle show the place, highlight, score
        // and contribution. Others show just the avatar and nickname.
        if (user.getBattleId() == eventManager.getBattleInfo().getId()) {
            placeLabel.setVisible(true);
            highlight.setVisible(true);
            score.setVisible(true);
            impact.setVisible(true);

            // Distance gained, rounded half-up to 3 decimals with trailing zeros removed. With a
            // score of 152.3456 and a start of 100, it gives 52.346.
            BigDecimal playerKm = user.getScore().subtract(user.getBattleStartScore()).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros();
            // Share of the clan score, rounded to 2 decimals and then multiplied by 100. For
            // example, 52.346 / 200 = 0.26173, which becomes 0.26 and then 26.00. A null or zero
            // clan score gives 0.
            BigDecimal impactScore = (eventManager.getPlayerClanScore() != null && eventManager.getPlayerClanScore().signum() != 0)
                ? playerKm.divide(eventManager.getPlayerClanScore(), 2, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(100))
                : BigDecimal.ZERO;

            // Uses the unrounded difference in plain notation, so the row above shows "+52.3456"
            // followed by the distance unit.
            score.setText(String.format("+%s%s", user.getScore().subtract(user.getBattleStartScore()).stripTrailingZeros().toPlainString(), l10nHelper.get("CLANS_CLAN_KM")));
            score.pack();
            score.setPosition(highlight.getX(Align.center), nickname.getY(Align.center), Align.bottom);
            // intValue drops the fraction and the value is clamped to 0–100, so a negative gain
            // shows 0%.
            impact.setText(String.format("%s %s%%", l10nHelper.get("CLANS_BATTLE_EVENT_CONTRIBUTION"), MathUtils.clamp(impactScore.intValue(), 0, 100)));
            impact.pack();
            // The score sits above and the contribution below the row's vertical centre, both
            // centred on the highlight box.
            impact.setPosition(highlight.getX(Align.center), nickname.getY(Align.center), Align.top);
        } else {
            placeLabel.setVisible(false);
            highlight.setVisible(false);
            score.setVisible(false);
            impact.setVisible(false);
        }

        if (profile != null) {
            profile.getAvatar(this::updateAvatar);
        }
    }

    /**
     * A null texture leaves the avatar hidden. Otherwise the avatar is placed after the place
     * label, and since it is now visible the nickname always moves to the avatar's right.
     */
    private void updateAvatar(Texture texture) {
        if (texture == null) {
            return;
        }

        avatar.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
        avatar.setVisible(true);
        avatar.setPosition(placeLabel.getRight() + scaleHelper.scale(4), placeLabel.getY(Align.center), Align.left);
        nickname.setPosition(avatar.isVisible() ? avatar.getRight() + scaleHelper.scale(4) : scaleHelper.scale(32), placeLabel.getY(Align.center), Align.left);
    }

    private void createViews() {
        Label.LabelStyle placeStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), new Color(0xACB6B4FF));
        placeLabel = new Label(null, placeStyle);
        placeLabel.setFontScale(scaleHelper.scaleFont(12));
        placeLabel.setAlignment(Align.bottomRight, Align.bottomRight);
        placeLabel.pack();
        // The place number's right edge sits 28 scaled units from the row's left edge, vertically
        // centred.
        placeLabel.setPosition(scaleHelper.scale(28), getHeight() / 2, Align.right);

        addActor(placeLabel);

        avatar = new UserIcon();
        scaleHelper.setSize(avatar, 16, 16);
        avatar.setScaling(Scaling.fit);
        avatar.setPosition(placeLabel.getRight() + scaleHelper.scale(4), getHeight() / 2f, Align.left);
        avatar.setVisible(false);

        addActor(avatar);

        Label.LabelStyle nicknameStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);
        nickname = new Label(null, nicknameStyle);
        nickname.setFontScale(scaleHelper.scaleFont(12));
        nickname.setEllipsis(true);
        nickname.setWidth(scaleHelper.scale(162));
        nickname.pack();
        nickname.setPosition(avatar.isVisible() ? avatar.getRight() + scaleHelper.scale(4) : placeLabel.getRight() + scaleHelper.scale(4), avatar.getY(Align.center), Align.left);

        addActor(nickname);

        highlight = new Image(textureHelper.white());
        highlight.getColor().a = 0.2f;
        highlight.setSize(scaleHelper.scale(76), getHeight());
        // A 76-unit box at 20% alpha spanning the row height, with its right edge 24 units in from
        // the row's right.
        highlight.setPosition(getWidth() - scaleHelper.scale(24), getHeight() / 2f, Align.right);

        addActor(highlight);

        Label.LabelStyle scoreStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);
        score = new Label(null, scoreStyle);
        score.setFontScale(scaleHelper.scaleFont(12));
        score.pack();
        score.setPosition(highlight.getX(Align.center), nickname.getY(Align.center), Align.bottom);

        addActor(score);

        Label.LabelStyle contributionStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500), Color.WHITE);
        impact = new Label(null, contributionStyle);
        // Half alpha sets the contribution line apart from the score above it.
        impact.getColor().a = 0.5f;
        impact.setFontScale(scaleHelper.scaleFont(10));
        impact.pack();
        impact.setPosition(highlight.getX(Align.center), nickname.getY(Align.center), Align.top);

        addActor(impact);
    }
}
