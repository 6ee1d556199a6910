/*
 * Declares what a quest exposes for display: whether it is active, whether and how far progress is
 * shown, and its localized texts, all excluded from JSON.
 */
package com.torromex.digga.model.game.entities.progression.tasks;

import com.fasterxml.jackson.annotation.JsonIgnore;

public interface IQuest {
    @JsonIgnore() boolean isActive();
    @JsonIgnore() boolean isShowProgress();
    @JsonIgnore() double getProgress();
    @JsonIgnore() double getMaxProgress();
    @JsonIgnore() String getLocalizedTitle();
    @JsonIgnore() String getLocalizedDescription();
}
