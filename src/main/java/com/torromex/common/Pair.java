package com.torromex.common;

/**
 * Two values kept together; both are fixed once made.
 */
public class Pair<K, V> {
    public final K key;
    public final V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
