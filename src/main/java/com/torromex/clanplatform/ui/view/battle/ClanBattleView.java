/*
 * Draws a horizontal battle bar for the player's clan against an enemy clan. It has two tinted
 * trapeze backgrounds whose widths show the balance between the sides, a clan sign with score and
 * title at each end, a details button and a countdown. The constructor takes its helpers from the
 * ClansCore singleton and builds every child once through createViews, so the fields the setters
 * touch already exist after construction. updateView reads the running event from EventManager and
 * pushes it into the setters, and act refreshes the countdown text every frame while the label is
 * visible.
 */
package com.torromex.clanplatform.ui.view.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITimeAntiCheat;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.events.EventManager;
import com.torromex.common.DateUtils;
import com.torromex.clanplatform.ui.view.sheets.clanEditor.CrossPlatformIconFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class ClanBattleView extends Group {

    private static final float HEIGHT = 112;
    private static final float WIDTH = 304;
    private static final float MIN_BG_WIDTH = 80;

    private Clan userClan;
    private Image leftBg;

    private Label userClanScore;
    private Label userClanTitle;
    private Actor userClanIcon;
    private Group userClanIconHider;

    private TextureAtlas atlas;
    private FontManager fontManager;

    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;
    private CrossPlatformIconFactory iconFactory;
    private ITimeAntiCheat antiCheat;
    private EventManager eventManager;

    private Clan enemyClan;
    private Group enemyClanIconHider;
    private Actor enemyClanIcon;
    private Label enemyClanScore;
    private Label enemyClanTitle;

    private Image rightBg;
    private Image bgDivider;

    private Label estimatedTimeLabel;
    /**
     * End of the battle, on the same clock as antiCheat.getActualTime(); it holds the
     * setBattleEndDate argument times 1000 and is 0 until that method runs.
     */
    private long battleEndTime;


    public ClanBattleView() {
        ResourceManager resourceManager = ClansCore.getInstance().getResourceManager();
        scaleHelper = resourceManager.getHelperProvider().getScaleHelper();
        l10nHelper = resourceManager.getHelperProvider().getL10nHelper();
        fontManager = resourceManager.getFontManager();
        iconFactory = ClansCore.getInstance().getIconFactory();
        antiCheat = resourceManager.getTimeAntiCheat();
        atlas = resourceManager.getHelperProvider().getTextureHelper().getDefaultAtlas();
        eventManager = ClansCore.getInstance().getEventManager();

        setSize(scaleHelper.getGameWidth() * 0.95f, scaleHelper.scale(HEIGHT));
        createViews();
    }

    /**
     * Multiplies by 1000 before comparing with antiCheat.getActualTime(), so an argument of 5 is
     * stored as 5000. The countdown is shown only when that end is not already past. Its
     * visibility is decided only here, and act keeps refreshing the text while it stays shown.
     */
    public void setBattleEndDate(long date) {
        this.battleEndTime = date * 1000;

        if (battleEndTime < antiCheat.getActualTime()) {
            estimatedTimeLabel.setVisible(false);
        } else {
            estimatedTimeLabel.setVisible(true);
        }
    }

    public long getBattleEndTime() {
        return battleEndTime;
    }

    public void setUserClan(Clan clan) {
        this.userClan = clan;

        updateUserClanView();
    }

    /**
     * Puts a freshly built sign for userClan in place of the current icon and refreshes the score
     * and title; a null clan leaves everything as it is. The score is read from EventManager, not
     * from the clan object.
     */
    private void updateUserClanView() {
        if (userClan == null) {
            return;
        }

        Actor oldIcon = userClanIcon;

        // The new sign takes the old icon's bottom-left corner, so it lands where the placeholder
        // from createUserClanView sits.
        Actor actor = iconFactory.build(userClan).getActor();
        actor.setPosition(oldIcon.getX(), oldIcon.getY());
        addActor(actor);

        oldIcon.remove();
        // Raised above the new sign so its coloured block and shadow cover the sign's lower part;
        // the labels are raised afterwards so they stay on top of the block.
        userClanIconHider.toFront();

        // Rounded half-up to three decimals, so 12.3456 shows as 12.346 and 5 as 5.000.
        BigDecimal clanScore = eventManager
                .getPlayerClanScore().setScale(3, RoundingMode.HALF_UP);
        userClanScore.setText(clanScore.toString());
        userClanScore.pack();
        userClanScore.toFront();

        userClanTitle.setText(userClan.getTitle());
        userClanTitle.pack();
        userClanTitle.toFront();

        // Set again after pack because pack resizes the labels; both stay anchored by their
        // bottom-left corner at an inset of 8.
        userClanScore.setPosition(scaleHelper.scale(8), scaleHelper.scale(22));
        userClanTitle.setPosition(scaleHelper.scale(8), scaleHelper.scale(8));

        // Each call attaches a listener to the sign it just built; a click opens the clan sheet
        // for whatever userClan holds at that moment.
        actor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                ClansCore.getInstance().getSheetManager().showClan(userClan);
            }
        });
    }

    public void setEnemyClan(Clan clan) {
        this.enemyClan = clan;

        updateEnemyClanView();
    }

    private void updateEnemyClanView() {
        if (enemyClan == null) {
            return;
        }

        Actor oldIcon = enemyClanIcon;
        Actor actor = iconFactory.build(enemyClan).getActor();
        // Anchored by its bottom-right corner at the old icon's right edge, so signs of any width
        // stay flush with the right side of the bar.
        actor.setPosition(oldIcon.getRight(), oldIcon.getY(), Align.bottomRight);
        addActor(actor);

        oldIcon.remove();
        enemyClanIconHider.toFront();

        BigDecimal clanScore = eventManager
                .getEnemyClanScore().setScale(3, RoundingMode.HALF_UP);
        enemyClanScore.setText(clanScore.toString());
        enemyClanScore.pack();
        enemyClanScore.toFront();

        enemyClanTitle.setText(enemyClan.getTitle());
        enemyClanTitle.pack();
        enemyClanTitle.toFront();

        // Aligned bottom-right at an inset of 8 from the right edge, so longer text grows
        // leftwards toward the centre.
        enemyClanScore.setPosition(getWidth() - scaleHelper.scale(8), scaleHelper.scale(22), Align.bottomRight);
        enemyClanTitle.setPosition(getWidth() - scaleHelper.scale(8), scaleHelper.scale(8), Align.bottomRight);

        actor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                ClansCore.getInstance().getSheetManager().showClan(enemyClan);
            }
        });
    }

    /**
     * Does nothing unless the event is in the OnEvent state. The end date is applied first, then
     * both clans, then the opposition value.
     */
    public void updateView() {
        EventManager eventManager = ClansCore.getInstance().getEventManager();
        if (eventManager.getState() != EventManager.EventState.OnEvent) {
            return;
        }

        setBattleEndDate(eventManager.getBattleEndDate());
        setUserClan(eventManager.getPlayerClan());
        setEnemyClan(eventManager.getEnemyClan());
        setOppositionValue(eventManager.getOppositionValue());
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (!estimatedTimeLabel.isVisible()) {
            return;
        }

        String formattedTime;

        // Time left from the current anti-cheat time to battleEndTime, normally shown as hours,
        // minutes and seconds.
        DateUtils.DateDiff dateDiff = DateUtils.diffFromTo(antiCheat.getActualTime(), battleEndTime);
        formattedTime = dateDiff.toHMSString();

        // From one full day on, the text becomes a day count plus a localized unit: with days 2 it
        // is "2 " followed by what CLAN_CHAT_TIME_DAYS formats for 2. Locale.ENGLISH keeps the
        // number in ASCII digits.
        if (dateDiff.days > 0) {
            formattedTime = String.format(Locale.ENGLISH, "%d %s",  dateDiff.days,
                    l10nHelper.format("CLAN_CHAT_TIME_DAYS", dateDiff.days));
        }

        estimatedTimeLabel.setText(formattedTime);
    }

    /**
     * Splits the spare width between the two backgrounds by value clamped to [0, 1]. Each side
     * gets scale(96) plus its share of width minus scale(160), so together they are always
     * scale(32) wider than the bar and overlap in the middle. On a bar scale(304) wide the spare
     * width is scale(144). A value of 0.25 gives scale(132) on the left and scale(204) on the
     * right, and a value of 3 is clamped to 1, giving scale(240) and scale(96).
     */
    public void setOppositionValue(float value) {
        float left = MathUtils.clamp(value, 0, 1);

        float freeWidth = getWidth() - scaleHelper.scale(MIN_BG_WIDTH * 2);
        leftBg.setWidth(scaleHelper.scale(96) + freeWidth * left);
        rightBg.setWidth(scaleHelper.scale(96) + freeWidth * (1 - left));

        // The divider's right edge follows the left background's right edge plus scale(4), centred
        // vertically.
        bgDivider.setPosition(leftBg.getRight() + scaleHelper.scale(4), getHeight() / 2f, Align.right);
    }

    private void onDetailsButtonClick() {
        ClansCore.getInstance().getSheetManager().showBattleDetails();
    }

    /**
     * scene2d draws children in the order they are added, so the backgrounds go first and the
     * button and countdown last, on top.
     */
    private void createViews() {
        createBackground();

        createUserClanView();
        createEnemyClanView();

        // One nine-patch serves the up, down and checked states, so the button keeps the same look
        // when pressed.
        NinePatchDrawable bgDrawable = new NinePatchDrawable(atlas.createPatch("square_button_bg"));

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(bgDrawable, bgDrawable,
                bgDrawable, fontManager.get(FontManager.Font.MuseoSansCyrl_900));

        TextButton detailsButton = new TextButton(l10nHelper.get("CLANS_ROOT_DETAILS_BUTTON"), style);
        Label detailsLabel = detailsButton.getLabel();
        detailsLabel.setFontScale(scaleHelper.scaleFont(12));
        detailsLabel.setColor(new Color(0x382e28ff));
        detailsButton.pack();
        detailsButton.setPosition(getWidth() / 2f, getHeight() - scaleHelper.scale(36), Align.top);
        detailsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                onDetailsButtonClick();
            }
        });
        addActor(detailsButton);

        Label.LabelStyle labelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0x232c3dff));
        // Starts with no text; act fills it each frame while it is visible.
        estimatedTimeLabel = new Label(null, labelStyle);
        estimatedTimeLabel.setFontScale(scaleHelper.scaleFont(18));
        estimatedTimeLabel.pack();
        estimatedTimeLabel.setAlignment(Align.top, Align.top);
        estimatedTimeLabel.setPosition(getWidth() / 2f, getHeight() - scaleHelper.scale(10), Align.top);
        addActor(estimatedTimeLabel);
    }

    private void createEnemyClanView() {
        // Placeholder sign, replaced on the first updateEnemyClanView. Its top-right corner sits
        // scale(4) above the bar at the right edge, so the sign rises over the top.
        enemyClanIcon = new Image(atlas.findRegion("white_clan_sign"));
        scaleHelper.setSize((Image) enemyClanIcon, 52, 78);
        enemyClanIcon.setPosition(getWidth(), getHeight() + scaleHelper.scale(4), Align.topRight);
        addActor(enemyClanIcon);

        Image clanIconShadow = new Image(atlas.findRegion("battle_clan_sign_shadow"));
        // Mirrored horizontally about its default origin at its left edge, so the shadow extends
        // leftwards from the right edge of the bar.
        clanIconShadow.setScaleX(-1);
        clanIconShadow.setPosition(getWidth(), scaleHelper.scale(48), Align.bottomLeft);
        addActor(clanIconShadow);

        Texture whiteTexture = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().white();
        Image clanIconBg = new Image(whiteTexture);
        scaleHelper.setSize(clanIconBg, 60, 48);
        clanIconBg.setPosition(getWidth(), 0, Align.bottomRight);
        clanIconBg.setColor(new Color(0xe64b3cff));
        addActor(clanIconBg);

        // Adding the block and shadow here takes them out of the bar, since a scene2d actor has a
        // single parent. The group sits at the bar's origin, so they keep their coordinates.
        enemyClanIconHider = new Group();
        enemyClanIconHider.setSize(clanIconBg.getWidth(), clanIconBg.getHeight() + clanIconShadow.getHeight());
        enemyClanIconHider.addActor(clanIconBg);
        enemyClanIconHider.addActor(clanIconShadow);
        addActor(enemyClanIconHider);

        Label.LabelStyle headerLabelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);
        enemyClanScore = new Label(null, headerLabelStyle);
        enemyClanScore.setAlignment(Align.bottomRight, Align.bottomRight);
        enemyClanScore.setFontScale(scaleHelper.scaleFont(15));
        enemyClanScore.setPosition(getWidth() - scaleHelper.scale(8), scaleHelper.scale(22), Align.bottomRight);
        addActor(enemyClanScore);

        Label.LabelStyle textLabelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0x232c3dff));
        enemyClanTitle = new Label(null, textLabelStyle);
        enemyClanTitle.setFontScale(scaleHelper.scaleFont(12));
        enemyClanTitle.setAlignment(Align.bottomRight, Align.bottomRight);
        enemyClanTitle.setPosition(getWidth() - scaleHelper.scale(8), scaleHelper.scale(8), Align.bottomRight);
        addActor(enemyClanTitle);
    }

    private void createUserClanView() {
        // Mirrors the enemy block at the left edge. The block and shadow go straight into
        // userClanIconHider without first being added to the bar.
        userClanIcon = new Image(atlas.findRegion("white_clan_sign"));
        scaleHelper.setSize((Image) userClanIcon, 52, 78);
        userClanIcon.setPosition(0, getHeight() + scaleHelper.scale(4), Align.topLeft);
        addActor(userClanIcon);

        Image clanIconShadow = new Image(atlas.findRegion("battle_clan_sign_shadow"));
        clanIconShadow.setPosition(0, scaleHelper.scale(48), Align.left | Align.bottom);

        Texture whiteTexture = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().white();

        Image clanIconBg = new Image(whiteTexture);
        scaleHelper.setSize(clanIconBg, 60, 48);
        clanIconBg.setColor(new Color(0x66ce55ff));

        userClanIconHider = new Group();
        userClanIconHider.setSize(clanIconBg.getWidth(), clanIconBg.getHeight() + clanIconShadow.getHeight());
        userClanIconHider.addActor(clanIconBg);
        userClanIconHider.addActor(clanIconShadow);
        addActor(userClanIconHider);

        Label.LabelStyle headerLabelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);
        userClanScore = new Label(null, headerLabelStyle);
        userClanScore.setAlignment(Align.bottomLeft, Align.bottomLeft);
        userClanScore.setFontScale(scaleHelper.scaleFont(15));
        userClanScore.setPosition(scaleHelper.scale(8), scaleHelper.scale(22));
        addActor(userClanScore);

        Label.LabelStyle textLabelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                new Color(0x232c3dff));
        userClanTitle = new Label(null, textLabelStyle);
        userClanTitle.setFontScale(scaleHelper.scaleFont(12));
        userClanTitle.setAlignment(Align.bottomLeft, Align.bottomLeft);
        userClanTitle.setPosition(scaleHelper.scale(8), scaleHelper.scale(8));
        addActor(userClanTitle);
    }

    private void createBackground() {
        // The initial widths of 132 and 204 match what setOppositionValue gives for 0.25 on a bar
        // scale(304) wide, and they stay until that method runs.
        leftBg = new Image(atlas.createPatch("horizontal_trapeze"));
        leftBg.setColor(new Color(0x66ce55ff));
        scaleHelper.setSize(leftBg, 132, HEIGHT);
        leftBg.setPosition(0, getHeight() / 2, Align.left);
        addActor(leftBg);

        rightBg = new Image(atlas.createPatch("horizontal_trapeze"));
        rightBg.setColor(new Color(0xe64b3cff));
        scaleHelper.setSize(rightBg, 204, HEIGHT);
        // Rotated 180 degrees about its centre so the trapeze slopes the other way, then pinned by
        // its right side to the right edge of the bar.
        rightBg.setOrigin(Align.center);
        rightBg.rotateBy(180);
        rightBg.setPosition(getWidth(), getHeight() / 2, Align.right);
        rightBg.setAlign(Align.right);
        addActor(rightBg);

        bgDivider = new Image(atlas.findRegion("battle_divider"));
        scaleHelper.setSize(bgDivider, 40, HEIGHT);
        bgDivider.setPosition(scaleHelper.scale(96), getHeight() / 2, Align.left);
        addActor(bgDivider);
    }

}
