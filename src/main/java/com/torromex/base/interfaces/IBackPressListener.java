package com.torromex.base.interfaces;

/**
 * Something that reacts to the device back button; returns true when it handled the press.
 */
public interface IBackPressListener {
    boolean onBackPressed();
}
