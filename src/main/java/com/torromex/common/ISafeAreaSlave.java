/*
 * Contract for objects that adapt themselves to a given SafeArea.
 */
package com.torromex.common;

public interface ISafeAreaSlave {

    void applySafeArea(SafeArea safeArea);

}
