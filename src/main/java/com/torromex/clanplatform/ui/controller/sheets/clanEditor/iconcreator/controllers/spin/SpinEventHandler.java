/*
 * Pair of callbacks that the spin controllers invoke when their decrease or increase control is
 * clicked.
 */
package com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.controllers.spin;

public interface SpinEventHandler {
    void decreased();
    void increased();
}
