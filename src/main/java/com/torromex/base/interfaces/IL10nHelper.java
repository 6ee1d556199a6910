package com.torromex.base.interfaces;

/**
 * Localized strings by key.
 */
public interface IL10nHelper {
    String get(String key);

    String getOrNull(String key);

    String format(String key, Object... args);
}
