/*
 * Integer codes that identify game-wide events, grouped into numeric blocks by topic. Crystal
 * spending takes 100–116, quests 201–207, gifts 340–345, tower events 500–503, and the REQUEST_
 * codes 1002–1007. The class holds only constants, and every value in it is distinct, so a code
 * names exactly one event. A new constant must avoid values already taken, including the isolated
 * ones such as 1, 30, 250 and 1101.
 */
package com.torromex.digga.model;

public final class GlobalEvent {
    public static final int GAME_STARTED = 1;

    /**
     * CRYSTALS_SPENT is the general code. Codes 101–116 match by name the crystals_spent_for_* and
     * crystals_spent_in_addition counters in MetricaProfileAndroid.
     */
    public static final int CRYSTALS_SPENT = 100;
    public static final int CRYSTALS_SPENT_FOR_TOWER = 101;
    public static final int CRYSTALS_SPENT_FOR_ARTIFACT = 102;
    public static final int CRYSTALS_SPENT_FOR_CLAN_CREATING = 103;
    public static final int CRYSTALS_SPENT_FOR_CLAN_EDITING = 104;
    public static final int CRYSTALS_SPENT_FOR_MONSTER_PAYBACK = 105;
    public static final int CRYSTALS_SPENT_FOR_FORTUNE_SPIN = 106;
    public static final int CRYSTALS_SPENT_FOR_PART_RECIPE = 107;
    public static final int CRYSTALS_SPENT_FOR_MINERAL = 108;
    public static final int CRYSTALS_SPENT_FOR_MINERAL_LICENSE = 109;
    public static final int CRYSTALS_SPENT_FOR_TELEPORT = 110;
    public static final int CRYSTALS_SPENT_FOR_PET_CHEST = 111;
    public static final int CRYSTALS_SPENT_FOR_GOLD_PACK = 112;
    public static final int CRYSTALS_SPENT_FOR_NICK_CHANGE = 113;
    public static final int CRYSTALS_SPENT_FOR_GIRDER = 114;
    public static final int CRYSTALS_SPENT_IN_ADDITION = 115;
    public static final int CRYSTALS_SPENT_FOR_PET_PART_EXCHANGE = 116;

    /**
     * The value 30 sits apart from the 100s and 200s blocks, so these constants are not declared
     * in value order.
     */
    public static final int SCREEN_CHANGED = 30;

    public static final int ACHIEVEMENT_COMPLETE = 200;

    /**
     * Quest codes run without gaps from 201 to 207, directly after ACHIEVEMENT_COMPLETE at 200.
     */
    public static final int QUEST_COMPLETE = 201;
    public static final int QUEST_REWARD_TAKEN = 202;
    public static final int QUEST_STARTED = 203;
    public static final int QUEST_ADS_AVAILABLE = 204;
    public static final int QUEST_ADS_WATCHED = 205;
    public static final int QUEST_OPEN = 206;
    public static final int QUEST_REWARD_FROM_POPUP = 207;

    public static final int OPEN_PETS = 210;
    public static final int OPEN_TELEPORT = 211;
    public static final int OPEN_COLLECTIONS = 212;

    public static final int COLLECTIONS_TABLE_UPDATING = 220;

    public static final int STARS_COUNT_CHANGED = 250;

    /**
     * The tower block 500–503 is declared before the 300s, another place where source order
     * differs from numeric order.
     */
    public static final int TOWER_REACH_KING = 500;
    public static final int TOWER_BUILT_FLOOR = 501;
    public static final int TOWER_GAME_STARTED = 502;
    public static final int TOWER_GAME_FINISHED = 503;

    public static final int CHEST_OPENED = 300;
    public static final int FORTUNE_WHEEL_GOT_OUTCOME = 310;
    public static final int FORTUNE_WHEEL_GOT_COINS = 311;

    public static final int MINE_BOOSTER_ACTIVATED = 330;

    /**
     * BOX_ACCEPTED at 340 heads the gift block 341–345, and CLAN_DONATION_RECEIVED opens the next
     * ten at 350.
     */
    public static final int BOX_ACCEPTED = 340;
    public static final int GIFT_PET_PARTS = 341;
    public static final int GIFT_COINS = 342;
    public static final int GIFT_MINERALS = 343;
    public static final int GIFT_CRYSTALS = 344;
    public static final int GIFT_REMOVERS = 345;
    public static final int CLAN_DONATION_RECEIVED = 350;

    public static final int FRIENDS_REWARD_AVAILABLE = 450;
    public static final int FRIENDS_REWARD_TAKEN = 451;

    public static final int PET_CRAFTED = 400;
    public static final int PET_ACTIVATED = 401;

    public static final int PURCHASED_SEASONAL_OFFER = 600;
    public static final int SEASONAL_OFFER_TIME_IS_UP = 601;

    /**
     * 1101 lies above the 1002–1007 block declared after it, so the codes from 1008 to 1100 are
     * still free.
     */
    public static final int ADS_POLLFISH_CHANGE_AVAILABILITY = 1101;

    public static final int REQUEST_HIDE_QUEST_POPUP = 1002;
    public static final int REQUEST_RESPAWN_MINERALS = 1003;
    public static final int REQUEST_RESPAWN_MINE_CHESTS = 1004;
    public static final int REQUEST_RESPAWN_MINE_BOXES = 1005;
    public static final int REQUEST_OPEN_SHOP = 1006;
    public static final int REQUEST_OPEN_PACKS_IN_SHOP = 1007;
}
