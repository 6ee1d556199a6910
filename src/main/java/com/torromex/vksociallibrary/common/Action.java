package com.torromex.vksociallibrary.common;

/**
 * Normaly in Java8 instead this class using java.util.function.Consumer
 */
public interface Action<T> {
    /**
     * Single-argument callback returning nothing.
     */
    void invoke(T arg);
}
