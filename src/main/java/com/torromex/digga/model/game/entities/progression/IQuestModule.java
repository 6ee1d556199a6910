package com.torromex.digga.model.game.entities.progression;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.game.entities.stars.IStarsModule;

import rx.Observable;

public interface IQuestModule {
    Observable<Quest> questCompletionEvent();

    Observable<Quest> questRemovedEvent();

    @JsonIgnore boolean isActivated();

    BBNumber replaceQuestPrice();

    @JsonIgnore Quest getFirstCompletedQuest();

    @JsonIgnore Quest getLastCompleteQuest();

    @JsonIgnore Quest getMostCompletedQuest();

    @JsonIgnore boolean hasCompletedQuests();

    @JsonIgnore Iterable<Quest> getArchiveQuests();

    int currentQuestsCount();

    @JsonIgnore Iterable<Quest> getCurrentQuests();

    /**
     * Credits the quest's reward and takes the quest.
     * @return false when the quest is not active or has no reward
     */
    boolean takeReward(Quest quest);

    /**
     * Takes a not completed quest for crystals, so another one fills its place.
     */
    void replaceQuest(Quest quest, Runnable onComplete, Runnable onFail);

    @JsonIgnore IStarsModule getStarsModule();

    @JsonIgnore int getCompletedQuestCount();

    @JsonIgnore long getUnlockKm();
}
