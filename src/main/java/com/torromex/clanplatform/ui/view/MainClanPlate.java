/*
 * Builds the clan plate: a fixed-size group whose animatedGroup holds the score ribbon, the
 * world-place box, the in-clan rank and the clan title, while the clan icon and the join-request
 * button sit directly on the plate and stay put when animatedGroup slides. The constructor lays
 * out empty views, then subscribes to player updates and reposts each one to the render thread.
 * There onPlayerUpdated fills the labels, swaps the clan icon, refreshes the request button and
 * calls updateLabelsPosition so the backgrounds follow the new label widths. minimize and maximize
 * animate only animatedGroup, and dispose cancels the subscription.
 */
package com.torromex.clanplatform.ui.view;

import com.annimon.stream.IntPair;
import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.model.ClanUser;
import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.entities.Player;
import com.torromex.clanplatform.ui.utils.TextureUtils;
import com.torromex.clanplatform.ui.view.sheets.clanEditor.CrossPlatformIconFactory;
import com.torromex.clanplatform.ui.view.sheets.clanEditor.IClanIcon;
import com.torromex.utils.delegates.DelegateHelper;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;

import rx.Subscription;

public class MainClanPlate extends Group implements Disposable {

    /**
     * Design-unit size; scaleHelper.setSize converts it to screen size in the constructor.
     */
    private static final float WIDTH = 228;
    private static final float HEIGHT = 114;

    /**
     * Filled with the score text, then the localized CLANS_CLAN_KM string, separated by a space.
     */
    private static final String SCORE_TEMPLATE = "%s %s";
    /**
     * Prefixes the world place with '#', so place 7 reads "#7" and an unknown place reads "#?".
     */
    private static final String PLACE_TEMPLATE = "#%s";

    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;
    private TextureAtlas atlas;
    private CrossPlatformIconFactory crossIconFactory;

    /**
     * Parent of every view that minimize and maximize move; the clan icon and the request button
     * are added to the plate itself, so they do not slide.
     */
    private Group animatedGroup;
    private Image rectangle;
    private Image ribbon;
    private Image scoreIcon;
    private Label score;
    private Label place;
    private Label innerPlace;
    private Image capacityIcon;

    private Label clanTitle;

    private IncomingPlayersButton incomingPlayersButton;
    /**
     * Run through DelegateHelper when the request button is clicked.
     */
    private Runnable showIncomingMembers;

    /**
     * Replaced on each player update; the previous icon is removed and disposed first.
     */
    private IClanIcon clanIcon;
    private Actor clanIconActor;

    /**
     * Reversed in onPlayerUpdated, so members are ranked in the opposite of this comparator's
     * order before indexing.
     */
    private Comparator<ClanUser> userComparator = new ClanUser.ScoreComparator();

    /**
     * Held so dispose can unsubscribe; it is null once disposed.
     */
    private Subscription playerUpdateSubscription;

    public MainClanPlate(Runnable showIncomingMembers) {
        this.showIncomingMembers = showIncomingMembers;

        ClansCore core = ClansCore.getInstance();

        scaleHelper = core.getScaleHelper();
        l10nHelper = core.getL10nHelper();
        crossIconFactory = core.getIconFactory();
        atlas = core.getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();

        // The plate must be sized first, because createViews sizes animatedGroup from getWidth()
        // and getHeight(), and views are built before subscribing so the labels exist when the
        // first update arrives.
        scaleHelper.setSize(this, WIDTH, HEIGHT);
        // ЗАМЕЧАНИЕ: создание view
        createViews();

        // ЗАМЕЧАНИЕ: подписка на обновления игрока
        playerUpdateSubscription = core.getRequestsManager().getPlayerUpdateEvent().subscribe(player -> {
            // Handle the update on the render thread
            Gdx.app.postRunnable(() -> onPlayerUpdated(player));
        });
    }

    /**
     * Runs on the render thread for every player update event. Players below member access are
     * ignored, as is a player with no clan, and the last shown values then stay in place.
     */
    private void onPlayerUpdated(Player player) {
        if (player.getStatus().getAccessLevel() < UserStatus.member.getAccessLevel()) {
            // ЗАМЕЧАНИЕ: если доступ ниже, чем "участник", ничего не обновляем
            return;
        }

        Clan clan = player.getClan();
        if (clan == null) {
            return;
        }

        // ЗАМЕЧАНИЕ: забираем из клана kms & place и ставим значения в label
        String scoreText = clan.getScore().compareTo(BigDecimal.ZERO) > 0 ? clan.getScore().toString() : "?";
        // scoreText above is '?' for a zero or negative score, so a score of 0 renders as '?'
        // followed by the unit string.
        score.setText(String.format(SCORE_TEMPLATE, scoreText, l10nHelper.get("CLANS_CLAN_KM")));
        // Packing resizes the label to fit its new text; updateLabelsPosition reads that width.
        score.pack();

        // A world place of 0 or below falls back to '?'.
        String placeText = clan.getWorldPlace() > 0 ? String.valueOf(clan.getWorldPlace()) : "?";
        place.setText(String.format(PLACE_TEMPLATE, placeText));
        place.pack();

        // ЗАМЕЧАНИЕ: позиция игрока среди принятых участников клана по очкам
        IntPair<ClanUser> playerIndex = Stream.ofNullable(clan.getUsers())
                .withoutNulls()
                .filter(clanUser -> clanUser.getStatus().getAccessLevel() > UserStatus.pending.getAccessLevel())
                .sorted(Collections.reverseOrder(userComparator))
                .indexed()
                .filter(pair -> pair.getSecond().getId() == player.getId())
                .findFirst()
                .orElse(null);

        // Counts the same accepted members (access above pending) as the ranking stream, so the
        // rank's denominator matches the list it was ranked in.
        long accept = Stream.ofNullable(clan.getUsers())
                .withoutNulls()
                .filter(clanUser -> clanUser.getStatus().getAccessLevel() > UserStatus.pending.getAccessLevel())
                .count();

        // Example: if the accepted members sort to A, player, B, the index is 1 and accept is 3,
        // so the text shows position 2 of 3. A player who is not among the accepted members gets 1
        // of 1.
        if (playerIndex != null) {
            innerPlace.setText(l10nHelper.format("CLANS_CLAN_PLATE_PLAYER_POS", (playerIndex.getFirst() + 1), accept));
        } else {
            innerPlace.setText(l10nHelper.format("CLANS_CLAN_PLATE_PLAYER_POS", 1, 1));
        }

        innerPlace.pack();

        // ЗАМЕЧАНИЕ: создаём иконку клана
        IClanIcon newClanIcon = crossIconFactory.build(clan);

        // The new icon is built before the old one is torn down, and the old actor is detached
        // before its icon is disposed.
        if (clanIcon != null) {
            clanIcon.getActor().remove();
            clanIcon.dispose();
        }

        clanIcon = newClanIcon;

        // This may still point at the previous icon's actor; remove() on an actor that is already
        // detached does nothing.
        if (clanIconActor != null) {
            clanIconActor.remove();
        }

        clanIconActor = clanIcon.getActor();
        // Top-right corner, inset by 8 scaled units, added to the plate rather than to
        // animatedGroup.
        clanIconActor.setPosition(getWidth() - scaleHelper.scale(8), getHeight() - scaleHelper.scale(8), Align.topRight);
        addActor(clanIconActor);

        // ЗАМЕЧАНИЕ: кнопка заявок на вступление в клан
        updateIncomingMembersButton();

        // Drops any listeners already on the actor, so the click handler below is its only one.
        clanIconActor.clearListeners();

        // ЗАМЕЧАНИЕ: по клику на иконку открываем клан
        clanIconActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Opens the clan captured from this update, not a later one.
                ClansCore.getInstance().getSheetManager().showClan(clan);
            }
        });

        clanTitle.setText(clan.getTitle());
        clanTitle.pack();
        clanTitle.setPosition(getWidth() - scaleHelper.scale(80), getHeight() - scaleHelper.scale(11), Align.topRight);

        // ЗАМЕЧАНИЕ: обновляем положение labels
        updateLabelsPosition();
    }

    /**
     * Public so the request count can be refreshed outside a player update. It reads the current
     * player from the requests manager, detaches the button for players with no clan or below
     * moderator access, and otherwise shows how many users are below member access.
     */
    public void updateIncomingMembersButton() {
        Player player = ClansCore.getInstance().getRequestsManager().getPlayer();
        Clan clan = player.getClan();
        if (clan == null || player.getStatus().getAccessLevel() < UserStatus.moderator.getAccessLevel()) {
            if (incomingPlayersButton != null) {
                incomingPlayersButton.remove();
            }
            return;
        }

        // Any user below member access counts here, so two such users show "2" on the badge.
        long pendingPlayersCount = Stream.ofNullable(clan.getUsers())
                .withoutNulls()
                .filter(user -> user.getStatus().getAccessLevel() < UserStatus.member.getAccessLevel())
                .count();

        // With no requests the button is detached but kept for reuse.
        if (pendingPlayersCount == 0) {
            if (incomingPlayersButton != null) {
                incomingPlayersButton.remove();
            }
            return;
        }

        // The button is created lazily once and re-added on later calls through this path.
        // After remove() it is attached again below whenever pending requests exist.
        if (incomingPlayersButton == null) {
            incomingPlayersButton = new IncomingPlayersButton();
            incomingPlayersButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    DelegateHelper.run(showIncomingMembers);
                    // Hidden after the list opens; the next call to this method makes it visible
                    // again if requests remain.
                    incomingPlayersButton.setVisible(false);
                }
            });
        }

        // Attached only when it has no parent, so a repeat call does not add it twice.
        if (incomingPlayersButton.getParent() == null) {
            addActor(incomingPlayersButton);
        }

        incomingPlayersButton.setVisible(true);
        incomingPlayersButton.setNotification(String.valueOf(pendingPlayersCount));
        // Centered under the clan icon with a 6-unit gap; before any icon exists it goes to the
        // plate's bottom-right corner.
        if (clanIconActor != null) {
            incomingPlayersButton.setPosition(clanIconActor.getX(Align.center), clanIconActor.getY() - scaleHelper.scale(6), Align.top);
        } else {
            incomingPlayersButton.setPosition(getWidth(), 0, Align.bottomRight);
        }
    }

    /**
     * Order matters: the rectangle is sized from the place label, the ribbon hangs off the
     * rectangle's left edge, and the score icon and score label chain off the ribbon, so each step
     * reads positions set by the one before. Labels must be packed beforehand so their widths are
     * current.
     */
    private void updateLabelsPosition() {
        // Width in design units is the place label width plus 76: a 40-unit label gives a
        // 116-by-24 box, anchored 30 scaled units below the top-right corner.
        scaleHelper.setSize(rectangle, scaleHelper.downscale(place.getWidth()) + 76, 24);
        rectangle.setPosition(getWidth(), getHeight() - scaleHelper.scale(30), Align.topRight);

        // The ribbon grows with the score text plus 56 design units, and its right edge meets the
        // rectangle's left edge.
        scaleHelper.setSize(ribbon, scaleHelper.downscale(score.getWidth()) + 56, 24);
        ribbon.setPosition(rectangle.getX(), rectangle.getY(Align.center), Align.right);

        scoreIcon.setPosition(ribbon.getX() + scaleHelper.scale(12), ribbon.getY(Align.center), Align.left);
        score.setPosition(scoreIcon.getRight() + scaleHelper.scale(4), scoreIcon.getY(Align.center), Align.left);

        place.setPosition(rectangle.getX() + scaleHelper.scale(8), rectangle.getY(Align.center), Align.left);
        // innerPlace ends 4 scaled units left of the capacity icon, which never moves.
        innerPlace.setPosition(capacityIcon.getX() - scaleHelper.scale(4), capacityIcon.getY(Align.center), Align.right);
    }

    /**
     * Slides animatedGroup right by its own width while fading it out; with a duration of 0.4 the
     * fade takes 0.2 and the move takes 0.4.
     */
    public void minimize(float duration) {
            animatedGroup.addAction(Actions.parallel(
                    Actions.fadeOut(duration / 2f),
                    Actions.moveTo(animatedGroup.getWidth(), animatedGroup.getY(), duration)
            ));
    }

    /**
     * Moves animatedGroup back to x 0 on a decelerating pow2Out curve, fading it in over half the
     * duration.
     */
    public void maximize(float duration) {
        animatedGroup.addAction(Actions.parallel(
                Actions.fadeIn(duration / 2f),
                Actions.moveTo(0, animatedGroup.getY(), duration, Interpolation.pow2Out)
        ));
    }

    @Override
    public void dispose() {
        // Setting the field to null makes a second dispose call do nothing.
        if (playerUpdateSubscription != null) {
            playerUpdateSubscription.unsubscribe();
            playerUpdateSubscription = null;
        }
    }

    /**
     * animatedGroup gets the plate's size so its children can be placed by its width and height;
     * the final layout pass positions the still-empty labels.
     */
    private void createViews() {
        animatedGroup = new Group();
        animatedGroup.setSize(getWidth(), getHeight());
        addActor(animatedGroup);

        createAnimatedGroupViews();

        updateLabelsPosition();
    }

    private void createAnimatedGroupViews() {
        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();

        rectangle = new Image(textureHelper.white());
        rectangle.setColor(new Color(0xEBD677FF));
        // The initial width of 134 is replaced by updateLabelsPosition once the place text is
        // known.
        scaleHelper.setSize(rectangle, 134, 24);
        rectangle.setPosition(animatedGroup.getWidth(), animatedGroup.getHeight() - scaleHelper.scale(30), Align.topRight);
        animatedGroup.addActor(rectangle);

        NinePatch ribbonPatch = atlas.createPatch("ribbon");
        float ribbonScale = scaleHelper.scale(1) / scaleHelper.getScale();
        ribbonPatch.scale(ribbonScale, ribbonScale);
        ribbon = new Image(ribbonPatch);
        scaleHelper.setSize(ribbon, 93, 24);
        ribbon.setColor(new Color(0x8D2109FF));
        ribbon.setPosition(rectangle.getX(), rectangle.getY(Align.center), Align.right);

        animatedGroup.addActor(ribbon);

        scoreIcon = new Image(ClansCore.getInstance().getAssetManager().get(TextureUtils.getBigScoreSpritePath(scaleHelper.getFolderName()), Texture.class));
        scaleHelper.setSize(scoreIcon, 32, 32);
        // The initial x is measured from animatedGroup's left edge; updateLabelsPosition later
        // moves the icon next to the ribbon.
        scoreIcon.setPosition(scaleHelper.scale(12), ribbon.getY(Align.center), Align.left);
        // Added after the ribbon, so it is drawn on top of it.
        animatedGroup.addActor(scoreIcon);

        // The labels start with no text and are filled on the first player update.
        score = new Label(null, new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900), new Color(0xEBD677FF)));
        score.setFontScale(scaleHelper.scaleFont(12));
        score.pack();
        animatedGroup.addActor(score);

        place = new Label(null, new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900), new Color(0x8D2109FF)));
        place.setFontScale(scaleHelper.scaleFont(12));
        place.pack();
        animatedGroup.addActor(place);

        innerPlace = new Label(null, new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900), new Color(0x73A680FF)));
        innerPlace.setFontScale(scaleHelper.scaleFont(12));
        innerPlace.pack();
        animatedGroup.addActor(innerPlace);

        capacityIcon = new Image(atlas.findRegion("capacity_icon"));
        scaleHelper.setSize(capacityIcon, 12, 14);
        // Fixed anchor for innerPlace: its right-bottom corner sits 70 scaled units from the right
        // edge and 40 above the bottom.
        capacityIcon.setPosition(getWidth() - scaleHelper.scale(70), scaleHelper.scale(40), Align.right | Align.bottom);
        animatedGroup.addActor(capacityIcon);

        clanTitle = new Label(null, new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE));
        clanTitle.setFontScale(scaleHelper.scaleFont(12));
        clanTitle.pack();
        animatedGroup.addActor(clanTitle);
    }
}
