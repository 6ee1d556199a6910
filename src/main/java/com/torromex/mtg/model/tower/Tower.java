package com.torromex.mtg.model.tower;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.mtg.model.config.MTGConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A player's tower as the tower server keeps it: its blocks, laid floor by floor from the bottom,
 * and its place in the tower top. A floor holds tower_base_width blocks, one less from each floor
 * listed in tower_floors_change on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tower {
    @JsonProperty("blocks")
    private List<Block> blocks = new ArrayList<>();
    @JsonProperty("player_id")
    private String ownerId;
    @JsonProperty("place")
    private int place;

    @JsonIgnore
    private List<Floor> floors;

    /**
     * Lays the blocks into floors again.
     */
    public void refresh() {
        List<Floor> result = new ArrayList<>();
        int blockIndex = 0;
        int floorNumber = 1;
        while (blockIndex < blocks.size()) {
            int width = getFloorWidth(floorNumber);
            List<Slot> slots = new ArrayList<>(width);
            for (int i = 0; i < width; i++) {
                Block block = blockIndex < blocks.size() ? blocks.get(blockIndex++) : null;
                slots.add(new Slot(i, i == 0 || i == width - 1, block));
            }
            result.add(new Floor(floorNumber++, slots));
        }
        floors = result;
    }

    /**
     * @return the floors from the bottom up; the top one may be unfinished
     */
    @JsonIgnore
    public List<Floor> getFloors() {
        if (floors == null) {
            refresh();
        }
        return floors;
    }

    /**
     * @return the number of finished floors
     */
    @JsonIgnore
    public int getLevel() {
        int level = 0;
        for (Floor floor : getFloors()) {
            if (floor.isComplete()) level++;
        }
        return level;
    }

    public int countBlocks() {
        return blocks.size();
    }

    @JsonIgnore
    public List<Block> getBlocks() {
        return blocks;
    }

    /**
     * @return the place in the tower top, 0 when unknown
     */
    public int getPlace() {
        return place;
    }

    public void setPlace(int place) {
        this.place = place;
    }

    /**
     * @return the id of the player whose tower this is
     */
    public String getOwnerId() {
        return ownerId;
    }

    /**
     * Puts the block on top and lays the floors again.
     */
    public void addBlock(Block block) {
        blocks.add(block);
        refresh();
    }

    static int getFloorWidth(int floorNumber) {
        MTGConfiguration configuration = MTGConfiguration.getInstance();
        int width = configuration.getTowerBaseWidth();
        List<Integer> changes = configuration.getTowerFloorsChange();
        if (changes != null) {
            for (Integer change : changes) {
                if (change != null && change <= floorNumber) width--;
            }
        }
        return Math.max(1, width);
    }
}
