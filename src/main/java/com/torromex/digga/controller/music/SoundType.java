/*
 * Lists every sound effect with its asset path. An entry with a rootType is a variant of that
 * root. The root entries tapMineral and tapMine carry no path and only group the variants after
 * them, which SoundPlayer plays at random.
 */
package com.torromex.digga.controller.music;

public enum SoundType {
    bonus("sounds/bonus_x8.wav"),

    complete("sounds/complete.wav"),

    filling("sounds/filling.wav"),

    noMoney("sounds/not_enough_money.wav"),

    tap("sounds/tap.wav"),

    mt4bwuRu("sounds/mt4bwu_ru.mp3"),
    mt4bwuEn("sounds/mt4bwu_en.mp3"),

    mineralsRequestEn("sounds/minerals_request_en.mp3"),
    mineralsRequestRu("sounds/minerals_request_ru.mp3"),

    tapMineral,
    tapMineral1(tapMineral, "sounds/tap_mineral_1.wav"),
    tapMineral2(tapMineral, "sounds/tap_mineral_2.wav"),
    tapMineral3(tapMineral, "sounds/tap_mineral_3.wav"),
    tapMineral4(tapMineral, "sounds/tap_mineral_4.wav"),
    tapMineral5(tapMineral, "sounds/tap_mineral_5.wav"),
    tapMineral6(tapMineral, "sounds/tap_mineral_6.wav"),

    tapMine,
    tapMine1(tapMine, "sounds/effect_ar_mine_tap_1.wav"),
    tapMine2(tapMine, "sounds/effect_ar_mine_tap_2.wav"),
    tapMine3(tapMine, "sounds/effect_ar_mine_tap_3.wav"),
    tapMine4(tapMine, "sounds/effect_ar_mine_tap_4.wav"),
    tapMine5(tapMine, "sounds/effect_ar_mine_tap_5.wav"),

    arCollectCrystal("sounds/effect_ar_collect_crystal.wav"),
    ;

    /**
     * Root entries use this form, which leaves both path and rootType null.
     */
    SoundType() {
        this(null, null);
    }

    /**
     * Standalone effects have a path but no root type.
     */
    SoundType(String path) {
        this(null, path);
    }

    SoundType(SoundType rootType, String path) {
        this.rootType = rootType;
        this.path = path;
    }

    public final String path;

    public final SoundType rootType;
}
