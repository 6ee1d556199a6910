/*
 * Tracks the battle of the player's clan. setBattleInfo stores the server's info, picks the enemy
 * side by comparing clan one's id to the player's clan, requests the enemy clan when its id
 * changed, and recomputes the state. updateState rechecks the state and publishes only on a
 * change, so the end of the battle by the anti-cheat clock turns OnEvent into a result. Each
 * change, including the enemy clan's later arrival, is published as a null on updateEvent.
 */
package com.torromex.clanplatform.ui.model.events;

import com.torromex.base.interfaces.ITimeAntiCheat;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.model.ClanBattleInfo;
import com.torromex.clanplatform.ui.model.RequestsManager;

import java.math.BigDecimal;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The battle of the player's clan: the battle info the server sent, the enemy clan loaded for it,
 * and the state of the event by the anti-cheat clock.
 */
public class EventManager {

    /**
     * NoEvent: no versus battle. OnEvent: before the end date. Winner, Loser and Tie: after it, by
     * comparing scores.
     */
    public enum EventState {
        NoEvent,
        OnEvent,
        Winner,
        Loser,
        Tie
    }

    private final ITimeAntiCheat timeAntiCheat;
    private final RequestsManager requestsManager;
    private final PublishSubject<Void> updateEvent = PublishSubject.create();

    private ClanBattleInfo battleInfo;
    private Clan enemyClan;
    private EventState state = EventState.NoEvent;

    public EventManager(ITimeAntiCheat timeAntiCheat, RequestsManager requestsManager) {
        this.timeAntiCheat = timeAntiCheat;
        this.requestsManager = requestsManager;
    }

    /**
     * Takes a battle info from the server and loads the enemy clan it names.
     */
    public void setBattleInfo(ClanBattleInfo battleInfo) {
        this.battleInfo = battleInfo;

        // An id of 0 or less means no enemy. The same id again keeps the loaded clan and sends no
        // new request.
        long enemyId = getEnemyClanId();
        if (enemyId <= 0) {
            enemyClan = null;
        } else if (enemyClan == null || enemyClan.getId() != enemyId) {
            // Cleared first so getEnemyClan gives null rather than the previous enemy while the
            // new one loads.
            enemyClan = null;
            requestsManager.getClan(enemyId, clan -> {
                enemyClan = clan;
                updateEvent.onNext(null);
            }, null);
        }

        // Recomputed and published even when unchanged, unlike updateState.
        state = calculateState();
        updateEvent.onNext(null);
    }

    /**
     * Recomputes the state (the event ends by the clock) and tells the subscribers when it changed.
     */
    public void updateState() {
        EventState newState = calculateState();
        if (newState != state) {
            state = newState;
            updateEvent.onNext(null);
        }
    }

    public Observable<Void> getUpdateEvent() {
        return updateEvent;
    }

    public EventState getState() {
        return state;
    }

    public ClanBattleInfo getBattleInfo() {
        return battleInfo;
    }

    public Clan getPlayerClan() {
        return requestsManager.getPlayer().getClan();
    }

    public Clan getEnemyClan() {
        return enemyClan;
    }

    /**
     * @return the end of the battle in seconds
     */
    public long getBattleEndDate() {
        // In seconds; calculateState multiplies by 1000 to compare with the clock in milliseconds.
        return battleInfo == null ? 0L : battleInfo.getEndDate();
    }

    public BigDecimal getPlayerClanScore() {
        if (battleInfo == null) return BigDecimal.ZERO;
        // A missing score counts as zero.
        return nonNull(isPlayerClanOne() ? battleInfo.getClanOneScore() : battleInfo.getClanTwoScore());
    }

    public BigDecimal getEnemyClanScore() {
        if (battleInfo == null) return BigDecimal.ZERO;
        return nonNull(isPlayerClanOne() ? battleInfo.getClanTwoScore() : battleInfo.getClanOneScore());
    }

    /**
     * @return the player's clan share of both scores, from 0 to 1 (0.5 while both are zero)
     */
    public float getOppositionValue() {
        // Scores 30 and 10 give 30/40 = 0.75; with both at zero it returns 0.5 instead of dividing
        // by zero.
        BigDecimal player = getPlayerClanScore();
        BigDecimal total = player.add(getEnemyClanScore());
        if (total.signum() <= 0) {
            return 0.5f;
        }
        return player.floatValue() / total.floatValue();
    }

    private EventState calculateState() {
        // Only Versus battles with a positive id count as an event.
        if (battleInfo == null || battleInfo.getId() <= 0
                || battleInfo.getEventType() != ClanBattleInfo.EventType.Versus) {
            return EventState.NoEvent;
        }

        // An end date of 1000 seconds keeps the event on while the clock reads under 1,000,000
        // milliseconds.
        if (timeAntiCheat.getActualTime() < battleInfo.getEndDate() * 1000L) {
            return EventState.OnEvent;
        }

        // BigDecimal.compareTo ignores scale, so scores of 5.0 and 5 make a Tie.
        int compare = getPlayerClanScore().compareTo(getEnemyClanScore());
        if (compare > 0) return EventState.Winner;
        if (compare < 0) return EventState.Loser;
        return EventState.Tie;
    }

    /**
     * With no clan, the player counts as clan one; otherwise only a match with clan one's id does,
     * and anything else is clan two.
     */
    private boolean isPlayerClanOne() {
        Clan playerClan = getPlayerClan();
        return playerClan == null || battleInfo.getClanOneId() == playerClan.getId();
    }

    private long getEnemyClanId() {
        if (battleInfo == null) return 0L;
        return isPlayerClanOne() ? battleInfo.getClanTwoId() : battleInfo.getClanOneId();
    }

    private static BigDecimal nonNull(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
