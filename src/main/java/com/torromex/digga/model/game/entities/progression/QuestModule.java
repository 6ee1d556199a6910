/*
 * Keeps a pack of selected quests drawn from the sorted active quests, activates them once the
 * second tutorial part is done and the mine level reaches the unlock kilometres, and pays rewards
 * or replaces quests for crystals. postInitialize must run after putActiveTask and
 * putCompletedTask have filled the lists. It sorts the active quests, rebuilds the selection from
 * the saved one, then activates the quests at once or waits for the first tutorial or level event
 * that satisfies both conditions. When a quest is taken, the listener archives a copy, drops the
 * quest from the active and selected lists, refills the pack with activation and reports the task
 * to the parent submodule.
 */
package com.torromex.digga.model.game.entities.progression;

import com.badlogic.gdx.Gdx;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.CollectionsHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.Gift;
import com.torromex.digga.model.game.entities.Mine;
import com.torromex.digga.model.game.entities.progression.tasks.GameTask;
import com.torromex.digga.model.game.entities.stars.IStarsModule;
import com.torromex.digga.model.game.entities.stars.StarsModule;
import com.torromex.digga.model.tutorial.TutorialManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

class QuestModule extends ProgressionSubmodule implements IQuestModule {
    /**
     * Serialized; after loading it holds saved entries that initializeSelectedQuests matches by id
     * and replaces with the live active instances.
     */
    @JsonProperty
    private List<Quest> selectedQuests = new ArrayList<>();
    /**
     * Sorted in postInitialize and after each take, so addNewQuests fills the pack in that order.
     */
    private List<Quest> activeQuests = new ArrayList<>();
    private Quest.IQuestListener questListener = new QuestListener();
    private PublishSubject<Quest> questCompletion = PublishSubject.create();
    private PublishSubject<Quest> questRemove = PublishSubject.create();

    /**
     * Keyed by quest id, so archiving a quest whose id is already stored overwrites the earlier
     * entry.
     */
    @JsonIgnore
    private Map<Integer, Quest> archiveQuests = new HashMap<>();

    private boolean isActivated;

    private QuestModuleData moduleData;

    @JsonProperty
    private StarsModule starsModule;

    @Override
    public Observable<Quest> questCompletionEvent() {
        return questCompletion;
    }

    @Override
    public Observable<Quest> questRemovedEvent() {
        return questRemove;
    }

    public void tick() {
        starsModule.tick();
    }

    @JsonIgnore
    @Override
    public boolean isActivated() {
        return isActivated;
    }

    private QuestModule() {
        super(null);
    }

    /**
     * With null data the selection starts empty; otherwise the saved list object itself is reused
     * as the selection.
     */
    QuestModule(QuestModule data, QuestModuleData moduleData, StarsModule starsModule, IProgressionListener listener) {
        super(listener);
        this.moduleData = moduleData;
        this.starsModule = starsModule;
        this.selectedQuests = data != null ? data.selectedQuests : new ArrayList<>();
    }

    @Override
    public BBNumber replaceQuestPrice() {
        return moduleData.getReplaceQuestPrice();
    }

    @JsonIgnore
    @Override
    public Quest getFirstCompletedQuest() {
        for (Quest quest : selectedQuests)
            if (quest.isActivated() && quest.isCompleted())
                return quest;
        return null;
    }

    /**
     * Returns the activated, completed quest with the largest positive completion time; a
     * completion time of zero or less is skipped, and on a tie the earlier quest in the list is
     * kept.
     */
    @Override
    public Quest getLastCompleteQuest() {
        Quest lastQuest = null;
        for (Quest quest : selectedQuests) {
            if (!quest.isActivated() || !quest.isCompleted() || quest.getCompletionTime() <= 0) continue;
            if (lastQuest == null || lastQuest.getCompletionTime() < quest.getCompletionTime())
                lastQuest = quest;
        }
        return lastQuest;
    }

    @JsonIgnore
    @Override
    public Quest getMostCompletedQuest() {
        Quest mostCompleted = null;
        for (Quest quest : selectedQuests)
            if (quest.isActivated() && !quest.isCompleted() && (mostCompleted == null || (!mostCompleted.isShowProgress() && quest.isShowProgress()) || mostCompleted.getProgress() < quest.getProgress()))
                mostCompleted = quest;
        return mostCompleted;
    }

    @JsonIgnore
    @Override
    public boolean hasCompletedQuests() {
        return getFirstCompletedQuest() != null;
    }

    @Override
    void putActiveTask(GameTask task) { activeQuests.add(new Quest(task, questListener)); }

    @JsonIgnore
    @Override
    void putCompletedTask(Integer taskId, GameTask task) {
        archiveQuests.put(taskId, new Quest(task, null));
    }

    @JsonIgnore
    @Override
    public Iterable<Quest> getArchiveQuests() {
        return archiveQuests.values();
    }

    @Override
    void postInitialize() {
        Collections.sort(activeQuests);
        initializeSelectedQuests();

        final TutorialManager tutorialManager = CoreManager.getInstance().getTutorialManager();
        final Mine mine = CoreManager.getInstance().getGameManager().getState().getMine();

        if (tryActivateQuests(tutorialManager, mine)) return;

        // Level events are mapped to null so both streams merge as Object; the filter rechecks
        // both conditions because either event alone is not enough, and take(1) makes activation
        // happen once.
        Observable.merge(
                tutorialManager.getSecondPartFinishedEvent(),
                mine.getLevelChangedEvent()
                        .filter(l -> l.getLevelData().getKilometers() >= moduleData.getUnlockKm())
                        .map(v -> (Object) null))
                .filter(v -> IsCanBeActivated(tutorialManager, mine))
                .take(1)
                .subscribe(v -> activateQuests());
    }

    @JsonIgnore
    private boolean IsCanBeActivated(TutorialManager tutorialManager, Mine mine) {
        if (!tutorialManager.getState().isSecondPartTutorialCompleted()) return false;
        return mine.getCurrentLevel() != null && mine.getCurrentLevel().getLevelData().getKilometers() >= moduleData.getUnlockKm();
    }

    private boolean tryActivateQuests(TutorialManager tutorialManager, Mine mine) {
        if (!IsCanBeActivated(tutorialManager, mine))
            return false;

        activateQuests();
        return true;
    }

    private void initializeSelectedQuests() {
        if (selectedQuests.size() > 0) {
            HashMap<Integer, Quest> activeQuests = new HashMap<>();
            for (Quest quest : this.activeQuests)
                activeQuests.put(quest.id(), quest);
            // Walks backwards so that remove(i) does not shift entries not yet visited; saved ids
            // with no active quest are dropped, and matched ones copy the saved data into the live
            // quest.
            for (int i = selectedQuests.size() - 1; i >= 0; i--) {  //update selected quests data from active quests
                Quest quest = activeQuests.get(selectedQuests.get(i).id());
                if (quest == null) {
                    selectedQuests.remove(i);
                } else {
                    quest.setDataFromPrototype(selectedQuests.get(i));
                    selectedQuests.set(i, quest);
                }
            }
        }
        // Tops up without activating, since activation waits for the unlock conditions.
        addNewQuests(false);
    }

    private void addNewQuests(boolean activate) {
        long onlineTime = CoreManager.getInstance().getAnalyticsManager().getState().getOnlineTime();
        // i starts at -1 and is incremented before use, so the loop ends when the pack is full or
        // the active list runs out. Example: pack size 3, one quest selected, five active quests
        // with the first already selected: index 0 is skipped, 1 and 2 are added, and the loop
        // stops at size 3.
        for (int i = -1; selectedQuests.size() < moduleData.getPackSize();) {
            if (++i >= activeQuests.size()) break;
            Quest quest = activeQuests.get(i);
            if (selectedQuests.contains(quest)) continue;
            if (activate) {
                // A quest that was never activated before (activate time 0) and is already
                // complete right after activation is taken at once through questTaken, which
                // re-enters the listener, instead of being shown.
                boolean isActive = quest.getActivateTime() > 0;
                quest.activate(onlineTime);
                if (quest.isCompleted() && !isActive)
                    quest.questTaken();
                else
                    selectedQuests.add(quest);
            } else {
                selectedQuests.add(quest);
            }
        }
    }

    private void activateQuests() {
        isActivated = true;
        long onlineTime = CoreManager.getInstance().getAnalyticsManager().getState().getOnlineTime();
        for (Quest quest : selectedQuests)
            quest.activate(onlineTime);
    }


    @Override
    public int currentQuestsCount() {
        return selectedQuests.size();
    }

    @JsonIgnore
    @Override
    public Iterable<Quest> getCurrentQuests() {
        return selectedQuests;
    }

    @Override
    public boolean takeReward(Quest quest) {
        if (quest == null || !activeQuests.contains(quest)) {
            return false;
        }

        Gift reward = quest.getReward();
        if (reward == null) {
            return false;
        }
        CoreManager.getInstance().getGameManager().acceptGift(reward);

        if (reward.hasQuestStars()) {
            starsModule.addStars(reward.getQuestStars());
        }
        quest.questTaken();
        return true;
    }

    @Override
    public void replaceQuest(Quest quest, Runnable onComplete, Runnable onFail) {
        if (quest == null || !activeQuests.contains(quest) || quest.isCompleted()) {
            if (onFail != null) onFail.run();
            return;
        }

        CoreManager.getInstance().getShopManager().spendCrystals(replaceQuestPrice(), () -> {
            quest.questTaken();
            if (onComplete != null)
                onComplete.run();
        }, onFail);
    }

    @JsonIgnore
    @Override
    public IStarsModule getStarsModule() {
        return starsModule;
    }

    @JsonIgnore
    @Override
    public int getCompletedQuestCount() {
        int completedCount = 0;
        for (Quest quest : selectedQuests)
            completedCount += quest.isCompleted() ? 1 : 0;
        return completedCount;
    }

    @JsonIgnore
    @Override
    public long getUnlockKm() { return moduleData.getUnlockKm(); }

    private class QuestListener implements Quest.IQuestListener {
        @Override
        public void onQuestTaken(Quest quest) {
            // Create quest archive copy
            Quest archiveQuest = Quest.copy(quest, null);

            // Remove quest from active quests
            boolean removeAll = CollectionsHelper.removeFromIf(activeQuests, q -> q.id() == quest.id() && !q.isAvailable());
            // Re-sorts after the removal so that the addNewQuests call below picks quests in
            // order.
            Collections.sort(activeQuests);

            // Add quest to archive
            archiveQuests.put(archiveQuest.id(), archiveQuest);
            // Remove quest from selected quests
            selectedQuests.remove(quest);

            // Add new quests
            addNewQuests(true);

            // Play sound
            if (!quest.isHidden()) {
                // postRunnable defers the sound to the libGDX application thread.
                Gdx.app.postRunnable(() -> AudioHelper.playSound(SoundType.complete));
            }
            // Passes the archived copy's task and the result of the removal to the parent
            // submodule.
            taskCompleted(archiveQuest.task(), removeAll);

            GlobalEventBus.sendEvent(202);
        }
    }
}
