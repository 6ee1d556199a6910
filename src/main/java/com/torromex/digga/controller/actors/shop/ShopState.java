/*
 * Names the tab bar's modes: Closed for the landing bar, and the rest for open shop sections.
 */
package com.torromex.digga.controller.actors.shop;

public enum ShopState {
    Closed,
    Leveling,
    Artifacts,
    Warehouse,
    Pets,
    Store,
    Clans,
    Achievements,
    Collections,
    Profile,
    League,
    Quests
}
