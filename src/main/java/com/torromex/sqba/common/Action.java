package com.torromex.sqba.common;

/**
 * One-argument callback of the sqba library (HttpHelper hands it the loaded file or the failure
 * text).
 */
public interface Action<T> {
    void invoke(T value);
}
