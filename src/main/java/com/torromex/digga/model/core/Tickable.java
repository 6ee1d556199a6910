/*
 * Per-update contract where tick receives the elapsed time as a float.
 */
package com.torromex.digga.model.core;

public interface Tickable {
	void tick(float deltaTime);
}
