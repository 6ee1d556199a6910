package com.torromex.digga.controller.actors.information;

/**
 * Possible states for info shown.
 */
public enum InfoState {
    /**
     * Closed means no info panel is shown; the other values each name one panel.
     */
    Closed,

    League,
    Achievements,
    Statistic,
    Apps
}
