/*
 * Two-argument function type whose aplly method maps t and u to a result.
 */
package com.torromex.common;

public interface BiFunction<T, U, R> {
    R aplly(T t, U u);
}
