package com.torromex.mtg.model.tower;

/**
 * A place for a block in a floor.
 */
public class Slot {
    private final int index;
    private final boolean edge;
    private final Block block;

    Slot(int index, boolean edge, Block block) {
        this.index = index;
        this.edge = edge;
        this.block = block;
    }

    public int getIndex() {
        return index;
    }

    /**
     * @return true for the first and the last slot of a floor
     */
    public boolean isEdge() {
        return edge;
    }

    public boolean hasBlock() {
        return block != null;
    }

    public Block getBlock() {
        return block;
    }
}
