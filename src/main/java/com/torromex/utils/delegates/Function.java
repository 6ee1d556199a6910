/*
 * Mapping callback where R is the argument type and T is the result type.
 */
package com.torromex.utils.delegates;

public interface Function<R, T> {
    T invoke(R arg);
}
