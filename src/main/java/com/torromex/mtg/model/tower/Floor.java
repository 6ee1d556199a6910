package com.torromex.mtg.model.tower;

import java.util.Collections;
import java.util.List;

/**
 * One floor of a tower: its slots, filled with blocks from the left.
 */
public class Floor {
    private final int number;
    private final List<Slot> slots;

    Floor(int number, List<Slot> slots) {
        this.number = number;
        this.slots = Collections.unmodifiableList(slots);
    }

    /**
     * @return the floor's number, from 1 at the bottom
     */
    public int getNumber() {
        return number;
    }

    public List<Slot> getSlots() {
        return slots;
    }

    public boolean isComplete() {
        for (Slot slot : slots) {
            if (!slot.hasBlock()) return false;
        }
        return true;
    }
}
