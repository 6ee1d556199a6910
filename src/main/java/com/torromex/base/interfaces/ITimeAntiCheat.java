package com.torromex.base.interfaces;

/**
 * Source of trusted current time in milliseconds.
 */
public interface ITimeAntiCheat {
    long getActualTime();
}
