/*
 * Marker subtype of Tickable that adds no methods of its own.
 */
package com.torromex.digga.model.core;

public interface OfflineTickable extends Tickable {
}
