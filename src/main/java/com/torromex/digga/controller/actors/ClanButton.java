/*
 * Draws a scaled button whose visible child group shows whether clans are available and whether
 * the player belongs to one, and overlays a counter badge that sums unread messages, a
 * resource-request flag, donations and incoming users. The constructor builds the actors,
 * subscribes to event streams, then runs a first state check and network refresh. act then polls
 * warehouse state and message counts on separate countdown timers, and rebuilds the badge only
 * when a polled value changes. Event callbacks are reposted through Gdx.app.postRunnable so they
 * run on the render thread alongside act, and dispose releases the subscriptions.
 */
package com.torromex.digga.controller.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.clanplatform.model.MainInfo;
import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.RequestsManager;
import com.torromex.clanplatform.ui.model.entities.Player;
import com.torromex.clanplatform.ui.model.warehouse.IWarehouseState;
import com.torromex.clanplatform.ui.view.sheets.clanEditor.IClanIcon;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;

import rx.Subscription;

/**
 * States of clan button:
 *   clans are unavailable:
 *         blocked button
 *   clans are available:
 *         0: no clan
 *         1: active clan
 */
public class ClanButton extends Group implements Disposable {
    // Update periods, in seconds
    private static final float CHECK_MESSAGES_PERIOD = 1.0f;
    private static final float CHECK_DONATIONS_PERIOD = 30.0f;
    private static final float REQUEST_RESOURCE_CHECK_PERIOD = 30.0f;
    private static final float NETWORK_UPDATE_PERIOD = 3 * 60.0f; // In seconds
    /**
     * Badge text colour used while the badge is not highlighted, built from an RGBA8888 integer.
     */
    private static final Color DEFAULT_NOTIFICATION_LABEL_COLOR = new Color(0x9aa6afff);
    private static final Color HIGHLIGHTED_NOTIFICATION_LABEL_COLOR = Color.WHITE;

    private ClansCore clansCore;
    private RequestsManager requestsManager;

    private TextureAtlas atlas;

    // When clans are available we display state = 0 or state = 1 depending on user clan membership
    private Group noClan;
    private Group activeClan;
    private Image activeClanShadow;
    private Image notificationButtonHighlight;

    // When clans are unavailable we display only the blocked button
    private Group inactiveClan;

    private Group notificationGroup;
    private Image notificationBackground;
    private Drawable notificationBgDrawable;
    private Drawable notificationBgHighlightedDrawable;
    private Label notificationLabel;

    private long messageCount; // Current count of unseen messages

    private boolean hasDonate;
    private boolean canRequestResource;

    /**
     * Unread total and last entry id from the latest main-info response; updateMessageCount
     * compares the player's last read id against lastServerMessageEntry to decide whether
     * serverUnreadCount still applies.
     */
    private long serverUnreadCount;
    private long lastServerMessageEntry;

    /**
     * Countdowns decremented in act; each matching update method resets its own to its period, so
     * a check fires once its countdown reaches zero or below, and any countdown not reset during
     * construction fires on the first act.
     */
    private float messageUpdateTimer; // In seconds
    private float checkDonateTimer;
    private float requestResourceTimer;
    private float globalUpdateTimer;

    private int incomingUsersCount;
    /**
     * Holds the last availability value seen by checkClanState; starting at false means a core
     * that already reports clans available at construction counts as a change and triggers player
     * initialization.
     */
    private boolean clansAvailable = false;

    private Subscription levelChangedSub;
    private Subscription playerUpdatedSub;
    private Subscription resourceRequestSub;
    private Subscription donationTakeSub;
    private Subscription donationUpdatedSub;

    public ClanButton(AssetManager assetManager) {
        super();

        // The size must be set before createViews, because every child is positioned from this
        // group's width and height.
        ScaleHelper.setSize(this, 52, 89);

        clansCore = ClansCore.getInstance();
        requestsManager = clansCore.getRequestsManager();
        atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        // Views are created before subscribing and checking state, since the state check and the
        // event handlers change their visibility.
        createViews();
        subscribeToEvents();

        checkClanState();
        networkUpdate();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // When clans are unavailable networkUpdate returns without resetting this timer, so it
        // stays at or below zero and the call repeats every frame until clans become available.
        globalUpdateTimer -= delta;
        if(globalUpdateTimer <= 0) {
            networkUpdate();
        }

        boolean notificationUpdateNeeded = false;

        // Update resource request notification
        requestResourceTimer -= delta;
        if (requestResourceTimer <= 0) {
            // Each poll snapshots the old value so the badge is rebuilt only on a real change;
            // several changes in one frame still cause a single updateNotificationViews call.
            boolean canRequestResourceBefore = canRequestResource;
            updateRequestResourceNotification();
            if (canRequestResourceBefore != canRequestResource) {
                notificationUpdateNeeded = true;
            }
        }

        // Update donate notification
        checkDonateTimer -= delta;
        if (checkDonateTimer <= 0) {
            boolean hasDonationsBefore = hasDonate;
            updateDonateNotification();
            if (hasDonationsBefore != hasDonate) {
                notificationUpdateNeeded = true;
            }
        }

        // Update messages notification
        messageUpdateTimer -= delta;
        if (messageUpdateTimer <= 0) {
            long prevMessageCount = messageCount;
            updateMessageCount();
            if (prevMessageCount != messageCount) {
                notificationUpdateNeeded = true;
            }
        }

        if (notificationUpdateNeeded) {
            updateNotificationViews();
        }
    }

    private void checkClanState() {
        // Compared before the field is overwritten so the transition is caught, e.g. stored false
        // with the core reporting true sets stateChanged.
        boolean stateChanged = clansAvailable != clansCore.isClansAvailable();
        clansAvailable = clansCore.isClansAvailable();

        if(stateChanged) {
            // Initialize player before updating views
            clansCore.getRequestsManager().initializePlayer(result -> {
                updateNotifications();
                updateAllViews();
            });
        } else {
            updateNotifications();
            updateAllViews();
        }
    }

    private void updateNotifications() {
        updateRequestResourceNotification();
        updateDonateNotification();
        updateMessageCount();
    }

    private void updateRequestResourceNotification() {
        canRequestResource = clansCore.getWarehouseManager().getState().canRequestResources();
        requestResourceTimer = REQUEST_RESOURCE_CHECK_PERIOD;
    }

    private void updateDonateNotification() {
        hasDonate = clansCore.getWarehouseManager().getState().hasDonations();
        checkDonateTimer = CHECK_DONATIONS_PERIOD;
    }

    private void updateMessageCount() {
        messageUpdateTimer = CHECK_MESSAGES_PERIOD;

        // we read server messages
        if(requestsManager.getPlayer().getLastReadId() > lastServerMessageEntry) {
            messageCount = 0;
        } else {
            messageCount = serverUnreadCount;
        }
    }

    private void updateAllViews() {
        updateClanViews();
        updateNotificationViews();
    };

    private void updateClanViews() {
        // Exactly one of the three groups stays visible: the blocked group when clans are
        // unavailable, otherwise activeClan or noClan according to membership.
        if(!clansAvailable) {
            inactiveClan.setVisible(true);
            noClan.setVisible(false);
            activeClan.setVisible(false);

            return;
        }

        inactiveClan.setVisible(false);

        if(isPlayerInClan()) {
            activeClan.setVisible(true);
            noClan.setVisible(false);
        } else {
            noClan.setVisible(true);
            activeClan.setVisible(false);
        }
    }

    private void setActiveClanIcon(IClanIcon icon) {
        // Rebuilds activeClan so its children are, in draw order, the shadow, the highlight and
        // the icon, with the icon sized to the group and anchored by its top centre.
        icon.setIconPrefSize(activeClan.getWidth(), activeClan.getHeight());

        icon.getActor().setPosition(activeClan.getWidth() / 2.0f, activeClan.getHeight(), Align.top);

        // Remove all children from activeClan group
        activeClan.clear();

        // Add shadow image and icon
        activeClan.addActor(activeClanShadow);
        activeClan.addActor(notificationButtonHighlight);
        activeClan.addActor(icon.getActor());
    }

    // Update notification counter and button highlight
    private void updateNotificationViews() {
        long count = getNotificationCount();
        // The badge and the highlight stay hidden for players not counted as clan members, even
        // when counts are pending.
        if(count <= 0 || !isPlayerInClan()) {
            notificationGroup.setVisible(false);
            notificationButtonHighlight.setVisible(false);
        } else {
            notificationGroup.setVisible(true);

            notificationLabel.setText(Long.toString(count));
            notificationLabel.pack();
            // The width grows with the text but never drops below the 20-unit square, e.g. a label
            // 9 wide gives 20, while one 18 wide gives 23, in ScaleHelper units.
            notificationGroup.setWidth(Math.max(notificationLabel.getWidth() + ScaleHelper.scale(5), ScaleHelper.scale(20)));
            notificationLabel.setPosition(notificationGroup.getWidth() / 2.0f, notificationGroup.getHeight() / 2.0f, Align.center);

            // Re-centred horizontally after the width change while keeping the Y set in
            // createNotification.
            notificationGroup.setPosition(getWidth() / 2.0f, notificationGroup.getY(), Align.bottom);

            boolean isNotificationHighlighted = isNotificationHighlighted();
            notificationButtonHighlight.setVisible(isNotificationHighlighted);
            notificationBackground.setDrawable(isNotificationHighlighted ? notificationBgHighlightedDrawable : notificationBgDrawable);
            notificationLabel.setColor(isNotificationHighlighted ? HIGHLIGHTED_NOTIFICATION_LABEL_COLOR : DEFAULT_NOTIFICATION_LABEL_COLOR);
        }
    }

    private void networkUpdate() {
        if(!clansAvailable) {
            return;
        }

        // A warehouse refresh is requested on every run, while main info, which carries the unread
        // and incoming-user counts, is requested only for players above clanless; onMainInfoLoaded
        // applies it and null is passed as the second callback.
        globalUpdateTimer = NETWORK_UPDATE_PERIOD;
        clansCore.getWarehouseManager().tryToUpdate();

        // Load main info if player's access level is above clanless
        if(clansCore.getRequestsManager().getPlayer().getStatus().getAccessLevel() > UserStatus.clanless.getAccessLevel()) {
            clansCore.getRequestsManager().getMainInfo(this::onMainInfoLoaded, null);
        }
    }

    private long getNotificationCount() {
        // Example: 3 unread messages, a possible resource request, no donation and 2 incoming
        // users give 3 + 1 + 0 + 2 = 6.
        return messageCount +
               (canRequestResource ? 1 : 0) +
               (hasDonate ? 1 : 0) +
               incomingUsersCount;
    }

    private boolean isNotificationHighlighted() {
        // If we can request resource then notification is highlighted
        return canRequestResource;
    }

    @Override
    public void dispose() {
        // Only the subscriptions are released here; the actors stay attached to this group.
        unsubscribeFromLevels();
        unsubscribeFromPlayerUpdate();
        unsubscribeFromNotificationEvents();
    }

    private boolean isPlayerInClan() {
        // Check if player has clan and has at least "member" status
        Player player = requestsManager.getPlayer();
        // Requires a non-null player with a clan and at least member access, so a player with a
        // clan but lower access is treated as not in a clan.
        return player != null &&
                player.getClan() != null &&
                player.getStatus().getAccessLevel() >= UserStatus.member.getAccessLevel();
    }

    private void onLevelChanged() {
        checkClanState();

        // Level events matter only while clans are locked; once checkClanState sees them
        // available, the level subscription is dropped.
        if(clansAvailable) {
            // unsubscribe from level change events if clans available
            unsubscribeFromLevels();
        }
    }

    private void onPlayerUpdated() {
        checkClanState();
    }

    private void onResourceRequested() {
        updateRequestResourceNotification();
        updateNotificationViews();
    }

    private void onMainInfoLoaded(MainInfo mainInfo) {
        lastServerMessageEntry = mainInfo.getLastEntry();
        serverUnreadCount = mainInfo.getUnread();
        incomingUsersCount = mainInfo.getIncomingUsers();
        updateMessageCount();
        updateNotificationViews();
    }

    private void onDonationUpdate() {
        updateDonateNotification();
        updateNotificationViews();
    }

    // Subscribe to events

    private void subscribeToEvents() {
        subscribeToLevels();
        subscribeToPlayerUpdateEvents();
        subscribeToNotificationEvents();
    }

    private void subscribeToLevels() {
        // Skipped when clans are already available, which leaves levelChangedSub null, a case
        // unsubscribeFromLevels handles.
        if(clansCore.isClansAvailable()) { return; }

        // Event values are mapped to null and discarded, since only their arrival matters, and the
        // handling is posted to the render thread.
        levelChangedSub = CoreManager.getInstance().getGameManager().getState().getMine().getLevelChangedEvent()
                .map(level -> null)
                .subscribe(o -> Gdx.app.postRunnable(this::onLevelChanged));
    }

    private void unsubscribeFromLevels() {
        if(levelChangedSub != null) {
            levelChangedSub.unsubscribe();
            levelChangedSub = null;
        }
    }

    private void subscribeToPlayerUpdateEvents() {
        // Any player update reruns checkClanState, which may start player initialization again if
        // availability changed.
        playerUpdatedSub = requestsManager.getPlayerUpdateEvent()
                .map(o -> null)
                .subscribe(o -> Gdx.app.postRunnable(this::onPlayerUpdated));
    }

    private void unsubscribeFromPlayerUpdate() {
        if(playerUpdatedSub != null) {
            playerUpdatedSub.unsubscribe();
            playerUpdatedSub = null;
        }
    }

    private void subscribeToNotificationEvents() {
        subscribeToRequestEvent();
        subscribeToDonationsEvents();
    }

    private void subscribeToRequestEvent() {
        // A resource-request event re-reads canRequestResources and refreshes the badge at once
        // instead of waiting for the 30-second poll.
        resourceRequestSub = clansCore.getWarehouseManager()
                .getState()
                .getRequestEvent()
                .subscribe(o -> Gdx.app.postRunnable(this::onResourceRequested));
    }

    private void subscribeToDonationsEvents() {
        IWarehouseState warehouseState = clansCore.getWarehouseManager().getState();
        // Taken and updated donation events share onDonationUpdate, which re-reads hasDonations
        // and redraws the badge.
        donationTakeSub = warehouseState.getDonationTakenEvent().subscribe(o -> Gdx.app.postRunnable(this::onDonationUpdate));
        donationUpdatedSub = warehouseState.getDonationUpdatedEvent().subscribe(o -> Gdx.app.postRunnable(this::onDonationUpdate));
    }

    private void unsubscribeFromNotificationEvents() {
        // Each subscription is set to null after unsubscribing, so a repeated dispose does nothing
        // further.
        if(resourceRequestSub != null) {
            resourceRequestSub.unsubscribe();
            resourceRequestSub = null;
        }

        if(donationTakeSub != null) {
            donationTakeSub.unsubscribe();
            donationTakeSub = null;
        }

        if(donationUpdatedSub != null) {
            donationUpdatedSub.unsubscribe();
            donationUpdatedSub = null;
        }
    }

    // Views creation
    private void createViews() {
        // createInactiveClanViews also builds noClan, sized from inactiveClan, and the
        // notification group is added last so it draws above the clan groups.
        createActiveClanViews();
        createInactiveClanViews();
        createNotification();
    }

    private void createActiveClanViews() {
        activeClan = new Group();
        ScaleHelper.setSize(activeClan, 52, 78);
        // Anchored by its top centre to the button's top edge, the same anchor used for
        // inactiveClan and noClan.
        activeClan.setPosition(getWidth() / 2.0f, getHeight(), Align.top);
        addActor(activeClan);

        notificationButtonHighlight = new Image(atlas.findRegion("clan_button_highlight"));
        ScaleHelper.setSize(notificationButtonHighlight, 56, 85);
        // The highlight is slightly larger than activeClan and raised 4 units above it; it stays
        // hidden until updateNotificationViews enables it.
        notificationButtonHighlight.setPosition(activeClan.getWidth() / 2.0f, activeClan.getHeight() + ScaleHelper.scale(4), Align.top);
        notificationButtonHighlight.setVisible(false);
        addActor(notificationButtonHighlight);
    }

    private void createInactiveClanViews() {
        inactiveClan = new Group();
        ScaleHelper.setSize(inactiveClan, 52, 78);
        inactiveClan.setPosition(getWidth() / 2.0f, getHeight(), Align.top);
        addActor(inactiveClan);

        Image blocked = new Image(atlas.findRegion("clan_button_blocked"));
        blocked.setFillParent(true);
        inactiveClan.addActor(blocked);

        createNotInClanViews();
    }

    // Creates the views shown when player is not in a clan
    private void createNotInClanViews() {
        // Create group
        noClan = new Group();
        // Copies inactiveClan's already scaled size, so inactiveClan must exist before this runs.
        noClan.setSize(inactiveClan.getWidth(), inactiveClan.getHeight());
        noClan.setPosition(getWidth() / 2.0f, getHeight(), Align.top);
        addActor(noClan);

        // Add shadow of clan icon
        Image tableShadow = new Image(atlas.findRegion("clan_button_shadow"));
        ScaleHelper.setSize(tableShadow, 74, 98);
        // The shadow is larger than the table and raised 2 units, so it shows around its edges;
        // touches pass through it.
        tableShadow.setPosition(noClan.getWidth() / 2.0f, noClan.getHeight() + ScaleHelper.scale(2), Align.top);
        tableShadow.setTouchable(Touchable.disabled);
        noClan.addActor(tableShadow);

        // Add empty clan table
        Image notInClanImage = new Image(atlas.findRegion("clan_button_not_in_clan"));
        notInClanImage.setFillParent(true);
        noClan.addActor(notInClanImage);

        Label.LabelStyle noClanLabelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), new Color(0xfce596ff));
        Label noClanLabel = new Label(LocalizationManager.get("CLANS_DASHBOARD_BUTTON_NO_CLAN"), noClanLabelStyle);
        noClanLabel.setFontScale(ScaleHelper.scaleFont(7));
        // The label is packed at its natural size first, then wrapping is enabled at a 40-unit
        // width so long localized text breaks into centred lines placed 27 units below the top.
        noClanLabel.pack();
        noClanLabel.setWrap(true);
        noClanLabel.setWidth(ScaleHelper.scale(40));
        noClanLabel.setAlignment(Align.center);
        noClanLabel.setPosition(noClan.getWidth() / 2.0f, noClan.getHeight() - ScaleHelper.scale(27), Align.top);
        noClan.addActor(noClanLabel);
    }

    private void createNotification() {
        notificationGroup = new Group();
        ScaleHelper.setSize(notificationGroup, 20, 20);
        // Bottom-centred 4 units above the button's bottom; updateNotificationViews later widens
        // and re-centres it while keeping this Y.
        notificationGroup.setPosition(getWidth() / 2.0f, ScaleHelper.scale(4), Align.bottom);
        addActor(notificationGroup);

        // Create notification counter background
        notificationBgDrawable = new NinePatchDrawable(atlas.createPatch("clans_dashboard_button_counter_bg"));
        notificationBgHighlightedDrawable = new NinePatchDrawable(atlas.createPatch("clans_dashboard_button_counter_bg_highlighted"));
        notificationBackground = new Image(notificationBgDrawable);
        notificationBackground.setFillParent(true);
        notificationGroup.addActor(notificationBackground);

        Label.LabelStyle numberLabelStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), Color.WHITE);
        // The placeholder text only sizes and centres the label at first; the real count is set on
        // each badge refresh.
        notificationLabel = new Label("1", numberLabelStyle);
        notificationLabel.setFontScale(ScaleHelper.scaleFont(10));
        notificationLabel.pack();
        notificationLabel.setPosition(notificationGroup.getWidth() / 2.0f, notificationGroup.getHeight() / 2.0f, Align.center);
        notificationGroup.addActor(notificationLabel);
    }

}
