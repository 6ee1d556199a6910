/*
 * Shows a clan-battle banner in the clan screen's top bar and switches among locked, notification,
 * live event, winner, loser and tie views. The state comes from the event manager's state and the
 * player's access level. It is recomputed whenever the event data, the player or clan membership
 * changes. Each setState call resizes the group: the full 112-unit height for the event and its
 * results, zero for the other states. It keeps the group's top edge fixed and emits
 * stateChangeEvent so the parent can lay itself out again. dispose ends the three subscriptions.
 */
package com.torromex.clanplatform.ui.controller.clanScreen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.events.EventManager;
import com.torromex.clanplatform.ui.view.battle.ClanBattleView;
import com.torromex.clanplatform.ui.view.battle.ClanLoserView;
import com.torromex.clanplatform.ui.view.battle.ClanWinnerView;
import com.torromex.clanplatform.ui.view.battle.TieView;
import com.torromex.clanplatform.ui.view.widgets.FilledRectangle;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;

public class BattleController extends Group implements Disposable {

    public enum State {
        Locked, Notification, Event, Winner, Loser, Tie
    }

    /**
     * Shared by all instances and overwritten by each constructor. It holds 96.25% of the game
     * width in unscaled units, so a width of 800 gives 770.
     */
    private static float  WIDTH;
    /**
     * Unscaled heights. MAX_HEIGHT is for the locked panel and the event and result views,
     * MIN_HEIGHT for the notification strip.
     */
    private static final float MAX_HEIGHT = 112;
    private static final float MIN_HEIGHT = 32;

    private State state;

    private Group locked, notification;
    private ClanLoserView loserView;
    private ClanBattleView eventView;
    private ClanWinnerView winnerView;

    private TieView tieView;

    /**
     * Emits on every setState call, including those made in the constructor. As a PublishSubject
     * it does not replay them to later subscribers.
     */
    private PublishSubject<Void> stateChangeEvent = PublishSubject.create();
    public Observable<Void> getStateChangeEvent(){
        return stateChangeEvent;
    }

    private FilledRectangle lockedBackground;
    private Image lockIcon;
    private Label lockFirstLine;
    private Label lockSecondLine;

    private IScaleHelper scaleHelper;
    private FontManager fontManager;

    private EventManager eventManager;

    private Subscription eventUpdateSubscription;
    private Subscription playerUpdateSubscription;
    private Subscription clanLeaveSubscription;

    public BattleController(){
        ClansCore core = ClansCore.getInstance();

        scaleHelper = core.getScaleHelper();
        fontManager = core.getResourceManager().getFontManager();
        eventManager = core.getEventManager();

        // Computed before initializeViews, which sizes every child from WIDTH.
        WIDTH = scaleHelper.downscale(scaleHelper.getGameWidth()) * 0.9625f;

        initializeViews();

        // The starting state uses access level only: players above pending get Notification, all
        // others Locked. The event state is applied on the first update.
        if (core.getRequestsManager().getPlayer().getStatus().getAccessLevel() > UserStatus.pending.getAccessLevel()){
            setState(State.Notification);
        } else {
            setState(State.Locked);
        }

        // Any event, player or clan-leave update recomputes the state through updateState.
        eventUpdateSubscription = eventManager.getUpdateEvent().subscribe(v -> updateState());
        playerUpdateSubscription = core.getRequestsManager().getPlayerUpdateEvent().subscribe(player -> updateState());
        clanLeaveSubscription = core.getRequestsManager().getPlayerLeaveClanEvent().subscribe(v -> updateState());
    }

    /**
     * Runs the default setup, then forces the given state over the one chosen from access level.
     */
    public BattleController(State state){
        this();
        setState(state);
    }

    public State getState() {
        return state;
    }

    public void updateState(){
        BattleController.State state;

        // Each event-manager state maps to its banner state. NoEvent uses the same access-level
        // rule as the constructor, and any other value maps to Locked.
        switch (eventManager.getState()){
            case OnEvent:
                state = State.Event;
                break;
            case Loser:
                state = State.Loser;
                break;
            case Winner:
                state = State.Winner;
                break;
            case Tie:
                state = State.Tie;
                break;
            case NoEvent:
                state = ClansCore.getInstance().getRequestsManager().getPlayer().getStatus().getAccessLevel() > UserStatus.pending.getAccessLevel()
                        ? State.Notification
                        : State.Locked;
                break;
            default:
                state = State.Locked;
        }

        setState(state);
    }

    public void setState(State state) {
        // The top edge is saved before the show method changes the height and restored afterwards,
        // so the banner grows or shrinks downward from a fixed top. For example, with the top at
        // 300 and the height going from 0 to 112 at scale 1, y becomes 188.
        float top = getTop();

        switch (state) {
            case Event:
                showEvent();
                break;
            case Locked:
                showLocked();
                break;
            case Notification:
                showNotification();
                break;
            case Winner:
                showWinner();
                break;
            case Loser:
                showLoser();
                break;
            case Tie:
                showTie();
        }

        setPosition(getX(), top, Align.topLeft);

        // Emitted after the resize, so listeners read the new height.
        stateChangeEvent.onNext(null);
    }

    private void showTie(){
        // The event and result states use the full height and refresh their own view, and only
        // that view stays visible.
        setHeight(scaleHelper.scale(MAX_HEIGHT));

        tieView.updateView();

        notification.setVisible(false);
        locked.setVisible(false);
        winnerView.setVisible(false);
        loserView.setVisible(false);
        eventView.setVisible(false);
        tieView.setVisible(true);

        this.state = State.Tie;
    }

    private void showEvent(){
        setHeight(scaleHelper.scale(MAX_HEIGHT));

        eventView.updateView();

        notification.setVisible(false);
        locked.setVisible(false);
        winnerView.setVisible(false);
        loserView.setVisible(false);
        eventView.setVisible(true);
        tieView.setVisible(false);

        this.state = State.Event;
    }

    private void showLocked(){
        // Locked and Notification both collapse to zero height with every child hidden. The
        // parent's top-height calculation then leaves no room for the banner.
        setHeight(0);

        notification.setVisible(false);
        eventView.setVisible(false);
        winnerView.setVisible(false);
        loserView.setVisible(false);
        locked.setVisible(false);
        tieView.setVisible(false);

        this.state = State.Locked;
    }

    private void showNotification(){
        setHeight(0);

        notification.setVisible(false);
        locked.setVisible(false);
        eventView.setVisible(false);
        winnerView.setVisible(false);
        loserView.setVisible(false);
        tieView.setVisible(false);

        this.state = State.Notification;
    }

    private void showWinner(){
        setHeight(scaleHelper.scale(MAX_HEIGHT));

        notification.setVisible(false);
        eventView.setVisible(false);
        locked.setVisible(false);
        loserView.setVisible(false);
        winnerView.setVisible(true);
        tieView.setVisible(false);

        winnerView.updateView();

        this.state = State.Winner;
    }

    private void showLoser(){
        setHeight(scaleHelper.scale(MAX_HEIGHT));

        notification.setVisible(false);
        eventView.setVisible(false);
        locked.setVisible(false);
        winnerView.setVisible(false);
        loserView.setVisible(true);
        tieView.setVisible(false);

        loserView.updateView();

        this.state = State.Loser;
    }

    /**
     * Builds every child view once. States later only toggle visibility and call updateView. The
     * result and event views are centered in the full-height area.
     */
    private void initializeViews() {
        TextureAtlas atlas = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();
        IL10nHelper l10nHelper = ClansCore.getInstance().getL10nHelper();

        // Sizes this group to WIDTH by MAX_HEIGHT through the scale helper before the children are
        // centered on it.
        scaleHelper.setSize(this, WIDTH, MAX_HEIGHT);

        tieView = new TieView();
        tieView.setPosition(getWidth()/2, getHeight()/2, Align.center);
        addActor(tieView);

        loserView = new ClanLoserView();
        loserView.setPosition(getWidth()/2, getHeight()/2, Align.center);
        addActor(loserView);

        winnerView = new ClanWinnerView();
        winnerView.setPosition(getWidth()/2, getHeight()/2, Align.center);
        addActor(winnerView);

        eventView = new ClanBattleView();
        eventView.setPosition(getWidth()/2, getHeight()/2, Align.center);
        addActor(eventView);

        locked = new Group();
        scaleHelper.setSize(locked, WIDTH, MAX_HEIGHT);
        addActor(locked);

        // The locked panel is an outlined white rectangle with a lock icon 24 scaled units from
        // the left and two gray text lines to its right.
        lockedBackground = new FilledRectangle(Color.WHITE, new Color(0xacb6b4ff), scaleHelper.scale(4));
        scaleHelper.setSize(lockedBackground, WIDTH, MAX_HEIGHT);
        locked.addActor(lockedBackground);

        lockIcon = new Image(atlas.findRegion("battle_lock"));
        scaleHelper.setSize(lockIcon, 48, 72);
        lockIcon.setPosition(scaleHelper.scale(24), getHeight()/2, Align.left);
        locked.addActor(lockIcon);

        lockFirstLine = new Label(l10nHelper.get("CLANS_EVENTS"),
                new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), new Color(0xacb6b4ff)));
        lockFirstLine.setFontScale(scaleHelper.scaleFont(18));
        lockFirstLine.pack();
        // The first line's top sits 36 scaled units below the panel top and 16 scaled units right
        // of the icon.
        lockFirstLine.setPosition(lockIcon.getRight() + scaleHelper.scale(16), getHeight() - scaleHelper.scale(36), Align.topLeft);
        locked.addActor(lockFirstLine);

        lockSecondLine = new Label(l10nHelper.get("CLANS_EVENTS_FOR_MEMBERS_ONLY"),
                new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500), new Color(0xacb6b4ff)));
        lockSecondLine.setFontScale(scaleHelper.scaleFont(15));
        lockSecondLine.pack();
        // Anchoring the second line's top at the first line's bottom y stacks it directly beneath.
        lockSecondLine.setPosition(lockIcon.getRight() + scaleHelper.scale(16), lockFirstLine.getY(), Align.topLeft);
        locked.addActor(lockSecondLine);

        // The notification strip is MIN_HEIGHT tall: a gray fill with a white label centered on
        // it.
        notification = new Group();
        scaleHelper.setSize(notification, WIDTH, MIN_HEIGHT);
        addActor(notification);

        Image notificationBack = new Image(ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().white());
        notificationBack.setColor(new Color(0xacb6b3ff));
        notificationBack.setSize(notification.getWidth(), notification.getHeight());
        notification.addActor(notificationBack);

        Label.LabelStyle notificationLabelStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_500), Color.WHITE);
        Label notificationLabel = new Label(l10nHelper.get("CLANS_EVENTS_NEW_SOON")   , notificationLabelStyle);
        notificationLabel.setFontScale(scaleHelper.scaleFont(15));
        notificationLabel.pack();
        notificationLabel.setPosition(notification.getWidth()/2, notification.getHeight()/2, Align.center);
        notification.addActor(notificationLabel);
    }

    @Override
    public void dispose() {
        // Each subscription is ended only if it is set, then cleared, so dispose can run more than
        // once.
        if (eventUpdateSubscription != null) {
            eventUpdateSubscription.unsubscribe();
            eventUpdateSubscription = null;
        }

        if (playerUpdateSubscription != null) {
            playerUpdateSubscription.unsubscribe();
            playerUpdateSubscription = null;
        }

        if (clanLeaveSubscription != null) {
            clanLeaveSubscription.unsubscribe();
            clanLeaveSubscription = null;
        }
    }
}
