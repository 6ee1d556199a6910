/*
 * Process-wide registry of part definitions keyed by id that builds new parts from them.
 * getInstance returns null until init runs, and each init call replaces the previous registry.
 */
package com.torromex.digga.model.game.entities.parts;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.Map;

@SuppressWarnings("unused")
public class PartFactory {
    private static PartFactory INSTANCE;

    public static PartFactory getInstance() {
        return INSTANCE;
    }

    public static void init(Iterable<PartData> partDataList) {
        INSTANCE = new PartFactory(partDataList);
    }

    private PartFactory(Iterable<PartData> partDataList) {
        // Builds the id-to-definition map once at construction.
        identifierToPartData = Stream.of(partDataList).collect(Collectors.toMap(PartData::getIdentifier, partData -> partData));
    }

    public PartData getDataById(int identifier) {
        return identifierToPartData.get(identifier);
    }

    private Map<Integer, PartData> identifierToPartData;

    public Part generateById(int identifier) {
        // An unknown id yields null data, so build returns null. The one builder is shared, so
        // concurrent calls would overwrite each other's data.
        return builder.setPartData(getDataById(identifier)).build();
    }

    private Part.Builder builder = new Part.Builder();
}
