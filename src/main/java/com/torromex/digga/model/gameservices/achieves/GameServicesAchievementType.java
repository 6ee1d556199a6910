/*
 * Selects which achievement subclass the Builder creates for a definition.
 */
package com.torromex.digga.model.gameservices.achieves;

public enum GameServicesAchievementType {
    depth,
    coins,
    recipe,
    parts,
    license
}
