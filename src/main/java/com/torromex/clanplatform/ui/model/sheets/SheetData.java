package com.torromex.clanplatform.ui.model.sheets;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One sheet asked for: its kind and the values it is opened with (keys from SheetInfo).
 */
public class SheetData {

    public enum Kind {
        NicknameEditor,
        BattleDetails,
        Clan,
        ClanList,
        ClanEditor,
        ClanSearch,
        Player,
        RequestResources,
        TakeResources,
        OtherGames
    }

    public final Kind kind;
    public final Map<String, Object> info;

    public SheetData(Kind kind, Map<String, Object> info) {
        this.kind = kind;
        this.info = info == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(info));
    }
}
