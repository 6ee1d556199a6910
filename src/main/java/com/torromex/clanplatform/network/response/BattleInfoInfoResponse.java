/*
 * Battle info read directly as a ClanBattleInfo; getClanBattle returns this same object.
 */
package com.torromex.clanplatform.network.response;

import com.torromex.clanplatform.model.ClanBattleInfo;

public class BattleInfoInfoResponse extends ClanBattleInfo {

    public ClanBattleInfo getClanBattle() {
        return this;
    }
}
