package com.torromex.mtg.model.tower;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One block of a tower, won in the tower game. The id picks its look among the common or the rare
 * ones.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Block {
    public static final int COMMON_KINDS = 3;
    public static final int RARE_KINDS = 17;

    @JsonProperty("id")
    private int id;
    @JsonProperty("rare")
    private boolean rare;
    @JsonProperty("unusual")
    private boolean unusual;

    @SuppressWarnings("unused")
    private Block() {
    }

    public Block(int id, boolean rare, boolean unusual) {
        this.id = id;
        this.rare = rare;
        this.unusual = unusual;
    }

    public int getId() {
        return id;
    }

    public boolean isRare() {
        return rare;
    }

    public boolean isUnusual() {
        return unusual;
    }
}
