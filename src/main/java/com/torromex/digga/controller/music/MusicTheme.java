/*
 * Names each background track with the internal asset path that MusicMixer loads for it.
 */
package com.torromex.digga.controller.music;

public enum MusicTheme {
    MainTheme("music/main_theme.mp3"),
    ShopTheme("music/shop_theme.mp3");

    MusicTheme(String s) {
        path = s;
    }

    public final String path;
}
