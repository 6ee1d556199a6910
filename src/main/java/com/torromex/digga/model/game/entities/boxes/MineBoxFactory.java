/*
 * Global registry of mine box templates keyed by id. init must run before getInstance returns a
 * usable object. getBoxById hands out copies, while getAllMineBoxes exposes the stored templates.
 */
package com.torromex.digga.model.game.entities.boxes;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.Map;

public class MineBoxFactory {
    private static MineBoxFactory INSTANCE;

    private Map<Integer, MineBox> boxDataMap;

    private MineBoxFactory(Iterable<MineBox> mineBoxes) {
        boxDataMap =
                Stream.of(mineBoxes)
                        .collect(Collectors
                                .toMap(MineBox::getId, mineBox -> mineBox));
    }

    public static MineBoxFactory getInstance() {
        return INSTANCE;
    }

    public static void init(Iterable<MineBox> mineBoxes) {
        INSTANCE = new MineBoxFactory(mineBoxes);
    }

    /**
     * Returns a copy so callers can change its gift without touching the template. An unknown id
     * passes null to the copy constructor, which then throws NullPointerException.
     */
    public MineBox getBoxById(int boxId) {
        return new MineBox(boxDataMap.get(boxId));
    }

    /**
     * These are the stored templates, not copies, so changing their gifts affects later getBoxById
     * results.
     */
    public Iterable<MineBox> getAllMineBoxes() {
        return boxDataMap.values();
    }
}
