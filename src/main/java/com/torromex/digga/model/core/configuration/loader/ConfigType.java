package com.torromex.digga.model.core.configuration.loader;

/**
 * The configuration files the game reads, by the name they have among the assets and on the
 * remote configuration service.
 */
public enum ConfigType {
    Game("defaults.json"),
    Offers("offers.json"),
    Clans("clans.json"),
    MTG("mtg.json");

    final String fileName;

    ConfigType(String fileName) {
        this.fileName = fileName;
    }
}
