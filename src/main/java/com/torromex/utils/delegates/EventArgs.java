/*
 * Marker type with no members that bounds the argument type of EventHandler.
 */
package com.torromex.utils.delegates;

public interface EventArgs {
}
