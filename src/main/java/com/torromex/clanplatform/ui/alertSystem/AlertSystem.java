/*
 * Front end of the alert system: the public show methods pack their arguments into a map keyed by
 * AlertInfo, wrap it in a ClanAlert and queue it. Queuing asks the container to show the next
 * alert, and the container calls getNextAlert, which moves the head of the queue into
 * currentAlert, and closeCurrentAlert when it hides one. The container actor returned by
 * getContainerActor must be added to a stage for alerts to appear.
 */
package com.torromex.clanplatform.ui.alertSystem;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.torromex.clanplatform.model.Clan;
import com.torromex.utils.delegates.Action;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class AlertSystem {

    private Queue<ClanAlert> alertQueue;
    private ClanAlert currentAlert;

    private AlertContainerController container;

    public AlertSystem(AssetManager assetManager) {
        alertQueue = new LinkedList<>();
        currentAlert = null;

        container = new AlertContainerController(this,assetManager);
    }

    private void addAlertToQueue(ClanAlert alert) {
        ClanAlert copyOfCurrentAlert = currentAlert;
        // isUnique is always true, so an alert is dropped when one of the same kind is showing or
        // already queued; a second yes/no popup requested while one is open never appears.
        if (alert.isUnique()) {
            if (copyOfCurrentAlert != null && copyOfCurrentAlert.kind == alert.kind) return;

            for (ClanAlert alertFromQueue: alertQueue) {
                if (alertFromQueue.kind == alert.kind) return;
            }
        }

        alertQueue.add(alert);
        // Does nothing if an alert is already showing; the queued one is shown when the current
        // one closes.
        container.tryToShowNextAlert();
    }

    void closeCurrentAlert() {
        currentAlert = null;
    }

    ClanAlert getNextAlert() {
        if (alertQueue.isEmpty()) return null;
        // Polling records the alert as current, which the uniqueness check in addAlertToQueue
        // relies on.
        return currentAlert = alertQueue.poll();
    }

    public Actor getContainerActor() {
        return container;
    }

    public void reset() {
        // The queue is cleared first, because closing the current alert immediately tries to show
        // the next one.
        alertQueue.clear();
        container.closeCurrentAlert();
    }

    public void showPopupYesNo(String string, Action<Boolean> callback) {
        Map<String, Object> alertInfo = new HashMap<>();
        alertInfo.put(AlertInfo.message.key, string);
        alertInfo.put(AlertInfo.callback.key, callback);

        addAlertToQueue(
            new ClanAlert(ClanAlert.Kind.PopupYesNo, alertInfo)
        );
    }

    public void showChangeClanSymbolAlert(Actor actor, Action<String> callback) {

        Map<String, Object> alertInfo = new HashMap<>();
        alertInfo.put(AlertInfo.actor.key, actor);
        alertInfo.put(AlertInfo.callback.key, callback);

        addAlertToQueue(
            new ClanAlert(ClanAlert.Kind.ChangeClanSymbol, alertInfo)
        );
    }

    /**
     * Two overloads differ only in storing a Runnable under the runnable key or an Action under
     * the callback key; the user-menu controller reads whichever is present.
     */
    public void showUserMenu(long userId,Clan clan,float x,float y,int alignment,Runnable runnable){
        Map<String, Object> alertInfo = new HashMap<>();
        alertInfo.put(AlertInfo.userId.key,userId);
        alertInfo.put(AlertInfo.alignment.key,alignment);
        alertInfo.put(AlertInfo.vector2.key,new Vector2(x,y));
        alertInfo.put(AlertInfo.runnable.key,runnable);
        alertInfo.put(AlertInfo.clan.key,clan);
        addAlertToQueue(
            new ClanAlert(ClanAlert.Kind.UserMenu,alertInfo)
        );
    }

    public void showUserMenu(long userId, Clan clan, float x, float y, int alignment, Action<Boolean> callback){
        Map<String, Object> alertInfo = new HashMap<>();
        alertInfo.put(AlertInfo.userId.key,userId);
        alertInfo.put(AlertInfo.alignment.key,alignment);
        alertInfo.put(AlertInfo.vector2.key,new Vector2(x,y));
        alertInfo.put(AlertInfo.callback.key,callback);
        alertInfo.put(AlertInfo.clan.key,clan);
        addAlertToQueue(
                new ClanAlert(ClanAlert.Kind.UserMenu,alertInfo)
        );
    }

}
