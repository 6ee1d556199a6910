package com.torromex.clanplatform.ui.model.warehouse;

import com.badlogic.gdx.utils.TimeUtils;
import com.torromex.base.interfaces.ITimeAntiCheat;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.model.ResourceDonation;
import com.torromex.clanplatform.model.ResourceRequest;
import com.torromex.clanplatform.model.ResourceTransition;
import com.torromex.clanplatform.model.feed.FeedItem;
import com.torromex.clanplatform.model.feed.FeedItemContent;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.game.GameConnector;
import com.torromex.clanplatform.ui.model.RequestsManager;
import com.torromex.clanplatform.ui.model.entities.Resource;
import com.torromex.utils.delegates.Action;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static com.torromex.utils.delegates.DelegateHelper.invoke;
import static com.torromex.utils.delegates.DelegateHelper.run;

/**
 * Moves resources between the player and his clan: asks the clan for a resource, donates to the
 * requests of the other members, grabs the donations made to the player from the server into the
 * warehouse, and hands them over to the game.
 */
public class WarehouseManager {
    private final WarehouseState state;
    private final ITimeAntiCheat timeAntiCheat;
    private boolean requestsBlocked;

    public WarehouseManager(IWarehouseState state, ITimeAntiCheat timeAntiCheat) {
        this.state = state instanceof WarehouseState ? (WarehouseState) state : new WarehouseState();
        this.timeAntiCheat = timeAntiCheat;
        this.state.setTimeAntiCheat(timeAntiCheat);
        requestsBlocked = !this.state.canRequestResources();
    }

    public IWarehouseState getState() {
        return state;
    }

    /**
     * Tells the subscribers when the block of resource requests runs out.
     */
    public void tick(float deltaTime) {
        boolean blocked = !state.canRequestResources();
        if (blocked != requestsBlocked) {
            requestsBlocked = blocked;
            state.notifyRequestChanged();
        }
    }

    /**
     * Asks the clan for a resource; on success new requests are blocked for a while.
     */
    public void requestResource(Resource resource, BigDecimal amount, Runnable onSuccess, Runnable onFailure) {
        if (resource == null || !state.canRequestResources()) {
            run(onFailure);
            return;
        }

        ClansCore core = ClansCore.getInstance();
        core.getRequestsManager().requestResource(resource.id, amount, success -> {
            if (success) {
                requestsBlocked = true;
                state.setRequestBlockedTime(timeAntiCheat.getActualTime() + WarehouseState.REQUEST_BLOCK_PERIOD);
                core.getGameConnector().onResourceRequested(resource.id);
                run(onSuccess);
            } else {
                run(onFailure);
            }
        });
    }

    /**
     * @return what the player gives to this request: the clan's donation rate of the requested
     * value (at least 1), no more than is still missing
     */
    public BigDecimal calculateGiveDonationAmount(FeedItemContent content) {
        if (content == null || content.getValue() == null) {
            return BigDecimal.ZERO;
        }

        BigDecimal value = content.getValue();
        BigDecimal missing = content.getCurrentValue() == null ? value : value.subtract(content.getCurrentValue());
        if (missing.signum() <= 0) {
            return BigDecimal.ZERO;
        }

        Clan clan = ClansCore.getInstance().getRequestsManager().getPlayer().getClan();
        float rate = clan == null ? 0f : clan.getDonationRate();
        if (rate <= 0f) {
            return missing;
        }

        BigDecimal amount = value.multiply(BigDecimal.valueOf(rate)).setScale(0, RoundingMode.CEILING).max(BigDecimal.ONE);
        return amount.min(missing);
    }

    /**
     * Donates to the request of the feed item: the server takes the donation first, then the
     * amount is spent in the game.
     */
    public void giveResource(FeedItem feedItem, Action<ResourceTransition> onSuccess, Runnable onFailure) {
        ClansCore core = ClansCore.getInstance();
        GameConnector gameConnector = core.getGameConnector();
        FeedItemContent content = feedItem == null ? null : feedItem.getContent();

        BigDecimal amount = calculateGiveDonationAmount(content);
        if (content == null || amount.signum() <= 0 || !state.canDonate(content.getRequestId())
                || !gameConnector.canSpendResourceWithAmount(content.getResourceId(), amount)) {
            run(onFailure);
            return;
        }

        long requestId = content.getRequestId();
        long resourceId = content.getResourceId();
        core.getRequestsManager().giveResource(requestId, resourceId, amount, transition -> {
            if (transition == null) {
                run(onFailure);
                return;
            }
            gameConnector.spendResource(resourceId, amount, () -> {
                state.setDonated(requestId);
                gameConnector.saveCurrentState();
                invoke(onSuccess, transition);
            }, onFailure);
        }, error -> run(onFailure));
    }

    /**
     * Asks the server again only when the last answer is old.
     */
    public void tryToUpdate() {
        tryToUpdate(null, null);
    }

    public void tryToUpdate(Runnable onSuccess, Runnable onFailure) {
        if (state.isNeedUpdate()) {
            update(onSuccess, onFailure);
        } else {
            run(onSuccess);
        }
    }

    /**
     * Grabs the donations made to the player's requests from the server into the warehouse.
     */
    public void update(Runnable onSuccess, Runnable onFailure) {
        RequestsManager requestsManager = ClansCore.getInstance().getRequestsManager();
        long playerId = requestsManager.getPlayer().getId();

        requestsManager.checkDonations(requests -> {
            List<ResourceDonation> newDonations = new ArrayList<>();
            if (requests != null) {
                for (Map.Entry<Long, ResourceRequest> entry : requests.entrySet()) {
                    ResourceRequest request = entry.getValue();
                    if (request == null || request.getDonations() == null || request.getRequesterId() != playerId) {
                        continue;
                    }
                    for (ResourceDonation donation : request.getDonations()) {
                        // A grab time marks a donation already grabbed.
                        if (donation != null && donation.getGrabTime() == 0 && !state.hasDonation(donation.getId())) {
                            newDonations.add(donation);
                        }
                    }
                }
            }

            if (newDonations.isEmpty()) {
                state.setUpdated();
                run(onSuccess);
                return;
            }

            List<Long> ids = new ArrayList<>();
            for (ResourceDonation donation : newDonations) {
                ids.add(donation.getId());
            }

            requestsManager.grabDonations(ids, success -> {
                if (!success) {
                    run(onFailure);
                    return;
                }
                long grabTime = TimeUtils.millis();
                for (ResourceDonation donation : newDonations) {
                    state.addDonation(new ResourceDonation(donation, grabTime));
                }
                state.setUpdated();
                state.notifyDonationsUpdated();
                ClansCore.getInstance().getGameConnector().saveCurrentState();
                run(onSuccess);
            });
        }, onFailure);
    }

    /**
     * Forgets the donations that waited in the warehouse too long.
     */
    public void checkResourcesForRemoving() {
        long now = TimeUtils.millis();
        boolean removed = false;
        Iterator<ResourceDonation> iterator = state.getDonations().iterator();
        while (iterator.hasNext()) {
            if (now - iterator.next().getGrabTime() > state.getForgetDonationInterval()) {
                iterator.remove();
                removed = true;
            }
        }
        if (removed) {
            state.notifyDonationsUpdated();
        }
    }

    /**
     * Hands one donation over to the game.
     *
     * @return false when the game could not take it; it then stays in the warehouse
     */
    public boolean sendDonationToGame(ResourceDonation donation) {
        if (donation == null || donation.getValue() == null) {
            return false;
        }
        boolean added = ClansCore.getInstance().getGameConnector().addResource(donation.getResourceId(), donation.getValue());
        if (added) {
            state.removeDonation(donation);
        }
        return added;
    }

    /**
     * Tells the game and the subscribers that donations were taken.
     */
    public void notifyAboutDonationSend() {
        GameConnector gameConnector = ClansCore.getInstance().getGameConnector();
        gameConnector.warehouseDonationSent();
        gameConnector.saveCurrentState();
        state.notifyDonationsTaken();
        state.notifyDonationsUpdated();
    }
}
