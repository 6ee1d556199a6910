package com.torromex.digga.model.alerts.entities;

/**
 * Keys used in Alert.alertInfo. Lookups use the key string, which may differ from the constant
 * name; infoPanel, for example, maps to "info_panel".
 */
public enum AlertInfo {
    /*
    Common for all alerts
     */
    recipe ("recipe"), // recipe (Recipe)
    chest ("chest"), // chest (Chest)
    coins ("coins"), // coins
    crystals ("crystals"), // crystals
    action ("action"), // action (Runnable)
    image ("image"), // image (Sprite)
    title ("title"), // title (CharSequence)
    block("block"), // block (BaseGrid.Block)
    manual("manual"), // manual (Alert)
    minerals("minerals"), // minerals (can be MineralStack or array of MineralStack)
    infoPanel("info_panel"), //info_panel (Boolean)
    /**
     * While this is present, the alert is held until an outside check completes.
     */
    playerId("player_id"), //player_id (String), лочит Alert до сторонней проверки

    /* Common for Push intense */
    isAndroidUser("is_android"), // is_android (Boolean)

    /* MiniTower */
    kilometer("kilometer"), // kilometer (KilometerWithBlocks)
    meters("meters"), // meters (int)
    metersWas("meters_was"), // meters from where player jump

    /* Moneybox */
    moneyBoxLastChance("mb_last_chance"),

    /* RateApp */
    effect("effect"), // effect (AnimatedSkeletonActor.Animation)

    /* Tower */
    takeFunction("take_func"), // takeFunction (String)

    /* UpdateDiggerPart */
    diggerParts("digger_parts"), //updateDiggerPart - all parts
    diggerOldParts("digger_old_parts"), //updateDiggerPart - old parts
    diggerStatistic("digger_stats"), //updateDiggerPart - stats
    diggerSharing("digger_alow_sharing"), //updateDiggerPart - Permission to share payments and distance

    /* FortuneWheel */
    fortuneResultOutcome("fortune_result_outcome"), // fortuneResultOutcome (FortuneOutcome)

    /**
     * The key text differs from the constant name, so searching for "tutorialActor" in stored maps
     * finds nothing.
     */
    tutorialActor("tutorial_touch_rect"),
    
    /* Offer System Reward */
    OfferSystemReward("offer_system_reward"),
    digitalStarReward("digital_star_reward"), // digitalStarReward (Offer)

    /* ChestSpine */
    chestSpineType("chest_spine_type"),

    /* Shop Manager */
    hideButton ("hide_button"), // hide_button (Boolean)

    // Pet parts
    petPart("pet_part"), // petPart (PetPartInfo)
    petChestPremium("is_pet_chest_premium"), // petChestPremium (Bool)
    petPartValue("pet_part_value"), // petPartValue (Float)
    petChestPartsLeft("pet_chest_parts_left"), // petChestPartsLeft (Int)

    petMineralChooseCallback("pet_mineral_choose"), // petMineralChooseCallback (ChooseCallback)
    petPartsDictionary("pet_parts"), // petPartsDictionary (Map<PetMineral, Pair<PetKind,Integer>>)
    petChest("pet_chest"), // petChest (PetChestKind)
    petKind("pet_kind"), // petKind (PetKind)
    petPartQuality("pet_part_quality"), // petPartQuality (Quality)

    //Pets
    pet("pet"),

    //ADS
    needAds("need_ads"), // if true then maxMediation have no reward

    //NICKNAME EDITOR
    nicknameEditor("show_nickname_editor"),
    nickname("nickname"),

    floors("floors"),

    quest("quest"),

    gift("gift"),

    mineBox("mine_box"),

    dailyBonus("daily_bonus"),

    canGrab("can_grab"),

    offer("offer"),

    artifact("artifact"),

    collection("collection"),

    inventory("inventory_item"),

    shopController("shop_controller"),

    actor("actor"),

    onComplete("on_complete"),
    
    onCancel("on_cancel")
    ;
    /**
     * String used as the map key in alertInfo. Constants sharing a key would overwrite each other
     * in the same map.
     */
    public final String key;

    AlertInfo (String key) {
        this.key = key;
    }
}
