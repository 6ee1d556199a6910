/*
 * Tracks one collection's progress: whether it is complete, whether its reward was taken, and each
 * part's chance to appear. The annotated fields, including the probability map, are persisted with
 * Jackson, and copy adopts a loaded instance's values and reconciles its map with the collection's
 * base probabilities. setComplete and gotReward publish on RxJava subjects, and
 * updateProbabilities reshapes the map after a part appears.
 */
package com.torromex.digga.model.collections;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.collections.CollectionData;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Collection {

    @JsonProperty
    private int id;
    @JsonProperty
    private boolean complete;
    @JsonProperty
    private boolean gotReward;
    // part id -> appear probability
    @JsonProperty
    private Map<Integer, Float> partToProbabilities;

    private CollectionData collectionData;

    private PublishSubject<Collection> completeChangeEvent = PublishSubject.create();
    private PublishSubject<Collection> gotRewardEvent = PublishSubject.create();

    /**
     * Leaves collectionData null, so getProbabilities cannot fall back to base values for an
     * instance built this way.
     */
    Collection() {
    }

    Collection(CollectionData collectionData) {
        this.collectionData = collectionData;
        id = collectionData.getIdentifier();
    }

    @JsonIgnore
    public int getId() {
        return id;
    }

    public void copy(Collection other) {
        this.gotReward = other.isGotReward();
        this.complete = other.isComplete();
        // Takes the other instance's map object itself, so the reconciliation below also changes
        // the map the other instance holds.
        this.partToProbabilities = other.getProbabilities();
        validateProbabilities();
    }

    @JsonIgnore
    public CollectionData getCollectionData() {
        return collectionData;
    }

    @JsonIgnore
    public boolean isGotReward() {
        return gotReward;
    }

    @JsonIgnore
    public boolean isComplete() {
        return complete;
    }

    @JsonIgnore
    public void gotReward(boolean gotReward) {
        // Unlike setComplete, this publishes on every call, even when the value does not change.
        this.gotReward = gotReward;
        gotRewardEvent.onNext(this);
    }

    @JsonIgnore
    public void setComplete(boolean complete) {
        // Publishes only on a real change, so setting the same value again emits nothing.
        if (this.complete == complete) return;
        this.complete = complete;
        completeChangeEvent.onNext(this);
    }

    @JsonIgnore
    public Map<Integer, Float> getProbabilities() {

        // Saved values take precedence; base probabilities are used only when nothing was saved.
        if (partToProbabilities == null && collectionData != null) {
            partToProbabilities = collectionData.getPartToBaseProbabilities();
        }

        return partToProbabilities;
    }

    public Observable<Collection> onCompleteChange() {
        return completeChangeEvent;
    }

    public Observable<Collection> onGotReward() {
        return gotRewardEvent;
    }

    @JsonIgnore
    public void updateProbabilities(int appearedPartId) {

        CollectionsManager cm = CoreManager.getInstance().getCollectionsManager();
        Map<Integer, Float> oldProbabilities;
        Map<Integer, Float> newProbabilities = new HashMap<>();
        float n, newP, result;

        oldProbabilities = getProbabilities();

        // Each other part that has appeared before loses one appear count, every part loses
        // appearCount times its step size, and the other parts share the appeared part's penalty
        // equally. For example, with A appearing at 0.4 (count 2), B at 0.3 (count 1), C at 0.3
        // (count 0) and step 0.05, A becomes 0.3, B drops to count 0 and gets 0.3 + 0.1/2 = 0.35,
        // and C also gets 0.35.
        for (Integer partId : oldProbabilities.keySet()) {
            InventoryItem invItem = cm.getState().getPartById(partId);
            if (partId != appearedPartId && invItem.getAppearCount() > 0) {
                invItem.setAppearCount(invItem.getAppearCount() - 1);
            }
            result = oldProbabilities.get(partId) - invItem.getAppearCount() * invItem.getCollectionData().getStepSize();
            if (partId != appearedPartId) {
                n = oldProbabilities.size() - 1;
                newP = cm.getState().getPartById(appearedPartId).getAppearCount()
                        * cm.getState().getPartById(appearedPartId).getCollectionData().getStepSize();
                result += newP / n;
            }

            // A part the player already owns in the required amount gets no chance, although the
            // lower bound below can raise it again.
            if (cm.getState().getPartAmount(partId).compareTo((BBNumber) getCollectionData().getPartToAmount().get(partId)) >= 0) {
                result = 0;
            }

            if (result < invItem.getCollectionData().getLowerBound()) {
                result = invItem.getCollectionData().getLowerBound();
            }

            newProbabilities.put(partId, result);
        }
        // The map is replaced rather than edited, so a map taken from the base probabilities is
        // left untouched.
        partToProbabilities = newProbabilities;
    }

    /**
     * Drops parts the collection no longer defines and adds newly defined parts at their base
     * probability, keeping the saved values for the rest.
     */
    private void validateProbabilities() {
        Map<Integer, Float> baseProbabilities;
        if (partToProbabilities == null) return;
        baseProbabilities = collectionData.getPartToBaseProbabilities();
        for (Iterator<Integer> iterator = partToProbabilities.keySet().iterator(); iterator.hasNext(); ) {
            Integer id = iterator.next();
            if (!baseProbabilities.containsKey(id)) {
                iterator.remove();
            }
        }
        for (Map.Entry<Integer, Float> e : baseProbabilities.entrySet()) {
            if (!partToProbabilities.containsKey(e.getKey())) {
                partToProbabilities.put(e.getKey(), e.getValue());
            }
        }
    }

    public static class IdComparator implements Comparator<Collection> {

        @Override
        public int compare(Collection a, Collection b) {
            // Nulls sort after all non-null collections; otherwise ids sort ascending, so ids 3
            // and 7 give -4.
            if (a == b) return 0;

            if(a == null || b == null){
                return a == null ? 1 : -1;
            }
            return a.getId() - b.getId();
        }
    }
}
