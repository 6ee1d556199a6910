package com.torromex.fortune.model;

/**
 * A callback without arguments.
 */
public interface Delegate {
    void invoke();
}
