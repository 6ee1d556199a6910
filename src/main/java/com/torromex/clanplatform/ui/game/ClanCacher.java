package com.torromex.clanplatform.ui.game;

import com.annimon.stream.Stream;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.model.ClanUser;
import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.ui.model.entities.PlayerProfile;
import com.torromex.utils.delegates.Action;

import java.util.Iterator;
import java.util.List;

/**
 * Класс для кэширования данных о клане
 */
class ClanCacher {
    /**
     * Время валидности кэша
     */
    private static final long CLAN_CACHE_VALID_TIME = 1000L * 60L * 2L;
    /**
     * Кэш информации о игроках
     */
    private PlayersCacher playersCacher;

    /**
     * Конструктор
     *
     * @param playersCacher Кэш информации о игроках
     */
    ClanCacher(PlayersCacher playersCacher) {
        this.playersCacher = playersCacher;
    }

    /**
     * Метод загружает информацию о участниках клана
     *
     * @param clan    Клан
     * @param success Делегат, вызываемый при успехе
     * @param error   Делегат, вызываемый при неудаче
     */
    void loadPlayerProfilesForClan(Clan clan, Action<List<PlayerProfile>> success, Runnable error) {
        // A null clan or null user list makes this return without calling either success or error,
        // so a caller waiting on a callback gets nothing.
        if(clan != null) {
            List<ClanUser> users = clan.getUsers();
            if(users != null) {
                // Only users whose access level is strictly above pending are loaded; pending
                // users and anything below are skipped.
                List<ClanUser> validUsers = Stream.of(users).filter(u ->
                        u.getStatus().getAccessLevel() > UserStatus.pending.getAccessLevel()).toList();
                long ids[] = new long[validUsers.size()];
                Iterator<ClanUser> iterator = validUsers.iterator();
                int i = 0;
                while(iterator.hasNext()) {
                    ids[i] = iterator.next().getId();
                    i++;
                }
                // The ids keep the order of the clan's user list, but the result list puts cached
                // profiles first and then freshly loaded ones, so it is not in clan order.
                playersCacher.getPlayerProfiles(ids, success, error);
            }
        }
    }

    /**
     * Метод инвалидирует информацию об участниках клана
     *
     * @param clan Клан
     */
    void invalidateClanProfiles(Clan clan) {
        // Every user in the list is invalidated, pending ones included, though loading skips them.
        if(clan != null) {
            List<ClanUser> users = clan.getUsers();
            if(users != null) {
                for(ClanUser user : users) {
                    playersCacher.invalidate(user.getId());
                }
            }
        }
    }
}
