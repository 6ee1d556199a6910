package com.torromex.clanplatform.ui.model.entities;

import com.annimon.stream.Stream;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.model.ClanUser;
import com.torromex.clanplatform.model.ServerUser;
import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.ui.game.GameConnector;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The current player as the clans server knows him: his server user, his clan and the last feed
 * entry he has read. RequestsManager fills it and publishes every change.
 */
public class Player {
    private final GameConnector gameConnector;
    private final PublishSubject<Player> updateEvent = PublishSubject.create();

    private ServerUser serverUser;
    private Clan clan;
    private long lastReadId;

    public Player(GameConnector gameConnector) {
        this.gameConnector = gameConnector;
    }

    /**
     * Takes what the server answered about the player. The clan is kept only while the server
     * counts him as a clan member.
     */
    public void initialize(ServerUser serverUser, Clan clan, long lastReadId) {
        this.serverUser = serverUser;
        this.clan = isClanMember() ? clan : null;
        this.lastReadId = lastReadId;
        updateEvent.onNext(this);
    }

    public void updateClan(Clan clan) {
        this.clan = clan;
        updateEvent.onNext(this);
    }

    public Observable<Player> getUpdateEvent() {
        return updateEvent;
    }

    /**
     * @return the player's id, which is the game's id of the current player
     */
    public long getId() {
        PlayerProfile profile = gameConnector.getCurrentPlayer();
        return profile == null ? 0L : profile.id;
    }

    public ServerUser getServerUser() {
        return serverUser;
    }

    public Clan getClan() {
        return clan;
    }

    /**
     * @return the player's rank in his clan; clanless until the server says otherwise
     */
    public UserStatus getStatus() {
        ClanUser clanUser = isClanMember() ? serverUser.getClanUser() : null;
        if (clanUser == null || clanUser.getStatus() == null) {
            return UserStatus.clanless;
        }
        return clanUser.getStatus();
    }

    /**
     * @return the id of the battle the player's clan fights, 0 when none; the refreshed clan's
     * member entry of the player answers before the server user of the last player load
     */
    public long getBattleId() {
        ClanUser clanUser = isClanMember() ? serverUser.getClanUser() : null;
        if (clanUser != null && clan != null) {
            clanUser = Stream.ofNullable(clan.getUsers())
                    .filter(user -> user.getId() == getId())
                    .findFirst()
                    .orElse(clanUser);
        }
        return clanUser == null ? 0L : clanUser.getBattleId();
    }

    public long getLastReadId() {
        return lastReadId;
    }

    public void setLastReadId(long lastReadId) {
        this.lastReadId = lastReadId;
    }

    private boolean isClanMember() {
        return serverUser != null && serverUser.getState() == ServerUser.ServerUserState.clanMember;
    }
}
