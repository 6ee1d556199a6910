/*
 * Immutable description of one alert: its kind picks the controller the container builds, and its
 * info map carries the parameters that controller reads.
 */
package com.torromex.clanplatform.ui.alertSystem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ClanAlert {

    public enum Kind {
        Unknown,
        ChangeClanSymbol,
        PopupYesNo,
        UserMenu
    }

    public final Kind kind;
    public final Map<String, Object> alertInfo;

    public ClanAlert(Kind kind, Map<String, Object> alertInfo) {
        this.kind = kind;
        // The map is copied and wrapped as unmodifiable, so later changes to the caller's map do
        // not reach the alert; null gives an empty map.
        this.alertInfo = alertInfo == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(alertInfo));
    }

    public boolean isUnique() {
        // Always true, so AlertSystem allows at most one alert of each kind to be showing or
        // queued.
        return true;
    }

}
