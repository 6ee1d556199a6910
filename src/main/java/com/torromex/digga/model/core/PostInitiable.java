/*
 * Single-method contract for a second, argument-free initialization step.
 */
package com.torromex.digga.model.core;

public interface PostInitiable {
	void postInitialize();
}
