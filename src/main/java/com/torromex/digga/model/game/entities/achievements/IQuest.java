/*
 * Read-only quest view for the UI: activity, localized text and progress, each marked JsonIgnore
 * so Jackson skips them.
 */
package com.torromex.digga.model.game.entities.achievements;

import com.fasterxml.jackson.annotation.JsonIgnore;

public interface IQuest {
    @JsonIgnore
    boolean isActive();
    @JsonIgnore
    String getLocalizedTitle();
    @JsonIgnore
    String getLocalizedDescription();
    @JsonIgnore
    double getProgress();
    @JsonIgnore
    boolean isShowProgress();
}
