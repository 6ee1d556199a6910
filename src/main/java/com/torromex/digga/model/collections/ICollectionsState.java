/*
 * Exposes the collections state to other code: lookups of collections, parts and owned amounts,
 * the parts-update event stream, and spending a part amount.
 */
package com.torromex.digga.model.collections;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.torromex.common.number.BBNumber;

import java.util.List;

import rx.Observable;

public interface ICollectionsState
{
    @JsonIgnore
    Observable<Void> getPartsUpdateEvent();

    @JsonIgnore
    Collection getCollectionsById(int id);

    @JsonIgnore
    List<Collection> getAllCollections();

    @JsonIgnore
    BBNumber getPartAmount(int id);

    @JsonIgnore
    InventoryItem getPartById(int id);

    @JsonIgnore
    BBNumber getPartAmount(InventoryItem item);

    void spendPart(int id, BBNumber amount);
}
