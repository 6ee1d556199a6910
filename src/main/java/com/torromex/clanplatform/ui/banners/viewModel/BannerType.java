/*
 * Banner kinds; Jackson matches JSON type strings to these constant names exactly.
 */
package com.torromex.clanplatform.ui.banners.viewModel;

public enum BannerType {
    league,
    vk,
    blackbears,
    topClans,
    referrals,
    gameStat,
    gameAchievements,
    gPlayAchievements,
    gPlayLeaderBoard,
    gc,
    jb
}
