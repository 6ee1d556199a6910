/*
 * Drives the clans tab's lock and badge from the clan platform singleton. While clans are
 * unavailable it shows a lock, dims the icon and listens for mine level changes to recheck. Once
 * clans are available, it sums unread messages, incoming users, a possible resource request and
 * pending donations into the badge. Local checks run on their own countdowns in act, and server
 * data is fetched every three minutes. Every event handler is posted to the render thread before
 * it touches state.
 */
package com.torromex.digga.controller.actors.shop.bottomTapBar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.clanplatform.model.MainInfo;
import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.RequestsManager;
import com.torromex.clanplatform.ui.model.entities.Player;
import com.torromex.clanplatform.ui.model.warehouse.IWarehouseState;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.shop.ShopState;
import com.torromex.digga.model.core.CoreManager;

import rx.Subscription;

class ClansTabBarButton extends InformationTabBarButton {
    /**
     * Periods are in seconds; act counts each timer down by the frame delta, and the matching
     * update method resets it to its period.
     */
    private static final float REQUEST_RESOURCE_CHECK_PERIOD = 30f;
    private static final float CHECK_DONATIONS_PERIOD = 30f;
    private static final float NETWORK_UPDATE_PERIOD = 3 * 60f;
    private static final float CHECK_MESSAGES_PERIOD = 1f;


    private Subscription levelChangedSub;
    private Subscription resourceRequestSub;
    private Subscription donationTakeSub;
    private Subscription donationUpdatedSub;
    private Subscription playerUpdatedSub;

    private RequestsManager requestsManager;

    /**
     * Timers start at zero, so any check whose update method has not yet run fires on the first
     * act.
     */
    private float requestResourceTimer;
    private float checkDonateTimer;
    private float globalUpdateTimer;
    private float messageUpdateTimer;

    private boolean canRequestResource;
    private boolean hasDonate;
    private long messageCount;

    private Image lockIcon;
    private boolean clansAvailable = false;

    private ClansCore clansCore;

    //network depended info
    private long lastServerMessageEntry;
    /**
     * Filled only by onMainInfoLoaded from the server reply. updateMessageCount compares
     * lastServerMessageEntry with the player's last read id to decide whether serverUnreadCount
     * still applies.
     */
    private long serverUnreadCount;
    private int incomingUsersCount;

    ClansTabBarButton(final AssetManager assetManager) {
        super(assetManager);
        clansCore = ClansCore.getInstance();
        requestsManager  = clansCore.getRequestsManager();

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        lockIcon = new Image(atlas.findRegion("landing_lock_icon"));
        ScaleHelper.setSize(lockIcon, 14, 20);
        addActor(lockIcon);
        lockIcon.setTouchable(Touchable.disabled);
        subscribeToEvents();
        // checkClanState must run before networkUpdate, because networkUpdate returns early while
        // clansAvailable is still false.
        checkClanState();
        networkUpdate();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        globalUpdateTimer -= delta;
        // While clans are unavailable, networkUpdate returns without resetting the timer, so this
        // check repeats every frame until clans open.
        if (globalUpdateTimer <= 0)
            networkUpdate();

        // Records whether any of the three local checks changed its value this frame, so the badge
        // is redrawn at most once per frame and only on a change.
        boolean updateInfo = false;

        requestResourceTimer -= delta;
        if (requestResourceTimer <= 0f) {
            boolean wasResourceNotification = canRequestResource;
            updateRequestResourceNotification();
            if (wasResourceNotification != canRequestResource) updateInfo = true;
        }

        checkDonateTimer -= delta;
        if (checkDonateTimer <= 0f) {
            boolean wasNotification = hasDonate;
            updateDonateNotification();
            // This ORs in a change of the donation flag, and a change already recorded for the
            // resource flag is kept.
            if (updateInfo || wasNotification != hasDonate) updateInfo = true;
        }

        messageUpdateTimer -= delta;
        if (messageUpdateTimer <= 0f) {
            long lastMessageCount = messageCount;
            updateMessageCount();
            if (updateInfo || lastMessageCount != messageCount) updateInfo = true;
        }

        if (updateInfo) updateNotificationViews();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // Skips positioning until the lock icon exists.
        if (lockIcon != null)
            lockIcon.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
    }

    @Override
    public void dispose() {
        super.dispose();

        // Each unsubscribe clears its field, so a second dispose does nothing more.
        unsubscribeFromLevels();
        unsubscribeFromPlayerUpdate();
        unsubscribeFromNotificationEvents();
    }

    @Override
    protected ShopState getButtonState() {
        return ShopState.Clans;
    }

    @Override
    protected String getClosedImageName() {
        return "landing_tabbar_icon_clans";
    }

    @Override
    protected String getUnselectedImageName() {
        return "shop_tabbar_icon_clans";
    }

    @Override
    protected String getSelectedImageName() {
        return "shop_tabbar_icon_selected_clans";
    }

    @Override
    protected String getDescription() {
        return  "TABBAR_CLANS";
    }

    private void checkClanState() {
        boolean prevClansAvailable = clansAvailable;
        // clansAvailable starts false, so constructing with clans open counts as a change. In that
        // case the player is initialized first, and the updates run from the initializePlayer
        // callback instead of right away.
        boolean stateChanged = prevClansAvailable != clansCore.isClansAvailable();

        clansAvailable = clansCore.isClansAvailable();
        if (stateChanged) {
            clansCore.getRequestsManager().initializePlayer(playerStatus -> {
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
        Player player = requestsManager.getPlayer();

        // If the player has read past the server's last known entry, the unread count is treated
        // as zero. For example, last read 42 against last entry 40 gives 0, while 40 against 40
        // keeps serverUnreadCount.
        if (player.getLastReadId() > lastServerMessageEntry) {
            messageCount = 0;
        } else {
            messageCount = serverUnreadCount;
        }
    }

    private void updateAllViews() {
        updateClanViews();
        updateNotificationViews();
    }

    private void updateNotificationViews() {
        long count = getNotificationCount();

        // The badge stays hidden while clans are locked, even if counts remain.
        setInformationVisible(count > 0 && clansAvailable);

        if (isInformationVisible()) {
            updateText(String.valueOf(count));
        }
    }

    private void updateClanViews() {
        if (!clansAvailable) {
            lockIcon.setVisible(true);
            // Dims the icon to 70 percent alpha behind the lock; the early return keeps the
            // unlocked branch from undoing it.
            getImage().getColor().a = 0.7f;
            return;
        }

        getImage().getColor().a = 1f;
        lockIcon.setVisible(false);
    }

    private void networkUpdate() {
        if (!clansAvailable) return;
        globalUpdateTimer = NETWORK_UPDATE_PERIOD;

        clansCore.getWarehouseManager().tryToUpdate();
        // Main info is requested only for players whose status ranks above clanless, while the
        // warehouse update runs for any player once clans are available.
        if (clansCore.getRequestsManager().getPlayer().getStatus().getAccessLevel() > UserStatus.clanless.getAccessLevel()) {
            clansCore.getRequestsManager().getMainInfo(this::onMainInfoLoaded, null);
        }
    }

    private long getNotificationCount() {
        // For example, 3 unread messages, a possible resource request, no donation and 2 incoming
        // users give a badge of 6.
        return messageCount + (canRequestResource ? 1 : 0) + (hasDonate ? 1 : 0) + incomingUsersCount;
    }

    private void subscribeToEvents() {
        subscribeToLevels();
        subscribeToPlayerUpdateEvents();
        subscribeToNotificationEvents();
    }

    private void subscribeToLevels() {
        // Listens for level changes only while clans are locked; onLevelChanged drops the
        // subscription once they open.
        if (clansCore.isClansAvailable()) return;

        levelChangedSub = CoreManager.getInstance().getGameManager().getState().getMine().getLevelChangedEvent().map(level -> (Void) null).subscribe(
                (v) -> {
                    // Posted so the recheck runs on the render thread along with the rest of this
                    // actor's updates.
                    Gdx.app.postRunnable(this::onLevelChanged);
                }
        );
    }

    private void unsubscribeFromLevels() {
        if (levelChangedSub != null) {
            levelChangedSub.unsubscribe();
            levelChangedSub = null;
        }
    }

    private void subscribeToPlayerUpdateEvents() {
        playerUpdatedSub = requestsManager.getPlayerUpdateEvent().map(player -> (Void) null).subscribe(
                (v) -> {
                    Gdx.app.postRunnable(this::onPlayerUpdated);
                }
        );
    }

    private void unsubscribeFromPlayerUpdate() {
        if (playerUpdatedSub != null) {
            playerUpdatedSub.unsubscribe();
            playerUpdatedSub = null;
        }
    }

    private void subscribeToNotificationEvents() {
        subscribeToRequestEvent();
        subscribeToDonationsEvents();
    }

    private void subscribeToRequestEvent() {
        resourceRequestSub = clansCore.getWarehouseManager().getState().getRequestEvent().subscribe(
                (v) -> {
                    Gdx.app.postRunnable(this::onResourceRequested);
                }
        );
    }

    private void subscribeToDonationsEvents() {
        IWarehouseState state = clansCore.getWarehouseManager().getState();
        // Both taking and updating a donation lead to the same recheck of the donation flag.
        donationTakeSub = state.getDonationTakenEvent().subscribe(
                (v) -> {
                    Gdx.app.postRunnable(this::onDonationUpdate);
                }
        );

        donationUpdatedSub = state.getDonationUpdatedEvent().subscribe(
                (v) -> {
                    Gdx.app.postRunnable(this::onDonationUpdate);
                }
        );
    }

    private void onLevelChanged() {
        checkClanState();
        if (clansAvailable) unsubscribeFromLevels();
    }

    private void onPlayerUpdated() {
        checkClanState();
    }

    private void onResourceRequested() {
        updateRequestResourceNotification();
        updateNotificationViews();
    }

    private void onMainInfoLoaded(MainInfo info) {
        // Stores the server counts, then recomputes messageCount against the player's last read id
        // before redrawing the badge.
        lastServerMessageEntry = info.getLastEntry();
        serverUnreadCount = info.getUnread();
        incomingUsersCount = info.getIncomingUsers();
        updateMessageCount();
        updateNotificationViews();
    }

    private void onDonationUpdate() {
        updateDonateNotification();
        updateNotificationViews();
    }

    private void unsubscribeFromNotificationEvents() {
        if (resourceRequestSub != null) {
            resourceRequestSub.unsubscribe();
            resourceRequestSub = null;
        }
        if (donationTakeSub != null) {
            donationTakeSub.unsubscribe();
            donationTakeSub = null;
        }
        if (donationUpdatedSub != null) {
            donationUpdatedSub.unsubscribe();
            donationUpdatedSub = null;
        }
    }
}
