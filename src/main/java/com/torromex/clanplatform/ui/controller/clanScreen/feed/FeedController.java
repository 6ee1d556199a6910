/*
 * Shows a clan's activity feed or its list of incoming members in one scroll pane, and animates
 * its own height between minHeight and maxHeight as the user scrolls. The constructor builds the
 * views, loads the current player, and then fills whichever content is selected. Remote results
 * arrive through callbacks that rebuild a vertical group and restore the scroll position. Reloads
 * always fetch feed page 1, later pages come from the scroll pane, and feedlinePage tracks the
 * last page shown. Two event subscriptions reload or clear the feed and stay active until dispose
 * releases them.
 */
package com.torromex.clanplatform.ui.controller.clanScreen.feed;

import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.ILoaderHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.model.ClanUser;
import com.torromex.clanplatform.model.feed.FeedItem;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.controller.clanScreen.ChatButtonsPanel;
import com.torromex.clanplatform.ui.model.entities.Player;
import com.torromex.clanplatform.ui.view.MainClanPlate;
import com.torromex.clanplatform.ui.view.XMarkCloseButton;
import com.torromex.clanplatform.ui.view.feedEntries.AdminstrationEntry;
import com.torromex.clanplatform.ui.view.feedEntries.ClanGotPlaceFeedListItem;
import com.torromex.clanplatform.ui.view.feedEntries.ClanGotTopFeedListItem;
import com.torromex.clanplatform.ui.view.feedEntries.ClanSavesPlaceFeedListItem;
import com.torromex.clanplatform.ui.view.feedEntries.IFeedEntryWithPlayer;
import com.torromex.clanplatform.ui.view.feedEntries.IncomingMemberEntry;
import com.torromex.clanplatform.ui.view.feedEntries.MemberAcceptedEntry;
import com.torromex.clanplatform.ui.view.feedEntries.MemberDemoteEntry;
import com.torromex.clanplatform.ui.view.feedEntries.MemberKickedEntry;
import com.torromex.clanplatform.ui.view.feedEntries.MemberLeftEntry;
import com.torromex.clanplatform.ui.view.feedEntries.MemberPromoteEntry;
import com.torromex.clanplatform.ui.view.feedEntries.MessageEntry;
import com.torromex.clanplatform.ui.view.feedEntries.NewEntriesDivider;
import com.torromex.clanplatform.ui.view.feedEntries.NewMemberEntry;
import com.torromex.clanplatform.ui.view.feedEntries.ResourceMiningFeedListItem;
import com.torromex.clanplatform.ui.view.feedEntries.ResourceRequestEntry;
import com.torromex.clanplatform.ui.view.widgets.UpdatableScrollPane;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sizeTo;

public class FeedController extends Group implements Disposable, ISafeAreaSlave {
    /**
     * Unscaled sizes; each goes through scaleHelper.scale before use. The bottom pad keeps the
     * last rows clear of the chat buttons panel, which sits at the bottom edge in front of the
     * scroll pane.
     */
    private static final float FEED_TOP_PAD = 16F;
    private static final float FEED_BOTTOM_PAD = 72F;
    private static final float FEED_ITEM_SPACE = 16F;
    private static final String TAG = FeedController.class.getSimpleName();
    /**
     * Defaults only, since the constructor overwrites both; these are the collapsed and expanded
     * heights that minimize and maximize animate to.
     */
    private float minHeight = 304F;
    private float maxHeight = 568F;

    /**
     * Insets from the last applySafeArea call; maximize and minimize use them to place the plate
     * and the close button.
     */
    private SafeArea safeArea = SafeArea.NONE;

    private Image background;
    private Image mainShadow;
    private MainClanPlate mainClanPlate;
    private UpdatableScrollPane feedScroll;
    private VerticalGroup feedItemsGroup, incomingMembersGroup;
    private ChatButtonsPanel chatButtonsPanel;
    private Group minimizeButton;
    /**
     * One divider instance, created lazily and reused on every rebuild; clearChildren detaches it
     * before it is added again.
     */
    private NewEntriesDivider newEntriesDivider;
    private Runnable sizeChangeListener;
    /**
     * Set once the first already-read entry is seen after clearFeedLine, so each reload places at
     * most one divider and older pages add none.
     */
    private boolean displayingDivider = false;
    /**
     * Number of the last feed page shown. clearFeedLine sets it to 1 because reloads fetch page 1,
     * so the next page request asks for 2.
     */
    private int feedlinePage = 0;
    /**
     * Snapshot of the player's last read id, taken before each page is processed; entries with ids
     * at or below it count as already read.
     */
    private long lastReadEntry;
    /**
     * isMaximized records the direction of the last animation so the scroll check in act triggers
     * each change once. forceMinimized keeps the panel collapsed regardless of scroll position
     * until the scroll pane is touched again.
     */
    private boolean isMaximized = false;
    private boolean forceMinimized = false;

    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;
    /**
     * Kept so dispose can unsubscribe; both are created once in subscribeFeedEvents.
     */
    private Subscription feedUpdateSubscription;
    private Subscription feedClearSubscription;
    private ContentType currentContent = ContentType.FEED_ENTRIES;

    /**
     * Runs from sizeChanged on every resize, which includes every frame of the height animations.
     */
    public void setSizeChangeListener(Runnable sizeChangeListener) {
        this.sizeChangeListener = sizeChangeListener;
    }

    /**
     * Starts collapsed at minHeight. The views must exist before refreshData and the
     * subscriptions, because their callbacks use the scroll pane, the groups and the buttons
     * panel.
     */
    public FeedController(float width, float minHeight, float maxHeight) {
        ClansCore core = ClansCore.getInstance();
        scaleHelper = core.getScaleHelper();
        l10nHelper = core.getL10nHelper();

        this.minHeight = minHeight;
        this.maxHeight = maxHeight;

        setSize(width, minHeight);
        createViews();
        refreshData();
        subscribeFeedEvents();

        // The capture phase sees every touch inside this group before its target does. A touch
        // anywhere except a text field hides the on-screen keyboard and resets the buttons panel
        // to the state that matches the shown content. Returning false leaves the touch to the
        // normal listeners.
        addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!(event.getTarget() instanceof TextField)) {
                    Gdx.input.setOnscreenKeyboardVisible(false);
                    if (currentContent == ContentType.INCOMING_PLAYERS) {
                        chatButtonsPanel.setState(ChatButtonsPanel.State.IncomingPlayers);
                    } else {
                        chatButtonsPanel.setState(ChatButtonsPanel.State.Base);
                    }
                }

                return false;
            }
        });
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        chatButtonsPanel.applySafeArea(safeArea);
        // padBottom replaces the previous value rather than adding to it, so repeated calls do not
        // accumulate insets; both groups get the same padding so switching content keeps the
        // bottom clearance.
        feedItemsGroup.padBottom(scaleHelper.scale(FEED_BOTTOM_PAD) + safeArea.bottom);
        incomingMembersGroup.padBottom(scaleHelper.scale(FEED_BOTTOM_PAD) + safeArea.bottom);

        this.safeArea = safeArea;
    }

    /**
     * Switching content refetches it every time, even when the same type is already shown.
     */
    public void showContent(ContentType contentType) {
        currentContent = contentType;
        refreshContent();
    }

    public void setMinHeight(float minHeight) {
        this.minHeight = minHeight;
        // The forced minimize runs whenever height is at most maxHeight, so the panel animates to
        // the new minimum even if it is already shorter, and it stays collapsed until the next
        // touch on the scroll pane.
        if (getHeight() <= maxHeight) {
            minimize(true);
        }
    }

    public void updateButtons() {
        chatButtonsPanel.updateResourceButtons();
    }

    /**
     * A feed update event refetches page 1; the player leaving the clan only empties the feed
     * group, with no request.
     */
    private void subscribeFeedEvents() {
        feedUpdateSubscription = ClansCore.getInstance()
                .getRequestsManager()
                .getFeedUpdateEvent()
                .subscribe(aVoid -> reloadFeedLine());
        feedClearSubscription = ClansCore.getInstance()
                .getRequestsManager()
                .getPlayerLeaveClanEvent()
                .subscribe(aVoid -> clearFeedLine());
    }

    private void maximize() {
        // Returns early once the height already reaches maxHeight. Every part then animates over
        // 0.1s with pow2Out.
        if (getHeight() >= maxHeight) return;

        isMaximized = true;

        // The plate is pinned to the new top-right corner inside the safe area while it shrinks
        // through its own minimize. The group grows, the shadow slides up under it and fades out,
        // and the close button snaps to transparent before fading in at the top-left.
        mainClanPlate.addAction(moveToAligned(getWidth() - safeArea.right,
                maxHeight - safeArea.top,
                Align.topRight,
                0.1f,
                Interpolation.pow2Out));
        mainClanPlate.minimize(0.1f);
        addAction(sizeTo(getWidth(), maxHeight,0.1f, Interpolation.pow2Out));

        mainShadow.addAction(parallel(moveTo(mainShadow.getX(),
                maxHeight - mainClanPlate.getHeight(),
                0.1f,
                Interpolation.pow2Out),
                fadeOut(0.1f)));

        minimizeButton.addAction(sequence(alpha(0), parallel(moveToAligned(safeArea.left,
                maxHeight - safeArea.top,
                Align.topLeft,
                0.1f,
                Interpolation.pow2Out),
                alpha(1, 0.1f, Interpolation.pow2Out))));
    }

    private void minimize() {
        minimize(false);
    }

    private void minimize(boolean forceMinimized) {
        // A non-forced call does nothing when the height is already at or below minHeight; a
        // forced call always runs, even if it repeats the animation.
        if (!forceMinimized && getHeight() <= minHeight) return;

        // Stored so the scroll check in act will not re-expand a panel that was collapsed by the
        // close button or by setMinHeight.
        this.forceMinimized = forceMinimized;

        isMaximized = false;

        // Mirrors maximize: the plate grows back, the shadow returns below minHeight and fades in,
        // and the close button goes to x 0 without the left inset while fading out.
        mainClanPlate.addAction(moveToAligned(getWidth() - safeArea.right,
                minHeight,
                Align.topRight,
                0.1f,
                Interpolation.pow2Out));
        mainClanPlate.maximize(0.1f);
        addAction(sizeTo(getWidth(), minHeight,0.1f, Interpolation.pow2Out));

        mainShadow.addAction(parallel(moveTo(mainShadow.getX(),
                minHeight - mainShadow.getHeight(),
                0.1f,
                Interpolation.pow2Out),
                fadeIn(0.1f)));

        minimizeButton.addAction(sequence(alpha(1), parallel(moveToAligned(0,
                minHeight,
                Align.topLeft,
                0.1f,
                Interpolation.pow2Out),
                alpha(0, 0.1f, Interpolation.pow2Out))));
    }

    /**
     * The loader requester stays registered until initializePlayer answers. The answer is handled
     * through postRunnable so the UI work runs on the render thread. Content is refreshed even
     * when the request failed, and the error banner is shown after that.
     */
    private void refreshData() {
        ClansCore core = ClansCore.getInstance();
        ILoaderHelper loaderHelper = core.getResourceManager().getHelperProvider().getLoaderHelper();
        loaderHelper.addRequester(this);

        refreshPlayer(success -> Gdx.app.postRunnable(() -> {
            loaderHelper.removeRequester(this);
            lastReadEntry = core.getRequestsManager().getPlayer().getLastReadId();
            refreshContent();
            if (!success) {
                ClansCore.getInstance().getGameConnector().showNegativeNotification(l10nHelper.get("CLANS_BANNER_ERROR"));
            }
        }));
    }

    private void refreshContent() {
        // Each case also swaps the scroll pane's actor and the buttons panel state, so the two
        // groups are never shown at once.
        switch (currentContent) {
            case FEED_ENTRIES:
                feedScroll.setActor(feedItemsGroup);
                chatButtonsPanel.setState(ChatButtonsPanel.State.Base);
                mainClanPlate.updateIncomingMembersButton();
                reloadFeedLine();
                break;
            case INCOMING_PLAYERS:
                feedScroll.setActor(incomingMembersGroup);
                chatButtonsPanel.setState(ChatButtonsPanel.State.IncomingPlayers);
                reloadIncomingPlayers();
                break;
        }
    }

    private void refreshPlayer(Action<Boolean> callback) {
        ClansCore.getInstance().getRequestsManager().initializePlayer(callback);
    }

    /**
     * Resets paging and the divider flag together so the next page load behaves like a fresh first
     * page.
     */
    private void clearFeedLine() {
        displayingDivider = false;
        feedItemsGroup.clearChildren();
        feedlinePage = 1;
    }

    /**
     * Always asks for page 1. The loader requester is removed in both the success and the failure
     * callback.
     */
    public void reloadFeedLine() {
        ClansCore core = ClansCore.getInstance();
        core.getLoaderManager().addRequester(this);
        core.getRequestsManager().getClanFeed(1, this::onFeedReloaded, this::onFeedReloadFail);
    }

    private void onFeedReloaded(List<FeedItem> feed) {
        ClansCore.getInstance().getLoaderManager().removeRequester(this);
        // Clearing first means onFeedPageLoaded starts from an empty group, so the divider can be
        // placed again.
        clearFeedLine();
        onFeedPageLoaded(feed);
        feedScroll.disableProcessing();
        mainClanPlate.updateIncomingMembersButton();
        // Scroll percent 1 is above the 0.95 threshold checked in act, so a reload while expanded
        // makes the panel collapse on the next frame.
        feedScroll.setScrollPercentY(1.0f);
        feedScroll.updateVisualScroll();
    }

    private void onFeedReloadFail() {
        ClansCore.getInstance().getLoaderManager().removeRequester(this);
        feedScroll.disableProcessing();
    }

    /**
     * Serves both full reloads and older pages. A null or empty page leaves the group and the
     * scroll position untouched.
     */
    private void onFeedPageLoaded(List<FeedItem> feed) {
        if (feed == null || feed.size() == 0) {
            return;
        }

        // Measured before the rebuild and re-applied after layout as an offset from the new maxY,
        // so items added above do not shift the rows currently in view.
        float contentBottomPad = feedScroll.getMaxY() - (feedItemsGroup.getY(2) - getHeight());

        // Reverse, append, reverse keeps the existing rows in order and puts the new page above
        // them in reverse of the received order. For example, rows [A,B] with page [C,D] become
        // [B,A], then [B,A,C,D], then [D,C,A,B].
        Array<Actor> itemsCollector = new Array<>(feedItemsGroup.getChildren());
        itemsCollector.reverse();

        Player player = ClansCore.getInstance().getRequestsManager().getPlayer();
        lastReadEntry = player.getLastReadId();
        List<IFeedEntryWithPlayer> entriesWithPlayer = new ArrayList<>();

        // Divider example with lastReadEntry 9 and page ids [10,9,8]: id 10 is newer, so nothing
        // happens; id 9 is the first read entry at i 1, so the divider is collected before it.
        // After the final reverse the rows are [8,9,divider,10], with the divider between read and
        // unread entries.
        for (int i = 0; i < feed.size(); i++) {
            FeedItem element = feed.get(i);
            if (!displayingDivider) {
                if (element.getId() <= lastReadEntry) {
                    // No divider when the very first entry is already read, because nothing is
                    // new, or when the boundary entry belongs to the player.
                    if (i != 0 && element.getPlayerId() != player.getId()) {
                        itemsCollector.add(getNewEntriesDivider());
                    }
                    displayingDivider = true;
                }
            }

            // The player's last read id only advances to the highest id processed, so loading
            // older pages never moves it backwards.
            if (element.getId() > player.getLastReadId()) {
                player.setLastReadId(element.getId());
            }
            // Incoming member items still advance the read id and can set the divider flag, but
            // they get no row.
            if (element.getType() == FeedItem.FeedItemType.IncomingMember) continue;

            Actor feedItem = createActorForItem(element);
            if (feedItem != null) {
                itemsCollector.add(feedItem);
                if (feedItem instanceof IFeedEntryWithPlayer) {
                    entriesWithPlayer.add((IFeedEntryWithPlayer) feedItem);
                }
            }
        }

        // Profiles are requested only for rows created in this call, not for rows kept from
        // earlier pages.
        cachePlayersForFeedEntries(entriesWithPlayer);

        itemsCollector.reverse();
        feedItemsGroup.clearChildren();
        for (Actor actor : itemsCollector) {
            // createActorForItem can return null, and such entries are simply absent from the
            // group.
            if (actor != null) {
                feedItemsGroup.addActor(actor);
            }
        }

        // Layout has to run first so getMaxY reflects the new content height before the saved
        // offset is applied.
        feedScroll.layout();
        feedScroll.setScrollY(feedScroll.getMaxY() - contentBottomPad);
        feedScroll.updateVisualScroll();
    }

    private void reloadIncomingPlayers() {
        ClansCore core = ClansCore.getInstance();
        // The requester is removed in both callbacks, as in reloadFeedLine.
        core.getLoaderManager().addRequester(this);
        core.getRequestsManager().getIncomingPlayers(this::onIncomingPlayersReloaded, this::onFailedReloadIncomingPlayers);
    }

    private void onIncomingPlayersReloaded(List<ClanUser> incomingMembers) {
        ClansCore.getInstance().getLoaderManager().removeRequester(this);
        incomingMembersGroup.clearChildren();

        // An empty list switches back to the feed instead of showing an empty pane, which also
        // resets the buttons panel state.
        if (incomingMembers.size() == 0) {
            showContent(ContentType.FEED_ENTRIES);
            return;
        }

        onIncomingPlayersLoaded(incomingMembers);

        feedScroll.disableProcessing();
        feedScroll.layout();
        // Jumps to the maximum scroll, the same end the feed uses after a reload.
        feedScroll.setScrollY(feedScroll.getMaxY());
        feedScroll.updateVisualScroll();
    }

    private void onFailedReloadIncomingPlayers() {
        ClansCore.getInstance().getLoaderManager().removeRequester(this);
        feedScroll.disableProcessing();
    }

    private void onIncomingPlayersLoaded(List<ClanUser> incomingMembers) {
        List<IFeedEntryWithPlayer> entriesWithPlayer = new ArrayList<>();
        for (ClanUser element : incomingMembers) {
            // Each entry gets reloadIncomingPlayers as its callback, so acting on one member
            // refetches the whole list, and the list falls back to the feed once it is empty.
            IncomingMemberEntry entry = new IncomingMemberEntry(element, this::reloadIncomingPlayers);
            incomingMembersGroup.addActor(entry);
            entriesWithPlayer.add(entry);
        }

        cachePlayersForFeedEntries(entriesWithPlayer);

        // Marks the group to lay out its children in reverse order. Repeated calls leave the flag
        // set.
        incomingMembersGroup.reverse();
    }

    /**
     * Collects one id per entry, with repeats when a player has several entries, and requests all
     * profiles in one call. When that call answers, every entry runs loadData. No failure handler
     * is passed.
     */
    private void cachePlayersForFeedEntries(List<IFeedEntryWithPlayer> feedEntries) {
        long[] ids = new long[feedEntries.size()];

        for (int i = 0; i < feedEntries.size();i++) {
            ids[i] = feedEntries.get(i).getPlayerId();
        }

        ClansCore.getInstance().getGameConnector().getPlayerProfilesByIds(ids, data -> {
            for (IFeedEntryWithPlayer entryWithPlayer : feedEntries) {
                entryWithPlayer.loadData();
            }
        }, null);
    }

    private void addListenerToFeedListItem(Actor feedListItem, FeedItem feedItemModel) {
        feedListItem.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Clicks do nothing unless the panel is fully expanded.
                if (getHeight() < maxHeight) return;

                Vector2 point = feedListItem.localToStageCoordinates(new Vector2(x, y));
                long playerId = feedItemModel.getPlayerId();
                // Picks the menu alignment from the quadrant of the stage point against half this
                // group's size. For example, with size 720x1136 a point at (500,300) has x > 360
                // and y < 568, so the result is bottomRight.
                int align = point.x > getWidth() / 2F ?
                        (point.y > getHeight() / 2F ? Align.topRight : Align.bottomRight) :
                        (point.y > getHeight() / 2F ? Align.topLeft : Align.bottomLeft);

                Player me = ClansCore
                        .getInstance()
                        .getRequestsManager()
                        .getPlayer();
                Clan clan = me.getClan();
                final Clan clanField;
                // clanField is null only when the clan has a user list and the clicked player is
                // not in it. A clan with no user list is passed as is.
                if (clan.getUsers() != null && Stream.ofNullable(clan.getUsers()).filter(
                        clanUser -> clanUser.getId() == playerId)
                        .findSingle()
                        .orElse(null) == null) {
                    clanField = null; //for external users we must know that they're external
                } else {
                    clanField = clan;
                }

                ClansCore.getInstance().getAlertSystem().showUserMenu(playerId,
                        clanField,
                        point.x,
                        point.y,
                        align,
                        () -> {
                            // The menu action sets the chat receiver only for rows that carry a
                            // player nickname and id.
                            if (!(feedListItem instanceof IFeedEntryWithPlayer)) return;

                            IFeedEntryWithPlayer entryWithPlayer = (IFeedEntryWithPlayer)feedListItem;
                            String nickname = entryWithPlayer.getPlayerNickname();
                            long id = entryWithPlayer.getPlayerId();
                            chatButtonsPanel.setReceiver(nickname, id);
                        });
            }
        });
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // This also fires on each step of the sizeTo actions, so the listener sees intermediate
        // heights.
        DelegateHelper.run(sizeChangeListener);
    }

    @Override
    public void dispose() {
        // The subscriptions are nulled, so a second call skips them, but it still disposes the
        // panel and the plate again.
        chatButtonsPanel.dispose();

        if (feedClearSubscription != null) {
            feedClearSubscription.unsubscribe();
            feedClearSubscription = null;
        }

        if (feedUpdateSubscription != null) {
            feedUpdateSubscription.unsubscribe();
            feedUpdateSubscription = null;
        }

        mainClanPlate.dispose();
    }

    private void createViews() {
        ITextureHelper textureHelper = ClansCore
                .getInstance()
                .getResourceManager()
                .getHelperProvider()
                .getTextureHelper();

        background = new Image(textureHelper.white());
        background.setColor(new Color(0x232C3DFF));
        // Fills the whole group, so it follows the height animations without being resized
        // explicitly.
        background.setFillParent(true);
        addActor(background);

        feedItemsGroup = new VerticalGroup();
        feedItemsGroup.padTop(scaleHelper.scale(FEED_TOP_PAD));
        feedItemsGroup.space(scaleHelper.scale(FEED_ITEM_SPACE));
        feedItemsGroup.padBottom(scaleHelper.scale(72F));
        // Bottom alignment makes a short list sit at the bottom of the pane instead of the top.
        feedItemsGroup.bottom();

        incomingMembersGroup = new VerticalGroup();
        incomingMembersGroup.padTop(scaleHelper.scale(FEED_TOP_PAD));
        incomingMembersGroup.space(scaleHelper.scale(FEED_ITEM_SPACE));
        incomingMembersGroup.padBottom(scaleHelper.scale(72F));
        incomingMembersGroup.bottom();

        feedScroll = new FeedScrollPane() {
            @Override
            public void act(float delta) {
                super.act(delta);

                // Checked every frame. When expanded and scrolled past 0.95, the panel collapses.
                // When collapsed, scrolled below 0.95 and not forced down, it expands. isMaximized
                // makes each transition start once.
                if (isMaximized && feedScroll.getScrollPercentY() > 0.95f) {
                    minimize();
                } else if (!isMaximized && feedScroll.getScrollPercentY() < 0.95f && !forceMinimized) {
                    maximize();
                }
            }
        };

        feedScroll.addListener(new ActorGestureListener(){
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                super.touchDown(event, x, y, pointer, button);
                // Any touch on the feed lifts a forced collapse, so scrolling can expand the panel
                // again.
                forceMinimized = false;
            }
        });

        // The two callbacks let the buttons panel refetch the feed or return to it from the
        // incoming members view.
        chatButtonsPanel = new ChatButtonsPanel(this::reloadFeedLine,
                                                () -> showContent(ContentType.FEED_ENTRIES));
        chatButtonsPanel.setPosition(getWidth() / 2f, 0, Align.bottom);
        addActor(chatButtonsPanel);

        feedScroll.setDirection(UpdatableScrollPane.Direction.toUp);
        feedScroll.setScrollingDisabled(true, false);
        // Sized to maxHeight rather than the current height, with a fixed culling area, so the
        // pane never needs resizing while the group animates.
        feedScroll.setSize(getWidth(), maxHeight);
        feedScroll.setPosition(0, 0);
        feedScroll.setCullingArea(new Rectangle(0, 0, feedScroll.getWidth(), feedScroll.getHeight()));
        addActor(feedScroll);

        mainShadow = new Image(ClansCore
                .getInstance()
                .getResourceManager()
                .getHelperProvider()
                .getTextureHelper()
                .getDefaultAtlas()
                .createPatch("main_screen_shadow"));

        // The shadow is wider than the game width and centred on the group's top edge, so it
        // covers the full width with margin on both sides.
        mainShadow.setSize(scaleHelper.getGameWidth() * 1.5f, scaleHelper.scale(100));
        mainShadow.setPosition(getWidth() / 2f, getHeight(), Align.top);
        addActor(mainShadow);

        mainClanPlate = new MainClanPlate(() -> showContent(ContentType.INCOMING_PLAYERS));
        mainClanPlate.setPosition(getWidth(), getHeight(), Align.topRight);
        // childrenOnly lets touches on the plate's empty area fall through to the scroll pane
        // below it.
        mainClanPlate.setTouchable(Touchable.childrenOnly);
        addActor(mainClanPlate);

        minimizeButton = new Group();
        scaleHelper.setSize(minimizeButton, 120f, 54f);
        addActor(minimizeButton);

        TextureAtlas atlas = ClansCore
                .getInstance()
                .getResourceManager()
                .getHelperProvider()
                .getTextureHelper()
                .getDefaultAtlas();

        Image bg = new Image(atlas.createPatch("chat_close_btn_bg"));
        bg.setSize(minimizeButton.getWidth(), minimizeButton.getHeight());
        minimizeButton.addActor(bg);

        XMarkCloseButton crossButton = new XMarkCloseButton(Color.WHITE);
        crossButton.setPosition(0, minimizeButton.getHeight() / 2, Align.left);
        minimizeButton.addActor(crossButton);

        // Aligned top-left at y 0, the button starts below the visible area until maximize moves
        // it up.
        minimizeButton.setPosition(0, 0, Align.topLeft);
        minimizeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Forced, so the panel stays collapsed even though the scroll position would
                // otherwise expand it.
                minimize(true);
            }
        });
        addActor(minimizeButton);

        // Brings the buttons panel in front of the scroll pane and plate added after it.
        chatButtonsPanel.toFront();
    }

    /**
     * Returns null for types without a case and for ClanSavesPlace items without content. Only
     * Message, NewMember and MemberAccepted rows open the user menu on click.
     */
    private Actor createActorForItem(FeedItem item) {
        Actor result = null;

        switch (item.getType()) {
            case Message:
                result = new MessageEntry(item);
                addListenerToFeedListItem(result, item);
                break;
            case NewMember:
                result = new NewMemberEntry(item);
                addListenerToFeedListItem(result, item);
                break;
            case MemberLeft:
                result = new MemberLeftEntry(item);
                break;
            case IncomingMember:
                result = new IncomingMemberEntry(item, this::refreshContent);
                break;
            case MemberAccepted:
                result = new MemberAcceptedEntry(item);
                addListenerToFeedListItem(result, item);
                break;
            case MemberKicked:
                result = new MemberKickedEntry(item);
                break;
            case MemberDemote:
                result = new MemberDemoteEntry(item);
                break;
            case MemberPromote:
                result = new MemberPromoteEntry(item);
                break;
            case ClanGotPlace:
                result = new ClanGotPlaceFeedListItem(item);
                break;
            case ClanGotTop:
                result = new ClanGotTopFeedListItem(item);
                break;
            case ClanSavesPlace:
                // A ClanSavesPlace item with null content gets no row.
                if (item.getContent() == null) break;

                result = new ClanSavesPlaceFeedListItem(item);
                break;
            case ResourceMining:
                result = new ResourceMiningFeedListItem(item);
                break;
            case ResourceRequest:
                result = new ResourceRequestEntry(item);
                break;
            case AdministrationMessage:
                result = new AdminstrationEntry(item);
                break;
        }
        return result;
    }

    private NewEntriesDivider getNewEntriesDivider() {
        if (newEntriesDivider == null) {
            newEntriesDivider = new NewEntriesDivider(getWidth());
        }

        return newEntriesDivider;
    }

    /**
     * Starts without an actor; refreshContent sets the feed or incoming members group.
     */
    private class FeedScrollPane extends UpdatableScrollPane {
        public FeedScrollPane() {
            super(null);
        }

        @Override
        public void loadNextPage() {
            // Asks for the page after the last one shown. Failure only stops processing, and no
            // loader requester is registered here.
            ClansCore.getInstance()
                    .getRequestsManager()
                    .getClanFeed(feedlinePage + 1, this::onPageLoaded, this::disableProcessing);
        }

        private void onPageLoaded(List<FeedItem> feed) {
            if (feed != null && feed.size() > 0) {
                // The page counter advances only on a non-empty page, so an empty answer causes
                // the same page to be requested again next time.
                feedlinePage++;
            }
            onFeedPageLoaded(feed);
            this.disableProcessing();
        }

        @Override
        public void refresh() {
            super.refresh();
            // A refresh from the pane refetches whichever content is currently selected.
            refreshContent();
        }
    }

    /**
     * Selects which group the scroll pane shows and which state the buttons panel uses.
     */
    private enum ContentType {
        FEED_ENTRIES,
        INCOMING_PLAYERS
    }
}
