/*
 * Empty marker type through which the manager exposes its state publicly.
 */
package com.torromex.digitalStar;

public interface IDigitalStarManagerState {}
