/*
 * Handler for a back press, returning a boolean result to its caller.
 */
package com.torromex.digga.model.core;

public interface BackPressListener {
	boolean onBackPressed();
}
