package com.torromex.fortune.model;

/**
 * Gets the outcome a spin landed on.
 */
public interface FortuneOutcomeDelegate {
    void invoke(FortuneWheelOutcome outcome);
}
