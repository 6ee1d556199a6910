/*
 * Keeps the open sheets of the clan screen as a stack in a LinkedList. Each show method builds the
 * values map under SheetInfo keys, appends a SheetData at the tail and fires addedWindowEvent with
 * no payload. Readers take the top from the tail with getNextSheet and pop it with
 * closeCurrentSheet. Closing fires no event, so subscribers learn only of additions.
 */
package com.torromex.clanplatform.ui.model.sheets;

import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.ui.model.entities.PlayerProfile;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The stack of open sheets of the clan screen. Each show call puts a sheet on top and tells the
 * sheet container, which shows the top one.
 */
public class SheetManager {
    /**
     * The tail is the top of the stack and the head is the oldest open sheet.
     */
    private final LinkedList<SheetData> sheets = new LinkedList<>();
    /**
     * Emits null, because only the fact that a sheet was added matters; a PublishSubject gives
     * late subscribers no earlier events.
     */
    private final PublishSubject<Void> addedWindowEvent = PublishSubject.create();

    public Observable<Void> getAddedWindowEvent() {
        return addedWindowEvent;
    }

    /**
     * @return the sheet on top, or null when none is open
     */
    public SheetData getNextSheet() {
        return sheets.peekLast();
    }

    public void closeCurrentSheet() {
        // Does nothing on an empty stack, since pollLast then returns null.
        sheets.pollLast();
    }

    public void closeAllWindows() {
        sheets.clear();
    }

    public void showClan(Clan clan) {
        Map<String, Object> info = new HashMap<>();
        info.put(SheetInfo.clan.key, clan);
        show(SheetData.Kind.Clan, info);
    }

    public void showPlayer(Clan clan, PlayerProfile profile) {
        Map<String, Object> info = new HashMap<>();
        info.put(SheetInfo.clan.key, clan);
        info.put(SheetInfo.playerProfile.key, profile);
        show(SheetData.Kind.Player, info);
    }

    public void showChangeNick() {
        showChangeNick(null);
    }

    /**
     * @param callback run once the nickname is changed
     */
    public void showChangeNick(Runnable callback) {
        Map<String, Object> info = new HashMap<>();
        // A null callback is stored as a null value under the callback key.
        info.put(SheetInfo.callback.key, callback);
        show(SheetData.Kind.NicknameEditor, info);
    }

    public void showBattleDetails() {
        show(SheetData.Kind.BattleDetails, null);
    }

    public void showClanList() {
        show(SheetData.Kind.ClanList, null);
    }

    public void showClanEditor() {
        show(SheetData.Kind.ClanEditor, null);
    }

    public void showClanSearch() {
        show(SheetData.Kind.ClanSearch, null);
    }

    public void showOtherGames() {
        show(SheetData.Kind.OtherGames, null);
    }

    public void showRequestResources() {
        show(SheetData.Kind.RequestResources, null);
    }

    public void showTakeResources() {
        show(SheetData.Kind.TakeResources, null);
    }

    private void show(SheetData.Kind kind, Map<String, Object> info) {
        sheets.add(new SheetData(kind, info));
        addedWindowEvent.onNext(null);
    }
}
