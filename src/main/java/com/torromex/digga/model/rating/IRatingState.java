/*
 * Empty marker type that RatingManager.getState returns in place of RatingState.
 */
package com.torromex.digga.model.rating;

public interface IRatingState {
}
