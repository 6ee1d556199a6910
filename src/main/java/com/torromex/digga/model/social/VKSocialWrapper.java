/*
 * Abstract bridge to the social network: subclasses supply login and logout, friends, user
 * pictures, nicknames, wall posts and the module screen, mostly answering through Action or
 * Runnable callbacks. Two shared helpers turn social events into game effects. One passes a reward
 * amount and joined groups to CoreManager. The other looks up a player by social ID on the game
 * server and, when their digger data parses, shows the digger alert.
 */
package com.torromex.digga.model.social;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.digger.DiggerStatistic;
import com.torromex.digga.model.game.entities.digger.ServerDiggerData;
import com.torromex.digga.model.ingameNotifications.entities.GameNotification;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.network.entity.ServerPlayerData;
import com.torromex.utils.delegates.Action;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class VKSocialWrapper {

    /**
     * get public data about vk player (nickname, pic etc)
     */
    public abstract void getUserpics(List<Long> ids, Action<Map<Long, String>> callback);

    public abstract void getUserpic(long id, Action<String> callback);

    public abstract void getVkPlayerNickname(Action<String> onNickReceived);

    public abstract String getVkPlayerIdentifier();

    public abstract void initialise(VKModuleBaseData baseData);

    public abstract void openSocialModule(Runnable whenClosed);

    public abstract boolean isVkLoggedIn();

    public abstract boolean isVkWasLoggedInPreviously();

    public abstract void vkLogout(Runnable onLogout);

    public abstract void getVkFriends(Action<String[]> onFriendsReceived, Runnable whenFriendsUnavailable);

    public abstract void sendWallPost(byte[] image,
                                      String message,
                                      Runnable onReward);

    public abstract void sendWallPost(byte[] image,
                                      String alternativeText,
                                      String imageLink,
                                      Runnable onReward);

    public abstract boolean wasWallpostRewarded();

    protected void onGetPriseForSocialActivity(BBNumber count, List<Long> joinedGroups) {
        // A null amount means nothing to grant, so the bonus call is skipped, while joinedGroups
        // is passed through unchecked.
        if (count == null) return;
        CoreManager.getInstance().applySocialNetworkBonus(count, joinedGroups);
    }

    protected void onProfileOpen(String userId) {
        // A null ID returns early with no notification, unlike an empty server result.
        if (userId == null) return;
        CoreManager coreManager = CoreManager.getInstance();
        // Looks up one social ID on the server named by the current state's network type, with
        // null as the final argument.
        coreManager.getNetworkManager().getPlayersBySocialIds(Collections.singletonList(userId), coreManager.getGeneralManager().getState().getNetworkType().serverName, list -> {
            // A null or empty result shows a negative player-not-found notification and stops.
            if (list == null || list.size() < 1) {
                CoreManager.getInstance().getIngameNotificationManager().addNotification(
                        new GameNotification(GameNotification.NotificationType.Negative, LocalizationManager.get("NOTIFICATION_PLAYER_NOT_FOUND"))

                );
                return;
            }
            Digger digger = null;
            // Only the first returned player is used. Its data map is raw, so the digger entry is
            // cast, and a wrong type is caught and printed, leaving digger null.
            Map dataMap = list.get(0).getData();
            if (dataMap != null) {
                Object diggerObj = dataMap.get("digger");
                try {
                    if (diggerObj != null) {
                        ServerDiggerData serverDiggerData = ServerDiggerData.fromMap((Map<String, Object>) diggerObj);
                        if (serverDiggerData != null) {
                            digger = Digger.fromServerData(serverDiggerData);
                        }
                    }
                } catch (ClassCastException e){
                    e.printStackTrace();
                }
            }

            long oldScore = 0;
            String oldScorePlayerId = null;

            if (dataMap != null) {
                // tower_score goes through its string form and Double, then truncates: 1234.9
                // becomes 1234. The player ID is passed only when this key exists.
                if (dataMap.containsKey("tower_score")) {
                    oldScorePlayerId = list.get(0).getPlayerId();
                    oldScore = Double.valueOf(dataMap
                            .get("tower_score").toString())
                            .longValue();
                }
            }

            // Without parsed digger data, the method stops with no alert and no notification.
            if (digger == null) return;
            // The score shown is total score minus tower score, so 5000 and 1234 give 3766. The
            // Android flag comes from libGDX's application type, and the same parts list fills
            // both parts arguments.
            coreManager.getAlertManager().showDiggerAlert(
                    list.get(0).getNickname(),
                    oldScorePlayerId,
                    list.get(0).getScore() - oldScore,
                    oldScore,
                    Gdx.app.getType() == Application.ApplicationType.Android,
                    digger.getParts(),
                    digger.getParts(),
                    DiggerStatistic.from(digger), false);
        }, null);
    }
}
